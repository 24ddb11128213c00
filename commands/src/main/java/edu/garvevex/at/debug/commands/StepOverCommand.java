/*
 * Carries one actor id; executing it calls the controller's stepOver with that id, so the "STEP
 * OVER ACTOR" description never reaches evaluate.
 */
package edu.garvevex.at.debug.commands;

import edu.garvevex.at.debug.interfaces.CommandSymbiosisInterface;

/**
 * Asks the interpreter to step over one actor.
 */
public class StepOverCommand extends DebugCommand {

	private static final long serialVersionUID = 1L;

	private int actorID_;

	public StepOverCommand(int actorID) {
		super("STEP OVER ACTOR");
		actorID_ = actorID;
	}

	public void executeCommand(CommandSymbiosisInterface controller) {
		controller.stepOver(actorID_);
	}
}
