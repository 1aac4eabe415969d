package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas: it holds the runners, found by getName(), and a stack of shown scenes whose
 * bottom is the main runner. Key and pointer events reach Flags and Pointer while input is
 * enabled.
 */
public abstract class Screen extends Canvas
{
	protected final MIDlet midlet;
	protected boolean running;
	
	private final ObjectList runners = new ObjectList();
	private final ObjectList scenes = new ObjectList();
	private boolean inputEnabled = true;
	
	protected Screen(MIDlet midlet)
	{
		this.midlet = midlet;
	}
	
	/** Adds a runner; the first one added is the main runner. */
	public final void addRunner(ScriptRunner runner)
	{
		runners.add(runner);
		
		if (scenes.count == 0)
			scenes.push(runner);
	}
	
	/** Restarts the scene clock and drops held input. */
	public static void resetScene()
	{
		Clock.sceneFrame = Clock.frame;
		Clock.sceneMillis = System.currentTimeMillis();
		Flags.resetBits();
		Pointer.state = 0;
	}
	
	public final ScriptRunner currentRunner()
	{
		return (ScriptRunner) scenes.peek();
	}
	
	/** Shows the runner named name on top; pauseBelow pauses the runner beneath. */
	public final void loadScene(String name, boolean pauseBelow)
	{
		for (int i = 0; i < runners.count; i++)
		{
			ScriptRunner runner = (ScriptRunner) runners.items[i];
			
			if (runner.getName().equals(name))
			{
				if (pauseBelow)
					currentRunner().pause();
				
				scenes.push(runner);
				inputEnabled = true;
				runner.setVisible(true);
				return;
			}
		}
		
		throw new ScriptException(2, "No scene " + name);
	}
	
	/** False stops and hides the top scene (never the main runner) and resumes the one beneath. */
	public final void setSceneVisible(boolean visible)
	{
		if (visible)
			currentRunner().setVisible(true);
		else if (scenes.count > 1)
		{
			ScriptRunner top = (ScriptRunner) scenes.pop();
			top.setVisible(false);
			top.stop();
			inputEnabled = true;
			currentRunner().resume();
		}
	}
	
	public final void startScene()
	{
		currentRunner().resume();
	}
	
	public final void pauseScene()
	{
		currentRunner().pause();
	}
	
	public final void stopScene()
	{
		currentRunner().stop();
	}
	
	/** Ends the program. */
	public final void endScene()
	{
		running = false;
		midlet.notifyDestroyed();
	}
	
	public final void setSceneEnabled(boolean enabled)
	{
		inputEnabled = enabled;
		
		// Held input is dropped, so no flag stays down for want of its release.
		if (!enabled)
		{
			Flags.resetBits();
			Pointer.state = 0;
		}
	}
	
	public final void setSceneSound(boolean on)
	{
		SoundManager.setMasterVolume(on ? 100 : 0);
	}
	
	public final void setSceneFlag(boolean fullScreen)
	{
		setFullScreenMode(fullScreen);
	}
	
	/** The MIDlet's application property, or null. */
	public final String getString(String key)
	{
		return midlet.getAppProperty(key);
	}
	
	public final boolean hasResource(String name)
	{
		return Util.canOpen(name);
	}
	
	protected final void keyPressed(int keyCode)
	{
		key(keyCode, true);
	}
	
	protected final void keyReleased(int keyCode)
	{
		key(keyCode, false);
	}
	
	/** Number, star and pound keys raise their own flag; other keys their game action's. */
	private void key(int keyCode, boolean down)
	{
		if (!inputEnabled)
			return;
		
		int index = keyCode > 0 && keyCode < Flags.TIMER && Flags.names[keyCode] != null ?
			keyCode : getGameAction(keyCode);
		
		if (index > 0)
			Flags.press(index, down);
	}
	
	protected final void pointerPressed(int x, int y)
	{
		pointer(1, x, y);
	}
	
	protected final void pointerDragged(int x, int y)
	{
		pointer(1, x, y);
	}
	
	protected final void pointerReleased(int x, int y)
	{
		pointer(0, x, y);
	}
	
	private void pointer(int state, int x, int y)
	{
		if (inputEnabled)
		{
			Pointer.state = state;
			Pointer.x = x;
			Pointer.y = y;
		}
	}
}
