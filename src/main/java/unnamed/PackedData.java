/*
 * Loads a packed resource into tables of strings, string arrays, int arrays and short arrays, and
 * records an estimated memory cost. The file holds an int size followed by that many bytes, which
 * are XORed with the decimal text of size and then read in a fixed order of counts and entries.
 * equals compares the source name, isExpired asks ScriptInstance whether that name is still known,
 * and release drops the tables.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PackedData implements Animatable
{
	public String[] strings;
	public String[][] stringArrays;
	public int[][] intArrays;
	public short[][] shortArrays;
	
	private String source;
	private int memoryCost;
	
	public static PackedData load(String source)
	{
		PackedData packed = new PackedData();
		
		try
		{
			DataInputStream dis = Util.openResource(source);
			int memoryCost = 0;
			int size = dis.readInt();
			byte[] key = String.valueOf(size).getBytes();
			// Reserves twice the payload size while it is parsed; the same amount is released
			// after parsing succeeds.
			MemoryTracker.reserve(size << 1);
			byte[] bytes = new byte[size];
			dis.readFully(bytes);
			dis.close();
			Util.xorBytes(bytes, key);
			
			dis = new DataInputStream(new ByteArrayInputStream(bytes));
			
			String[] strings = new String[dis.readShort()];
			int bytesUsed;
			
			for (int i = 0; i < strings.length; i++)
			{
				strings[i] = dis.readUTF();
				// Each string is costed at 2 bytes per character plus 40.
				memoryCost += bytesUsed = (strings[i].length() << 1) + 40;
				MemoryTracker.reserve(bytesUsed);
			}
			
			String[] names = new String[dis.readShort()];
			
			for (int i = 0; i < names.length; i++)
			{
				names[i] = dis.readUTF();
				memoryCost += bytesUsed = (names[i].length() << 1) + 40;
				MemoryTracker.reserve(bytesUsed);
			}
			
			// Entries of the string arrays are short indexes into the names table, so equal names
			// share one String object and cost only 2 bytes each.
			String[][] stringArrays = new String[dis.readShort()][];
			short count;
			String[] stringArray;
			
			for (int i = 0; i < stringArrays.length; i++)
			{
				// Counts are signed shorts, so a count above 32767 reads as negative and the array
				// allocation throws.
				count = dis.readShort();
				memoryCost += count << 1;
				MemoryTracker.reserve(count << 1);
				stringArray = new String[count];
				
				for (int j = 0; j < stringArray.length; j++)
					stringArray[j] = names[dis.readShort()];
				
				stringArrays[i] = stringArray;
			}
			
			int[][] intArrays = new int[dis.readShort()][];
			int[] intArray;
			
			for (int i = 0; i < intArrays.length; i++)
			{
				count = dis.readShort();
				memoryCost += count << 2;
				MemoryTracker.reserve(count << 2);
				intArray = new int[count];
				
				for (int j = 0; j < intArray.length; j++)
					intArray[j] = dis.readInt();
				
				intArrays[i] = intArray;
			}
			
			short[][] shortArrays = new short[dis.readShort()][];
			short[] shortArray;
			
			for (int i = 0; i < shortArrays.length; i++)
			{
				count = dis.readShort();
				memoryCost += count << 1;
				MemoryTracker.reserve(count << 1);
				shortArray = new short[count];
				
				for (int j = 0; j < count; j++)
					shortArray[j] = dis.readShort();
				
				shortArrays[i] = shortArray;
			}
			
			dis.close();
			MemoryTracker.release(size << 1);
			packed.strings = strings;
			packed.stringArrays = stringArrays;
			packed.intArrays = intArrays;
			packed.shortArrays = shortArrays;
			packed.source = source;
			packed.memoryCost = memoryCost;
			System.gc();
		}
		catch (Exception e)
		{
			throw new ScriptException(1,
				"Don't load " + source);
		}
		
		return packed;
	}
	
	public final int getMemorySize()
	{
		return memoryCost;
	}
	
	public final boolean equals(Object other)
	{
		// Compares the source name with the argument, so it matches a String equal to that name
		// and not another PackedData.
		return source.equals(other);
	}
	
	public final boolean isExpired()
	{
		return !ScriptInstance.hasFunction(source);
	}
	
	public final void release()
	{
		strings = null;
		stringArrays = null;
		intArrays = null;
		shortArrays = null;
		memoryCost = 0;
	}
}
