package netscape.javascript;

/**
 * Thrown when a call into the browser's JavaScript fails or no window object can be had.
 */
public class JSException extends RuntimeException {

    public JSException() {
    }

    /**
     * The type is not kept; only the cause is passed on.
     */
    public JSException(int type, Throwable cause) {
        super(cause);
    }
}
