/*
 * Holds a function reference with a program counter, local base and stack base; the constructor
 * ignores its caller argument.
 */
package unnamed;

final class Cursor
{
	public AnimationData function;
	public int pc;
	public int localBase;
	public int stackBase;
	
	Cursor(ScriptInstance caller)
	{}
}
