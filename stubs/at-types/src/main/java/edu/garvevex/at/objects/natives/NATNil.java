package edu.garvevex.at.objects.natives;

/**
 * Stand-in for the interpreter's nil.
 */
public class NATNil extends NATObject {

	private static final long serialVersionUID = 1L;

	public static final NATNil _INSTANCE_ = new NATNil();

	public String toString() {
		return "nil";
	}
}
