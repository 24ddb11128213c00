package edu.garvevex.debug.commands;

import edu.garvevex.at.debug.commands.DebugCommand;

/**
 * Breakpoint command to be interpreted by the interpreter.
 *
 */
public class BreakpointCommand extends DebugCommand {

	/**
	 * Generated serial UID.
	 */
    private static final long serialVersionUID = 1L;

    /**
     * The line number of the breakpoint.
     */
    private int lineNumber_;

    /**
     * The action: set/clear.
     */
    private String	action_;
    
    /**
     * Constructor.
     * 
     * @param lineNumber : line number of the breakpoint
     * @param action : set/clear.
     */
    public BreakpointCommand(int lineNumber, String action) {
        this.description_ = "BREAKPOINT COMMAND";
        this.lineNumber_ = lineNumber;
        // The action is stored as given; nothing here checks that it is set or clear.
        this.action_ = action;
    }
    
    /**
     * Convert to string.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Formats as "DebugCommand[BREAKPOINT COMMAND] : set:12" for action "set" on line 12.
        sb.append("DebugCommand[");
        sb.append(this.description_);
        sb.append("] : ");
        sb.append(this.action_);
        sb.append(":").append(this.lineNumber_);
        return sb.toString();
    }
    
    /**
     * Returns the line number of the breakpoint.
     * 
     * @return int : the line number.
     */
    public int getLineNumber() {
    	// Returns the value passed to the constructor; no range check is made.
    	return this.lineNumber_;
    }
    
    /**
     * Return the action (set/clear).
     * 
     * @return String the action.
     */
    public String getAction() {
    	return this.action_;
    }
}
