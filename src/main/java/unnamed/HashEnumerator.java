/*
 * Enumerates the keys or values of an ObjectMap by walking its bucket array and each bucket's
 * chain of HashNodes. The constructor and nextElement both move current to the head of the next
 * non-empty bucket, and bucketIndex always points just past that bucket.
 */
package unnamed;

import java.util.Enumeration;

public final class HashEnumerator implements Enumeration
{
	private final ObjectMap table;
	private HashNode current;
	private boolean returnKeys;
	private int bucketIndex;
	
	public HashEnumerator(ObjectMap table, boolean returnKeys)
	{
		this.table = table;
		this.returnKeys = returnKeys;
		
		if (table.size > 0)
		{
			while (bucketIndex < table.buckets.length)
				if ((current = table.buckets[bucketIndex++]) != null)
					break;
		}
	}

	public final boolean hasMoreElements()
	{
		return (current != null);
	}

	public final Object nextElement()
	{
		// Call only while hasMoreElements is true, because once all nodes are used current is null
		// and this throws NullPointerException.
		final Object result = returnKeys ? current.key : current.value;
		
		current = current.next;
		if (current == null)
		{
			while (bucketIndex < table.buckets.length)
				if ((current = table.buckets[bucketIndex++]) != null)
					break;
		}
		
		return result;
	}
}
