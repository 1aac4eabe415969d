package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game canvas and its frame clock. Each paint is one frame: the frame number and the timers
 * advance, the scripts run, and the DrawQueue is rendered onto the canvas and reset. A timer
 * counts frames; when it falls due it raises its flag (TIMER0 to TIMER7) for that frame, and a
 * repeating timer then starts again. An error in a script or a draw ends the program.
 */
public final class Clock extends Screen
{
	static int frame, sceneFrame;
	static long startMillis = System.currentTimeMillis(), sceneMillis = startMillis;
	
	private static final Object lock = new Object();
	private static int frameMillis;
	private static int[] timerLeft = new int[8], timerPeriod = new int[8];
	
	private final RepaintThread repainter = new RepaintThread(this);
	private boolean paused;
	
	public Clock(MIDlet midlet)
	{
		super(midlet);
	}
	
	/** The frame number; cached resources expire by it. */
	public static int now()
	{
		return frame;
	}
	
	public static Object getLock()
	{
		return lock;
	}
	
	public static boolean isRunning(Clock clock)
	{
		return clock.running;
	}
	
	public static boolean needsRepaint(Clock clock)
	{
		return clock.running && !clock.paused;
	}
	
	/** A one-shot timer: the flag of timer id rises after the given number of frames. */
	public static void setTimer(int id, int frames)
	{
		setTimer(id, frames, false);
	}
	
	public static void setTimer(int id, int frames, boolean repeat)
	{
		timerLeft[id] = frames;
		timerPeriod[id] = repeat ? frames : 0;
	}
	
	public static void resetTimers()
	{
		for (int i = 0; i < timerLeft.length; i++)
			timerLeft[i] = timerPeriod[i] = 0;
	}
	
	/** Milliseconds from the start to the current frame. */
	public static int getTime()
	{
		return frameMillis;
	}
	
	/** Frames since the scene was last reset. */
	public static int getFrameTime()
	{
		return frame - sceneFrame;
	}
	
	/** Milliseconds since the scene was last reset. */
	public static int getElapsed()
	{
		return (int) (System.currentTimeMillis() - sceneMillis);
	}
	
	/** Starts the frame loop, or resumes it after pause(). */
	public final void start()
	{
		paused = false;
		
		if (!running)
		{
			running = true;
			new Thread(repainter).start();
		}
		
		wake();
	}
	
	public final void pause()
	{
		paused = true;
	}
	
	/** Ends the frame loop. */
	public final void stop()
	{
		running = false;
		wake();
	}
	
	private void wake()
	{
		synchronized (repainter)
		{
			repainter.notify();
		}
	}
	
	protected final void paint(Graphics g)
	{
		frame++;
		frameMillis = (int) (System.currentTimeMillis() - startMillis);
		
		for (int i = 0; i < timerLeft.length; i++)
		{
			if (timerLeft[i] > 0 && --timerLeft[i] == 0)
			{
				Flags.pulse(Flags.TIMER + i);
				timerLeft[i] = timerPeriod[i];
			}
		}
		
		// The queue is reset even when a script or a draw fails, so a failing frame's commands are
		// not drawn again every frame.
		try
		{
			if (ScriptInstance.updateAll())
			{
				endScene();
				return;
			}
			
			Flags.tick();
			DrawQueue.render(g);
		}
		catch (RuntimeException e)
		{
			// A failing script or draw is reported with the call stack of the script that ran
			// last, and the program ends as it does when no script is left.
			Log.log(e.toString());
			ObjectList stack = ScriptInstance.getCallStack();
			
			for (int i = stack.count - 1; i >= 0; i--)
				Log.log("\tat " + stack.items[i]);
			
			endScene();
		}
		finally
		{
			DrawQueue.reset();
		}
	}
}
