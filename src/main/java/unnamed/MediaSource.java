package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/**
 * A whole sound resource held in memory, so a player can replay it from the start after
 * stream.reset(). Like the other cached items it expires once the clock moves past the frame it
 * was made in.
 */
public final class MediaSource implements Animatable
{
	public ByteArrayInputStream stream;
	
	private final String name;
	private int size;
	private final int made = Clock.now();
	
	public MediaSource(String name) throws java.io.IOException
	{
		this.name = name;
		DataInputStream in = Util.openResource(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		
		for (int n; (n = in.read(chunk)) > 0;)
			out.write(chunk, 0, n);
		
		in.close();
		byte[] bytes = out.toByteArray();
		size = bytes.length;
		MemoryTracker.reserve(size);
		stream = new ByteArrayInputStream(bytes);
	}
	
	public final int getMemorySize()
	{
		return size;
	}
	
	public final boolean isExpired()
	{
		return made < Clock.now();
	}
	
	public final void release()
	{
		stream = null;
		size = 0;
	}
	
	public final boolean equals(Object other)
	{
		return name.equals(other);
	}
}
