/*
 * Carries only the actor id, so line stays 0 and isDefault false.
 */
package edu.garvevex.at.debug.events;

/**
 * The actor is gone.
 */
public class DisconnectActorEvent extends LocalActorsEvent {

	private static final long serialVersionUID = 1L;

	public DisconnectActorEvent(int actorId) {
		super(actorId);
	}
}
