/*
 * Carries a step-into request that, when executed, hands its actor id to the controller's
 * stepInto.
 */
package edu.garvevex.at.debug.commands;

import edu.garvevex.at.debug.interfaces.CommandSymbiosisInterface;

/**
 * A step into command to be sent to the interpreter.
 *
 */
public class StepIntoCommand extends DebugCommand {
	/**
	 * Generated serial uid.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays 0 under the no-argument constructor, so that command passes 0 to stepInto and prints
	 * ": 0".
	 */
	private int actorID_;
	
	/**
	 * Default constructor.
	 */
	public StepIntoCommand() {
        this.description_ = "STEP INTO INTERPRETER";
    }
	
	/**
	 * Labels the command as an actor step and keeps the given id.
	 */
	public StepIntoCommand(int id) {
	    this.description_ = "STEP INTO ACTOR";
	    actorID_ = id;
	}

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DebugCommand[");
        sb.append(this.description_);
        sb.append("] : ");
        sb.append(actorID_);
        return sb.toString();
    }
    
    @Override
    public void executeCommand(CommandSymbiosisInterface controller) {
        // The controller performs the actual step.
        controller.stepInto(actorID_);
    }

    public int getActorID() {
        return actorID_;
    }
}
