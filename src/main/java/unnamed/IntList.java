/*
 * Growable list of ints backed by an array, also used as a stack through push and pop; size counts
 * the used slots at the front of items.
 */
package unnamed;

public final class IntList {
    public int[] items;
    public int size;

    public IntList(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException();
        }
        this.items = new int[initialCapacity];
    }
    public IntList() {
        this(16);
    }

    private void ensureCapacity(int minCapacity) {
        int oldCapacity = this.items.length;
        if (minCapacity <= oldCapacity) {
            return;
        }
        int[] oldArray = this.items;
        // Grows by half plus one, so 16 goes to 25 and then 38, and a capacity of 0 goes to 1;
        // only the first size entries are copied.
        int newCapacity = (oldCapacity * 3) / 2 + 1;
        if (newCapacity < minCapacity) {
            newCapacity = minCapacity;
        }
        this.items = new int[newCapacity];
        System.arraycopy(oldArray, 0, this.items, 0, size);
    }
    public final int getSize() {
        return size;
    }
    public final int getItem(int index) {
        return items[index];
    }

    public final void add(int value) {
        ensureCapacity(size + 1);
        items[size++] = value;
    }

    public final int removeAt(int index) {
        int removed = items[index];
        // Elements after index shift left by one, and the freed last slot is zeroed.
        int numMoved = size - index - 1;
        if (numMoved > 0) {
            System.arraycopy(items, index + 1, items, index, numMoved);
        }
        items[--size] = 0;
        return removed;
    }

    public final void clear() {
        // Leaves old values in items; later adds overwrite them.
        size = 0;
    }

    public final void push(int value) {
        ensureCapacity(size + 1);
        items[size++] = value;
    }

    public final int pop() {
        if (size == 0) {
            // An empty stack is reported as a script error with code 4 rather than an array index
            // error.
            throw new ScriptException(4, "Nothing to pop");
        }
        int value = items[--size];
        items[size] = 0;
        return value;
    }
}
