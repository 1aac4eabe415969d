/*
 * Runs a script that splits strings into lines, runs and characters, measures them, translates
 * keys through a locale file, reads application properties and draws text in several styles. It
 * then checks both the stored globals and the screen pixels.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextTest {
    static ScriptFile.Fn g(ScriptFile.Fn f, String name, int local) {
        // Copies local slot local into the global name and returns f so calls can chain.
        return f.key(name).op(5, local).storeGlobal();
    }

    /** Leftmost x, rightmost x, count, top y and bottom y of pixels of colour c in the rectangle. */
    static int[] span(int[] p, int x0, int y0, int x1, int y1, int c) {
        // -1 marks "no pixel found yet" and the count starts at 0, so an empty rectangle returns
        // {-1, -1, 0, -1, -1}.
        int[] s = {-1, -1, 0, -1, -1};
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if ((p[y * 176 + x] & 0xffffff) == c) {
                    if (s[0] < 0 || x < s[0]) s[0] = x;
                    s[1] = Math.max(s[1], x);
                    s[2]++;
                    // Rows are scanned top down, so the first match sets the top and the last
                    // match sets the bottom.
                    if (s[3] < 0) s[3] = y;
                    s[4] = y;
                }
        return s;
    }

    static String list(String name) {
        StringBuilder b = new StringBuilder();
        ObjectList l = Variables.getVariable(name).getArray();
        for (int i = 0; i < l.count; i++) b.append(i > 0 ? "|" : "").append(((ScriptValue) l.items[i]).toString());
        return b.toString();
    }

    @Test
    public void textStateStringsRunsLinesLocaleAndAppProperty() throws Exception {
        System.setProperty("microedition.locale", "xx-YY");
        // The locale file mixes \r\n and \n line ends, and both keys must load.
        ScriptFile.writeResource("/locale/xx-YY.txt", "a=b\r\nhello=h\u00e9llo\n".getBytes("UTF-8"));
        ScriptFile main = new ScriptFile();
        main.function("Construct_0").key("PerSecondFrame").num(20).storeGlobal().ret();
        ScriptFile.Fn f = main.function("Main_0");
        for (int r = 2; r < 6; r++) f.num(r).num(new int[] {0xff0000, 0xff00, 0xff, 17}[r - 2]).call(867433675, 2).op(9, 0);
        f.num(3).str("ab\nab a").call(-2065682373, 2).op(9, 0)
            .num(3).num(1000).op(20, 3).op(20, 4).bool(false).call(517353727, 5).op(9, 0)
            .num(1).str("ab ab\nef").call(-2065682373, 2).op(9, 0)
            .num(1).num(1).num(1).op(6, 4).op(20, 0).bool(true).call(517353726, 4).op(9, 0)
            .num(1).num(0).num(1).op(6, 4).op(20, 1).op(20, 2).bool(true).call(517353727, 5).op(9, 0)
            .num(1).num(1).op(20, 5).bool(false).call(517353726, 4).op(9, 0)
            .num(2).str("HHHH").call(-2065682373, 2).op(9, 0);
        g(g(g(g(g(f, "lines", 0), "runs", 1), "widths", 2), "w", 4), "chars", 5)
            .key("tr").str("hello").call(1433735847, 1).storeGlobal()
            .key("tk").str("nokey").call(1433735847, 1).storeGlobal()
            .key("app").str("microedition.platform").call(-1223786435, 1).storeGlobal()
            .key("none").str("Nope").call(-1223786435, 1).storeGlobal();
        int loop = f.here();
        f.num(0).call(-1149837685, 1).op(9, 0)
            .num(-1).num(4).num(0).call(1757908724, 3).op(9, 0)
            .num(-1).num(1).num(-1).call(727202108, 3).op(9, 0)
            .str("HHH").num(10).num(10).num(-1).call(968341738, 4).op(9, 0)
            .num(5).num(2).num(2).call(1757908724, 3).op(9, 0)
            .str("HHH").num(160).num(10).num(-1).call(968341738, 4).op(9, 0)
            .call(-175776350, 0).op(9, 0)
            .num(2).bool(false).num(10).num(40).num(-1).call(1581860387, 5).op(9, 0)
            .num(2).bool(true).num(10).num(70).num(0).call(1581860387, 5).op(9, 0)
            .key("drawn").bool(true).storeGlobal()
            .call(1252859529, 0).op(9, 0)
            .jump(16, loop);
        Game.start(main);
        Game.await("drawn");
        Thread.sleep(300);
        assertEquals("ab|ab|ef", list("lines"));
        assertEquals("ab|ab|ef", list("runs"));
        assertEquals("a|b| |a|b|e|f", list("chars"));
        // The expected widths come from the platform's default font, so the assertions hold
        // whatever its size.
        int ab = javax.microedition.lcdui.Font.getDefaultFont().stringWidth("ab");
        assertEquals(ab + "|" + ab + "|" + javax.microedition.lcdui.Font.getDefaultFont().stringWidth("ef"), list("widths"));
        assertEquals("h\u00e9llo", Variables.getString("tr"));
        // A key missing from the locale file comes back unchanged.
        assertEquals("nokey", Variables.getString("tk"));
        assertEquals("MicroEmulator", Variables.getString("app"));
        // An unknown property yields a value of type 0.
        assertEquals(0, Variables.getVariable("none").getType());
        int[] p = Game.screen();
        int t = top(p);
        int[] white = span(p, 0, t, 176, t + 30, 0xffffff), red = span(p, 0, t, 176, t + 30, 0xff0000);
        int[] plain = span(p, 0, t + 40, 176, t + 60, 0xff), scroll = span(p, 0, t + 70, 176, t + 90, 0xff);
        // The first HHH, drawn at x 10, starts there. The second, anchored at 160, ends just left
        // of it and must cover a wider span.
        assertTrue(white[0] >= 10 && white[0] < 13 && red[1] < 160 && red[1] > 156);
        assertTrue(red[1] - red[0] > white[1] - white[0]);
        assertTrue(plain[0] >= 10 && plain[0] < 13 && plain[2] > 0 && scroll[1] > plain[1]);
        Thread.sleep(300);
        p = Game.screen();
        int[] later = span(p, 0, t + 70, 176, t + 90, 0xff);
        // After 300 ms more, the scrolling string has moved while the plain one is unchanged.
        assertTrue(later[0] != scroll[0] || later[1] != scroll[1]);
        assertArrayEquals(plain, span(p, 0, t + 40, 176, t + 60, 0xff));
    }

    static int top(int[] p) {
        // Walks down the left column to the first black pixel; the drawn text is measured from
        // that row.
        int y = 0;
        while ((p[y * 176] & 0xffffff) != 0) y++;
        return y;
    }
}
