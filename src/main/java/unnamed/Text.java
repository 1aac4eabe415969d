package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Texts kept by handle for the text-run draw, and broken into lines for scripts. A line holds as
 * many characters as fit the width in the current text font; with words kept whole it breaks
 * at the space that does not fit or after the last space that fits, and the space shows on
 * neither line. A newline always ends a line.
 */
public final class Text
{
	private static ObjectMap texts = new ObjectMap();
	
	public static void setText(int handle, String text)
	{
		texts.put(new Integer(handle), text);
	}
	
	/** The handle's text; "" when none was set. */
	static String getText(int handle)
	{
		String text = (String) texts.get(new Integer(handle));
		
		return text == null ? "" : text;
	}
	
	/** Fills lines with the handle's text broken into lines no wider than width. */
	public static void drawText(int handle, int width, ObjectList lines, boolean words)
	{
		drawTextRuns(handle, width, lines, null, words);
	}
	
	/** As drawText, and fills widths with each line's width in pixels. */
	public static void drawTextRuns(int handle, int width, ObjectList lines, ObjectList widths,
		boolean words)
	{
		Font font = TextPainter.getInstance().getFont();
		String text = getText(handle);
		
		for (int start = 0; start < text.length();)
		{
			int end = start, space = -1;
			
			while (end < text.length() && text.charAt(end) != '\n' &&
				(end == start || font.substringWidth(text, start, end + 1 - start) <= width))
			{
				if (text.charAt(end) == ' ')
					space = end;
				
				end++;
			}
			
			int next = end;
			
			if (end < text.length() && (text.charAt(end) == '\n' || words && text.charAt(end) == ' '))
				next = end + 1;
			else if (words && end < text.length() && space > start)
				next = (end = space) + 1;
			
			String line = text.substring(start, end);
			lines.add(new ScriptValue(line));
			
			if (widths != null)
				widths.add(new ScriptValue(font.stringWidth(line)));
			
			start = next;
		}
	}
}
