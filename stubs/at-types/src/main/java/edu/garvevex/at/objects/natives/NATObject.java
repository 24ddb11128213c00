package edu.garvevex.at.objects.natives;

import edu.garvevex.at.actors.ATFarReference;
import edu.garvevex.at.exceptions.InterpreterException;
import edu.garvevex.at.objects.ATObject;

/**
 * Stand-in for the interpreter's plain object: a value that is none of the native kinds.
 * Subclasses answer true for the kind they are.
 */
public class NATObject implements ATObject {

	private static final long serialVersionUID = 1L;

	public boolean isTable() {
		return false;
	}

	public NATTable asTable() throws InterpreterException {
		throw new InterpreterException("not a table: " + this);
	}

	public boolean isFarReference() {
		return false;
	}

	public ATFarReference asFarReference() throws InterpreterException {
		throw new InterpreterException("not a far reference: " + this);
	}

	public boolean isNativeBoolean() {
		return false;
	}

	public boolean isNativeNumber() {
		return false;
	}

	public boolean isNativeText() {
		return false;
	}

	public String toString() {
		return "<obj:" + System.identityHashCode(this) + ">";
	}
}
