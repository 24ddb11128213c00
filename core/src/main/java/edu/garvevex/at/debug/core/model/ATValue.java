/*
 * Wraps a fixed string as a leaf debug value with no child variables and the constant type name
 * "Thing". Equality and hash code use only the string, not the target, so two values with the same
 * text are equal even when they come from different targets.
 */
package edu.garvevex.at.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * A value given as text; two values are equal when their texts are.
 */
public class ATValue extends ATDebugElement implements IValue {

	private String fValue;

	public ATValue(IDebugTarget target, String value) {
		super(target);
		fValue = value;
	}

	public String getReferenceTypeName() throws DebugException {
		return "Thing";
	}

	public String getValueString() throws DebugException {
		return fValue;
	}

	public boolean isAllocated() throws DebugException {
		return true;
	}

	public IVariable[] getVariables() throws DebugException {
		return new IVariable[0];
	}

	public boolean hasVariables() throws DebugException {
		return false;
	}

	public boolean equals(Object obj) {
		return obj instanceof ATValue && ((ATValue) obj).fValue.equals(fValue);
	}

	public int hashCode() {
		return fValue.hashCode();
	}
}
