/*
 * Models one remote actor as a debug thread. Suspend, resume and step requests go out as commands
 * tagged with the actor id, and VM events come back through handleEvent. handleEvent keeps only
 * events for this actor and uses them to maintain three things: a local queue of pending messages
 * (added at the tail, removed from the head), the frame strings in framesData, and the actor
 * object snapshot. UI listeners are told of changes through updateUI. Stepping is offered only
 * while the message queue is non-empty.
 */
package edu.garvevex.at.debug.core.model;

import edu.garvevex.at.debug.commands.ActorStateUpdateEvent;
import edu.garvevex.at.debug.commands.DisconnectActorCommand;
import edu.garvevex.at.debug.commands.LocalActorsEvent;
import edu.garvevex.at.debug.commands.MessageAddedToActor;
import edu.garvevex.at.debug.commands.MessageRemovedFromActor;
import edu.garvevex.at.debug.commands.MessageSentFromActor;
import edu.garvevex.at.debug.commands.ResumeCommand;
import edu.garvevex.at.debug.commands.StepIntoCommand;
import edu.garvevex.at.debug.commands.StepOverCommand;
import edu.garvevex.at.debug.commands.SuspendCommand;
import edu.garvevex.at.objects.ATObject;
import edu.garvevex.at.objects.grammar.ATSymbol;
import edu.garvevex.debug.commands.utils.DebugMessage;
import edu.garvevex.debug.commands.utils.MessageId;
import edu.garvevex.debug.commands.utils.StateConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.debug.core.DebugException;

public class ATActor extends ATThread {

	/**
	 * Goes into every outgoing command and is compared with the actor id of each incoming event;
	 * events carrying another id are ignored.
	 */
	private int actorID_;
	/**
	 * Source position given at construction; it appears only in the name of a non-default actor.
	 */
	private int line_;
	private boolean isDefault_ = false;
	/**
	 * Pending messages of this actor; each ATMessage gets the list size at the moment it is added
	 * as its index.
	 */
	private List<ATMessage> currentMsgs_ = new ArrayList<ATMessage>();
	/**
	 * Replaced by the map carried by each suspend state update.
	 */
	private Map<String,Object> actorObject_ = new HashMap<String,Object>();
	private Map<MessageId,ArrayList<MessageId>> localHistory_;


	public ATActor(ATDebugTarget target, int actorID, int pos, boolean isDefault) {
		super(target);
		actorID_=actorID;
		isDefault_=isDefault;
		line_=pos;
	}

	public String getName() {
		if(isDefault_){
			return "actor id: "+actorID_+" (default)";
		}
		return "actor id: "+actorID_+" (line:"+line_+")";
	}

	/* (non-Javadoc)
	 * @see edu.garvevex.at.debug.core.model.ATThread#suspend()
	 */
	@Override
	public void suspend() throws DebugException {

		sendRequest(new SuspendCommand(actorID_));
	}

	/* (non-Javadoc)
	 * @see edu.garvevex.at.debug.core.model.ATThread#resume()
	 */
	@Override
	public void resume() throws DebugException {

		sendRequest(new ResumeCommand(actorID_));
	}

	/* (non-Javadoc)
	 * @see edu.garvevex.at.debug.core.model.ATThread#stepInto()
	 */
	@Override
	public void stepInto() throws DebugException {

		// The cached frame and variable data from the current stop are dropped before the step
		// request, and events that arrive later fill them again.
		framesData.clear(); fVariables.clear();	
		sendRequest(new StepIntoCommand(actorID_));
	}

	/* (non-Javadoc)
	 * @see edu.garvevex.at.debug.core.model.ATThread#stepOver()
	 */
	@Override
	public void stepOver() throws DebugException {

		framesData.clear();fVariables.clear(); 
		sendRequest(new StepOverCommand(actorID_));
	}

