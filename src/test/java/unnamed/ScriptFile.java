package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: assembles script functions and writes them in the format PackedData.load reads.
 * Built-ins are called by made-up names that share the case label's hash code.
 */
final class ScriptFile {
    private final List<String> names = new ArrayList<>();
    private final List<Fn> functions = new ArrayList<>();

    Fn function(String name) {
        Fn fn = new Fn();
        names.add(name);
        functions.add(fn);
        return fn;
    }

    /** A name ending in the argument count whose String.hashCode() is the given one. */
    static String nameFor(int hash, int nargs) {
        char last = (char) ('0' + nargs);
        long mod = 1L << 32;
        long prefixHash = BigInteger.valueOf((hash - last) & 0xffffffffL)
                .multiply(BigInteger.valueOf(31).modInverse(BigInteger.valueOf(mod))).mod(BigInteger.valueOf(mod)).longValue();
        long base = 0;
        for (int i = 0; i < 7; i++) base = base * 31 + 'A';
        long rest = Math.floorMod(prefixHash - base, mod);
        char[] chars = new char[8];
        for (int i = 6; i >= 0; i--, rest /= 31) chars[i] = (char) ('A' + rest % 31);
        chars[7] = last;
        return new String(chars);
    }

    final class Fn {
        final List<String> strings = new ArrayList<>();
        final List<Integer> ints = new ArrayList<>();
        final List<Short> code = new ArrayList<>();

        Fn op(int command, int param) {
            code.add((short) ((param + 1024) << 5 | command));
            return this;
        }

        /** A jump command (15, 16, 17, 24, 25) to an absolute position. */
        Fn jump(int command, int target) {
            code.add((short) (target << 5 | command));
            return this;
        }

        int here() {
            return code.size();
        }

        /** Points the jump written at position `at` to the current position. */
        Fn land(int at) {
            code.set(at, (short) (here() << 5 | code.get(at) & 31));
            return this;
        }

        Fn num(int value) {
            if (value >= -1024 && value < 1024) return op(2, value);
            ints.add(value);
            return op(3, ints.size() - 1);
        }

        Fn str(String value) {
            return op(4, index(value));
        }

        Fn bool(boolean value) {
            return op(1, value ? 1 : 0);
        }

        /** Calls a built-in on the arguments already pushed, leaving its result on the stack. */
        Fn call(int hash, int nargs) {
            return num(0).op(13, index(nameFor(hash, nargs)));
        }

        /** Calls a script function; its locals start after the caller's first `locals`. */
        Fn callScript(String name, int locals) {
            return num(locals).op(13, index(name));
        }

        /** Pushes the key of a global; push the value next, then storeGlobal(). */
        Fn key(String name) {
            return str(name).num(1);
        }

        Fn storeGlobal() {
            return op(8, -2);
        }

        Fn loadGlobal(String name) {
            return key(name).op(6, -2);
        }

        Fn ret() {
            return op(14, 0);
        }

        private int index(String value) {
            if (!strings.contains(value)) strings.add(value);
            return strings.indexOf(value);
        }
    }

    byte[] bytes() throws IOException {
        List<String> pool = new ArrayList<>();
        for (Fn fn : functions) for (String s : fn.strings) if (!pool.contains(s)) pool.add(s);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeShort(names.size());
        for (String name : names) out.writeUTF(name);
        out.writeShort(pool.size());
        for (String s : pool) out.writeUTF(s);
        out.writeShort(functions.size());
        for (Fn fn : functions) {
            out.writeShort(fn.strings.size());
            for (String s : fn.strings) out.writeShort(pool.indexOf(s));
        }
        out.writeShort(functions.size());
        for (Fn fn : functions) {
            out.writeShort(fn.ints.size());
            for (int v : fn.ints) out.writeInt(v);
        }
        out.writeShort(functions.size());
        for (Fn fn : functions) {
            out.writeShort(fn.code.size());
            for (short v : fn.code) out.writeShort(v);
        }
        return sized(buffer.toByteArray());
    }

    /** The block behind its int length, XORed with the decimal text of that length. */
    static byte[] sized(byte[] block) throws IOException {
        Util.xorBytes(block, String.valueOf(block.length).getBytes());
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(block.length);
        out.write(block);
        return buffer.toByteArray();
    }

    void write(String resource) throws IOException {
        writeResource(resource, bytes());
    }

    /** Writes a resource where the program's class loader finds it. */
    static void writeResource(String resource, byte[] data) throws IOException {
        try {
            File file = new File(new File(ScriptFile.class.getResource("/").toURI()), resource.substring(1));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
