package edu.garvevex.at.debug.core.model;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * A named variable of a stack frame whose value is created from text.
 */
public class ATVariable extends ATDebugElement implements IVariable {

	private String fName;
	private ATStackFrame fFrame;
	private ATValue value;

	/**
	 * Creates a variable contained in the given stack frame with the given name
	 * 
	 * @param frame
	 *            stack frame that owns this variable
	 * @param name
	 *            name of the variable
	 */
	public ATVariable(ATStackFrame frame, String name) {
		// This constructor leaves value null, so getValue returns null.
		super(frame.getIATDebugTarget());
		fFrame = frame;
		fName = name;
	}

	public ATVariable(ATStackFrame frame, String name, String valueText) {
		super(frame.getIATDebugTarget());
		fFrame = frame;
		fName = name;

		value = new ATValue(getIATDebugTarget(), valueText);

	}

	public IValue getValue() throws DebugException {
		return value;
	}

	public String getName() throws DebugException {
		return fName;
	}

	public String getReferenceTypeName() throws DebugException {
		return "Thing";
	}

	public boolean hasValueChanged() throws DebugException {
		return false;
	}

	/**
	 * Requests the interpreter to set this variable to the given expression
	 * and fires a content CHANGE event.
	 */
	public void setValue(String expression) throws DebugException {
		// Request format is "setvar <frameId> <name> <expression>". The expression text is sent
		// unchanged.
		sendRequest("setvar " + getStackFrame().getIdentifier() + " "
				+ getName() + " " + expression);
		// The change event fires right after sending, without waiting for a reply.
		fireChangeEvent(DebugEvent.CONTENT);
	}

	public void setValue(IValue newValue) throws DebugException {
	}

	public boolean supportsValueModification() {
		return true;
	}

	/**
	 * Any expression text is accepted. IValue assignment is not supported, so verifyValue returns
	 * false and setValue does nothing.
	 */
	public boolean verifyValue(String expression) throws DebugException {
		return true;
	}

	public boolean verifyValue(IValue value) throws DebugException {
		return false;
	}

	/**
	 * Returns the stack frame that owns this variable.
	 * 
	 * @return the stack frame that owns this variable
	 */
	protected ATStackFrame getStackFrame() {
		return fFrame;
	}
}