	/* (non-Javadoc)
	 * @see edu.garvevex.at.debug.core.model.ATThread#canStepInto()
	 */
	@Override
	public boolean canStepInto() {

		// Even when the thread itself allows stepping, this returns false while no message is
		// queued.
		if(super.canStepInto() && !currentMsgs_.isEmpty())
			return true;
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see edu.garvevex.at.debug.core.model.ATThread#canStepOver()
	 */
	@Override
	public boolean canStepOver() {

		if(super.canStepOver() && !currentMsgs_.isEmpty())
			return true;
		else
			return false;
	}

	/**
	 * Set only by a disconnect command for this actor and never reset, so isTerminated stays true
	 * from then on.
	 */
	boolean disconnected=false;
	/* (non-Javadoc)
	 * @see edu.garvevex.at.debug.core.model.ATThread#isTerminated()
	 */
	@Override
	public boolean isTerminated() {
		if (super.isTerminated() || disconnected)
			return true;
		else
			return false;
	}
	
	@Override
	public void handleEvent(Object event){
		
                // A disconnect naming this actor's id marks it disconnected and fires the
                // terminate event.
                if(event instanceof DisconnectActorCommand){
                    DisconnectActorCommand cmd = (DisconnectActorCommand) event;
                    if (actorID_ == cmd.getActor()){
                        Logger.getLogger("IATActor").info(actorID_+" got disconnect");
                        this.disconnected = true;
                        this.fireTerminateEvent();
                    }
                }
		// Only a LocalActorsEvent carries the actor id and state read below.
		if(event==null) return;
		if(!(event instanceof LocalActorsEvent)) return;

		LocalActorsEvent actorEvent = (LocalActorsEvent) event;
		if(this.getActorID()!=actorEvent.getActorID()) return;

		// The following checks are separate ifs, so one event can go through several of them; a
		// message-added event whose state is SUSPEND both refreshes the suspend data and queues
		// the message.
		if (actorEvent.getState().equals(StateConstant.SUSPEND)){
			framesData.clear();
                        Logger.getLogger("IATActor").info(actorID_+" get suspending confirmation");
			if(actorEvent instanceof ActorStateUpdateEvent){
				//Populate the actor object
				ActorStateUpdateEvent acUpdate = (ActorStateUpdateEvent) actorEvent;
				populateActorObject(acUpdate);
				actorObject_ = acUpdate.getActorObject();
			}
			// Signals the suspension only after the frames are cleared and the new actor object is
			// stored.
			super.handleEvent("suspended client");

			updateUI(actorID_);
		}
		// The new message goes to the tail of the queue; with two messages already queued it gets
		// index 2.
		if (actorEvent instanceof MessageAddedToActor){
                        Logger.getLogger("IATActor").info(actorID_+" get a new message ");
			MessageAddedToActor newM = (MessageAddedToActor) actorEvent;

			//wrap the message arguments in a list
			List args = Arrays.asList(newM.getArgs());
			ATSymbol sym = newM.getMsg();

			//create debug message object
			DebugMessage dm = new DebugMessage(sym.toString(), args, actorID_);

			//create an ATMessage object
			currentMsgs_.add(new ATMessage(getDebugTarget(), dm, currentMsgs_.size()));

			updateUI(actorID_);
		}
		if (actorEvent instanceof MessageRemovedFromActor){
			MessageRemovedFromActor mra = (MessageRemovedFromActor) actorEvent;
			// On an empty queue nothing is removed; a RESUME state carried by the same event is
			// still handled below. The head is removed, so the queue behaves first in, first out.
			if(!currentMsgs_.isEmpty())
			currentMsgs_.remove(0);

			updateUI(actorID_);
		}
		if (actorEvent instanceof MessageSentFromActor){
			MessageSentFromActor msa = (MessageSentFromActor) actorEvent;
			// Arguments are joined by ", "; message foo with arguments 1 and 2 gives "foo(1, 2)".
			StringBuffer string = new StringBuffer(msa.getMsg().toString());
			string.append("(");
			String separator = "";
			for (ATObject atObject : msa.getArgs()) {
				string.append(separator).append(atObject);
				separator = ", ";
			}
			string.append(")");
			// Each sent message adds one frame entry, and the entries build up until a suspend or
			// resume event clears framesData.
			framesData.add(string.toString());
			super.handleEvent("suspended client");
		}
		// On resume the frame strings are cleared before the resumed signal is passed on.
		if(actorEvent.getState().equals(StateConstant.RESUME)) {

			framesData.clear();
			super.handleEvent("resumed client");
		}
		if(actorEvent.getState().equals(StateConstant.TERMINATE)){
			
		}
	}

	private void populateActorObject(ActorStateUpdateEvent acUpdate) {
	}

	public int getActorID(){
		return actorID_;
	}

	/**
	 * Returns the live list, so callers see later additions and removals.
	 */
	public List<ATMessage> getCurrentMsgs(){
		return currentMsgs_;
	}

	public Map<String,Object> getActorObject(){
		return actorObject_;
	}
	/**
	 * Returns only the numeric id, for example "3".
	 */
	public String toString(){
		return String.valueOf(actorID_);
	}
}
