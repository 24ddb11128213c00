/*
 * One numbered turn: the message it handles, its cause and effect messages, and the actor state.
 */
package edu.garvevex.at.debug.interfaces;

public interface TurnInterface {
	public MessageStateInterface cause();
	public MessageStateInterface[] effects();
	public MessageStateInterface msg();
	public int turnId();
	public String getSelector();
	public Object[] getArguments();
	public String[] getTypes();
	public ActorStateInterface state();
	public String toString();
}
