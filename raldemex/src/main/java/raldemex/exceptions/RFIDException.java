/*
 * Root of the library's exceptions; it extends Exception, so it and every subclass are checked and
 * must be declared or caught.
 */
package raldemex.exceptions;

/* generic library exception */

public class RFIDException extends Exception {

    public RFIDException() {
        super();
    }

    public RFIDException(String message) {
        super(message);
    }

    public RFIDException(Throwable cause) {
        super(cause);
    }

    public RFIDException(String message, Throwable cause) {
        super(message, cause);
    }
}
