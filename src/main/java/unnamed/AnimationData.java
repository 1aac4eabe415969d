/*
 * Holds one named, titled script unit as public fields set once by the constructor: string table,
 * integer table, short code array and the ownScript flag.
 */
package unnamed;

final class AnimationData
{
	public String name;
	public String title;
	public String[] strings;
	public int[] ints;
	public short[] code;
	public boolean ownScript;

	public AnimationData(ScriptInstance owner, String name, String title, String[] strings, int[] ints, short[] code, boolean ownScript)
	{
		this.name = name;
		this.title = title;
		this.strings = strings;
		this.ints = ints;
		this.code = code;
		this.ownScript = ownScript;
	}
}
