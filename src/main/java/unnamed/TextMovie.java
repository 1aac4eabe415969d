package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Text revealed a character at a time by DrawQueue. load lays the text out in lines of cellCount
 * narrow cells; a character up to 255 takes one narrow cell and any other one wide cell (two
 * narrow ones). Markup: "\n" ends a line, "[fN]" draws what follows with the font in register N,
 * "[iN]" puts frame N of the icon sprite in a wide cell, and "[c]", "[r]", "[l]" centre,
 * right-align or left-align the line up to the next "\n". A "[" with no "]" after it is plain
 * text.
 */
public final class TextMovie
{
	public IntList text, positions;
	public String spriteName;
	public int cellCount, narrowAdvance, wideAdvance;
	public int period, frame, limit, step;
	public char[] buffer;
	
	/** Lays out the text; one more character shows every period frames. */
	public final void load(String source, String spriteName, int cellCount, int period)
	{
		this.spriteName = spriteName;
		this.cellCount = cellCount;
		wideAdvance = Font.getDefaultFont().getHeight();
		narrowAdvance = wideAdvance / 2;
		buffer = new char[cellCount + 1];
		text = new IntList();
		positions = new IntList();
		step = 1;
		int font = 0, align = 0, lineStart = 0, width = 0;
		
		for (int i = 0; i <= source.length(); i++)
		{
			char c = i < source.length() ? source.charAt(i) : '\n';
			int icon = 0;
			
			if (c == '[' && source.indexOf(']', i) > i)
			{
				int end = source.indexOf(']', i);
				char kind = source.charAt(i + 1);
				int n = end > i + 2 ? Integer.parseInt(source.substring(i + 2, end)) : 0;
				i = end;
				
				if (kind != 'i')
				{
					if (kind == 'f')
						font = n;
					else
						align = kind == 'c' ? 1 : kind == 'r' ? 2 : 0;
					
					continue;
				}
				
				c = '\u3000';
				icon = n + 1;
			}
			
			int advance = c <= 255 ? narrowAdvance : wideAdvance;
			
			if (c == '\n' || width > 0 && width + advance > cellCount * narrowAdvance)
			{
				positions.add(lineStart);
				positions.add(width);
				
				if (text.size > lineStart)
					text.items[lineStart] |= align << 12;
				
				lineStart = text.size;
				width = 0;
				
				if (c == '\n')
				{
					align = 0;
					continue;
				}
			}
			
			text.add(c << 16 | font << 6 | icon);
			width += advance;
		}
		
		setPosition(0, period);
	}
	
	/** Shows the first limit characters and reveals one more every period frames from there. */
	public final void setPosition(int limit, int period)
	{
		this.limit = limit;
		this.period = period;
		frame = 0;
		Variables.setBool("textMovie", true);
	}
	
	/** The characters laid out, without markup. */
	public final String getText()
	{
		StringBuffer chars = new StringBuffer();
		
		for (int i = 0; i < text.size; i++)
			chars.append((char) (text.items[i] >>> 16));
		
		return chars.toString();
	}
	
	/** How many characters are shown. */
	public final int getCursor()
	{
		return Math.min(limit, text.size);
	}
}
