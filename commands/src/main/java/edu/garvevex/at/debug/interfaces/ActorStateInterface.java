package edu.garvevex.at.debug.interfaces;

/**
 * The state of an actor, as fields and turns report it.
 */
public interface ActorStateInterface {
	public String toString();
}
