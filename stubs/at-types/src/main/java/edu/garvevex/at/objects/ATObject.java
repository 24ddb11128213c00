package edu.garvevex.at.objects;

import java.io.Serializable;

import edu.garvevex.at.actors.ATFarReference;
import edu.garvevex.at.exceptions.InterpreterException;
import edu.garvevex.at.objects.natives.NATTable;

/**
 * Stand-in for the interpreter's value type: only the tests the debugger's views make on a value.
 */
public interface ATObject extends Serializable {

	boolean isTable();

	NATTable asTable() throws InterpreterException;

	boolean isFarReference();

	ATFarReference asFarReference() throws InterpreterException;

	boolean isNativeBoolean();

	boolean isNativeNumber();

	boolean isNativeText();
}
