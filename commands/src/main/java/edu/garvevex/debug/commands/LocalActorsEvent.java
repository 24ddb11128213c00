package edu.garvevex.debug.commands;

import edu.garvevex.at.debug.commands.DebugCommand;

import edu.garvevex.debug.commands.utils.DebugMessage;
import edu.garvevex.debug.commands.utils.MessageId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each constructor fills only some fields; the rest stay null, or 0 for pos_, so callers must know
 * which constructor built the event.
 */
public class LocalActorsEvent extends DebugCommand{
	/**
	 * Generated serial UID.
	 */
	 private static final long serialVersionUID = 1L;
	 
	 /**
	  * The actor id.
	  */
	 private int actorID_;
	 
	 /**
	  * The actor state.
	  */
	 private String state_;
	 
	 /**
	  * The code lineNumber position of the actor.
	  */
	 private int pos_;
	 
	 /**
	  * The actor messages.
	  */
	 private List<DebugMessage> messages_;
	 
	 /**
	  * The actor object information
	  */
	 private Map<String, Object> actorObject_;
     
     /**
     * The local history for a remote actor
     */
    private Map<MessageId, ArrayList<MessageId>> localHistory_;
	 
     /**
      * Information about a sent message.
      */
     private String sentMsgInfo_;
	 /**
	  * Constructor(actorID, actorState).
	  * 
	  * @param actorID : the actor id.
	  * @param state : the actor state.
	  */
	 public LocalActorsEvent(int actorID, String state) {
		 this.description_ = "ACTOR";
		 this.actorID_ = actorID;
		 this.state_ = state;
	 }
	 
	 /**
	  * Constructor(actorID, actorState, position).
	  * 
	  * @param actorID : the actor id.
	  * @param state : the actor state.
	  * @param pos : the position.
	  */
	 public LocalActorsEvent(int actorID, String state, int pos) {
		 this.description_ = "ACTOR";
		 this.actorID_ = actorID;
		 this.state_ = state;
		 // Only this constructor sets pos_; every other event reports position 0.
		 this.pos_ = pos;
	 }
	 
	 /**
	  * Constructor(actorID, actorObject, state).
	  * 
	  * @param actorID : the actor id.
	  * @param actorObject : contents of the actor object.
	  * @param state : the actor state.
	  */
	 public LocalActorsEvent(int actorID, Map<String, Object> actorObject, String state) {
		 // This overload, the List one and the (int, String, String) one all take an object as the
		 // second argument, so a bare null there fails to compile as ambiguous.
		 this.description_ = "ACTOR";
		 this.actorID_ = actorID;
		 this.state_ = state;
		 this.actorObject_ = actorObject;
	 }
	 
	 /**
	  * Constructor(actorID, messages, state).
	  * 
	  * @param actorID : the actor id.
	  * @param messages : the messages of the actor.
	  * @param state : the state of the actor.
	  */
	 public LocalActorsEvent(int actorID, List<DebugMessage> messages, String state) {
	     this.description_ = "ACTOR";
		 this.actorID_ = actorID;
		 this.state_ = state;
		 this.messages_ = messages;
	 }
     
     public LocalActorsEvent(int actorID, List<DebugMessage> messages,
         Map<MessageId, ArrayList<MessageId>> localHistory, String state) {
       this.description_ = "ACTOR";
       this.actorID_ = actorID;
       this.state_ = state;
       this.messages_ = messages;
       this.localHistory_ = localHistory;
     }
     
     /**
      * The first String is the sent-message info and the second is the state, the reverse of the
      * two-argument form where the String is the state.
      */
     public LocalActorsEvent(int actorID, String sentMsgInfo, String state) {
       this.description_ = "ACTOR";
       this.actorID_ = actorID;
       this.state_ = state;
       this.sentMsgInfo_ = sentMsgInfo;
     }
	 
	 @Override
	 public String toString() {
		 // Prints only the description and id, for example "DebugEvent[ACTOR] : 7".
		 StringBuilder sb = new StringBuilder();
		 sb.append("DebugEvent[");
		 sb.append(this.description_);
		 sb.append("]");
		 sb.append(" : ").append(this.actorID_);
		 return sb.toString();
	 }
	 
	 /**
	  * Returns the actor id.
	  * 
	  * @return int the actor id.
	  */
	 public int getActorID() {
		 return this.actorID_;
	 }
	 
	 /**
	  * Returns the actor state.
	  * 
	  * @return String the actor state.
	  */
	 public String getState() {
		 return this.state_;
	 }
	 
	 /**
	  * Returns the actor messages.
	  * 
	  * @return List<DebugMessage> the actor messages.
	  */
	 public List<DebugMessage> getMessages() {
	     	 // Returns the same list reference given to the constructor, or null if another
	     	 // constructor was used.
	     	 return this.messages_;
	 }
	 
	 /**
	  * Returns the contents of the actor.
	  * 
	  * @return Map<String, Object> the contents.
	  */
	 public Map<String, Object> getActorObject() {
		 return this.actorObject_;
	 }
	 
	 /**
	  * Returns the code position of the actor.
	  * 
	  * @return int the code position.
	  */
	 public int getPos() {
		 return this.pos_;
	 }
     
     public String getSentMsgInfo() {
       return this.sentMsgInfo_;
     }
     
     /**
      * This is the only field that can change after construction.
      */
     public void setSentMsgInfo(String sentMsgInfo) {
       this.sentMsgInfo_ = sentMsgInfo;
     }
     
     public Map<MessageId, ArrayList<MessageId>> getLocalHistory() {
       // Null unless the four-argument constructor built this event.
       return this.localHistory_;
     }
}
