package unnamed;

/**
 * One pooled DrawQueue entry: the command type, up to eight int parameters, the runner that
 * handles a custom draw and the object drawn (a sprite, text, movie, animation or draw name).
 */
final class DrawCommand
{
	public int type;
	public int p1, p2, p3, p4, p5, p6, p7, p8;
	public ScriptRunner component;
	public Object target;
}
