/*
 * Pairs an actor id with the map of its fields when it paused; the map is stored and returned as
 * given.
 */
package edu.garvevex.at.debug.events;

import java.util.Map;

/**
 * The actor paused; carries its fields.
 */
public class PauseActorEvent extends LocalActorsEvent {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> actorObject_;

	public PauseActorEvent(int actorId, Map<String, Object> actorObject) {
		super(actorId);
		actorObject_ = actorObject;
	}

	public Map<String, Object> getActorObject() {
		return actorObject_;
	}
}
