package unnamed;

/**
 * An item of a ResourceCache. Each item equals its own name string, so the cache finds it by name.
 */
public interface Animatable
{
	/** The bytes counted against MemoryTracker for this item. */
	int getMemorySize();
	
	/** True once nothing in use needs the item, so the cache may release it. */
	boolean isExpired();
	
	/** Drops the item's data. */
	void release();
}
