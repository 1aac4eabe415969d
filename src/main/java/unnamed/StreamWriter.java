/*
 * Holds a named in-memory data stream; close closes the output if it exists, drops both
 * references, ignores errors and requests garbage collection.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class StreamWriter
{
	public ByteArrayOutputStream buffer;
	public DataOutputStream output;
	public String name;
	public boolean writable;
	
	public final void close()
	{
		try
		{
			if (output != null)
				output.close();
			
			output = null;
			buffer = null;
		}
		catch (Exception ex)
		{}
		
		System.gc();
	}
}
