/*
 * Carries one actor id; executing it calls the controller's pauseActor with that id, so the "PAUSE
 * ACTOR" description never reaches evaluate.
 */
package edu.garvevex.at.debug.commands;

import edu.garvevex.at.debug.interfaces.CommandSymbiosisInterface;

/**
 * Asks the interpreter to pause one actor.
 */
public class PauseCommand extends DebugCommand {

	private static final long serialVersionUID = 1L;

	private int actorID_;

	public PauseCommand(int actorID) {
		super("PAUSE ACTOR");
		actorID_ = actorID;
	}

	public void executeCommand(CommandSymbiosisInterface controller) {
		controller.pauseActor(actorID_);
	}
}
