package edu.garvevex.at.debug.commands;

import edu.garvevex.at.debug.interfaces.CommandSymbiosisInterface;

import java.util.Collection;

/**
 * Sets a line breakpoint in a file, on every VM or only on the VMs it is made active on.
 */
public class SetBreakpointCommand extends DebugCommand {

	private static final long serialVersionUID = 1L;

	private String filename_;
	private int lineNumber_;
	/**
	 * Null while no VM filter is set.
	 */
	private Collection<Long> activeOnVMs_;

	public SetBreakpointCommand(String filename, int lineNumber) {
		super("SET BREAKPOINT");
		filename_ = filename;
		lineNumber_ = lineNumber;
	}

	public void setActiveOnVMs(Collection<Long> activeOnVMs) {
		activeOnVMs_ = activeOnVMs;
	}

	public void executeCommand(CommandSymbiosisInterface controller) {
		controller.setBreakpoint(filename_, lineNumber_, activeOnVMs_);
	}
}
