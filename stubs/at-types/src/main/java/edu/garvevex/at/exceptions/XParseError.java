package edu.garvevex.at.exceptions;

/**
 * Stand-in for the interpreter's parse error: its message and the line it was found on.
 */
public class XParseError extends InterpreterException {

	private static final long serialVersionUID = 1L;

	private final int line_;

	public XParseError(String message, int line) {
		super(message);
		line_ = line;
	}

	public int getLine() {
		return line_;
	}
}
