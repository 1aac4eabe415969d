/*
 * Answers script calls by the hash code of the called function name, handling scene calls and
 * payment calls before ScriptRunner's own table. Scene cases reset Screen and DrawQueue, then
 * unload, restart or load a scene. Payment cases fetch the SMSLib object stored in Variables under
 * "SMSLib" and write its answer into the shared result value. Names matching no case, and every
 * draw command, go on to the superclass.
 */
package unnamed;

import com.npc.lib.SMSLib;

import javax.microedition.lcdui.Graphics;

public abstract class SmsBridgeScene extends ScriptRunner
{
	/**
	 * Numbers loaded scenes: it starts at 1, so the first load uses "Scene_1", then counts up;
	 * unloading counts back down.
	 */
	private static int sceneCounter = 1;

	public SmsBridgeScene(Clock clock)
	{
		super(clock);
	}

	@Override
	public final ScriptValue dispatch(ScriptInstance caller, String fname, ScriptValue[] args)
	{
		switch (fname.hashCode())
		{
			case 553317626:
				Screen.resetScene();
				DrawQueue.reset();
				screen.setSceneVisible(false);
				sceneCounter--;
				return null;

			case -693133939:
				// The restarted script reuses the current script's three stack sizes.
				int[] stackSizes = script.getStackSizes();
				Screen.resetScene();
				DrawQueue.reset();
				screen.currentRunner().start((String)args[0].value, stackSizes[0], stackSizes[1], stackSizes[2]);
				return null;

			case 849995957:
				// The script name is stored in the variables before loadScene runs.
				Variables.setString("sceneScript", (String)args[0].value);
				Screen.resetScene();
				DrawQueue.reset();
				screen.loadScene("Scene_" + sceneCounter, true);
				sceneCounter++;
				return null;

			case -1921341406:
				screen.setSceneEnabled(false);
				return null;

			case 1423923356:
				result.setBoolean(((SMSLib)Variables.getObject("SMSLib")).isLimit());
				return result;

			case 1411807710:
				result.setBoolean(((SMSLib)Variables.getObject("SMSLib")).prepay(args[0].number, args[1].number));
				return result;

			case 1069300691:
				result.setNumber(((SMSLib)Variables.getObject("SMSLib")).pay());
				return result;

			case 1542364491:
				result.setNumber(((SMSLib)Variables.getObject("SMSLib")).getPrice(args[0].number));
				return result;
		}

		return super.dispatch(caller, fname, args);
	}

	@Override
	public final void customDraw(Graphics g, DrawCommand cmd)
	{
		switch (cmd.target.hashCode())
		{

		}

		super.customDraw(g, cmd);
	}
}
