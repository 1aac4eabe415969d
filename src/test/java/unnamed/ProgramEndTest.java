/*
 * Checks that the MIDlet ends once the main script returns and no other script is left. Main_0
 * sets ran, waits ten frames and returns; the test then expects the MIDlet gone, the clock stopped
 * and the frame count frozen.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ProgramEndTest {
    @Test
    public void theProgramEndsWhenNoScriptIsLeft() throws Exception {
        ScriptFile main = new ScriptFile();
        main.function("Construct_0").key("PerSecondFrame").num(50).storeGlobal().ret();
        main.function("Main_0").key("ran").bool(true).storeGlobal().num(10).call(1252859530, 1).op(9, 0).ret();
        Game.start(main);
        Game.await("ran");
        Clock clock = (Clock) Game.display().getCurrent();
        // Polls for up to three seconds.
        for (int i = 0; i < 300 && MIDletBridge.getCurrentMIDlet() instanceof Main; i++) Thread.sleep(10);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Main);
        assertFalse(Clock.isRunning(clock));
        // A frame count that stays the same over 200 ms shows that no more frames run.
        int frame = Clock.now();
        Thread.sleep(200);
        assertEquals(frame, Clock.now());
    }
}
