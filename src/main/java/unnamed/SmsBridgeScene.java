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
				clock.restart();
				DrawQueue.reset();
				screen.setVisible(false);
				sceneCounter--;
				return null;

			case -693133939:
				int[] ss = player.getStackSizes();
				clock.restart();
				DrawQueue.reset();
				screen.getRunner().showText((String)args[0].value, ss[0], ss[1], ss[2]);
				return null;

			case 849995957:
				sv = args[0];
				// The script name is stored in the variables before includeScript runs.
				variables.setString("sceneScript", (String)sv.value);
				clock.restart();
				DrawQueue.reset();
				screen.includeScript("Scene_" + sceneCounter, true);
				sceneCounter++;
				return null;

			case -1921341406:
				screen.setEnabled(false);
				return null;

			case 1423923356:
				result.setBoolean(((SMSLib)variables.getObject("SMSLib")).isLimit());
				return result;

			case 1411807710:
				result.setBoolean(((SMSLib)variables.getObject("SMSLib")).prepay(args[0].number, args[1].number));
				return result;

			case 1069300691:
				result.setNumber(((SMSLib)variables.getObject("SMSLib")).pay());
				return result;

			case 1542364491:
				result.setNumber(((SMSLib)variables.getObject("SMSLib")).getPrice(args[0].number));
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
