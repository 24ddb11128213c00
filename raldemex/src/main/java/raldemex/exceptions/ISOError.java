/*
 * A checked exception under ReplyException, so catching ReplyException or RFIDException also
 * catches it; constructors just forward.
 */
package raldemex.exceptions;

public class ISOError extends ReplyException {

    public ISOError() {
        super();
    }

    public ISOError(String message) {
        super(message);
    }

    public ISOError(Throwable cause) {
        super(cause);
    }

    public ISOError(String message, Throwable cause) {
        super(message, cause);
    }

}
