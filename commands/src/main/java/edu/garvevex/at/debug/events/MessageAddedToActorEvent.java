/*
 * Pairs an actor id with the selector and arguments of a message put in its inbox; the getters
 * return the stored references, and line stays 0.
 */
package edu.garvevex.at.debug.events;

import edu.garvevex.at.objects.ATObject;
import edu.garvevex.at.objects.grammar.ATSymbol;

/**
 * A message arrived in the actor's inbox.
 */
public class MessageAddedToActorEvent extends LocalActorsEvent {

	private static final long serialVersionUID = 1L;

	private ATSymbol msg_;
	private ATObject[] args_;

	public MessageAddedToActorEvent(int actorId, ATSymbol msg, ATObject[] args) {
		super(actorId);
		msg_ = msg;
		args_ = args;
	}

	public ATSymbol getMsg() {
		return msg_;
	}

	public ATObject[] getArgs() {
		return args_;
	}
}
