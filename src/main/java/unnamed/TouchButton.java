package unnamed;

/** Represents an input button on the touch screen. */
public final class TouchButton
{
	private static final int STATE_UNPRESSED = 0;
	private static final int STATE_PRESSED = 1;
	private static final int STATE_HOVERING = 2;
	private static final int STATE_ENABLED = 3;
	private static final int STATE_DISABLED = 4;
	/**
	 * Indexed by state (0 to 4); each entry is the sprite sequence shown for that state. Mirrored
	 * buttons read STATES_PRIMARY and the others read STATES_SECONDARY.
	 */
	private static final int[] STATES_PRIMARY = new int[]{0, 1, 0, 2, 3};
	private static final int[] STATES_SECONDARY = new int[]{0, 1, 1, 1, 2};
	/**
	 * Scratch list shared by every instance; the constructor empties it before each use.
	 */
	private static IntList sharedState = new IntList();
	private AnimationPlayer sprite;
	private int state;
	private int[] bounds = new int[4];
	private int[] flags;
	private int direction;
	private boolean mirrored;
	private int offsetX;
	private int offsetY;
	private boolean dirty;

	/** Initializes a new instance of the TouchButton class. */
	public TouchButton(boolean mirrored, int[] flags, String spriteName, int direction)
	{
		this.mirrored = mirrored;
		this.flags = flags;
		state = STATE_UNPRESSED;
		sprite = new AnimationPlayer(spriteName, true);
		sprite.setSequence(0);

		sharedState.size = 0;
		Animation animation = Animation.load(sprite.name);
		animation.triggerEvents(sharedState, 0, 0);

		// Items 1 to 4 become x, y, width and height; item 0 is skipped.
		for (int i = 1; i < 5; i++)
			bounds[i - 1] = sharedState.items[i];

		int boundsX = bounds[0];
		int boundsY = bounds[1];

		// Case 2 falls through into case 6, so it flips both axes. Case 4 flips only x, and case 6
		// only y.
		switch (direction)
		{
			case 2:
				// Mirrors the rectangle around zero: x=10 with width 30 becomes -40, covering
				// -40..-10 instead of 10..40.
				bounds[0] = -boundsX - bounds[2];

			case 6:
				bounds[1] = -boundsY - bounds[3];
				break;

			case 4:
				bounds[0] = -boundsX - bounds[2];
				break;
		}

		setOffset(offsetX, offsetY);
		this.direction = direction;
	}

	/** Specifies whether the button is active. */
	public final void setActive(boolean active)
	{
		if (active)
			this.state = STATE_UNPRESSED;
		else
			this.state = STATE_DISABLED;

		applyState();
	}

	/** Sets the offset of the button in the layout. */
	public final void setOffset(int offsetX, int offsetY)
	{
		// The old offset is removed before the new one is added, so repeated calls do not
		// accumulate. For example, x=5 with offset 3, then setOffset(10, ...), gives 5-3+10=12.
		bounds[0] -= this.offsetX;
		bounds[1] -= this.offsetY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		bounds[0] += this.offsetX;
		bounds[1] += this.offsetY;
	}

	/** Draws the button to the screen. */
	public final void draw()
	{
		DrawQueue.addEffect(Animation.load(this.sprite.name), this.sprite.sequenceIndex, -1, this.sprite.frameTime, offsetX, offsetY, direction, this.sprite.params);
	}

	/** Updates the button, returning its state. */
	public final int update()
	{
		int pointerState = Pointer.state();

		// While dirty, releasing the pointer cannot change the state. This lets the current
		// sequence play out first.
		if (this.sprite.advance() || this.sprite.frameCount == 1)
			dirty = false;

		// A disabled button ignores pointer and keys until setActive(true) is called.
		if (state == STATE_DISABLED)
			return state;

		if (pointerState == 0)
		{
			if (!dirty)
			{
				if (state == STATE_PRESSED)
					state = STATE_ENABLED;
				else
					state = STATE_UNPRESSED;
			}
		}
		else if (state == STATE_UNPRESSED)
		{
			// The first touch needs a strict hit. Mirrored buttons go to PRESSED and the others to
			// ENABLED.
			if (hitTest(false))
				state = mirrored ? STATE_PRESSED : STATE_ENABLED;
		}
		else
		{
			// Once the button is tracking, the hit area grows by half its size on each side, so
			// the touch can drift.
			if (hitTest(true))
				state = STATE_PRESSED;
			else
				state = STATE_HOVERING;
		}

		// Keys are checked only while the pointer is up, and any pressed flag overrides the
		// pointer result.
		if (flags != null && pointerState == 0)
		{
			for (int i = 0; i < flags.length; i++)
			{
				if (Input.isPressed(flags[i]))
					state = mirrored ? STATE_ENABLED : STATE_PRESSED;
			}
		}

		applyState();
		return state;
	}

	/** Checks whether the point is within the button's bounds. */
	private boolean hitTest(boolean fuzzy)
	{
		// For a width of 40 the extra is 20, so x must lie in (x0-20, x0+60). Edges are exclusive.
		int horizontalExtra = fuzzy ? this.bounds[2] / 2 : 0;
		int verticalExtra = fuzzy ? this.bounds[3] / 2 : 0;
		int x = Pointer.x();
		int y = Pointer.y();

		return x > this.bounds[0] - horizontalExtra && x < this.bounds[0] + this.bounds[2] + horizontalExtra && y > this.bounds[1] - verticalExtra && y < this.bounds[1] + this.bounds[3] + verticalExtra;
	}

	/** Gets the layout bounds of the button in the format (x, y, width, height). */
	public final int[] getBounds()
	{
		// Returns the live array; changes made by the caller move the hit area.
		return bounds;
	}

	/** Updates the state of the button. */
	private void applyState()
	{
		if (mirrored)
		{
			if (sprite.sequenceIndex != STATES_PRIMARY[state])
				sprite.setSequence(STATES_PRIMARY[state]);
		}
		else
		{
			if (sprite.sequenceIndex != STATES_SECONDARY[state])
				sprite.setSequence(STATES_SECONDARY[state]);
		}

		// Set on every call, so the release branch in update runs only on a frame where the sprite
		// check cleared it.
		dirty = true;
	}
}
