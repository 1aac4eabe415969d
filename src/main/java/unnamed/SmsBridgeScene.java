package unnamed;

import com.npc.lib.SMSLib;

import javax.microedition.lcdui.Graphics;

public abstract class SmsBridgeScene extends ScriptRunner
{
	/**
	 * Names included scripts Scene_1, Scene_2 and so on. The counter rises after each include and
	 * is decreased by the call that hides the screen.
	 */
	private static int sceneCounter = 1;

	public SmsBridgeScene(Clock clock)
	{
		super(clock);
	}

	@Override
	public final ScriptValue dispatch(ScriptInstance fn, String intr, ScriptValue[] args)
	{
		ScriptValue sv;

		// Switches on String.hashCode of the call name. Names not matched go to the base runner.
		switch (intr.hashCode())
		{
			case 553317626:
				Screen.resetScene();
				DrawQueue.reset();
				screen.setSceneVisible(false);
				sceneCounter--;
				return null;

			case -693133939:
				int[] ss = player.getStackSizes();
				Screen.resetScene();
				DrawQueue.reset();
				screen.currentRunner().showText((String)args[0].value, ss[0], ss[1], ss[2]);
				return null;

			case 849995957:
				sv = args[0];
				// The script name is stored in the variables before loadScene runs.
				Variables.setString("sceneScript", (String)sv.value);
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

		return super.dispatch(fn, intr, args);
	}

	@Override
	public final void customDraw(Graphics g, DrawCommand dc)
	{
		switch (dc.target.hashCode())
		{

		}

		super.customDraw(g, dc);
	}
}
