package edu.garvevex.at.exceptions;

/**
 * Stand-in for the interpreter's input/output error.
 */
public class XIOProblem extends InterpreterException {

	private static final long serialVersionUID = 1L;

	public XIOProblem(Throwable cause) {
		super(cause);
	}
}
