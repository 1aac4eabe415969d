package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One sequence of an animation file, read in this byte layout (big-endian, as DataInputStream
 * reads it):
 * <pre>
 * boolean looping
 * short   duration (frames)
 * short   bounds[4]: x, y, width, height
 * short   track count, then per track:
 *           short table count, then that many FrameTables (short frame count, short row count,
 *           9 shorts a row)
 * short   event count, then that many ints (see Animation.triggerEvents)
 * short   effect count, then that many ints (see Animation.triggerEffects)
 * </pre>
 * The bounds, events and effects are counted against memory like the frame tables.
 */
final class Sequence
{
	public FrameTable[][] frames;
	public int[] events;
	public int[] effects;
	public boolean looping;
	public int duration;
	public short[] bounds = new short[4];
	
	public Sequence(Animation anim, DataInputStream stream) throws IOException
	{
		looping = stream.readBoolean();
		duration = stream.readShort();
		
		for (int i = 0; i < bounds.length; i++)
			bounds[i] = stream.readShort();
		
		frames = new FrameTable[stream.readShort()][];
		
		for (int i = 0; i < frames.length; i++)
		{
			frames[i] = new FrameTable[stream.readShort()];
			
			for (int j = 0; j < frames[i].length; j++)
				frames[i][j] = new FrameTable(anim, stream);
		}
		
		events = readInts(anim, stream);
		effects = readInts(anim, stream);
		Animation.addMemorySize(anim, bounds.length << 1);
		MemoryTracker.reserve(bounds.length << 1);
	}
	
	private static int[] readInts(Animation anim, DataInputStream stream) throws IOException
	{
		int[] values = new int[stream.readShort()];
		
		for (int i = 0; i < values.length; i++)
			values[i] = stream.readInt();
		
		Animation.addMemorySize(anim, values.length << 2);
		MemoryTracker.reserve(values.length << 2);
		return values;
	}
}
