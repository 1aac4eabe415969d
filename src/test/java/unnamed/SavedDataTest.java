/*
 * Checks that values stored in a save slot come back after saving and loading through RMS, and
 * covers removing keys, deleting the slot and probing resources. Main_0 selects the slot, puts a
 * number, a string, a boolean and an array, saves, changes one value and adds another, loads,
 * reads everything back, removes a key, deletes the slot and tests two paths. It then waits
 * forever so that the test can read the globals.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SavedDataTest {
    /**
     * Values passed to call for the save built-ins used here.
     */
    static final int SELECT = 153060575, LOAD = 484543176, SAVE = -863633313, GET = 357096402, PUT = 142479327,
        REMOVE = -1320569657, DELETE = 1442756237, CAN_OPEN = -1315400471, HAS_RESOURCE = 681844558;

    /**
     * Puts local 0 under the given key.
     */
    static void put(ScriptFile.Fn f, String key) {
        f.str(key).op(5, 0).call(PUT, 2).op(9, 0);
    }

    @Test
    public void valuesSurviveSaveAndLoadThroughRms() throws Exception {
        ScriptFile main = new ScriptFile();
        main.function("Construct_0").key("PerSecondFrame").num(20).storeGlobal().ret();
        ScriptFile.Fn f = main.function("Main_0");
        // Selecting gives false the first time, because the slot has not been saved yet.
        f.key("new").str("slot").call(SELECT, 1).storeGlobal();
        f.num(4000).op(22, 0); put(f, "n");
        f.str("hi").op(22, 0); put(f, "s");
        f.bool(true).op(22, 0); put(f, "b");
        // Appends three values to local 0, giving the array [-7,x,false].
        f.num(-7).op(23, 0).str("x").op(23, 0).bool(false).op(23, 0); put(f, "a");
        f.key("saved").call(SAVE, 0).storeGlobal();
        // After the save, n is changed to 1 and u is added; the load brings back n as 4000 and
        // leaves u as jsnull.
        f.num(1).op(22, 0); put(f, "n"); put(f, "u");
        f.key("loaded").call(LOAD, 0).storeGlobal();
        for (String k : new String[] {"n", "s", "b", "a", "u"}) f.key("g" + k).str(k).call(GET, 1).storeGlobal();
        // After removing s, reading it gives jsnull.
        f.str("s").call(REMOVE, 1).op(9, 0).key("gone").str("s").call(GET, 1).storeGlobal();
        // Once saved, the slot exists, so selecting it now gives true; after the delete below it
        // gives false again.
        f.key("old").str("slot").call(SELECT, 1).storeGlobal();
        f.call(DELETE, 0).op(9, 0).key("deleted").str("slot").call(SELECT, 1).storeGlobal();
        // Both probes give true for the main script's path and false for a path that does not
        // exist.
        f.key("r1").str(Main.MAIN_SCRIPT).call(CAN_OPEN, 1).storeGlobal().key("r2").str("/no.sc").call(CAN_OPEN, 1).storeGlobal();
        f.key("r3").str(Main.MAIN_SCRIPT).call(HAS_RESOURCE, 1).storeGlobal().key("r4").str("/no.sc").call(HAS_RESOURCE, 1).storeGlobal();
        int end = f.here();
        // Waits forever, so the program does not end before the test has read the globals.
        f.call(1252859529, 0).op(9, 0).jump(16, end);
        Game.start(main);
        Game.await("r4");
        assertEquals("false true true", text("new", "saved", "loaded"));
        assertEquals(4000, Variables.getInt("gn"));
        assertEquals("hi true", text("gs", "gb"));
        assertEquals("[-7,x,false] jsnull jsnull", text("ga", "gu", "gone"));
        assertEquals("true false", text("old", "deleted"));
        assertEquals("true false true false", text("r1", "r2", "r3", "r4"));
    }

    /**
     * Joins the printed form of each global with single spaces.
     */
    static String text(String... globals) {
        StringBuilder b = new StringBuilder();
        for (String g : globals) b.append(b.length() > 0 ? " " : "").append(Variables.getVariable(g));
        return b.toString();
    }
}
