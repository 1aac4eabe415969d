/*
 * Runs Kid_0 for ten frames, storing on each frame the readings for "TIMER0" and "TIMER1", a frame
 * count, an elapsed time and a clock as globals, while Main_0 loops storing its own clock in "mt".
 * The test then steps the game frame by frame and checks the recorded digits and numbers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimersTest {
    @Test
    public void dueTimersRaiseFlagsAndTheSceneClockRestarts() throws Exception {
        ScriptFile main = new ScriptFile();
        main.function("Construct_0").key("PerSecondFrame").num(20).storeGlobal().ret();
        ScriptFile.Fn top = Frames.waitGo(main.function("Main_0")).str("Kid").call(-906673663, 1).op(9, 0);
        // Loop start: the jump after each wait comes back here, so Main_0 never returns.
        int loop = top.here();
        Frames.wait(top).key("mt").call(-498610017, 0).storeGlobal().jump(16, loop);
        ScriptFile.Fn kid = main.function("Kid_0").call(-240364744, 0).op(9, 0)
            .num(0).num(3).call(275521197, 2).op(9, 0)
            .num(1).num(2).bool(true).call(275521198, 3).op(9, 0);
        for (int i = 0; i < 10; i++) {
            if (i == 7) kid.call(1931033070, 0).op(9, 0);
            if (i == 8) kid.call(-1163155950, 0).op(9, 0);
            kid.key("t0").str("TIMER0").num(0).num(1).call(-1819965284, 3).storeGlobal()
                .key("t1").str("TIMER1").num(0).num(1).call(-1819965284, 3).storeGlobal()
                .key("ft").call(704152902, 0).storeGlobal()
                .key("el").call(704153863, 0).storeGlobal()
                .key("kt").call(-498610017, 0).storeGlobal();
            Frames.wait(kid);
        }
        kid.ret();
        Game.start(main);
        Frames.hold();
        StringBuilder t0 = new StringBuilder(), t1 = new StringBuilder();
        int[] ft = new int[10], el = new int[10];
        for (int i = 0; i < 10; i++) {
            // The sleep comes before the eighth step, which is what pushes el[7] to 200 or more.
            if (i == 7) Thread.sleep(200);
            Frames.step();
            t0.append(Frames.num("t0"));
            t1.append(Frames.num("t1"));
            ft[i] = Frames.num("ft");
            el[i] = Frames.num("el");
        }
        assertEquals("0001000000", t0.toString());
        // TIMER0 reads 1 only at step 3, while TIMER1 reads 1 at steps 2, 4 and 6 and never after
        // the call added on frame 7.
        assertEquals("0010101000", t1.toString());
        assertEquals(ft[0] + 6, ft[6]);
        // After the call added on frame 8 the count starts again at 0 and then 1, and el drops
        // below 100.
        assertEquals(0, ft[8]);
        assertEquals(1, ft[9]);
        assertTrue(el[7] >= 200 && el[8] < 100 && el[8] <= el[9]);
        assertTrue(Frames.num("kt") >= 200);
        assertEquals(0, Frames.num("mt"));
    }
}
