package edu.garvevex.at.debug.events;

import java.io.Serializable;

/**
 * An event the interpreter reports to the debugger.
 */
public class DebugEventMsg implements Serializable {

	private static final long serialVersionUID = 1L;
}
