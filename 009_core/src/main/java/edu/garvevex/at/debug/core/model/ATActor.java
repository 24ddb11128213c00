/*
 * Debugger thread that stands for one actor inside a debug target, identified by its actor id. It
 * registers itself as an event listener on the target when constructed. Suspend, resume and the
 * two step actions become commands tagged with the actor id and are sent through sendRequest.
 * handleEvent filters incoming events by that id and keeps three pieces of state in step with the
 * remote actor: the list of queued messages, the frame labels and the actor-object map. It then
 * forwards suspended/resumed notices to the superclass and refreshes the views.
 */
package edu.garvevex.at.debug.core.model;

import edu.garvevex.at.objects.ATObject;
import edu.garvevex.at.objects.grammar.ATSymbol;
import edu.garvevex.debug.commands.ActorStateUpdateEvent;
import edu.garvevex.debug.commands.LocalActorsEvent;
import edu.garvevex.debug.commands.MessageAddedToActor;
import edu.garvevex.debug.commands.MessageRemovedFromActor;
import edu.garvevex.debug.commands.MessageSentFromActor;
import edu.garvevex.debug.commands.ResumeCommand;
import edu.garvevex.debug.commands.StepIntoCommand;
import edu.garvevex.debug.commands.StepOverCommand;
import edu.garvevex.debug.commands.SuspendCommand;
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
	
	private int actorID_;
	private int line_;
	private boolean isDefault_ = false;
	/**
	 * Mirrors the actor's queue: new messages are appended and removals always drop the head.
	 */
	private List<ATMessage> currentMsgs_ = new ArrayList<ATMessage>();
	private Map<String, Object> actorObject_ = new HashMap<String, Object>();  // map with the actor object status info
	private Map<MessageId, ArrayList<MessageId>>localHistory_; 
	
	
	/**
	 * Registration happens in the constructor, so events for this actor can arrive as soon as the
	 * object exists.
	 */
	public ATActor(ATDebugTarget target, int actorId, int position, boolean isDefault) {
		super(target);
		actorID_ = actorId;
		isDefault_ = isDefault;
		line_ = position;
		getIATDebugTarget().addEventListener(this);	
	}

	public String getName() {
		if (isDefault_) {
			 return "actor id: " +actorID_ + " (default)";
		}
		return  "actor id: " + actorID_ + " (line:"+line_+")";
	}

	@Override
	public void suspend() throws DebugException {
		sendRequest(new SuspendCommand(actorID_));
	}

	@Override
	public void resume() throws DebugException {
		sendRequest(new ResumeCommand(actorID_));
	}
	
	@Override
	public void stepInto() throws DebugException {
		// Frames and variables are cleared before the request, so stale values aren't shown while
		// the step is in progress.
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
	public boolean canStepInto() {
		// Stepping needs both the base permission and at least one pending message, since a step
		// works on the queued message.
		if(super.canStepInto() && !currentMsgs_.isEmpty())
			return true;
		return false;
	}
	
	@Override
	public boolean canStepOver() {
		if(super.canStepOver() && !currentMsgs_.isEmpty())
			return true;
		return false;
	}
	

	@Override
	public void handleEvent(Object event) {
		// Only LocalActorsEvents whose actor id matches are handled. The checks below are
		// independent ifs, so one event can trigger several branches; a SUSPEND-state
		// MessageSentFromActor, for instance, clears the frames first and then adds its label.
		if (event!=null && event instanceof LocalActorsEvent) {
			LocalActorsEvent actorEvent = (LocalActorsEvent)event;
			if (getActorID() == actorEvent.getActorID()) {
				if (actorEvent.getState().equals(StateConstant.SUSPEND)) { // the suspend command is enable
					framesData.clear();
					Logger.getLogger("IATActor").info(actorID_ +" get suspending confirmation");
					if (actorEvent instanceof ActorStateUpdateEvent) { 
						ActorStateUpdateEvent acUpdate = (ActorStateUpdateEvent) actorEvent;
						populateActorObject(acUpdate);
						// The event's map replaces the current one wholesale rather than being
						// merged into it.
						actorObject_ = acUpdate.getActorObject();
					}
					super.handleEvent("suspended client");
					updateUI(actorID_); //update all views with actor information
				} 
				
				if (actorEvent instanceof MessageAddedToActor) {// a local actor add a new message
					Logger.getLogger("IATActor").info(actorID_ +" get a new message ");
					MessageAddedToActor newM = (MessageAddedToActor)actorEvent;
					List args =   Arrays.asList(newM.getArgs());
					ATSymbol sym = newM.getMsg();
					DebugMessage dm = new DebugMessage(sym.toString(), args, actorID_);
					// The new message's index is the list size before adding, so the first queued
					// message gets 0, the next 1.
					currentMsgs_.add(new ATMessage(getDebugTarget(), dm, currentMsgs_.size()));
					updateUI(actorID_); //update all views with actor information
				} 

				if (actorEvent instanceof MessageRemovedFromActor) {
					MessageRemovedFromActor mra = (MessageRemovedFromActor)actorEvent;
					// On an empty list nothing is removed; the remaining checks still run.
					// removing the first msg from the list
					if (!currentMsgs_.isEmpty())
					currentMsgs_.remove(0);
					updateUI(actorID_); //update all views with actor information
				}
				
				if (actorEvent instanceof MessageSentFromActor) {
					MessageSentFromActor msa = (MessageSentFromActor)actorEvent;
					// Builds a frame label with arguments joined by ", ": message foo with
					// arguments 1 and 2 gives "foo(1, 2)".
					StringBuffer string = new StringBuffer(msa.getMsg().toString());
					string.append("(");
					ATObject[] args = msa.getArgs();
					String separator = "";
					for (ATObject atObject : args) {
						string.append(separator).append(atObject);
						separator = ", ";
					}
					string.append(")");
					framesData.add(string.toString());
					// The frame label is added before the suspended notice, so listeners reacting
					// to it already see the new frame.
					super.handleEvent("suspended client");
				}
				
				if (actorEvent.getState().equals(StateConstant.RESUME)) { // the resume command is enable
					// Resuming invalidates the shown stack, so all frame labels are dropped before
					// the resumed notice.
					framesData.clear(); // erase the frame data
					super.handleEvent("resumed client");
				}

				if (actorEvent.getState().equals(StateConstant.TERMINATE)){
				} 
			}
		}
	}
	
	private void populateActorObject(ActorStateUpdateEvent acUpdate) {
		
	}
	
	public int getActorID(){
		return actorID_;
	}
	
	/**
	 * Returns the live list that handleEvent mutates, not a copy.
	 */
	public List<ATMessage> getCurrentMsgs(){
		return currentMsgs_;
	}
	
	public Map<String, Object> getActorObject()	{
		return actorObject_;
	}
	
	/**
	 * Only the numeric id, for example "3"; getName gives the descriptive label.
	 */
	public String toString(){
		return String.valueOf(actorID_);
	}
	
}
