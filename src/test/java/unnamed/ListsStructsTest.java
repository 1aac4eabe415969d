/*
 * Checks the list built-ins and struct fields that are set and read by name. Main_0 builds a list
 * in local 0, stores what several built-ins return, defines a struct Pt with fields x and y, fills
 * an instance of it in local 1 and asks for the type of both locals. The test compares the globals
 * with one expected string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ListsStructsTest {
    /**
     * Applies a one-argument built-in to the list in local 0 and stores the result in the global.
     */
    static ScriptFile.Fn list(ScriptFile.Fn f, String global, int hash) {
        return f.key(global).op(20, 0).call(hash, 1).storeGlobal();
    }

    @Test
    public void listBuiltinsAndStructFieldsByName() throws Exception {
        ScriptFile s = new ScriptFile();
        s.function("Construct_0").key("PerSecondFrame").num(20).storeGlobal().ret();
        // Appending b and c, putting a in front and inserting x at position 1 gives [a,x,b,c].
        ScriptFile.Fn f = s.function("Main_0")
            .op(20, 0).str("b").call(1261970595, 2).op(9, 0)
            .op(20, 0).str("c").call(1261970595, 2).op(9, 0)
            .op(20, 0).str("a").call(-335570487, 2).op(9, 0)
            .op(20, 0).num(1).str("x").call(606431309, 3).op(9, 0);
        // First gives a, last gives c, and position 1 gives x, so positions count from 0.
        list(list(list(f, "l1", -907012468), "fi", -2113664436), "la", -1704881250)
            .key("ra").op(20, 0).num(1).call(-448178345, 2).storeGlobal();
        // sh takes a off the front and returns it, leaving [b,c] with a size of 2; after the next
        // call the size is 0, and the size of "hello" is 5.
        list(list(f, "sh", 1145431326), "l2", -907012468).key("n").op(5, 0).call(2001045816, 1).storeGlobal()
            .op(20, 0).call(1346376399, 1).op(9, 0)
            .key("n0").op(5, 0).call(2001045816, 1).storeGlobal().key("ns").str("hello").call(2001045816, 1).storeGlobal()
            .str("Pt").str("x,y").call(557520195, 2).op(9, 0)
            .op(20, 1).str("Pt").call(1600144837, 2).op(9, 0)
            .str("y").num(1).num(7).op(8, 1)
            .str("x").num(1).num(3).op(8, 1)
            .str("y").num(1).num(2).num(13).op(12, 1)
            .key("py").str("y").num(1).op(6, 1).storeGlobal()
            .key("pt").op(5, 1).storeGlobal()
            .key("tg").op(5, 1).call(1256577949, 1).storeGlobal()
            .num(1).op(23, 2).key("tn").op(5, 2).call(1256577949, 1).storeGlobal()
            .key("done").bool(true).storeGlobal().ret();
        Game.start(s);
        Game.await("done");
        assertEquals("[a,x,b,c] a c x a [b,c] 2 0 5 14 [3,14] x,y none",
            ScriptCodeTest.read("l1 fi la ra sh l2 n n0 ns py pt tg tn"));
    }
}
