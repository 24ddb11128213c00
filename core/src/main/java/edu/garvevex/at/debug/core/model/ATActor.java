/*
 * Represents one actor of a debug session as a debugger thread. Suspend, resume and step requests
 * become commands carrying the actor id. handleEvent matches incoming events to this actor by id
 * and updates three pieces of state: a queue of pending messages (appended at the end, removed
 * from the front, cleared on resume), a list of frame strings built from sent messages, and a
 * nested map of the actor's fields, replaced on pause and patched by field updates. Each step call
 * clears the frame and variable caches before sending its command. Stepping is allowed only while
 * messages are queued.
 */
package edu.garvevex.at.debug.core.model;

import edu.garvevex.at.actors.natives.NATRemoteFarRef;
import edu.garvevex.at.debug.commands.PauseCommand;
import edu.garvevex.at.debug.commands.ResumeCommand;
import edu.garvevex.at.debug.commands.StepIntoCommand;
import edu.garvevex.at.debug.commands.StepOverCommand;
import edu.garvevex.at.debug.commands.StepReturnCommand;
import edu.garvevex.at.debug.events.DisconnectActorEvent;
import edu.garvevex.at.debug.events.FieldUpdateEvent;
import edu.garvevex.at.debug.events.LocalActorsEvent;
import edu.garvevex.at.debug.events.MessageAddedToActorEvent;
import edu.garvevex.at.debug.events.MessageRemovedFromActorEvent;
import edu.garvevex.at.debug.events.MessageSendFromActorEvent;
import edu.garvevex.at.debug.events.PauseActorEvent;
import edu.garvevex.at.debug.events.ResumeActorEvent;
import edu.garvevex.at.objects.ATObject;
import edu.garvevex.at.objects.grammar.ATSymbol;
import edu.garvevex.debug.commands.utils.DebugMessage;
import edu.garvevex.debug.commands.utils.MessageId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.debug.core.DebugException;

public class ATActor extends ATThread {
	
	private int actorID_;
	/**
	 * Source line shown by getName for actors that are not the default one.
	 */
	private int line_;
	private boolean isDefault_ = false;
	/**
	 * Pending messages in arrival order; each ATMessage gets its index when added, and a
	 * MessageRemovedFromActorEvent drops the front entry.
	 */
	private List<ATMessage> currentMsgs_ = new ArrayList<ATMessage>();
	/**
	 * Nested field tree whose values may be plain values, further maps for sub-objects, or
	 * NATRemoteFarRef entries that mergeFields swaps for field maps.
	 */
	private Map<String, Object> actorObject_ = new HashMap<String, Object>();
	@SuppressWarnings("unused")
	private Map<MessageId, ArrayList<MessageId>> localHistory_;

	
	public ATActor(ATDebugTarget target, int actorID, int pos, boolean isDefault) {
		super(target);
		this.actorID_ = actorID;
		isDefault_ = isDefault;
		line_ = pos;
	}
	
	@Override
	public String getName() {
		if (isDefault_) return "actor id: "+actorID_+" (default)";
		return "actor id: "+actorID_+" (line:"+line_+")";
	}

	@Override
	public void suspend() throws DebugException {
		sendRequest(new PauseCommand(actorID_));
	}

	@Override
	public void resume() throws DebugException {
		sendRequest(new ResumeCommand(actorID_));
	}

	@Override
	public void stepInto() throws DebugException {
		// Clears stale frames and variables before the request so they are not shown while the
		// step runs; later events fill them again.
		framesData.clear();
		fVariables.clear();
		sendRequest(new StepIntoCommand(actorID_));
	}

	@Override
	public void stepOver() throws DebugException {
		framesData.clear();
		fVariables.clear();
		sendRequest(new StepOverCommand(actorID_));
	}

	@Override
	public void stepReturn() throws DebugException {
		framesData.clear();
		fVariables.clear();
		sendRequest(new StepReturnCommand(actorID_));
	}

