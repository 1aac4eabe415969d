/*
 * Checks that including a script file adds its functions to the running program and that unloading
 * it removes them again. Main_0 records which functions exist before the include, calls them after
 * it, calls "Inc" by name, unloads /inc.sc, and then records existence once more, setting done
 * last. The test compares the stored globals with the expected results.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IncludeTest {
    /**
     * Stores in the global whether a function of the given name is currently loaded.
     */
    static ScriptFile.Fn exists(ScriptFile.Fn f, String global, String function) {
        return f.key(global).str(function).call(1264181185, 1).storeGlobal();
    }

    @Test
    public void includeAddsFunctionsAndUnloadTakesThemAway() throws Exception {
        ScriptFile inc = new ScriptFile();
        inc.function("Inc_0").num(5).ret();
        inc.function("Keep_0").str("inc").ret();
        inc.write("/inc.sc");
        ScriptFile soft = new ScriptFile();
        soft.function("Greet_0").str("soft").ret();
        soft.function("Soft_0").str("s").ret();
        soft.write("/soft.sc");
        ScriptFile s = new ScriptFile();
        s.function("Construct_0").key("PerSecondFrame").num(20).storeGlobal().ret();
        s.function("Greet_0").str("main").ret();
        s.function("Keep_0").str("main").ret();
        // Stores "/soft.sc" in a global named after the included file; the asserted results show
        // that Greet_0 and Soft_0 from soft.sc arrive together with the include of /inc.sc.
        ScriptFile.Fn f = s.function("Main_0").key("/inc.sc").str("/soft.sc").storeGlobal();
        // e0 is read before the include, so Inc_0 is still unknown and it is false.
        exists(f, "e0", "Inc_0").str("/inc.sc").call(205528677, 1).op(9, 0);
        // After the include: Inc_0 returns 5, soft.sc's Greet_0 replaces main's, main's Keep_0 is
        // kept over inc.sc's, and Soft_0 returns "s".
        exists(f, "e1", "Inc_0").key("v").callScript("Inc_0", 0).storeGlobal()
            .key("gr").callScript("Greet_0", 0).storeGlobal()
            .key("kp").callScript("Keep_0", 0).storeGlobal()
            .key("so").callScript("Soft_0", 0).storeGlobal()
            .str("x").num(1).num(1).op(8, -1)
            .key("tab").call(-232486942, 0).storeGlobal().key("v2").str("Inc").call(-1442983380, 1).storeGlobal()
            .str("/inc.sc").call(2004637079, 1).op(9, 0);
        // After the unload, Inc_0 is gone, while Keep_0 (main's) and Soft_0 (from soft.sc) remain.
        exists(exists(exists(f, "e2", "Inc_0"), "e3", "Keep_0"), "e4", "Soft_0")
            .key("done").bool(true).storeGlobal().ret();
        Game.start(s);
        Game.await("done");
        assertEquals("false true 5 soft main s 5 false true true", ScriptCodeTest.read("e0 e1 v gr kp so v2 e2 e3 e4"));
        // The middle number of tab changes between runs, so only its shape is checked.
        assertTrue(Variables.getString("tab"), Variables.getString("tab").matches("1,\\d+,1"));
    }
}
