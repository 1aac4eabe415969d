package unnamed;

final class AnimationData
{
	public String name;
	public String title;
	public String[] frameNames;
	public int[] frameIndices;
	public short[] frameDelays;
	public boolean looping;

	public AnimationData(ScriptInstance owner, String aname, String atitle, String[] fnames, int[] findices, short[] fdelays, boolean tloop)
	{
		// The given arrays are stored without copying, so later changes by the caller show
		// through.
		name = aname;
		title = atitle;
		frameNames = fnames;
		frameIndices = findices;
		frameDelays = fdelays;
		looping = tloop;
	}
}
