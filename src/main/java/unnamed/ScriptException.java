package unnamed;

/** Runtime exception thrown during script execution. */
public final class ScriptException extends RuntimeException {
    /**
     * dispatch passes 2 for an unknown function and 3 for a missing customDraw.
     */
    public ScriptException(int code, String message) {
        super(message);
    }

    public ScriptException() {
    }
}
