package raldemex.exceptions;

/* a command the library refuses to send, e.g. data that does not fit the tag */

public class CommandException extends RFIDException {

    public CommandException(String message) {
        super(message);
    }
}
