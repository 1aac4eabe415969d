package unnamed;

/**
 * Where the screen is touched; the canvas's pointer events set it. State 0 is up, 1 down.
 */
public final class Pointer
{
	static int state, x, y;
	
	public static int state()
	{
		return state;
	}
	
	public static int x()
	{
		return x;
	}
	
	public static int y()
	{
		return y;
	}
}
