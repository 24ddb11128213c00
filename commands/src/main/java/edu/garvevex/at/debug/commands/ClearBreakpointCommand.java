/*
 * A serializable command that names a file and a line; executing it passes both unchanged to the
 * controller's clearBreakpoint, so its "CLEAR BREAKPOINT" description never reaches evaluate.
 */
package edu.garvevex.at.debug.commands;

import edu.garvevex.at.debug.interfaces.CommandSymbiosisInterface;

/**
 * Clears a line breakpoint in a file.
 */
public class ClearBreakpointCommand extends DebugCommand {

	private static final long serialVersionUID = 1L;

	private String filename_;
	private int lineNumber_;

	public ClearBreakpointCommand(String filename, int lineNumber) {
		super("CLEAR BREAKPOINT");
		filename_ = filename;
		lineNumber_ = lineNumber;
	}

	public void executeCommand(CommandSymbiosisInterface controller) {
		controller.clearBreakpoint(filename_, lineNumber_);
	}
}
