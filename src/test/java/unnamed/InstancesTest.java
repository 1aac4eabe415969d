/*
 * Checks that script instances run alongside main, can be stopped, started again and ended through
 * a handle, and end with the function or program that owns them; it also checks a call-depth
 * setting and frame-based waits. Tick_1 adds one to a global every frame, so each snapshot of a, b
 * or j shows whether that instance ran in between. Main_0 takes the snapshots around waits of a
 * fixed number of frames, runs Top and Deep, and measures waits by reading the frame count before
 * and after. The test awaits w10 and compares all the globals.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class InstancesTest {
    /**
     * Waits the given number of frames; the counters below rise by one for each frame waited.
     */
    static ScriptFile.Fn wait(ScriptFile.Fn f, int frames) {
        return f.num(frames).call(1252859530, 1).op(9, 0);
    }

    /**
     * Takes a snapshot of a global now, because the ticking counters keep changing afterwards.
     */
    static ScriptFile.Fn copy(ScriptFile.Fn f, String to, String from) {
        return f.key(to).loadGlobal(from).storeGlobal();
    }

    /**
     * Pushes the current frame count; w5, w1 and w10 are differences of two such readings.
     */
    static ScriptFile.Fn frameTime(ScriptFile.Fn f) {
        return f.call(704152902, 0);
    }

    @Test(timeout = 30000)
    public void instancesSpawnPauseDieAndWait() throws Exception {
        ScriptFile s = new ScriptFile();
        // Instances are spawned in Construct_0 by two different calls; j ends up null and k's
        // instance is still alive when main ends.
        s.function("Construct_0").key("PerSecondFrame").num(20).storeGlobal().call(1252859529, 0).op(9, 0)
            .str("Tick").str("k").call(-906673662, 2).op(9, 0).str("Tick").str("j").call(-791767486, 2).op(9, 0).ret();
        // Adds one to the global named by its argument, waits a frame and jumps back, so it runs
        // until something ends it.
        s.function("Tick_1").op(22, 0).op(5, 0).num(1).num(1).num(11).op(12, -2).call(1252859529, 0).op(9, 0).jump(16, 1);
        // a reads 3 here and still 3 three frames later, so the instance spawned inside Scoped_0
        // ends when Scoped_0 returns.
        wait(s.function("Scoped_0").str("Tick").str("a").call(-791767486, 2).op(9, 0), 3).op(10, 0).ret();
        // Recurses down to zero and adds on the way back, so an argument of 10 gives 55.
        s.function("Sum_1").op(22, 0).op(5, 0).num(0).op(19, 4).jump(15, 7).num(0).ret()
            .op(5, 0).op(5, 0).num(1).op(19, 12).callScript("Sum_1", 1).op(19, 11).ret();
        s.function("Deep_0").key("deep").num(10).callScript("Sum_1", 0).storeGlobal().ret();
        // Records the same query three times; the asserted true, true, false show the effect of
        // the two calls Top makes between the readings.
        ScriptFile.Fn top = s.function("Top_0").key("c0").call(-1144064034, 0).storeGlobal()
            .call(-240364744, 0).op(9, 0).key("c1").call(-1144064034, 0).storeGlobal();
        wait(top, 2).call(-2060038241, 0).op(9, 0).key("c2").call(-1144064034, 0).storeGlobal().ret();
        ScriptFile.Fn f = s.function("Main_0").callScript("Scoped_0", 2);
        // The handle of the new b instance is kept in local 0 for the calls below.
        copy(f, "a1", "a").str("Tick").str("b").call(-906673662, 2).op(22, 0);
        // b holds at 3 over the next three frames (b1, b2), then climbs to 5 after the following
        // call on its handle.
        copy(wait(f, 3), "a2", "a").op(5, 0).call(-615940232, 1).op(9, 0);
        copy(wait(copy(f, "b1", "b"), 3), "b2", "b").op(5, 0).call(-771474775, 1).op(9, 0);
        // The argument-less call again keeps b at 5 over three frames (b4, b5); its counterpart
        // lets it reach 7.
        copy(wait(f, 3), "b3", "b").call(-615940233, 0).op(9, 0);
        copy(wait(copy(f, "b4", "b"), 3), "b5", "b").call(-771474776, 0).op(9, 0);
        // After this call b stays at 7 for good (b7, b8).
        copy(wait(f, 3), "b6", "b").op(5, 0).call(464674174, 1).op(9, 0);
        copy(wait(copy(f, "b7", "b"), 3), "b8", "b");
        // m1 is read while Top runs and is false; m2 is read after Top has ended and is true.
        wait(f.str("Top").call(-906673663, 1).op(9, 0), 1).key("m1").call(-1144064034, 0).storeGlobal();
        wait(f, 3).key("m2").call(-1144064034, 0).storeGlobal()
            .num(16).num(40).num(60).call(168237322, 3).op(9, 0).str("Deep").call(-906673663, 1).op(9, 0);
        // Local 1 holds the frame count before each wait; the difference after the wait is stored.
        frameTime(f).op(22, 1);
        frameTime(wait(f, 5).key("w5")).op(5, 1).op(19, 12).storeGlobal();
        frameTime(f).op(22, 1);
        frameTime(f.call(1252859529, 0).op(9, 0).key("w1")).op(5, 1).op(19, 12).storeGlobal();
        frameTime(f).op(22, 1);
        // 500 ms at 20 frames per second (50 ms a frame) is 10 frames, so w10 is 10.
        frameTime(f.num(500).call(1541639476, 1).op(9, 0).key("w10")).op(5, 1).op(19, 12).storeGlobal().ret();
        Game.start(s);
        Game.await("w10");
        assertEquals("3 3 3 3 5 5 5 7 7 7 true true true false true 55 5 1 10 null",
            ScriptCodeTest.read("a1 a2 b1 b2 b3 b4 b5 b6 b7 b8 c0 c1 c2 m1 m2 deep w5 w1 w10 j"));
        // The child spawned in Construct_0 dies with main, so the program ends.
        Clock clock = (Clock) Game.display().getCurrent();
        // Polls for up to three seconds for the clock to stop.
        for (int i = 0; i < 300 && Clock.isRunning(clock); i++) Thread.sleep(10);
        assertFalse(Clock.isRunning(clock));
    }
}
