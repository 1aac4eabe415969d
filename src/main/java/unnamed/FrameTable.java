package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Each frame record is 9 shorts; memory is counted as 2 bytes per short.
 */
final class FrameTable {
	public short[] values;
	public int frameCount;

	public FrameTable(Animation animation, DataInputStream fs) throws IOException {
		frameCount = fs.readShort();
		int size = fs.readShort();
		values = new short[size * 9];
		int bytes = values.length << 1;
		Animation.addMemorySize(animation, bytes);
		MemoryTracker.reserve(bytes);

		for (int i = 0; i < values.length; i++) {
			values[i] = fs.readShort();
		}
	}

	/**
	 * Keys at every 9th short must be ascending. Returns the offset of an exact match, else of the
	 * last record with a smaller key, e.g. keys 0,10,20 and frame 15 give 9; a frame below the
	 * first key gives -9.
	 */
	public final int findFrameIndex(int frame) {
		int i;
		for (i = 0; i < values.length; i += 9) {
			if (values[i] == frame) {
				return i;
			}
			if (values[i] > frame) {
				break;
			}
		}
		return i - 9;
	}
}
