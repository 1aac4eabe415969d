package unnamed;

import java.io.DataInputStream;
import java.util.Random;

/**
 * Utility class for script value pooling and general-purpose helpers.
 * Maintains a fixed-size pool of {@link ScriptValue} instances for
 * allocation without GC pressure, plus string manipulation and random
 * number helpers exposed via script functions.
 */
public final class Util {
    /**
     * A fixed ring of 64 reusable values. An index handed out stays meaningful only until 64
     * further allocations wrap around to it.
     */
    private static ScriptValue[] pool;
    private static int poolIndex;
    /** One Random per seed slot. */
    private static Random[] randoms;
    private static long startTime;
    private static int[] digits;

    static {
        pool = new ScriptValue[64];
        poolIndex = 0;
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new ScriptValue();
        }
        randoms = new Random[5];
        for (int i = 0; i < randoms.length; i++) {
            // All five generators are seeded from the clock in one quick loop, so they may start
            // from the same seed until reseeded.
            randoms[i] = new Random(System.currentTimeMillis());
        }
        startTime = System.currentTimeMillis();
        digits = new int[13];
    }

    /**
     * Copies src into the next pool slot and returns the slot index.
     * If src is a number, its number is returned directly.
     */
    public static int allocate(ScriptValue src) {
        // The return value is either the number itself or a pool index, so the receiver must know
        // the source type.
        if (src.valueType == ScriptValue.TYPENUM) {
            return src.number;
        }
        int idx = poolIndex;
        poolIndex++;
        if (poolIndex == pool.length) {
            poolIndex = 0;
        }
        pool[idx].assign(src);
        return idx;
    }

    /**
     * Allocates a new pool slot holding the given object.
     * @param obj The object to hold in the pool slot.
     * @return The pool slot index.
     */
    public static int allocateObject(Object obj) {
        int idx = poolIndex;
        poolIndex++;
        if (poolIndex == pool.length) {
            poolIndex = 0;
        }
        pool[idx].setObject(obj);
        return idx;
    }

    /** Returns the pool value at the given index. */
    public static ScriptValue get(int index) {
        return pool[index];
    }

    public static void setSeed(int which, int seed) {
        randoms[which].setSeed(seed);
    }

    public static void setDefaultSeed(int seed) {
        randoms[0].setSeed(seed);
    }

    public static int randomInt(int which, int bound) {
        // A bound of 0 returns 0 instead of reaching nextInt. A negative bound still makes nextInt
        // throw IllegalArgumentException.
        return bound == 0 ? 0 : randoms[which].nextInt(bound);
    }

    public static int randomBelow(int bound) {
        return bound == 0 ? 0 : randoms[0].nextInt(bound);
    }

    public static int elapsedMillis() {
        // The int cast wraps after 2^31 ms, about 24.8 days of uptime.
        return (int) (System.currentTimeMillis() - startTime);
    }

    public static DataInputStream openResource(String name) {
        // The lookup goes through Util.class, whose loader also holds the game's resources (on
        // Java 9 and later String.class looks only inside its own module); names need a leading
        // '/'. A missing resource gives a null stream inside the wrapper.
        return new DataInputStream(Util.class.getResourceAsStream(name));
    }

    public static boolean canOpen(String name) {
        try {
            // Closing the wrapper around a missing resource throws, and that exception is what
            // makes canOpen return false.
            DataInputStream in = openResource(name);
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The layout is [0] digit count, [1] 1 if value >= 0 else 0, then the digits most significant
     * first: -407 gives [3, 0, 4, 0, 7]. The shared buffer is returned, so the next call
     * overwrites it.
     */
    public static int[] intToDigits(int value) {
        digits[1] = value >= 0 ? 1 : 0;
        int integer = Math.abs(value);
        int n = 0;
        do {
            int nn = integer / 10;
            digits[12 - n] = integer - (nn * 10);
            n++;
            integer = nn;
        } while (integer != 0);
        System.arraycopy(digits, 13 - n, digits, 2, n);
        digits[0] = n;
        return digits;
    }

    /**
     * Parses str[start, end) with an optional leading '-', assuming only digits follow. For
     * example, parseInt("x-42", 1, 4) = -42.
     */
    public static int parseInt(String str, int start, int end) {
        int sign = 1;
        if (str.charAt(start) == '-') {
            sign = -1;
            start++;
        }
        int result = 0;
        int multiplier = 1;
        while (end-- > start) {
            result += (str.charAt(end) - '0') * multiplier;
            multiplier *= 10;
        }
        return result * sign;
    }

    /**
     * Always returns at least one element, and empty pieces are kept: "a,,b" gives ["a", "", "b"],
     * and "a," gives ["a", ""].
     */
    public static String[] split(String str, String delimiter) {
        ObjectList out = new ObjectList();
        int i = 0;
        int index = str.indexOf(delimiter);
        while (index < str.length() && index != -1) {
            out.add(str.substring(i, index));
            i = index + delimiter.length();
            index = str.indexOf(delimiter, i);
        }
        out.add(str.substring(i));
        String[] pieces = new String[out.count];
        int k = 0;
        while (k < out.count) {
            pieces[k] = (String) out.items[k];
            k++;
        }
        return pieces;
    }

    /**
     * Replaces every delimiter with glue: ("a-b-c", "-", "+") gives "a+b+c".
     */
    public static String join(String str, String delimiter, String glue) {
        StringBuffer joined = new StringBuffer();
        String[] pieces = split(str, delimiter);
        int i = 0;
        while (i < pieces.length) {
            joined.append(pieces[i]);
            if (i != pieces.length - 1) {
                joined.append(glue);
            }
            i++;
        }
        return joined.toString();
    }

    /**
     * The key repeats cyclically over data in place. An empty key with non-empty data throws on
     * key[0].
     */
    public static void xorBytes(byte[] data, byte[] key) {
        int sizeData = data.length;
        int sizeKey = key.length;
        int k = 0;
        int i = 0;
        while (i < sizeData) {
            data[i] = (byte) (data[i] ^ key[k]);
            k++;
            if (k == sizeKey) {
                k = 0;
            }
            i++;
        }
    }

    public static void copyArray(IntList source, ObjectList target) {
        int i = 0;
        while (i < source.size) {
            ScriptValue sv = new ScriptValue();
            sv.setNumber(source.items[i]);
            target.add(sv);
            i++;
        }
    }

    public static void copyIntsToList(int[] source, ObjectList target) {
        int i = 0;
        while (i < source.length) {
            ScriptValue sv = new ScriptValue();
            sv.setNumber(source[i]);
            target.add(sv);
            i++;
        }
    }
}
