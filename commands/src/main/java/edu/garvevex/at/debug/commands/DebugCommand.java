package edu.garvevex.at.debug.commands;

import edu.garvevex.at.debug.interfaces.CommandSymbiosisInterface;

import java.io.Serializable;

/**
 * A command sent to the interpreter through the controller. A plain command carries its request
 * text in its description, e.g. "setvar 1 x 5".
 */
public class DebugCommand implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String description_;

	public DebugCommand() {
	}

	public DebugCommand(String description) {
		description_ = description;
	}

	/**
	 * Hands this command to the controller.
	 */
	public void executeCommand(CommandSymbiosisInterface controller) {
		controller.evaluate(description_);
	}

	public String toString() {
		return "DebugCommand[" + description_ + "]";
	}
}
