/*
 * Carries one actor id; executing it calls the controller's resumeActor with that id, so the
 * "RESUME ACTOR" description never reaches evaluate.
 */
package edu.garvevex.at.debug.commands;

import edu.garvevex.at.debug.interfaces.CommandSymbiosisInterface;

/**
 * Asks the interpreter to resume one actor.
 */
public class ResumeCommand extends DebugCommand {

	private static final long serialVersionUID = 1L;

	private int actorID_;

	public ResumeCommand(int actorID) {
		super("RESUME ACTOR");
		actorID_ = actorID;
	}

	public void executeCommand(CommandSymbiosisInterface controller) {
		controller.resumeActor(actorID_);
	}
}
