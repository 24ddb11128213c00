package raldemex.exceptions;

/* the driver found no reader, or the reader did not take a frame or did not answer */

public class DriverException extends RFIDException {

    public DriverException(String message) {
        super(message);
    }
}
