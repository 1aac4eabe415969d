/*
 * A chain link in an ObjectMap bucket holding a key, its stored hash, a value and the next node;
 * the map argument is unused.
 */
package unnamed;

final class HashNode
{
	public final Object key;
	public final int hash;
	
	public Object value;
	public HashNode next;
	
	HashNode(ObjectMap instance, int hash, Object key, Object value,
		HashNode next)
	{
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}
	
	/**
	 * Equal only if both key and value match, comparing nulls safely; an argument that is not a
	 * HashNode throws ClassCastException.
	 */
	public final boolean equals(Object compare)
	{
		final HashNode other = (HashNode) compare;
		
		if (!(key == other.key || (key != null && key.equals(other.key))))
			return false;
		
		return value == other.value || (value != null && value.equals(other.value));
	}
}
