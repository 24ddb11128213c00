/*
 * A lazily created single registry keeps DebugCommand objects in the order they are added and
 * hands them back as an array.
 */
package edu.garvevex.debug.commands;

import edu.garvevex.at.debug.commands.DebugCommand;

import java.util.Collection;
import java.util.Vector;

public class CommandManager {

	private static CommandManager manager_;

	private Collection commands_;

	private CommandManager() {
		commands_ = new Vector();
	}

	public static CommandManager getManager() {
		if (manager_ == null)
			manager_ = new CommandManager();
		return manager_;
	}

	/**
	 * 
	 * @return the registered {@link DebugCommand}s
	 */
	public DebugCommand[] getDebugCommand() {
		// Sizes the array to the current count, so an empty registry gives a zero-length array,
		// and duplicates are kept.
		return (DebugCommand[]) commands_.toArray(new DebugCommand[commands_.size()]);
	}

	public void addDebugCommand(DebugCommand command) {
		commands_.add(command);
	}
}
