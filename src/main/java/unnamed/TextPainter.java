package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The one shared text painter. A font register value is MIDP's own Font constants or-ed
 * together: face (0, 32, 64) | style (0, 1, 2, 4) | size (0, 8, 16), so 0 is the default font and
 * 1 | 16 a large bold one. The style is an anchor in Sprite's numbering (0 top-left to 8 centre),
 * used where a draw passes the anchor -1.
 */
public final class TextPainter
{
	private static final TextPainter instance = new TextPainter();
	
	private Font font = Font.getDefaultFont();
	private int color, style;
	private final ObjectList saved = new ObjectList();
	
	public static TextPainter getInstance()
	{
		return instance;
	}
	
	/** Saves font, colour and style. */
	public final void push()
	{
		saved.push(font);
		saved.push(new int[] { color, style });
	}
	
	/** Restores what the last push saved. */
	public final void pop()
	{
		int[] state = (int[]) saved.pop();
		color = state[0];
		style = state[1];
		font = (Font) saved.pop();
	}
	
	public final void setFont(int value)
	{
		font = Font.getFont(value & 0x60, value & 7, value & 0x18);
	}
	
	public final void setColor(int rgb)
	{
		color = rgb;
	}
	
	public final void setStyle(int anchor)
	{
		style = anchor;
	}
	
	public final void drawString(String text, Graphics g, int x, int y, int anchor)
	{
		if (anchor == -1)
			anchor = style;
		
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x + Sprite.flipOffsetX(anchor, font.stringWidth(text)),
			y + Sprite.flipOffsetY(anchor, font.getHeight()), Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Draws the text that Text.setText gave the handle. A scrolling run moves left one pixel a
	 * frame since the scene began and starts over after its own width.
	 */
	public final void drawRun(Graphics g, int handle, boolean scroll, int x, int y, int orientation)
	{
		String text = Text.getText(handle);
		
		if (scroll)
		{
			int width = font.stringWidth(text) + 1;
			x -= Clock.getFrameTime() % width;
			drawString(text, g, x + width, y, orientation);
		}
		
		drawString(text, g, x, y, orientation);
	}
	
	/**
	 * Draws each character at its own cell, as TextMovie.load lays them out: up to 255 a narrow
	 * cell of half the default font's height, any other a wide one. The icon's U+3000 is a blank
	 * cell that the icon fills.
	 */
	public final void drawChars(char[] chars, int offset, int length, Graphics g, int x, int y,
		int anchor)
	{
		int wide = Font.getDefaultFont().getHeight();
		
		for (int i = offset; i < offset + length; i++)
		{
			if (chars[i] != '\u3000')
				drawString(String.valueOf(chars[i]), g, x, y, anchor);
			
			x += chars[i] <= 255 ? wide / 2 : wide;
		}
	}
	
	final Font getFont()
	{
		return font;
	}
}
