package unnamed;

/**
 * One count of the bytes in use against a budget, and the caches that give memory back. The
 * budget is unbounded until the basic-memory built-in sets it.
 */
public final class MemoryTracker
{
	private static ObjectList caches = new ObjectList();
	private static int used;
	private static int budget = Integer.MAX_VALUE;
	
	public static void register(ResourceCache cache)
	{
		caches.add(cache);
	}
	
	public static void track(ResourceCache cache)
	{
		register(cache);
	}
	
	/**
	 * While the request does not fit, the caches release expired items one at a time; then the
	 * bytes are counted, room or not.
	 */
	public static void reserve(int bytes)
	{
		for (int i = 0; i < caches.count; i++)
		{
			ResourceCache cache = (ResourceCache) caches.items[i];
			
			while (bytes > budget - used && cache.drop(1) > 0)
			{}
		}
		
		allocate(bytes);
	}
	
	public static void track(int bytes)
	{
		allocate(bytes);
	}
	
	public static void allocate(int bytes)
	{
		used += bytes;
	}
	
	public static void release(int bytes)
	{
		used -= bytes;
	}
	
	public static void free(int bytes)
	{
		release(bytes);
	}
	
	/** Sets the budget in bytes. */
	public static void allocateMemory(int bytes)
	{
		budget = bytes;
	}
}
