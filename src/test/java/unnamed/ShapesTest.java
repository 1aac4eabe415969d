/*
 * Runs two blocks of built-in calls, each named by its hash code, through Art. It then reads
 * pixels back to check the shapes, the clipping and the backdrop colour, plus a value read back
 * into the global queue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShapesTest {
    @Test
    public void shapesClipsBackdropAndQueues() throws Exception {
        Art.start(f -> {
            Art.run(f, 867433675, 2, 0x000080);
            Art.run(f, -2110871157, 8, false);
        }, f -> {
            Art.run(f, -1149837685, 2);
            Art.run(f, -371755117, 1);
            Art.run(f, -299064051, 0, 2, 20, 2);
            Art.run(f, -371755115, 255, 0, 0);
            Art.run(f, -131296515, 30, 0, 20, 20);
            Art.run(f, 118998693, 60, 0, 20, 20, 0, 360);
            Art.run(f, -1143648826, 90, 0, 20, 20, 0, 180);
            Art.run(f, 2017901986, 120, 0, 140, 0, 120, 20);
            Art.run(f, 123695623, 0, 40, 50, 20);
            Art.run(f, -618663940, 0, 30, 100, 50);
            Art.run(f, -1042738811);
            Art.run(f, -371755115, 0, 0, 0);
            Art.run(f, -618663940, 60, 100, 50, 20);
            Art.run(f, 1100481719, 60, 100, 20, 20, 1, 128);
            // The same call as the one before, but with x at -40, so it reaches past the left
            // edge.
            Art.run(f, 1100481719, -40, 10, 20, 20, 1, 128);
            Art.run(f, 412644619, 7);
            Art.run(f, -371755115, 255, 0, 0);
            Art.run(f, -618663940, 120, 100, 10, 10);
            Art.run(f, 412644619, 6);
            Art.run(f, -371755115, 0, 255, 0);
            Art.run(f, -618663940, 120, 100, 20, 20);
            Art.run(f, 412644619, 8);
            Art.run(f, -618663940, 0, 140, 20, 20);
            f.key("queue");
            // The result of -2050879850 is stored as the global queue; 8 is the last value passed
            // to 412644619 above.
            Art.call(f, -2050879850).storeGlobal();
        });
        assertEquals(8, Variables.getInt("queue"));
        // 0x000080 is the value given with 867433675 in the first block, and the assertions expect
        // it wherever nothing was drawn.
        assertEquals(0x000080, Art.px(100, 170));
        assertEquals(0xffffff, Art.px(10, 2));
        assertEquals(0xff0000, Art.px(30, 10));
        assertEquals(0x000080, Art.px(40, 10));
        // At x 70 the top row of the box starting at 60 is set but its middle is not. For the box
        // at 90, given 0 and 180, only the upper half is set: y 5 but not y 15.
        assertEquals(0xff0000, Art.px(70, 0));
        assertEquals(0x000080, Art.px(70, 10));
        assertEquals(0xff0000, Art.px(100, 5));
        assertEquals(0x000080, Art.px(100, 15));
        assertEquals(0xff0000, Art.px(122, 2));
        assertEquals(0x000080, Art.px(138, 18));
        assertEquals(0xff0000, Art.px(10, 50));
        assertEquals(0x000080, Art.px(10, 35));
        assertEquals(0x000080, Art.px(60, 50));
        assertEquals(0, Art.px(90, 110));
        // MicroEmulator's drawRGB stores the ARGB pixels as they are, untranslated
        assertEquals(0xffffff, Game.pixel(70, 110));
        assertEquals(0xff0000, Art.px(125, 105));
        assertEquals(0x00ff00, Art.px(135, 115));
        assertEquals(0x000080, Art.px(10, 150));
    }
}
