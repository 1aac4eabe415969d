/*
 * Builds a TextMovie from a string with alignment, font and icon tags and checks the screen twice:
 * while the reveal is partial and after it finishes. The script draws frames through show, stores
 * the cursors and text, sets a partial reveal, and waits for go before revealing the rest.
 */
package unnamed;

import static org.junit.Assert.*;



import org.junit.Test;

public class TextMovieTest {
    static ScriptFile.Fn show(ScriptFile.Fn f) {
        return f.num(0).call(-1149837685, 1).op(9, 0).num(-1).num(1).num(0).call(1757908724, 3).op(9, 0)
            .loadGlobal("tm").num(0).num(-1).num(10).num(20).num(30).num(0).call(-73412599, 7).op(9, 0);
    }

    @Test
    public void movieRevealsAlignedLinesWithFontAndIcon() throws Exception {
        ScriptFile.writeResource("/icon.png", Art.solid(8, 8, 0xff00ff00));
        ScriptFile main = new ScriptFile();
        main.function("Construct_0").key("PerSecondFrame").num(20).storeGlobal().ret();
        ScriptFile.Fn f = main.function("Main_0");
        f.num(6).num(17).call(867433675, 2).op(9, 0)
            .str("X").str("/icon.png").num(5).num(1000).call(-1135134037, 4).op(7, 0)
            .key("tm").op(5, 0).storeGlobal()
            .op(5, 0).str("[c]HI[f6]H\n[r]I[i0]H\n[r][l]IIIII[f0]H").str("/icon.png").num(5).num(2).call(1213498880, 5).op(9, 0)
            .bool(true);
        int a = f.here();
        show(f.op(9, 0)).op(5, 0).call(1343431209, 1).op(23, 1).call(1252859529, 0).op(9, 0)
            .loadGlobal("textMovie").jump(24, a).op(9, 0)
            .key("cursors").op(5, 1).storeGlobal()
            .key("text").op(5, 0).call(-236512321, 1).storeGlobal()
            .op(5, 0).num(4).num(10000).call(-2008248523, 3).op(9, 0)
            .key("partial").bool(true).storeGlobal();
        int b = f.here();
        // The jump with command 15 reads go and returns to b until the test sets go to true.
        show(f).call(1252859529, 0).op(9, 0).loadGlobal("go").jump(15, b)
            .op(5, 0).num(0).num(0).call(-2008248523, 3).op(9, 0);
        int c = f.here();
        show(f).key("full").bool(true).storeGlobal().call(1252859529, 0).op(9, 0).jump(16, c);
        Game.start(main);
        Game.await("partial");
        Thread.sleep(300);
        int[] p = Game.screen();
        TextMovie tm = (TextMovie) Variables.getObject("tm");
        // n and w are the narrow and wide advances, and y is the first line's top below the
        // screen's top t. h is the assumed line height, w plus 10.
        int n = tm.narrowAdvance, w = tm.wideAdvance, t = TextTest.top(p), y = t + 30, h = w + 10;
        int x1 = 20 + n, x2 = 20 + 3 * n - w;
        // The regex folds runs of a repeated number into one, so the cursor must have passed
        // through every index from 0 to 11, one per character of the 12-character text.
        assertEquals("0|1|2|3|4|5|6|7|8|9|10|11", TextTest.list("cursors").replaceAll("\\b(\\d+)(\\|\\1\\b)+", "$1"));
        // The icon tag shows in the text as an ideographic space, U+3000.
        assertEquals("HIHI\u3000HIIIIIH", Variables.getString("text"));
        assertTrue(Variables.getBool("textMovie"));
        int[] l1 = TextTest.span(p, 0, y, 176, y + h, 0xffffff), l2 = TextTest.span(p, 0, y + h, 176, y + 2 * h, 0xffffff);
        // During the partial reveal, the right-aligned second line starts at x2 but ends within
        // one narrow advance of it.
        assertTrue(l1[0] >= x1 && l1[0] <= x1 + 2 && l2[0] >= x2 && l2[1] < x2 + n);
        assertEquals(0, TextTest.span(p, 0, y + h, 176, y + 2 * h, 0xff00)[2] + TextTest.span(p, 0, y + 2 * h, 176, y + 3 * h, 0xffffff)[2]);
        Variables.setBool("go", true);
        Game.await("full");
        Thread.sleep(300);
        p = Game.screen();
        assertFalse(Variables.getBool("textMovie"));
        assertArrayEquals(l1, TextTest.span(p, 0, y, 176, y + h, 0xffffff));
        l2 = TextTest.span(p, 0, y + h, 176, y + 2 * h, 0xffffff);
        int[] l3 = TextTest.span(p, 0, y + 2 * h, 176, y + 3 * h, 0xffffff), i = TextTest.span(p, 0, y + h, 176, y + 2 * h, 0xff00), l4 = TextTest.span(p, 0, y + 3 * h, 176, y + 4 * h, 0xffffff);
        // The third line ends before 20 + 5n and a fourth line starts at the left margin, so the
        // final H is expected on a line of its own.
        assertTrue(l2[0] >= x2 && l2[0] <= x2 + 2 && l2[1] > x2 + n + w && l3[0] >= 20 && l3[0] <= 22 && l3[1] < 20 + 5 * n && l4[0] >= 20 && l4[0] <= 22);
        assertArrayEquals(new int[] {x2 + n, x2 + n + 7, 64, y + h, y + h + 7}, i);
        int[] bold = TextTest.span(p, x1 + 2 * n, y, 176, y + h, 0xffffff);
        assertTrue(bold[1] - bold[0] > l4[1] - l4[0] && bold[2] > l4[2]);
    }
}
