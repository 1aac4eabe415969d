/*
 * Runs a script in which Main_0 calls Bad_0, whose boolean-minus-number operation fails. The
 * MIDlet must stop, the global "after" must never be set, and the printed error must list both
 * functions and the script file.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScriptErrorReportTest {
    @Test
    public void aScriptErrorIsReportedWithItsCallStackAndEndsTheProgram() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            ScriptFile main = new ScriptFile();
            main.function("Bad_0").bool(true).num(1).op(19, 12).ret();
            main.function("Main_0").callScript("Bad_0", 0).key("after").bool(true).storeGlobal().ret();
            Game.start(main);
            // Polls for up to about five seconds (500 times 10 ms) while a Main is still the
            // current MIDlet.
            for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() instanceof Main; i++) Thread.sleep(10);
        } finally {
            System.setOut(stdout);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Main);
        assertNull(Variables.getVariable("after"));
        String log = out.toString();
        assertTrue(log, log.contains("ScriptException: Invalid operation: boolean - number\n\tat Bad_0\n\tat Main_0\n\tat Script /main.sc"));
    }
}
