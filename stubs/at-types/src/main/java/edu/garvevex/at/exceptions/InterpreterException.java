package edu.garvevex.at.exceptions;

/**
 * Stand-in for the interpreter's base exception.
 */
public class InterpreterException extends Exception {

	private static final long serialVersionUID = 1L;

	public InterpreterException(String message) {
		super(message);
	}

	public InterpreterException(Throwable cause) {
		super(cause);
	}
}
