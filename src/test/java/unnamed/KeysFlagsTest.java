/*
 * Checks that key names and key flags are seen only by the script instance that holds the input,
 * and follow presses and releases frame by frame. Main_0 waits for go, runs Kid as a child, and
 * every frame records the next key and the FIRE flag as it sees them. Kid records the next key, a
 * key range and several flags each frame. The test holds the frame loop with Frames, sends key
 * events between single steps, and reads the globals after each step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;

public class KeysFlagsTest {
    /**
     * Values passed to call for the built-ins used here.
     */
    static final int NEXT = -1819965287, MASK = -1819965286, RANGE = -1819965284;

    /**
     * Stores the value of the named flag in the global.
     */
    static void read(ScriptFile.Fn fn, String global, String flag) {
        fn.key(global).str(flag).call(MASK, 1).storeGlobal();
    }

    @Test
    public void flagsFollowKeysForTheActiveChildOnly() throws Exception {
        ScriptFile main = new ScriptFile();
        main.function("Construct_0").key("PerSecondFrame").num(20).storeGlobal().ret();
        ScriptFile.Fn top = Frames.waitGo(main.function("Main_0")).str("Kid").call(-906673663, 1).op(9, 0);
        int loop = top.here();
        // Main's own readings while Kid runs; the assertions expect no key here and a FIRE flag of
        // 0.
        Frames.wait(top).key("mk").call(NEXT, 0).storeGlobal();
        read(top, "mm", "FIRE");
        top.jump(16, loop);
        // Kid makes the same first call as Top in InstancesTest before recording anything.
        ScriptFile.Fn kid = main.function("Kid_0").call(-240364744, 0).op(9, 0);
        // Six rounds of one frame each; round 4 also sets KEY_NUM7 and the unknown flag NOPE, and
        // round 5 makes one more call before its readings.
        for (int i = 0; i < 6; i++) {
            if (i == 4) read(kid.str("KEY_NUM7").bool(true).call(-1045834073, 2).op(9, 0).str("NOPE").bool(true).call(-1045834073, 2).op(9, 0), "n", "NOPE");
            if (i == 5) kid.call(1931033070, 0).op(9, 0);
            kid.key("k").call(NEXT, 0).storeGlobal().key("r").str("KEY_NUM5").num(0).num(2).call(RANGE, 3).storeGlobal();
            read(kid, "m", "FIRE");
            read(kid, "u", "UP");
            read(kid, "g", "GAME_C");
            Frames.wait(kid);
        }
        kid.ret();
        Game.start(main);
        // From here a frame runs only when Frames.step is called, so each key event lands before a
        // known frame.
        Frames.hold();
        DisplayAccess display = Game.display();
        Frames.step();
        display.keyPressed(Canvas.KEY_NUM5);
        Frames.step();
        assertEquals("KEY_NUM5", Variables.getString("k"));
        assertEquals(1, Frames.num("m"));
        assertEquals(1, Frames.num("r"));
        // In main the next key has valueType 0 while the FIRE mask is a number (type 1) that reads
        // 0.
        assertEquals(0, Variables.getVariable("mk").valueType);
        assertEquals(1, Variables.getVariable("mm").valueType);
        assertEquals(0, Frames.num("mm"));
        Frames.step();
        // One frame after the press no new key is reported, while the FIRE and range readings
        // change from 1 to 3.
        assertNull(Variables.getString("k"));
        assertEquals(3, Frames.num("m"));
        assertEquals(3, Frames.num("r"));
        display.keyReleased(Canvas.KEY_NUM5);
        Frames.step();
        // After the release FIRE reads 6 and the range reads 2.
        assertEquals(6, Frames.num("m"));
        assertEquals(2, Frames.num("r"));
        // UP is sent through getKeyCode, which maps the game action to this device's key code.
        display.keyPressed(Frames.clock.getKeyCode(Canvas.UP));
        Frames.step();
        assertEquals("UP", Variables.getString("k"));
        assertEquals(1, Frames.num("u"));
        // The UP key also sets GAME_C.
        assertEquals(1, Frames.num("g"));
        display.keyPressed(Canvas.KEY_NUM0);
        Frames.step();
        assertNull(Variables.getString("k"));
        // After KEY_NUM0 no key is reported and every flag reads 0, including NOPE from round 4.
        assertEquals(0, Frames.num("u") + Frames.num("g") + Frames.num("m") + Frames.num("n"));
    }
}
