package unnamed;

import java.io.InputStreamReader;

/**
 * Texts for the phone's language (the microedition.locale property, e.g. "en-US"). The table is
 * the resource /locale/&lt;locale&gt;.txt in UTF-8, one "key=text" a line, read once.
 */
public final class Locale
{
	private static ObjectMap table;
	
	/** The text for the key, or the key itself when the table has none. */
	public static String translate(String key)
	{
		if (table == null)
			table = load("/locale/" + System.getProperty("microedition.locale") + ".txt");
		
		String text = (String) table.get(key);
		return text == null ? key : text;
	}
	
	private static ObjectMap load(String name)
	{
		ObjectMap map = new ObjectMap();
		
		if (!Util.canOpen(name))
			return map;
		
		try
		{
			InputStreamReader in = new InputStreamReader(Util.openResource(name), "UTF-8");
			StringBuffer line = new StringBuffer();
			
			for (int c = in.read(); ; c = in.read())
			{
				if (c == -1 || c == '\n')
				{
					String entry = line.toString();
					int split = entry.indexOf('=');
					
					if (split > 0)
						map.put(entry.substring(0, split), entry.substring(split + 1));
					
					line.setLength(0);
					
					if (c == -1)
						break;
				}
				else if (c != '\r')
					line.append((char) c);
			}
			
			in.close();
		}
		catch (Exception e)
		{}
		
		return map;
	}
}
