package unnamed;

import com.npc.lib.SMSLib;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: the canvas, the runners and the SMS library; then the main script, whose
 * Construct_0 sets the configuration globals, and the frame loop.
 */
public final class Main extends MIDlet
{
	/** The main script's resource name. */
	public static final String MAIN_SCRIPT = "/main.sc";
	
	private Clock clock;
	
	protected void startApp()
	{
		if (clock == null)
		{
			clock = new Clock(this);
			SmsBridgeScene main = new SmsBridgeScene(clock) {};
			clock.addRunner(main);
			clock.addRunner(new Scene1(clock));
			clock.addRunner(new Scene2(clock));
			clock.addRunner(new Scene3(clock));
			Variables.setObject("SMSLib", new SMSLib());
			ScriptInstance.setGlobal("ScreenW", new ScriptValue(clock.getWidth()));
			ScriptInstance.setGlobal("ScreenH", new ScriptValue(clock.getHeight()));
			main.start(MAIN_SCRIPT, 16, 32, 256);
			Sprite.initMemory();
			Display.getDisplay(this).setCurrent(clock);
		}
		
		clock.start();
	}
	
	protected void pauseApp()
	{
		clock.pause();
	}
	
	protected void destroyApp(boolean unconditional)
	{
		clock.stop();
	}
}
