package unnamed;

/** Represents a strongly typed list of objects that can be accessed by index. */
public final class ObjectList
{
	/**
	 * Only slots below count hold elements; vacated slots are set to null.
	 */
	public Object[] items;
	public int count;

	/** Initializes a new instance of the ObjectList class with the specified initial capacity. */
	public ObjectList(int capacity)
	{
		if (capacity < 0) throw new IllegalArgumentException();

		items = new Object[capacity];
	}

	/** Initializes a new instance of the ObjectList class. */
	public ObjectList()
	{
		this(8);
	}

	/** Ensures that the list contains the specified capacity. */
	private void ensureCapacity(int capacity)
	{
		int size = items.length;

		if (capacity <= size) return;

		Object[] old = items;
		// Grows by half plus one, so 8 becomes 13 and then 20. Only count elements are copied.
		size = (size * 3) / 2 + 1;

		if (size < capacity) size = capacity;

		items = new Object[size];
		System.arraycopy(old, 0, items, 0, count);
	}

	/** Gets the number of elements contained in the list. */
	public final int size()
	{
		return count;
	}

	/** Searches for the specified element and returns its index. */
	public final int indexOf(Object instance)
	{
		// Calls equals on stored elements, so every stored element must be non-null.
		for (int i = 0; i < count; i++)
		{
			if (items[i].equals(instance)) return i;
		}

		return -1;
	}

	/** Gets the element at the specified index. */
	public final Object get(int index)
	{
		// Not checked against count: an index between count and the capacity returns null.
		return items[index];
	}

	/** Adds an element to the end of the list. */
	public final void add(Object instance)
	{
		ensureCapacity(count + 1);
		items[count++] = instance;
	}

	/** Inserts a specified element into the list at a specified index.  */
	public final void insert(int index, Object instance)
	{
		// The index must be between 0 and count inclusive; later elements shift up by one.
		ensureCapacity(count + 1);
		System.arraycopy(items, index, items, index + 1, count - index);
		items[index] = instance;
		count++;
	}

	/** Removes the element at the specified index. */
	public final Object removeAt(int index)
	{
		Object value;
		int moved = count - index - 1;

		if (moved > 0)
		{
			value = items[index];
			System.arraycopy(items, index + 1, items, index, moved);
		}
		else
		{
			value = items[count - 1];
		}

		// Clears the vacated slot so the list holds no reference to the removed element.
		items[--count] = null;
		return value;
	}

	/** Removes the first occurrence of a specific object from the list. */
	public final Object remove(Object instance)
	{
		Object value = null;

		for (int i = 0; i < count; i++)
		{
			if (items[i].equals(instance))
			{
				value = items[i];
				removeAt(i);
				break;
			}
		}

		return value;
	}

	/** Removes all elements from the list. */
	public final void clear()
	{
		for (int i = 0; i < count; i++)
			items[i] = null;

		count = 0;
	}

	/** Inserts an object at the top of the stack. */
	public final void push(Object instance)
	{
		add(instance);
	}

	/** Returns the object at the top of the stack without removing it. */
	public final Object peek()
	{
		return count > 0 ? items[count - 1] : null;
	}

	/** Removes and returns the object at the top of the stack. */
	public final Object pop()
	{
		// An empty list returns null, which cannot be told apart from a stored null.
		return count > 0 ? removeAt(count - 1) : null;
	}
}