	@Override
	public boolean canStepInto() {
		// Needs both the base class conditions and at least one queued message.
		if (super.canStepInto() && !(currentMsgs_.isEmpty())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canStepOver() {
		if (super.canStepOver() && !(currentMsgs_.isEmpty())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canStepReturn() {
		if (super.canStepReturn() && !(currentMsgs_.isEmpty())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Set by a matching DisconnectActorEvent and never reset here, so the actor then stays
	 * terminated.
	 */
	boolean disconnected = false;
	@Override
	public boolean isTerminated() {
		if (super.isTerminated() || disconnected) {
			return true;
		}
		return false;
	}
	
	@Override
	public void handleEvent(Object event) {
		// A disconnect empties the field tree, refreshes the view and fires a terminate event; it
		// is checked separately from LocalActorsEvent.
		if (event != null && event instanceof DisconnectActorEvent) {
			DisconnectActorEvent cmd = (DisconnectActorEvent) event;
			if (actorID_ == cmd.getActorId()) {
				Logger.getLogger("IATActor").info(actorID_+" got disconnect");
				disconnected = true;
				this.actorObject_ = new HashMap<String, Object>();
				updateUI(actorID_);
				fireTerminateEvent();
			}
		}
		
		if (event != null && event instanceof LocalActorsEvent) {
			LocalActorsEvent localActorsEvent = (LocalActorsEvent) event;
			if (getActorId() == localActorsEvent.getActorId()) {
				// The checks are separate ifs rather than else-ifs, so an event that is an
				// instance of several of these types runs every matching branch in order.
				if (localActorsEvent instanceof PauseActorEvent) {
					framesData.clear();
					Logger.getLogger("IATActor").info(actorID_+" get suspending confirmation");
					PauseActorEvent acUpdate = (PauseActorEvent) localActorsEvent;		
					populateActorObject(acUpdate);
					// The field tree is replaced wholesale by the event's map, not merged.
					actorObject_ = acUpdate.getActorObject();
					// The plain state string hands the change to ATThread's handler.
					super.handleEvent("suspended client");
					updateUI(actorID_);
										
				} if (localActorsEvent instanceof FieldUpdateEvent) {
					Logger.getLogger("IATActor").info(actorID_+" UpdateObjectFarRefFieldsEvent");
					FieldUpdateEvent updateSpecObject = (FieldUpdateEvent) localActorsEvent;			
					this.mergeFields(updateSpecObject.getName(), updateSpecObject.getObjectId(), actorObject_, updateSpecObject.getObjectFields());
					updateUI(actorID_);
					
				} if (localActorsEvent instanceof MessageAddedToActorEvent) {
					Logger.getLogger("IATActor").info(actorID_+" get a new message ");
					MessageAddedToActorEvent newM = (MessageAddedToActorEvent) localActorsEvent;
					List<Object> args = Arrays.asList(newM.getArgs());
					ATSymbol sym = newM.getMsg(); 
					DebugMessage dm = new DebugMessage(sym.toString(), args, actorID_);
					// The index is the queue size before adding, so the first message gets 0 and
					// the next gets 1.
					currentMsgs_.add(new ATMessage(getDebugTarget(), dm, currentMsgs_.size()));
					updateUI(actorID_);
					
				} if (localActorsEvent instanceof MessageRemovedFromActorEvent) {
					MessageRemovedFromActorEvent mra = (MessageRemovedFromActorEvent) localActorsEvent;
					// Returning on an empty queue also skips the later checks for this event.
					if(currentMsgs_.isEmpty()) return;
					currentMsgs_.remove(0);
					updateUI(actorID_);
					
				} if (localActorsEvent instanceof MessageSendFromActorEvent) {
					MessageSendFromActorEvent msa = (MessageSendFromActorEvent) localActorsEvent;
					// Arguments are joined by ", ". For example, msg foo with args 1 and 2 yields
					// "foo(1, 2)".
					StringBuffer string = new StringBuffer(msa.getMsg().toString());
					string.append("(");
					String separator = "";
					for(ATObject atObject : msa.getArgs()) {
						string.append(separator).append(atObject);
						separator = ", ";
					}
					string.append(")");
					// Each sent message adds one frame string and signals suspension again.
					framesData.add(string.toString());
					super.handleEvent("suspended client");
					
				} if (localActorsEvent instanceof ResumeActorEvent) {
					// Resuming drops all frames and queued messages.
					framesData.clear();
					currentMsgs_.clear();
					super.handleEvent("resumed client");				
				}
			}
		}
	}

	/** 
	 * Does nothing: the actor's object tree is already included in the PauseActorEvent.
	 * @param acUpdate
	 */
	private void populateActorObject(PauseActorEvent acUpdate) {
	}
	
	
	/**
	 * Searches the field tree for the entry called name. If this level lacks it, the search
	 * recurses into every sub-map; if the entry is a map, it recurses into that map; if it is a
	 * far reference whose object id equals objectId, the entry is replaced by objectFields.
	 * Example: with name "p" holding a reference of id "7" and objectId "7", "p" becomes the given
	 * map.
	 */
	private void mergeFields(String name, String objectId, Map<String, Object> source, Map<String, Object> objectFields) {
		//recure on all the object fields of source
		Object field = source.get(name);
		if (field == null) {
			Collection<Object> col = source.values();
			for (Object o : col) {
				if (o instanceof Map<?,?>) {
					Map<String,Object> subFields = (Map<String, Object>) o;
					mergeFields(name, objectId,  subFields, objectFields);
				}
			}
		}
		if (field != null && field instanceof Map<?,?>){
			mergeFields(name, objectId, (HashMap<String, Object>) field, objectFields);
		}
		if(field instanceof NATRemoteFarRef){
			try{
				NATRemoteFarRef ref = (NATRemoteFarRef)field;
				String id = ref.impl_getObjectId().toString();
				if(id.equals(objectId)){
					source.put(name, objectFields);
				}
			}catch(Exception ex){
				// A failure while reading the reference id is logged and leaves the entry
				// unchanged.
				Logger.getLogger("IATActor merge failed ").info(actorID_+ex.getMessage());
			}
		}
			
	
	}
	
	
	public int getActorId() {
		return actorID_;
	}
	
	public List<ATMessage> getCurrentMsgs() {
		// Returns the live list, so callers see later additions and removals.
		return currentMsgs_;
	}
	
	public Map<String, Object> getActorObject(){
		return actorObject_;
	}

	@Override
	public String toString() {
		// Only the id, unlike getName.
		return String.valueOf(actorID_);
	}


}
