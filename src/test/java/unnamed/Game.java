package unnamed;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.device.MutableImage;

/** Test helper: starts the MIDlet headless in MicroEmulator with a main script of the test's. */
final class Game {
    static void start(ScriptFile main) throws Exception {
        main.write(Main.MAIN_SCRIPT);
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.Main"});
    }

    /** Waits up to ten seconds for a script to set the global, and returns it. */
    static ScriptValue await(String global) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ScriptValue value = Variables.getVariable(global);
            if (value != null) return value;
            Thread.sleep(10);
        }
        throw new AssertionError("no global " + global);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The colour at a point of the emulated phone's last painted screen, read between frames. */
    static int pixel(int x, int y) throws Exception {
        Field field = org.microemu.app.Common.class.getDeclaredField("emulatorContext");
        field.setAccessible(true);
        MutableImage image = ((EmulatorContext) field.get(MIDletBridge.getMicroEmulator())).getDisplayComponent().getDisplayImage();
        int[] rgb = new int[1];
        synchronized (Clock.getLock()) {
            image.getRGB(rgb, 0, 1, x, y, 1, 1);
        }
        return rgb[0] & 0xffffff;
    }

    /** The whole last painted screen (ScreenW wide), read until two reads in a row agree, so no paint tore it. */
    static int[] screen() throws Exception {
        Field field = org.microemu.app.Common.class.getDeclaredField("emulatorContext");
        field.setAccessible(true);
        MutableImage image = ((EmulatorContext) field.get(MIDletBridge.getMicroEmulator())).getDisplayComponent().getDisplayImage();
        int w = image.getWidth(), h = image.getHeight();
        int[] a = new int[w * h], b = new int[w * h];
        do {
            synchronized (Clock.getLock()) {
                image.getRGB(a, 0, w, 0, 0, w, h);
                image.getRGB(b, 0, w, 0, 0, w, h);
            }
        } while (!java.util.Arrays.equals(a, b));
        return b;
    }
}
