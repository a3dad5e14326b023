/*
 * Bitmap font read from two resources: '<name>.props' gives the glyph count and each glyph's x
 * offset in the strip image '<name>.png'. Glyph widths are the gaps between offsets, and
 * drawString and charWidth map characters to glyph indexes in the same way.
 */
package Mbook;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageFont implements IFont {
	private int[] _props;
	private byte[] _width;
	private String _fontName;
	private boolean isLoaded;
	private Image _buf;
	private int _count;
	private int _height;

	public ImageFont(String fontName)
	{
		_fontName = fontName;
		loadFont();
	}

	/**
	 * Little-endian 16-bit read: the bytes 0x10, 0x02 give 2*256+16 = 528. It returns -1 if the
	 * stream ends.
	 */
	private int getWord(InputStream in) throws IOException
	{
		int b1 = in.read();
		int b2 = in.read();
		if (b1 < 0 || b2 < 0) {
			return -1;
		}
		return b2 * 256 + b1;
	}
	public void loadFont()
	{
		if(isLoaded) {
			clear();
		}
		try {
			InputStream in = getClass().getResourceAsStream(_fontName + ".props");
			System.out.println("Open properties");
			_count = getWord(in);
			_props = new int[_count];
			_width = new byte[_count];
			for (int i = 0; i < _count; i++) {				
				_props[i] = getWord(in);
				if (i > 0) {
					_width[i-1] = (byte)(_props[i] - _props[i-1]);
				}
			}
			in.close();
			_buf = Image.createImage(_fontName+".png");
			_height = _buf.getHeight();
			// The last glyph has no next offset, so its width runs to the image's right edge.
			_width[_count-1] = (byte)(_buf.getWidth() - _props[_count-1]);
			isLoaded = true;
		} catch (Exception e) {
			System.out.println("createImage throws exception " + e);
			e.printStackTrace();
			clear();
		}
	}

	public void drawString(Graphics g, int x, int y, String str)
	{
		if (!isLoaded) {
			g.drawString("Font isn't loaded!", 0, 0, 0);
			System.out.println("Can't draw string: Font isn't loaded");
			return;
		}
		int clipx = g.getClipX();
		int clipy = g.getClipY();
		int clipw = g.getClipWidth();
		int cliph = g.getClipHeight();
		int offs = x;
		for (int i = 0; i < str.length(); i++) {
			int ch = str.charAt(i);
			ch -= 1;	// code start from 1
			// Example: U+0410 becomes 0x40F, then 0x40F-0x350 = 0xBF. U+0401 becomes 0x400 and
			// maps to 0xA7.
			ch = ch == 0x400 ? 0xa7 : ch;
			ch = ch == 0x450 ? 0xb7 : ch;
			ch = ch > 0x400 ? ch - 0x350 : ch;
			if (ch >= 0 && ch < _count) {
				int chWidth = _width[ch];
				// Glyphs at index 31 or below move the pen forward but draw nothing.
				if (ch > 31) {
					int imgx = _props[ch];
					// The clip is narrowed to one glyph cell and the strip is drawn shifted left
					// by the glyph's offset, so only that glyph shows. The caller's clip is
					// restored after the loop.
					g.setClip(offs, y, chWidth, _height);
					g.drawImage(_buf, offs - imgx, y, Graphics.TOP|Graphics.LEFT);
				}
				offs += chWidth;
			}
		}
		g.setClip(clipx, clipy, clipw, cliph);
	}

	public int charWidth(char c)
	{
		if (!isLoaded) {
			System.out.println("Can't get char width: Font isn't loaded");
			return 0;
		}
		c = c == '\u0401' ? '\u00a8' : c == '\u0451' ? '\u00b8' : c;
		// This is the same mapping as drawString, and char 0 wraps to 0xFFFF, which gets width 0.
		c = c > '\u0400' ? (char)(c - 0x351) : (char)(c - 1);
		if (c >= 0 && c < _count) {
			return _width[c];
		}
		return 0;
	}

	public int getHeight() { return _height; }
	
	private void clear() {
		if(!isLoaded)
			return;
		isLoaded = false;
		_buf = null;
		_props = null;
		_width = null;
		_height = 0;	
	}
}
