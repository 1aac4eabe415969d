package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The reading twin of StreamWriter: a record's bytes and the data stream over them.
 */
public final class ReadBuffer
{
	public ByteArrayInputStream byteInput;
	public DataInputStream dataInput;
	
	/**
	 * If close throws, the exception is dropped.
	 */
	public final void close()
	{
		try
		{
			if (dataInput != null)
				dataInput.close();
			
			dataInput = null;
			byteInput = null;
		}
		catch (Exception ex)
		{}
	}
}
