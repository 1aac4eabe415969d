package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Each frame record is 9 shorts; memory is counted as 2 bytes per short.
 */
final class FrameTable {
	public short[] values;
	public int baseValue;

	public FrameTable(Animation spriteHandler, DataInputStream fs) throws IOException {
		baseValue = fs.readShort();
		int size = fs.readShort();
		values = new short[size * 9];
		int changes = values.length << 1;
		Animation.addMemorySize(spriteHandler, changes);
		MemoryTracker.reserve(changes);

		for (int i = 0; i < values.length; i++) {
			values[i] = fs.readShort();
		}
	}

	/**
	 * Keys at every 9th short must be ascending. Returns the offset of an exact match, else of the
	 * last record with a smaller key, e.g. keys 0,10,20 and k=15 give 9; a k below the first key
	 * gives -9.
	 */
	public final int findFrameIndex(int k) {
		int i;
		for (i = 0; i < values.length; i += 9) {
			if (values[i] == k) {
				return i;
			}
			if (values[i] > k) {
				break;
			}
		}
		return i - 9;
	}
}
