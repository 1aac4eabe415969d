package unnamed;

public final class Log
{
	/** Writes one line to standard output. */
	public static void log(String message)
	{
		System.out.println(message);
	}
}
