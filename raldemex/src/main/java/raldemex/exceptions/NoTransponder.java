/*
 * A checked exception under ReplyException, so handlers for ReplyException or RFIDException catch
 * it; constructors only forward arguments.
 */
package raldemex.exceptions;

public class NoTransponder extends ReplyException {

    public NoTransponder() {
        super();
    }

    public NoTransponder(String message) {
        super(message);
    }

    public NoTransponder(Throwable cause) {
        super(cause);
    }

    public NoTransponder(String message, Throwable cause) {
        super(message, cause);
    }
}
