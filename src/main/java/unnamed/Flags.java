package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The named input flags that scripts and touch buttons read. A game action's flag sits at its
 * MIDP game-action number (UP is 1) and a key's flag at its key code (KEY_NUM5 is 53); TIMER0 to
 * TIMER7 follow them and are raised by the Clock's timers. Index 0 has no name and stands for
 * "nothing".
 * <p>
 * Each flag keeps a history of its state, one bit a frame with bit 0 for this frame: the mask
 * read gives that history (1 while held, 3 held for two frames, 2 just released), and a range
 * read gives count bits of it from bit start (range 0, 2 is 1 on the frame of a press).
 */
public final class Flags
{
	public static final int TIMER = 58;
	
	public static final String[] names = new String[TIMER + 8];
	
	private static boolean[] down = new boolean[names.length];
	private static int[] history = new int[names.length];
	private static IntList presses = new IntList();
	
	static
	{
		names[Canvas.UP] = "UP";
		names[Canvas.DOWN] = "DOWN";
		names[Canvas.LEFT] = "LEFT";
		names[Canvas.RIGHT] = "RIGHT";
		names[Canvas.FIRE] = "FIRE";
		names[Canvas.GAME_A] = "GAME_A";
		names[Canvas.GAME_B] = "GAME_B";
		names[Canvas.GAME_C] = "GAME_C";
		names[Canvas.GAME_D] = "GAME_D";
		names[Canvas.KEY_POUND] = "KEY_POUND";
		names[Canvas.KEY_STAR] = "KEY_STAR";
		
		for (int i = 0; i < 10; i++)
			names[Canvas.KEY_NUM0 + i] = "KEY_NUM" + i;
		
		for (int i = 0; i < 8; i++)
			names[TIMER + i] = "TIMER" + i;
	}
	
	/** The flag's index, or 0 for an unknown name. */
	public static int parseIndex(String name)
	{
		for (int i = 1; i < names.length; i++)
		{
			if (name.equals(names[i]))
				return i;
		}
		
		return 0;
	}
	
	/** Sets a flag; index 0 stands for "nothing" and is never written. */
	public static void setBit(int index, boolean value)
	{
		if (index == 0)
			return;
		
		down[index] = value;
		history[index] = value ? history[index] | 1 : history[index] & ~1;
	}
	
	/**
	 * The game action that a number key stands for on a phone keypad (2 up, 4 left, 5 fire, 6
	 * right, 8 down, 1, 3, 7, 9 the game keys); any other flag stands for itself.
	 */
	public static int maskOf(int index)
	{
		switch (index)
		{
		case Canvas.KEY_NUM1: return Canvas.GAME_A;
		case Canvas.KEY_NUM2: return Canvas.UP;
		case Canvas.KEY_NUM3: return Canvas.GAME_B;
		case Canvas.KEY_NUM4: return Canvas.LEFT;
		case Canvas.KEY_NUM5: return Canvas.FIRE;
		case Canvas.KEY_NUM6: return Canvas.RIGHT;
		case Canvas.KEY_NUM7: return Canvas.GAME_C;
		case Canvas.KEY_NUM8: return Canvas.DOWN;
		case Canvas.KEY_NUM9: return Canvas.GAME_D;
		}
		
		return index;
	}
	
	public static int bitMask(int index)
	{
		return history[index];
	}
	
	public static int bitRange(int index, int start, int count)
	{
		return (history[index] >>> start) & ((1 << count) - 1);
	}
	
	/** The oldest press not read yet, or 0 (no name) when there is none. */
	public static int nextIndex()
	{
		return presses.size > 0 ? presses.removeAt(0) : 0;
	}
	
	public static void resetBits()
	{
		for (int i = 0; i < names.length; i++)
		{
			down[i] = false;
			history[i] = 0;
		}
		
		presses.clear();
	}
	
	/** A key event: raises or lowers the flag and the one its mask names; a press is queued. */
	static void press(int index, boolean value)
	{
		setBit(index, value);
		setBit(maskOf(index), value);
		
		if (value)
			presses.add(index);
	}
	
	/** Ends a frame's reads: every history moves up one bit and bit 0 takes the held state. */
	static void tick()
	{
		for (int i = 0; i < names.length; i++)
			history[i] = history[i] << 1 | (down[i] ? 1 : 0);
	}
	
	/** Raises the flag for this frame only, as a due timer does. */
	static void pulse(int index)
	{
		history[index] |= 1;
	}
}
