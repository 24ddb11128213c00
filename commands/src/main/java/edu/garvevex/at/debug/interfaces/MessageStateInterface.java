/*
 * Snapshot of one message: its selector and arguments with type names, the turns in which it was
 * created and processed, a location and a history of other message states.
 */
package edu.garvevex.at.debug.interfaces;

public interface MessageStateInterface {
	
	public String getSelector();
	
	public Object[] getArguments();
	
	public String[] getTypes();
	
	public int getCreatedAt();
	
	public int getCreateTurn();
	
	public Object getProcessedAt();
	
	public int getProcessTurn();
	
	public MessageStateInterface[] getHistory();

	public String toString();
	
	public Object getLocationLine();
}
