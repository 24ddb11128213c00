/*
 * Carries one actor id; executing it calls the controller's stepReturn with that id, so the "STEP
 * RETURN ACTOR" description never reaches evaluate.
 */
package edu.garvevex.at.debug.commands;

import edu.garvevex.at.debug.interfaces.CommandSymbiosisInterface;

/**
 * Asks the interpreter to step return one actor.
 */
public class StepReturnCommand extends DebugCommand {

	private static final long serialVersionUID = 1L;

	private int actorID_;

	public StepReturnCommand(int actorID) {
		super("STEP RETURN ACTOR");
		actorID_ = actorID;
	}

	public void executeCommand(CommandSymbiosisInterface controller) {
		controller.stepReturn(actorID_);
	}
}
