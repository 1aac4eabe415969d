/*
 * Tracks playback of one sequence of a named animation, looking the animation up through
 * Animation.load whenever it is needed. setSequence preloads the sequence with the current name
 * parameters and restarts playback; advance then moves frameTime one step per call.
 */
package unnamed;

public final class AnimationPlayer {

	public String name;

	public ObjectList params;

	public int sequenceIndex;

	public int frameCount;

	public int frameTime;

	private boolean looping;

	private boolean playing;

	private boolean finished;


	public AnimationPlayer(String name, boolean preload) {
		this.name = name;

		if (preload) {
			Animation anim = Animation.load(name);

			for (int i = 0, count = anim.getSequenceCount(); i < count; i++) {
				anim.preload(i, null);
			}
		}
	}

	public final Animation getAnimation() {
		return Animation.load(name);
	}

	/**
	 * Stores name/value pairs in params, which preload resolves names through; an existing key
	 * gets its value replaced.
	 */
	public final void setParam(String name, String value) {
		if (params == null) {
			params = new ObjectList(4);
		}

		// Only the keys, at even slots, are looked at.
		int index = params.count - 2;
		// Searches from the last key back, two slots at a time.
		while (index >= 0 && !params.items[index].equals(name)) {
			index -= 2;
		}

		if (index >= 0) {
			params.items[index + 1] = value;

			return;
		}

		params.add(name);

		params.add(value);
	}

	public final void setSequence(int seqIndex) {
		sequenceIndex = seqIndex;

		Animation anim = getAnimation();

		anim.preload(seqIndex, params);

		looping = anim.isLooping(seqIndex);

		frameCount = anim.getDuration(seqIndex);

		frameTime = 0;

		playing = true;
	}

	/**
	 * Stops playback, so advance leaves frameTime at frameIndex.
	 */
	public final void setFrame(int frameIndex) {
		playing = false;

		frameTime = frameIndex;
	}

	/**
	 * Returns true only on the call where a non-looping sequence reaches frameCount; a looping
	 * sequence wraps to 0 unless it has one frame or fewer.
	 */
	public final boolean advance() {
		finished = false;

		if (playing && ++frameTime >= frameCount) {
			if (looping) {
				if (frameCount > 1) {
					frameTime = 0;
				}
			} else {
				finished = true;
			}
		}

		return finished;
	}

}
