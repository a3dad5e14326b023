/*
 * Text drawing and measuring that ImageFont implements with glyphs cut from one image.
 */
package Mbook;

import javax.microedition.lcdui.Graphics;

public interface IFont {
	public void drawString(Graphics g, int x, int y, String s);
	public int charWidth(char c);
	public int getHeight();
}
