/*
 * Holds the 64 integer registers that scripts index directly, plus typed accessors over the
 * globals kept by ScriptInstance. Getters return false, 0 or null when a global is missing, and
 * setters pass one shared scratch value to setGlobal.
 */
package unnamed;

public final class Variables {
    /** Register values, accessed by index from scripts. */
    public static int[] registers;
    /** Temporary script-value wrapper for global variable access. */
    private static ScriptValue scratch;

    static {
        registers = new int[64];
        registers[0] = 0;
        // Register 0 starts at 0 and register 1 at 16777215, and the rest start at 0.
        registers[1] = 16777215;
        // Every setter overwrites this value before calling setGlobal.
        scratch = new ScriptValue();
    }

    public static void setBool(String name, boolean val) {
        scratch.setBoolean(val);
        ScriptInstance.setGlobal(name, scratch);
    }

    public static boolean getBool(String name) {
        ScriptValue v = ScriptInstance.getGlobal(name);
        return v != null ? v.isTrue() : false;
    }

    public static int getInt(String name) {
        ScriptValue v = ScriptInstance.getGlobal(name);
        // Reads the number field whatever the global's type.
        return v != null ? v.number : 0;
    }

    public static void setString(String name, String val) {
        scratch.setString(val);
        ScriptInstance.setGlobal(name, scratch);
    }

    public static String getString(String name) {
        ScriptValue v = ScriptInstance.getGlobal(name);
        // The cast throws ClassCastException when the global holds a non-string value.
        return v != null ? (String) v.value : null;
    }

    public static void setObject(String name, Object val) {
        scratch.setObject(val);
        ScriptInstance.setGlobal(name, scratch);
    }

    public static Object getObject(String name) {
        ScriptValue v = ScriptInstance.getGlobal(name);
        return v != null ? v.value : null;
    }

    public static ScriptValue getVariable(String name) {
        return ScriptInstance.getGlobal(name);
    }

    public static void unset(String name) {
        ScriptInstance.removeGlobal(name);
    }
}
