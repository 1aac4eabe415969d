/*
 * Writes a sprite file whose cell sheet is an embedded PNG, plus two small PNGs, and loads all
 * three in a script. It then checks screen pixels for frames drawn under transforms, for signed
 * and unsigned numbers, and for an image drawn into at run time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SpritesTest {
    static int c(int i) {
        // Cell i gets red 17 * i, green 0x80 and blue 0x40, so cells 0 to 13 have distinct colours
        // that a pixel check can tell apart.
        return (17 * i) << 16 | 0x8040;
    }

    @Test
    public void spritesDrawFramesNumbersAndBufferedImages() throws Exception {
        int[] cells = new int[14];
        for (int i = 0; i < 14; i++) cells[i] = 0xff000000 | c(i);
        List<Object> file = new ArrayList<>(Arrays.asList(100L, 56L, 4L, true, 13, 3, 3));
        // Thirteen cell rectangles as x, y, width, height. Cells 0 to 11 are 4 by 4 side by side
        // and cell 12 is 8 wide at x 48, so together they span x 0 to 55.
        for (int i = 0; i < 13; i++) file.addAll(Arrays.asList(i * 4, 0, i < 12 ? 4 : 8, 4));
        // frames 0 (one cell), 1 (frame 2 mirrored at 2,0), 2 (two cells mirrored): first part's
        // offset, -, -, width, height, parts; then the parts: id, x, y, transform
        for (int v : new int[] {0, 0, 0, 4, 4, 1, 4, 0, 0, 10, 4, 1, 8, 0, 0, 8, 4, 1, 0, 0, 0, 0, -3, 2, 0, 4, 12, 0, 0, 4}) file.add(v);
        // The cell image is embedded in the same length-prefixed, XORed form that ScriptFile.sized
        // gives script data.
        file.add(ScriptFile.sized(Art.png(cells)));
        ScriptFile.writeResource("/n.spr", Art.data(file.toArray()));
        ScriptFile.writeResource("/s.png", Art.png(0xffff0000, 0));
        ScriptFile.writeResource("/t.png", Art.png(0xff0000ff, 0xff0000ff));
        Art.start(f -> {
            Art.call(f, -136516174, "/s.png", false).op(7, 0);
            Art.call(f, -136516174, "/n.spr", false).op(7, 1);
            Art.call(f, -136516174, "/t.png", false).op(7, 2);
            f.key("w"); Art.call(f, 1218290821, 'b', 1).storeGlobal();
            f.key("h"); Art.call(f, 1218276406, 'b', 0).storeGlobal();
            Art.run(f, 522728746, 'c');
            Art.run(f, -371755115, 255, 255, 0);
            Art.run(f, -618663940, 0, 0, 2, 4);
            Art.run(f, -410738487);
        }, f -> {
            Art.run(f, -1149837685, 0);
            Art.run(f, 1053982829, 'a', 0, 10, 10, 0);
            Art.run(f, 1053982829, 'a', 0, 40, 10, 4);
            Art.run(f, 1053982829, 'c', 0, 60, 10, 0);
            Art.run(f, 1053982829, 'b', 1, 90, 10, 2);
            Art.run(f, 1053982829, 'b', 1, 120, 10, 0);
            Art.run(f, 1581860389, 'b', 42, true, 1, 10, 40, 0);
            Art.run(f, 1581860389, 'b', -7, false, 1, 60, 40, 4);
            Art.run(f, 1581860389, 'b', -30, true, 0, 100, 40, 8);
            Art.run(f, 1581860389, 'b', 0, true, 1, 170, 50, 2);
        });
        // 10 and 4 match frame 1's width and frame 0's height in the frame table.
        assertEquals(10, Variables.getInt("w"));
        assertEquals(4, Variables.getInt("h"));
        assertEquals(0xff0000, Art.px(11, 11));
        assertEquals(0, Art.px(15, 11));
        assertEquals(0, Art.px(33, 11));
        assertEquals(0xff0000, Art.px(37, 11));
        assertEquals(0xffff00, Art.px(61, 11));
        assertEquals(0x0000ff, Art.px(63, 11));
        // rotated 180 over a mirrored frame holding mirrored parts
        assertEquals(c(13), Art.px(89, 7));
        assertEquals(c(12), Art.px(93, 7));
        assertEquals(0, Art.px(93, 11));
        // Untransformed at 120, frame 1 shows cell 12 left of cell 13, the reverse of the order
        // seen in the copy at 90.
        assertEquals(c(12), Art.px(115, 11));
        assertEquals(c(13), Art.px(119, 11));
        // numbers: +42 top-left, 7 unsigned bottom-right, -30 centred
        assertEquals(c(10), Art.px(11, 41));
        assertEquals(c(4), Art.px(16, 41));
        assertEquals(c(2), Art.px(21, 41));
        assertEquals(c(7), Art.px(57, 37));
        assertEquals(0, Art.px(52, 37));
        assertEquals(c(11), Art.px(95, 39));
        assertEquals(c(3), Art.px(99, 39));
        assertEquals(c(0), Art.px(103, 39));
        // a signed 0 has no sign cell: right-anchored at 170, it ends at 169
        assertEquals(c(0), Art.px(169, 51));
        assertEquals(0, Art.px(164, 51));
    }
}
