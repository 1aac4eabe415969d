package unnamed;

/**
 * Loaded resources found by name. Expired items are released on demand to make memory room.
 */
public final class ResourceCache
{
	private final ObjectList items = new ObjectList();
	
	/** Returns the item equal to the name, or null. */
	public final Animatable get(String name)
	{
		int index = items.indexOf(name);
		
		return index < 0 ? null : (Animatable) items.items[index];
	}
	
	public final void put(Animatable item)
	{
		items.add(item);
	}
	
	/**
	 * Releases up to n expired items, giving their memory back to MemoryTracker first, and
	 * returns how many went.
	 */
	final int drop(int n)
	{
		int dropped = 0;
		
		for (int i = 0; i < items.count && dropped < n;)
		{
			Animatable item = (Animatable) items.items[i];
			
			if (item.isExpired())
			{
				MemoryTracker.release(item.getMemorySize());
				item.release();
				items.removeAt(i);
				dropped++;
			}
			else
				i++;
		}
		
		return dropped;
	}
	
	/**
	 * Like drop, but with nothing expired left to release it fails with code 1, so a caller that
	 * loops until memory fits cannot loop for ever.
	 */
	public final void evict(int n)
	{
		if (drop(n) == 0)
			throw new ScriptException(1, "Out of memory");
	}
}
