/*
 * A checked exception under ReplyException, so handlers for ReplyException or RFIDException catch
 * it; constructors only forward arguments.
 */
package raldemex.exceptions;

public class RFException extends ReplyException {

    public RFException() {
        super();
    }

    public RFException(String message) {
        super(message);
    }

    public RFException(Throwable cause) {
        super(cause);
    }

    public RFException(String message, Throwable cause) {
        super(message, cause);
    }
}
