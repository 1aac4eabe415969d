/*
 * Checks that draw commands from a scene script reach the runner's customDraw when a frame is
 * rendered, and that a draw to an unknown target ends the program. The main script waits frame by
 * frame for the global go, starts the Probe scene, waits five frames, then issues a draw to
 * "probe", which no runner handles. The test adds a Probe runner to the Clock before releasing go,
 * records each command the runner receives, and then checks the printed exception, the stopped
 * clock and the two recorded draws.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import org.junit.Test;

public class CustomDrawTest {
    /**
     * Filled on the render thread and read on the test thread; each entry is the target, then its
     * eight parameters, then for "box" the string that p2 refers to.
     */
    static final List<String> draws = new Vector<>();

    /**
     * The jump target is taken after the wait is appended and points back at it, so the function
     * waits frame after frame and never returns.
     */
    static ScriptFile.Fn idle(ScriptFile.Fn f) {
        return f.call(1252859529, 0).op(9, 0).jump(16, f.here() - 3);
    }

    @Test
    public void customDrawsReachTheRunnerAtRender() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured so that the exception text the program prints can be searched at the
        // end.
        System.setOut(new PrintStream(out, true));
        ScriptFile m = new ScriptFile();
        m.function("Construct_0").key("PerSecondFrame").num(50).storeGlobal().ret();
        ScriptFile.Fn f = m.function("Main_0");
        // Loops back to its start until go is set, then starts the "Probe" scene, waits five
        // frames and issues the unknown "probe" draw; failed is stored only after that draw.
        f.call(1252859529, 0).op(9, 0).loadGlobal("go").jump(15, 0).str("Probe").bool(false).call(1745270073, 2).op(9, 0)
            .num(5).call(1252859530, 1).op(9, 0).str("probe").call(-44017977, 1).op(9, 0).key("failed").bool(true).storeGlobal();
        idle(f);
        ScriptFile p = new ScriptFile();
        f = p.function("Main_0").str("full");
        // Eight numbers follow "full", which the first assertion expects in p1 to p8 in order.
        for (int i = 1; i <= 8; i++) f.num(i);
        // The three-argument form fills only p1 and p2, and p2 is a reference to the string "s"
        // rather than the string itself.
        idle(f.call(-44017969, 9).op(9, 0).call(1252859529, 0).op(9, 0).str("box").num(7).str("s").call(-44017975, 3).op(9, 0));
        p.write("/p.sc");
        Game.start(m);
        while (!(Game.display().getCurrent() instanceof Clock)) Thread.sleep(10);
        Clock clock = (Clock) Game.display().getCurrent();
        // The runner must be on the Clock before go is set, or the scene start in Main_0 would not
        // find "Probe".
        clock.addRunner(new ScriptRunner(clock) {
            public String getName() {
                return "Probe";
            }

            public void setVisible(boolean visible) {
                start("/p.sc", 16, 32, 256);
            }

            public void customDraw(Graphics g, DrawCommand c) {
                draws.add(c.target + java.util.Arrays.toString(new int[] {c.p1, c.p2, c.p3, c.p4, c.p5, c.p6, c.p7, c.p8})
                    + (c.target.equals("box") ? Util.get(c.p2).getString() : ""));
            }
        });
        Variables.setBool("go", true);
        Game.await("failed");
        // Polls for up to two seconds for the failing draw to stop the clock.
        for (int i = 0; i < 200 && Clock.isRunning(clock); i++) Thread.sleep(10);
        assertFalse(Clock.isRunning(clock));
        assertTrue(out.toString().contains("ScriptException: Don't find customDraw: probe"));
        assertEquals("full[1, 2, 3, 4, 5, 6, 7, 8]", draws.get(0));
        // p2 is matched loosely because the reference number differs from run to run.
        assertTrue(draws.get(1), draws.get(1).matches("box\\[7, \\d+, 0, 0, 0, 0, 0, 0\\]s"));
        // Only two draws arrive: the "probe" draw fails before any runner sees it.
        assertEquals(2, draws.size());
    }
}
