/*
 * Unchecked exception carrying a numeric code, with the message also passed to the superclass.
 */
package tech.ixnolio.para;

public class PError extends RuntimeException {
    public final int code;
    public final String message;

    public PError(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
