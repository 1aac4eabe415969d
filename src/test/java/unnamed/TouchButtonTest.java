/*
 * Writes two 40-by-40 solid images and a four-sequence animation resource, then runs a script that
 * passes "FIRE" and "/button.an" to a call and stores a state read from its result in "s" on every
 * frame. Between steps the test sends pointer and key events through the display and checks the
 * states, the "b" array and screen pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;

public class TouchButtonTest {
    /** Four one-frame sequences drawing /red.png at 20, 20, but the second /green.png; the first event holds the bounds. */
    static void animation(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: an int, a short, the image count and paths, and the sequence count, then for
        // each sequence a flag, 18 shorts, a count of int event values with those values, and a
        // closing short 0.
        out.writeInt(120);
        out.writeShort(0);
        out.writeShort(2);
        out.writeUTF("/red.png");
        out.writeUTF("/green.png");
        out.writeShort(4);
        for (int s = 0; s < 4; s++) {
            out.writeBoolean(false);
            // Slot 10 picks the image by its 1-based place in the list, so 2 gives /green.png to
            // sequence 1, and slots 12 and 13 hold the 20, 20 position.
            for (int v : new int[] {1, 0, 0, 0, 0, 1, 1, 1, 1, 0, s == 1 ? 2 : 1, 0, 20, 20, 0, 0, 0, 0}) out.writeShort(v);
            int[] events = s == 0 ? new int[] {5, 0, 20, 20, 40, 40} : new int[0];
            out.writeShort(events.length);
            for (int v : events) out.writeInt(v);
            out.writeShort(0);
        }
        ScriptFile.writeResource(name, bytes.toByteArray());
    }

    static String bounds() {
        StringBuilder text = new StringBuilder();
        ObjectList list = Variables.getVariable("b").getArray();
        // Joins every number with a trailing space, e.g. "20 20 40 40 ".
        for (int i = 0; i < list.count; i++) text.append(((ScriptValue) list.items[i]).getNumber()).append(' ');
        return text.toString();
    }

    @Test
    public void stateFollowsPointerAndKeys() throws Exception {
        ScriptFile.writeResource("/red.png", Art.solid(40, 40, 0xffff0000));
        ScriptFile.writeResource("/green.png", Art.solid(40, 40, 0xff00ff00));
        animation("/button.an");
        ScriptFile main = new ScriptFile();
        main.function("Construct_0").key("PerSecondFrame").num(20).storeGlobal().ret();
        ScriptFile.Fn fn = Frames.waitGo(main.function("Main_0"))
            .bool(true).str("FIRE").str("/button.an").num(0).call(-185436285, 4).op(7, 0);
        for (int i = 0; i < 12; i++) {
            if (i == 7) fn.op(5, 0).bool(false).call(-764115704, 2).op(9, 0);
            // The call with 60 and 100 shifts the bounds read on frame 9: 20 + 60 = 80 and 20 +
            // 100 = 120.
            if (i == 9) fn.op(5, 0).bool(true).call(-764115704, 2).op(9, 0).op(5, 0).num(60).num(100).call(2108175911, 3).op(9, 0);
            if (i == 0 || i == 9) fn.key("b").op(5, 0).call(2058609991, 1).storeGlobal();
            if (i == 10) fn.key("b").bool(false).str("FIRE").str("/button.an").num(2).call(-185436285, 4).call(2058609991, 1).storeGlobal();
            fn.key("s").op(5, 0).call(-237833651, 1).storeGlobal().op(5, 0).call(-1934672952, 1).op(9, 0);
            Frames.wait(fn);
        }
        fn.ret();
        Game.start(main);
        Frames.hold();
        DisplayAccess display = Game.display();
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            Frames.step();
            states.append(Frames.num("s"));
            if (i == 0) {
                assertEquals("20 20 40 40 ", bounds());
                // px gives 0xRRGGBB with no alpha, and the pixel turns from red before the press
                // to green after it.
                assertEquals(0xff0000, Art.px(40, 40));
                display.pointerPressed(30, 30);
            }
            if (i == 1) {
                assertEquals(0x00ff00, Art.px(40, 40));
                display.pointerDragged(85, 30);
            }
            if (i == 2) display.pointerDragged(75, 30);
            if (i == 3) display.pointerReleased(75, 30);
            if (i == 5) display.keyPressed(Canvas.KEY_NUM5);
            if (i == 6) {
                display.keyReleased(Canvas.KEY_NUM5);
                display.pointerPressed(30, 30);
            }
            if (i == 7) {
                display.pointerReleased(30, 30);
                display.keyPressed(Canvas.KEY_NUM5);
            }
            if (i == 8) display.keyReleased(Canvas.KEY_NUM5);
            if (i == 9) {
                assertEquals("80 120 40 40 ", bounds());
                display.pointerPressed(30, 30);
            }
            if (i == 10) {
                assertEquals("-60 -60 40 40 ", bounds());
                display.pointerReleased(30, 30);
                display.pointerPressed(90, 130);
            }
        }
        // Step by step: 0 at rest, 1 after the press at 30, 30, then 2 and 1 after the two drags
        // and 3 after the release. Next come 0, then 3 after key 5, and 4 on the two frames after
        // the false call. After that 0, 0 again for a press outside the moved bounds, and 1 for
        // the press at 90, 130 inside them.
        assertEquals("012130344001", states.toString());
        // 100, 140 lies inside the moved square, which shows green after that press.
        assertEquals(0x00ff00, Art.px(100, 140));
    }
}
