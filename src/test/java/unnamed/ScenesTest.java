/*
 * Checks running other script files in turn and returning from them, starting a scene with a
 * script named in a global, several settings, and that the program ends when the last script
 * quits. Every script appends letters to the global trace, so the asserted trace shows the order
 * in which the scripts ran. The script files are collected in files and written before start; the
 * test then checks the trace, the scene runner, volume, full screen, pointer state and the end of
 * the program.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScenesTest {
    /**
     * Appends the letter to the global trace, as ScriptCodeTest appends to order.
     */
    static ScriptFile.Fn t(ScriptFile.Fn f, String s) {
        return f.key("trace").str(s).num(11).op(12, -2);
    }

    /**
     * Keyed by resource path; all files are written together before the program starts.
     */
    static final java.util.Map<String, ScriptFile> files = new java.util.HashMap<>();

    /**
     * Creates a script file at the path whose Main_0 first appends the given letter.
     */
    static ScriptFile.Fn main(String file, String trace) {
        ScriptFile s = new ScriptFile();
        files.put(file, s);
        return t(s.function("Main_0"), trace);
    }

    @Test
    public void scenesRunTheirScriptsAndReturn() throws Exception {
        ScriptFile m = new ScriptFile();
        m.function("Construct_0").key("PerSecondFrame").num(50).storeGlobal().ret();
        ScriptFile.Fn f = t(m.function("Main_0"), "m").str("/sa.sc").call(849995957, 1).op(9, 0);
        // sceneScript names /sc.sc before Scene_3 starts, and sc.sc's letters c and C show up in
        // the trace.
        t(f, "M").key("sceneScript").str("/sc.sc").storeGlobal().str("Scene_3").bool(false).call(1745270073, 2).op(9, 0);
        t(f, "L").call(1252859529, 0).op(9, 0).bool(true).call(350226482, 1).op(9, 0);
        t(f, "V").call(1252859529, 0).op(9, 0).call(-1163155950, 0).op(9, 0);
        t(f, "S").call(1252859529, 0).op(9, 0).bool(false).call(350226482, 1).op(9, 0);
        t(f, "H").bool(false).call(350226482, 1).op(9, 0);
        // lim, pre, price and paid are checked below; after pre is given 3 and 200, the price for
        // 3 reads 200.
        t(f, "h").key("lim").call(1423923356, 0).storeGlobal().key("pre").num(3).num(200).call(1411807710, 2).storeGlobal()
            .key("price").num(3).call(1542364491, 1).storeGlobal().key("paid").call(1069300691, 0).storeGlobal()
            .str("/sd.sc").call(1581741119, 1).op(9, 0);
        // sa.sc runs sb.sc and then appends A, so the trace "mabAM" shows each nested script
        // coming back to its caller.
        t(f = main("/sa.sc", "a").str("/sb.sc").call(849995957, 1).op(9, 0), "A").call(553317626, 0).op(9, 0);
        main("/sb.sc", "b").call(553317626, 0).op(9, 0);
        t(main("/sc.sc", "c").call(1647745739, 0).op(9, 0), "C").call(757325680, 0).op(9, 0);
        // sd.sc passes on to se.sc, and no letter from sd follows, so the trace ends in "de".
        main("/sd.sc", "d").str("/se.sc").call(-693133939, 1).op(9, 0);
        // Volume reads 0 after the first setting and 100 after the second.
        f = main("/se.sc", "e").bool(false).call(-1220648455, 1).op(9, 0).key("vol0").call(208130497, 0).storeGlobal()
            .bool(true).call(-1220648455, 1).op(9, 0).key("vol1").call(208130497, 0).storeGlobal()
            .call(-1921341406, 0).op(9, 0).key("done").bool(true).storeGlobal();
        int loop = f.here();
        // Waits until the test sets quit, then makes the call after which the program is expected
        // to stop.
        f.call(1252859529, 0).op(9, 0).loadGlobal("quit").jump(15, loop).call(-210896415, 0).op(9, 0);
        f.call(1252859529, 0).op(9, 0).jump(16, f.here() - 3);
        for (String n : files.keySet()) files.get(n).write(n);
        Game.start(m);
        Game.await("done");
        Clock clock = (Clock) Game.display().getCurrent();
        assertEquals("mabAMLcVcSCHhde", Variables.getString("trace"));
        assertEquals("Script", clock.currentRunner().getName());
        // The scene runner uses stack sizes 16, 32 and 256.
        assertArrayEquals(new int[] {16, 32, 256}, clock.currentRunner().script.getStackSizes());
        assertEquals(0, Game.await("vol0").number);
        assertEquals(100, Game.await("vol1").number);
        assertTrue(Game.display().isFullScreenMode());
        Game.display().pointerPressed(5, 5);
        Thread.sleep(300);
        // A press on the full screen leaves the pointer state at 0.
        assertEquals(0, Pointer.state);
        assertFalse(Variables.getBool("lim"));
        assertTrue(Variables.getBool("pre"));
        assertEquals(200, Variables.getInt("price"));
        assertEquals(com.npc.lib.SMSLib.NOT_PAID, Variables.getInt("paid"));
        Variables.setBool("quit", true);
        // Polls for up to three seconds after quit for the program to end.
        for (int i = 0; i < 300 && MIDletBridge.getCurrentMIDlet() instanceof Main; i++) Thread.sleep(10);
        assertFalse(Clock.isRunning(clock));
    }
}
