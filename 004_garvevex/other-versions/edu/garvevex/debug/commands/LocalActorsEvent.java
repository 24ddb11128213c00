package edu.garvevex.debug.commands;

import java.util.List;
import java.util.Map;

/**
 * The <code>LocalActorsEvent</code> class represents events concerning
 * actors inside an ambienttalk theater.
 */
public class LocalActorsEvent extends DebugCommand{
	/**
	 * Keep this fixed: changing it makes earlier serialized events fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The id of the actor responsible for this event
	 */
	private int actorID_;

	/**
	 * This is the state of the connection with the actor.
	 */
	private String state_;
	/**
	 * Both are null unless a constructor that takes them is used; callers must handle null.
	 */
	private List incommingMsg_;
	private Map actorObject_;
	
	/**
	 * Constructor for an actor event without actor data.
	 */
	public LocalActorsEvent(){
		// With this constructor the actor ID stays 0 and the state stays null.
		super();
		// Every constructor sets the same description, which toString prints.
		description_="ACTOR";
	}
	
	/**
	 * Constructor for an actor event.
	 * 
  	 * @param actorID - the actor ID
  	 * @param state - the actor state
  	 * 
	 */
	public LocalActorsEvent(int actorID, String state){
		super();
		description_="ACTOR";
		actorID_=actorID;
		state_=state;
	}
	
	/**
	 * Constructor for an actor event.
	 * 
  	 * @param actorID - the actor ID
  	 * @param incommingMsg - list of messenger's name/input queue - may be null
  	 * @param state - the actor state
  	 * 
	 */
	public LocalActorsEvent(int actorID, List incommingMsg, String state){
		super();
		description_="ACTOR";
		actorID_=actorID;
		state_=state;
		incommingMsg_=incommingMsg;
	}
	
	/**
	 * Constructor for an actor event.
	 * 
  	 * @param actorID - the actor ID
  	 * @param incommingMsg - list of messenger's name/input queue - may be null
  	 * @param actorObject - map of variable name/value
  	 * @param state - the actor state
  	 * 
	 */
	public LocalActorsEvent(int actorID, List incommingMsg, Map actorObject, String state){
		super();
		description_="ACTOR";
		actorID_=actorID;
		state_=state;
		incommingMsg_=incommingMsg;
		actorObject_=actorObject;
	}
	
	@Override
	public String toString(){
		// Only the description and actor ID appear, for example "DebugEvent[ACTOR] : 3"; state and
		// message data are left out.
		return "DebugEvent["+description_+"]"
				+" : "+actorID_;
	}

	/**
	 * @return the actor ID
	 */
	public int getActorID() {
		return actorID_;
	}

	/**
	 * @return the state value
	 */
	public String getState() {
		return state_;
	}
	
	/**
	 * @return the List containing the entries : messengerName / stringInputQueue  
	 */
	public List getIncommingMsg() {
		// Returns the list given to the constructor, not a copy, so it may be null.
		return incommingMsg_;
	}
	
	/**
	 * Returns the map which represents the variables of the actor.
	 * The map associates variable name to variable value.
	 * @return the map mentioned above
	 */
	public Map getActorObject() {
		// Null unless the four-argument constructor was used.
		return actorObject_;
	}

}
