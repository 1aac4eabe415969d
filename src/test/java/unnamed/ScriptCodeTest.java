/*
 * Checks the script interpreter's arithmetic, loops, jumps, arrays, calls and the Construct, Main
 * and Destroy order. Main_0 stores each result in its own global, calls Twice_1 and Sum_1 and
 * calls Sum by name; the test awaits gone, which Destroy_0 sets last, and compares all the globals
 * at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScriptCodeTest {
    /**
     * Joins the printed form of each global; a missing global prints as "null".
     */
    static String read(String names) {
        StringBuilder got = new StringBuilder();
        for (String n : names.split(" ")) got.append(Variables.getVariable(n)).append(' ');
        return got.toString().trim();
    }

    @Test
    public void scriptCodeComputesAndRunsTheLifeCycle() throws Exception {
        ScriptFile s = new ScriptFile();
        // Construct_0 writes "C", Main_0 adds "M" and Destroy_0 adds "D", so "CMD" shows the order
        // in which they ran.
        s.function("Construct_0").key("PerSecondFrame").num(20).storeGlobal().key("order").str("C").storeGlobal().ret();
        s.function("Destroy_0").str("order").num(1).str("D").num(11).op(12, -2).key("gone").bool(true).storeGlobal().ret();
        // Doubles the value passed in place and returns "ok".
        s.function("Twice_1").op(22, 0).op(5, 0).num(2).op(19, 13).op(7, 0).str("ok").ret();
        // Recurses down to zero and adds on the way back, so 5 gives 15 and the call by name with
        // 4 gives 10.
        s.function("Sum_1").op(22, 0).op(5, 0).num(0).op(19, 4).jump(15, 7).num(0).ret()
            .op(5, 0).op(5, 0).num(1).op(19, 12).callScript("Sum_1", 1).op(19, 11).ret();
        ScriptFile.Fn f = s.function("Main_0");
        f.str("order").num(1).str("M").num(11).op(12, -2)
            .num(6).op(22, 0).num(7).num(13).op(11, 0).key("mul").op(5, 0).storeGlobal()
            .key("expr").num(17).num(5).op(19, 16).num(3).op(19, 19).num(1).op(19, 17).storeGlobal()
            .key("cmp").num(17).num(16).op(19, 2).op(18, 10).storeGlobal()
            .key("neg").num(5).op(18, 15).storeGlobal()
            .key("cat").str("a").num(1).op(19, 11).storeGlobal()
            .num(0).op(22, 1).num(10).op(22, 2);
        int top = f.here();
        f.op(5, 2).num(0).op(19, 2);
        int exit = f.here();
        f.jump(15, 0).op(5, 2).num(11).op(11, 1).num(1).num(12).op(11, 2).jump(16, top).land(exit)
            .key("sum").op(5, 1).storeGlobal().key("sw").num(2).num(1);
        int one = f.here();
        f.jump(17, 0).num(2);
        int two = f.here();
        f.jump(17, 0).land(one).str("one").storeGlobal();
        int end = f.here();
        // or short-circuits on true; and below short-circuits on false.
        f.jump(16, 0).land(two).str("two").storeGlobal().land(end).key("or").bool(true);
        int or = f.here();
        f.jump(24, 0).bool(false).op(19, 8).land(or).storeGlobal().key("and").bool(false);
        int and = f.here();
        // Local 3 becomes [10,20,30]; a1 reads element 1 (20), and setting element 4 to 9 leaves
        // element 3 as jsnull.
        f.jump(25, 0).num(1).op(19, 9).land(and).storeGlobal()
            .num(10).op(23, 3).num(20).op(23, 3).num(30).op(23, 3)
            .key("a1").num(1).num(1).op(6, 3).storeGlobal()
            .num(4).num(1).num(9).op(8, 3)
            .num(0).num(1).op(21, 3).callScript("Twice_1", 4).op(9, 0)
            .key("arr").op(5, 3).storeGlobal()
            .str("g").num(1).num(2).num(7).op(8, -2)
            .str("g").num(1).num(2).num(3).num(13).op(12, -2)
            .str("lv").num(1).num(5).op(8, -1)
            .key("lv").str("lv").num(1).op(6, -1).storeGlobal()
            .key("ret").op(20, 0).callScript("Twice_1", 4).storeGlobal()
            .key("mul2").op(5, 0).storeGlobal()
            .key("sum5").num(5).callScript("Sum_1", 4).storeGlobal()
            .key("dyn").str("Sum").num(4).call(-1442983379, 2).storeGlobal()
            .ret();
        Game.start(s);
        Game.await("gone");
        assertEquals("CMD 42 17 false -5 a1 55 two true false 20 [20,20,30,jsnull,9] [jsnull,21] 5 ok 84 15 10",
            read("order mul expr cmp neg cat sum sw or and a1 arr g lv ret mul2 sum5 dyn"));
    }
}
