/*
 * Runs one Main_0 script that stores the results of many text, type, array, fixed-point and random
 * calls as globals, then waits for the last one and compares them with one expected line. Printing
 * is checked through a captured System.out, and random draws against java.util.Random with the
 * same seeds. A register and an elapsed-time global are checked separately.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;

import org.junit.Test;

public class ValuesNumbersTest {
    @Test
    public void valuesTextAndNumbers() throws Exception {
        ScriptFile s = new ScriptFile();
        s.function("Construct_0").key("PerSecondFrame").num(20).storeGlobal().ret();
        // Each key(...)…storeGlobal() chain leaves one result under that key. op(19, 11) joins
        // both ways: "42" made a number plus 1 reads 43, while 12 made text plus "!" reads "12!",
        // and "hello" with 1 and 3 reads "el".
        ScriptFile.Fn f = s.function("Main_0")
            .key("tn").str("42").call(86957174, 1).num(1).op(19, 11).storeGlobal()
            .key("tn2").num(7).call(86957174, 1).storeGlobal()
            .key("ts").num(12).call(-526561474, 1).str("!").op(19, 11).storeGlobal()
            .key("ty").num(12).call(-526561474, 1).call(-611829181, 1).storeGlobal()
            .key("ty2").num(1).call(-611829181, 1).storeGlobal()
            .key("ty3").bool(true).call(-611829181, 1).storeGlobal()
            .key("ty4").op(10, 0).call(-611829181, 1).storeGlobal()
            .key("ds").op(10, 0).call(-907012468, 1).storeGlobal()
            .key("sb").str("hello").num(1).num(3).call(-2061096091, 3).storeGlobal()
            .key("sp").str("a,b,c").str(",").call(-2001811379, 2).call(-907012468, 1).storeGlobal()
            .key("ty5").str("a,b").str(",").call(-2001811379, 2).call(-611829181, 1).storeGlobal()
            .key("jn").str("a,b,c").str(",").str("-").call(-455417496, 3).storeGlobal()
            .str("logged line").call(896593483, 1).op(9, 0)
            .key("fx").str("1.5").call(-1531722680, 1).storeGlobal()
            .key("fm").num(3).call(-1531722680, 1).str("1.5").call(-1531722680, 1).call(-682736691, 2).call(-1175111130, 1).storeGlobal()
            .key("fr").str("-1.2").call(-1531722680, 1).call(-1175111130, 1).storeGlobal()
            .key("fd2").num(1000).call(-1531722680, 1).str("2.5").call(-1531722680, 1).call(-691396262, 2).storeGlobal()
            .key("fm2").str("100.5").call(-1531722680, 1).str("200.25").call(-1531722680, 1).call(-682736691, 2).storeGlobal()
            .key("fd").num(3).call(-1531722680, 1).str("1.5").call(-1531722680, 1).call(-691396262, 2).storeGlobal()
            .num(7).call(-2055247305, 1).op(9, 0).key("r1").num(1000).call(-1966667477, 1).storeGlobal()
            .num(2).num(9).call(-2055247304, 2).op(9, 0).key("r2").num(2).num(1000).call(-1966667476, 2).storeGlobal()
            .num(5).op(22, 0).op(20, 0).num(1).bool(true).call(1388460607, 3).op(9, 0)
            .op(20, 0).num(0).bool(false).call(1388460607, 3).op(9, 0).key("bt").op(5, 0).storeGlobal()
            .key("gb").num(6).num(2).call(1949573066, 2).storeGlobal()
            .key("gb0").num(6).num(0).call(1949573066, 2).storeGlobal()
            .num(5).num(4660).call(867433675, 2).op(9, 0)
            .call(-804281613, 0).op(22, 1).num(500).call(1541639476, 1).op(9, 0)
            .key("el").call(-804281613, 0).op(5, 1).op(19, 12).storeGlobal().ret();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Swapped in before the start so that the line the script prints lands in this buffer.
        System.setOut(new PrintStream(out, true));
        Game.start(s);
        // Waits on "el", the last global Main_0 stores.
        Game.await("el");
        // Fixed-point values read as scaled integers: 1.5 is 6144, or 1.5 × 4096, and 3 ÷ 1.5 is
        // 8192, or 2 × 4096. fd2 and fm2 read one above the exact 400 × 4096 = 1638400 and
        // 20125.125 × 4096 = 82432512.
        assertEquals("43 7 12! string number boolean null jsnull el [a,b,c] arrays a-b-c 6144 5 -1 8192 1638401 82432513 6 true false",
            ScriptCodeTest.read("tn tn2 ts ty ty2 ty3 ty4 ds sb sp ty5 jn fx fm fr fd fd2 fm2 bt gb gb0"));
        // The script seeded with 7 and, in a two-value call, with 9, then drew below 1000, so the
        // same seeds here reproduce r1 and r2.
        assertEquals(new Random(7).nextInt(1000), Variables.getInt("r1"));
        assertEquals(new Random(9).nextInt(1000), Variables.getInt("r2"));
        assertEquals(4660, Variables.registers[5]);
        assertTrue(Variables.getInt("el") >= 100);
        assertTrue(out.toString().contains("logged line"));
    }
}
