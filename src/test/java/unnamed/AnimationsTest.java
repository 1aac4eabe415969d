/*
 * Tests an animation end to end: it writes a two-colour image and an animation resource in
 * Sequence's byte layout, runs two script functions built through Art against them, and then
 * checks the globals the script stored and the pixels drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.function.Consumer;

import org.junit.Test;

public class AnimationsTest {
    static Consumer<ScriptFile.Fn> list(int hash, String... globals) {
        return f -> {
            Art.call(f, hash, 'a').op(7, 1);
            // Null names leave a gap, so each stored name keeps its position i in the call; "f5"
            // below is stored with index 4.
            for (int i = 0; i < globals.length; i++) if (globals[i] != null) f.key(globals[i]).num(i).num(1).op(6, 1).storeGlobal();
        };
    }

    @Test
    public void animationPlaysNestsAndDraws() throws Exception {
        ScriptFile.writeResource("/as.png", Art.png(0xffff0000, 0xff00ff00));
        // sequence 0 clamps 3 frames: a sprite moving 10 px a frame, and sequence 1 mirrored at
        // 0,20; sequence 1 loops 2 frames: the sprite at 0,0 then 6,0. Rows: frame, type, index,
        // x, y, direction, child frame, dx, dy
        // 13 effects on frame 2: 65 values, 1 to 65
        Object[] effects = new Object[67];
        // 66 counts the ints that follow: the packed word at index 1 plus the 65 values, 13
        // effects of 5 values each.
        effects[0] = 66;
        effects[1] = 2L << 10 | 13;
        for (int i = 1; i <= 65; i++) effects[i + 1] = (long) i;
        // The values follow Sequence's order: looping, duration, four bounds, track and table
        // counts, frame tables of 9-value rows, then events and effects, once for each of the two
        // sequences.
        ScriptFile.writeResource("/a.anim", Art.data(100L, 1, "/a.anim", 1, "/x.png", 2,
            false, 3, 1, 2, 3, 4, 1, 2,
            3, 1, 0, 1, 0, 0, 0, 0, 0, 640, 0,
            3, 1, 0, -1, 1, 0, 20, 4, 0, 0, 0,
            3, 2L << 6 | 2, 7L, 8L, Art.data(effects),
            true, 2, 0, 0, 0, 0, 1, 1,
            2, 2, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 6, 0, 0, 0, 0, 0,
            2, 1L, 9L, 0));
        Art.start(f -> {
            Art.call(f, -1493124240, "/a.anim", false).op(7, 0);
            // a swap (q to y, y to q) around it keeps the x param
            Art.run(f, -1700757819, 'a', "/q.png", "/y.png");
            Art.run(f, -1700757819, 'a', "/x.png", "/as.png");
            Art.run(f, -1700757819, 'a', "/y.png", "/q.png");
            Art.run(f, 2101559457, 'a', 0);
            list(-61787980, "e0").accept(f);
            // Each of adv1 to adv4 stores the result of one more call; the asserts expect false at
            // adv2 and true from adv3 on.
            for (int i = 1; i < 5; i++) {
                f.key("adv" + i);
                Art.call(f, -1545521604, 'a').storeGlobal();
            }
            Art.run(f, -903520643, 'a', 2);
            list(-61787980, "e1", "e2").accept(f);
            list(856725942, "f1", null, null, null, "f5").accept(f);
            list(908576697, "b1", null, null, "b4").accept(f);
            Art.run(f, -903520643, 'a', 6);
        }, f -> {
            Art.run(f, -1149837685, 0);
            Art.run(f, 1052606395, 'a', -1, 40, 60, 0);
        });
        // 9 matches sequence 1's only event value, and 7 and 8 match the two plain event values of
        // sequence 0.
        assertEquals(9, Variables.getInt("e0"));
        assertEquals(false, Variables.getBool("adv2"));
        assertEquals(true, Variables.getBool("adv3"));
        assertEquals(true, Variables.getBool("adv4"));
        assertEquals(7, Variables.getInt("e1"));
        assertEquals(8, Variables.getInt("e2"));
        assertEquals(1, Variables.getInt("f1"));
        assertEquals(5, Variables.getInt("f5"));
        assertEquals(1, Variables.getInt("b1"));
        assertEquals(4, Variables.getInt("b4"));
        // frame 6: clamped to 2 in sequence 0, wrapped to 0 in sequence 1
        assertEquals(0xff0000, Art.px(61, 61));
        assertEquals(0x00ff00, Art.px(65, 61));
        assertEquals(0, Art.px(41, 61));
        assertEquals(0x00ff00, Art.px(33, 81));
        assertEquals(0xff0000, Art.px(37, 81));
        assertEquals(0, Art.px(41, 81));
    }
}
