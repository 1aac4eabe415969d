package unnamed;

public final class Input
{
	/** Whether the flag is down in this frame. */
	public static boolean isPressed(int flag)
	{
		return (Flags.bitMask(flag) & 1) != 0;
	}
}
