/*
 * A checked exception directly under RFIDException, beside ReplyException; its four constructors
 * only pass message and cause upward.
 */
package raldemex.exceptions;

public class CRCException extends RFIDException {

    public CRCException() {
        super();
    }

    public CRCException(String message) {
        super(message);
    }

    public CRCException(Throwable cause) {
        super(cause);
    }

    public CRCException(String message, Throwable cause) {
        super(message, cause);
    }
}
