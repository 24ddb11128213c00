package edu.garvevex.at.debug.core.model;

/**
 * Represents a stack argument value (an object reference or primitive type).
 * @see ATValue
 */
public class ATStackValue extends ATValue {
	
	/**
	 * A integer to represent the index of the stack variable from top.
	 * The current top variable index is O (zero), the successive one is 1 and so on.
	 */	
	private int fIndex;
	
	/**
	 * Constructs a new stack argument value of the given value.
	 * 
	 * @param target Debug target.
	 * @param value String representation of the value.
	 * @param index Index of the variable stored in the stack.
	 */
	public ATStackValue(ATDebugTarget target, String value, int index) {
		super(target, value);
		this.fIndex = index;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {

		// Values that are equal as ATValue still differ if their stack positions differ.
		if (super.equals(obj) && ((ATStackValue) obj).fIndex == fIndex) {
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Adding fIndex keeps this consistent with equals: equal values share the index and the
		// super hash.
		return super.hashCode() + fIndex;
	}

}
