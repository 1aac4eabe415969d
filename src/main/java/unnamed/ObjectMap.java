/*
 * Maps keys to values in a chained hash table whose bucket count is a power of two, so a bucket
 * index is the spread hash masked by that count minus one. put prepends new entries and doubles
 * the table once the size reaches the threshold; get, containsKey and remove each walk one chain.
 */
package unnamed;

import java.util.Enumeration;

public class ObjectMap {
	HashNode[] buckets;

	public int size;

	private int threshold;

	private int loadFactor;

	/**
	 * capacity must be a power of two for the mask to reach every bucket; the threshold is
	 * loadFactor percent of it, e.g. 16 and 75 give 12.
	 */
	private ObjectMap(int capacity, int loadFactor) {
		this.loadFactor = loadFactor;
		this.threshold = capacity * loadFactor / 100;
		this.buckets = new HashNode[capacity];
	}

	public ObjectMap(int capacity) {
		this(capacity, 75);
	}

	public ObjectMap() {
		this(16, 75);
	}

	/**
	 * Folds high bits into the low ones, since only the low bits pick a bucket.
	 */
	private static int hash(int h) {
		h ^= h >>> 20 ^ h >>> 12;
		return h ^ h >>> 7 ^ h >>> 4;
	}

	public final Object put(Object k, Object v) {
		int hash = hash(k.hashCode());
		int i = hash & this.buckets.length - 1;
		HashNode e = this.buckets[i];
		for (; e != null; e = e.next) {
			Object nk;
			if ((e.hash != hash) ||
					((nk = e.key) != k) &&
					(!k.equals(nk))) continue;
			Object oldValue = e.value;
			e.value = v;

			return oldValue;
		}

		this.buckets[i] = new HashNode(this, hash, k, v, this.buckets[i]);

		// size is tested before it grows, so with 16 buckets and threshold 12 the 13th entry
		// doubles the table to 32 with threshold 24.
		if (size++ >= this.threshold) {
			int len = 2 * this.buckets.length;
			HashNode[] newTable = new HashNode[len];
			HashNode[] oldTable = this.buckets;
			int newCapacity = newTable.length;
			for (int j = 0; j < oldTable.length; j++) {
				e = oldTable[j];
				if (e != null) {
					oldTable[j] = null;
					do {
						HashNode next = e.next;
						// Entries keep their stored hash, so moving one needs no rehash; it lands
						// at its old index or that index plus the old length.
						int newIndex = e.hash & newCapacity - 1;
						e.next = newTable[newIndex];
						newTable[newIndex] = e;
						e = next;
					} while (e != null);
				}
			}
			this.buckets = newTable;
			this.threshold = (len * this.loadFactor / 100);
		}
		return null;
	}

	public final Object get(Object k) {
		// A null key throws NullPointerException here and in put, as hashCode is called on it.
		int hash = hash(k.hashCode());
		HashNode[] tab = this.buckets;
		int index = hash & tab.length - 1;
		for (HashNode e = tab[index]; ; e = e.next) {
			if (e == null) {
				return null;
			}
			Object nk;
			if ((e.hash == hash) &&
					((nk = e.key) == k ||
							(k.equals(nk)))) {
				return e.value;
			}
		}
	}

	public final boolean containsKey(Object key) {
		HashNode e = null;
		// Unlike put and get, a null key is accepted here and hashed as 0.
		int hash = key == null ? 0 : hash(key.hashCode());
		HashNode[] tab = this.buckets;
		int index = hash & tab.length - 1;
		for (e = tab[index]; ; e = e.next) {
			if (e == null) {
				break;
			}
			Object k;
			if ((e.hash == hash) &&
					((k = e.key) == key ||
							((key != null) && (key.equals(k))))) {
				break;
			}
		}
		return e != null;
	}

	public final Object remove(Object k) {
		int hash = k == null ? 0 : hash(k.hashCode());
		HashNode[] tab = this.buckets;
		int index = hash & tab.length - 1;
		HashNode e = tab[index];
		// prev starts as the head, so prev == e means the first entry matched and the bucket slot
		// itself is relinked.
		HashNode prev = e;
		for (; e != null;) {
			HashNode next = e.next;
			Object nk;
			if ((e.hash != hash) ||
					((nk = e.key) != k) &&
							((k == null) || (!k.equals(nk)))) {
				prev = e;
				e = next;
			} else {
				if (prev != e) {
					prev.next = next;
				} else {
					this.buckets[index] = next;
				}
				size -= 1;
				break;
			}

		}

		return e == null ? null : e.value;
	}

	public final void clear() {
		// Buckets are emptied, but the table keeps its grown length and threshold.
		HashNode[] tab = this.buckets;
		for (int i = 0; i < tab.length; i++) {
			tab[i] = null;
		}
		this.size = 0;
	}

	public final Enumeration keys() {
		return new HashEnumerator(this, true);
	}
}
