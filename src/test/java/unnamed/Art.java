package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Test helper: writes PNGs and data files, and runs a main script that draws every frame. */
final class Art {
    /** A PNG of 4x4 cells side by side, one ARGB colour each. */
    static byte[] png(int... cells) throws Exception {
        BufferedImage img = new BufferedImage(cells.length * 4, 4, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < cells.length * 4; x++) for (int y = 0; y < 4; y++) img.setRGB(x, y, cells[x / 4]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A PNG of one ARGB colour. */
    static byte[] solid(int width, int height, int argb) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < width * height; i++) img.setRGB(i % width, i / width, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Integer: short, Long: int, Boolean, String: UTF, byte[]: raw. */
    static byte[] data(Object... items) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        for (Object o : items) {
            if (o instanceof Integer) out.writeShort((Integer) o);
            else if (o instanceof Long) out.writeInt(((Long) o).intValue());
            else if (o instanceof Boolean) out.writeBoolean((Boolean) o);
            else if (o instanceof String) out.writeUTF((String) o);
            else out.write((byte[]) o);
        }
        return buffer.toByteArray();
    }

    /** Pushes the arguments (a Character names local c - 'a') and calls the built-in. */
    static ScriptFile.Fn call(ScriptFile.Fn f, int hash, Object... args) {
        for (Object a : args) {
            if (a instanceof Integer) f.num((Integer) a);
            else if (a instanceof String) f.str((String) a);
            else if (a instanceof Boolean) f.bool((Boolean) a);
            else f.op(5, (Character) a - 'a');
        }
        return f.call(hash, args.length);
    }

    static ScriptFile.Fn run(ScriptFile.Fn f, int hash, Object... args) {
        return call(f, hash, args).op(9, 0);
    }

    /** Runs setup once, then draw every frame, and waits until a few frames are painted. */
    static void start(Consumer<ScriptFile.Fn> setup, Consumer<ScriptFile.Fn> draw) throws Exception {
        ScriptFile main = new ScriptFile();
        main.function("Construct_0").key("PerSecondFrame").num(20).storeGlobal().key("EffectBuffer").num(1000).storeGlobal().ret();
        ScriptFile.Fn f = main.function("Main_0");
        setup.accept(f);
        int loop = f.here();
        draw.accept(f);
        f.key("drawn").bool(true).storeGlobal().call(1252859529, 0).op(9, 0).jump(16, loop);
        Game.start(main);
        Game.await("drawn");
        Thread.sleep(300);
        // a draw error ends the program, and then no frame is left to read
        if (!(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof Main)) throw new AssertionError("the program ended");
    }

    /** A pixel of the canvas, which sits inside the phone's display, below its status bar. */
    static int px(int x, int y) throws Exception {
        Rectangle r = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayPaintable();
        return Game.pixel(r.x + x, r.y + y);
    }
}
