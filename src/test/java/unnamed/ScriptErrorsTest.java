/*
 * Feeds hand-assembled broken scripts to a shared runner and checks that each stops with the
 * expected ScriptException message. Each script is written under its own resource name, started,
 * and given one frame through ScriptInstance.updateAll(), so the error may come from loading,
 * construction or the first frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.function.Consumer;

import org.junit.Test;

public class ScriptErrorsTest {
    /**
     * An empty anonymous subclass of SmsBridgeScene, built with null, serves as the runner for
     * every case.
     */
    private static final ScriptRunner runner = new SmsBridgeScene(null) {};
    private static int count;

    /** Starts the script on the main runner as the MIDlet does, runs a frame, and expects the error. */
    static void fails(String message, Consumer<ScriptFile> script) throws Exception {
        ScriptFile s = new ScriptFile();
        script.accept(s);
        // The static counter gives each script its own resource: /error0.sc, /error1.sc and so on.
        String name = "/error" + count++ + ".sc";
        s.write(name);
        // Start and the first frame both sit inside the lambda, so an error from either one
        // satisfies assertThrows.
        ScriptException e = assertThrows(ScriptException.class, () -> {
            runner.start(name, 16, 32, 256);
            ScriptInstance.updateAll();
        });
        assertEquals(message, e.getMessage());
    }

    @Test
    public void badScriptsFailWithTheirScriptError() throws Exception {
        String unknown = ScriptFile.nameFor(7, 0);
        fails("Invalid function :" + unknown, s -> s.function("Main_0").call(7, 0).ret());
        fails("Invalid function Main_0", s -> s.function("Construct_0").ret());
        fails("Condition not boolean", s -> s.function("Main_0").num(1).jump(15, 0).ret());
        fails("Invalid operation: string - number", s -> s.function("Main_0").str("a").num(1).op(19, 12).ret());
        fails("Invalid operation -", s -> s.function("Main_0").str("a").op(18, 15).ret());
        fails("Function stack overflow", s -> {
            // Loop_0 calls itself with no exit, so each call deepens the function stack until its
            // limit is hit.
            s.function("Loop_0").callScript("Loop_0", 0).ret();
            s.function("Main_0").callScript("Loop_0", 0).ret();
        });
        fails("No yet bind struct :x", s -> s.function("Main_0").num(1).op(23, 0).str("x").num(1).op(6, 0).ret());
        fails("No field :z", s -> s.function("Main_0").str("P").str("x,y").call(557520195, 2).op(9, 0)
            .op(20, 1).str("P").call(1600144837, 2).op(9, 0).str("z").num(1).op(6, 1).ret());
        ScriptValue value = new ScriptValue(), ref = new ScriptValue();
        // ref now refers to value, so making value refer to ref would close a loop of references.
        ref.setReference(value);
        assertEquals("Self refer error", assertThrows(ScriptException.class, () -> value.setReference(ref)).getMessage());
    }
}
