package edu.garvevex.at.objects.natives;

/**
 * Stand-in for the interpreter's native booleans, numbers and texts: a Java value of that kind.
 */
public class NATNative extends NATObject {

	private static final long serialVersionUID = 1L;

	private final Object value_;

	public NATNative(Object value) {
		value_ = value;
	}

	public boolean isNativeBoolean() {
		return value_ instanceof Boolean;
	}

	public boolean isNativeNumber() {
		return value_ instanceof Number;
	}

	public boolean isNativeText() {
		return value_ instanceof String;
	}

	public String toString() {
		return isNativeText() ? "\"" + value_ + "\"" : String.valueOf(value_);
	}
}
