package edu.garvevex.at.debug.events;

/**
 * The actor took the oldest message out of its inbox.
 */
public class MessageRemovedFromActorEvent extends LocalActorsEvent {

	private static final long serialVersionUID = 1L;

	public MessageRemovedFromActorEvent(int actorId) {
		super(actorId);
	}
}
