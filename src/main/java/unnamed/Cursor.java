package unnamed;

final class Cursor
{
	public AnimationData element;
	public int lineIndex;
	public int columnIndex;
	public int columnCount;
	
	/**
	 * The caller is not used; all fields start at their defaults.
	 */
	private Cursor(ScriptInstance caller, byte unused)
	{}
	
	Cursor(ScriptInstance caller)
	{
		this(caller, (byte) 0);
	}
}
