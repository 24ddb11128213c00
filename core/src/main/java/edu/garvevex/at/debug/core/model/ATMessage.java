/*
 * Pairs a DebugMessage with its position in an actor's queue as a debug element. toString shows
 * the position and then the message name, so index 2 named foo gives "2. foo".
 */
package edu.garvevex.at.debug.core.model;

import edu.garvevex.debug.commands.utils.DebugMessage;

import org.eclipse.debug.core.model.IDebugTarget;

/**
 * Represents an AmbientTalk message.
 *
 * @see ATDebugElement
 */
public class ATMessage extends ATDebugElement implements IATMessage {
	
	private DebugMessage message;
	private int index;	
	
	public ATMessage(IDebugTarget target, DebugMessage message, int index) {
		super(target);
		this.index=index;
		this.message=message;
	}
	
	public DebugMessage getMessage(){
		return message;
	}

	public int getIndex(){
		return index;
	}
	
	public String toString(){
		return index + ". " + message.getMessageName();
	}

}
