/*
 * Carries only the actor id, so line stays 0 and isDefault false.
 */
package edu.garvevex.at.debug.events;

/**
 * The actor resumed.
 */
public class ResumeActorEvent extends LocalActorsEvent {

	private static final long serialVersionUID = 1L;

	public ResumeActorEvent(int actorId) {
		super(actorId);
	}
}
