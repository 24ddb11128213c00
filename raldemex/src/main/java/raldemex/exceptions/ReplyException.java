/*
 * A checked exception under RFIDException and the parent of ISOError, NoTransponder and
 * RFException; constructors only forward arguments.
 */
package raldemex.exceptions;

public class ReplyException extends RFIDException {

    public ReplyException() {
        super();
    }

    public ReplyException(String message) {
        super(message);
    }

    public ReplyException(Throwable cause) {
        super(cause);
    }

    public ReplyException(String message, Throwable cause) {
        super(message, cause);
    }

}
