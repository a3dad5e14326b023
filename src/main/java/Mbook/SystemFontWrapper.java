/*
 * Adapts a built-in Font to IFont. drawString first sets the font on the Graphics, then anchors
 * the text's top-left corner at x, y.
 */
package Mbook;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// IFont over a built-in system font
public class SystemFontWrapper implements IFont {
	private Font _font;

	public SystemFontWrapper(Font font)
	{
		_font = font;
	}

	public void drawString(Graphics g, int x, int y, String s)
	{
		g.setFont(_font);
		g.drawString(s, x, y, Graphics.TOP|Graphics.LEFT);
	}

	public int charWidth(char c) { return _font.charWidth(c); }

	public int getHeight() { return _font.getHeight(); }
}
