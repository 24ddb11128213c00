/*
 * Holds a breakpoint request (a line number, a file name and an action string) as a debug command
 * with a fixed description.
 */
package edu.garvevex.at.debug.commands;

public class BreakpointCommand extends DebugCommand {
	private static final long serialVersionUID = 1L;
	
	private int lineNumber_;
	private String filename_;
	private String action_;
	
	public BreakpointCommand(int lineNumber, String filename, String action) {
		super("BREAKPOINT COMMAND");
		lineNumber_ = lineNumber;
		filename_ = filename;
		action_ = action;
	}
	
	public String toString() {
		StringBuilder s = new StringBuilder();
		
		s.append("DebugCommand[");
		s.append(description_);
		s.append("] : ");
		s.append(filename_);
		s.append(":");
		s.append(lineNumber_);
		
		return s.toString();
	}
	
	public int getLineNumber() {
		return lineNumber_;
	}
	
	public String getFilename() {
		return filename_;
	}
	
	public String getAction() {
		return action_;
	}
}
