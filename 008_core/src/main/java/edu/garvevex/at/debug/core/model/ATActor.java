/*
 * Models one interpreter actor as a debug thread of an ATDebugTarget. The constructor registers
 * the actor as an event listener on its target; user actions become suspend, resume and step
 * commands carrying the actor id. handleEvent ignores events for other actor ids and uses the rest
 * to keep a queue of pending messages, the inherited framesData strings and the actor object map.
 * After each queue or suspend change, updateUI tells the view listeners which actor changed.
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

/**
 * 
 * Class that represents an actor in a IAT debug target
 * 
 *
 */
public class ATActor extends ATThread {

	private int actorID_;
	private int line_;
	private boolean isDefault_= false;
	/**
	 * Pending messages in arrival order; the front entry is the one removed next.
	 */
	private List<ATMessage> currentMsgs_= new ArrayList<ATMessage>();
	/**
	 * Replaced as a whole by the map of each suspending ActorStateUpdateEvent.
	 */
	private Map<String, Object> actorObject_= new HashMap<String, Object>();
	private Map<MessageId, ArrayList<MessageId>> localHistory_;


	
	public ATActor(ATDebugTarget target, int actorID, int line, boolean isDefault) {
		super(target);
		this.actorID_ = actorID;
		this.isDefault_ = isDefault;
		line_ = line;
		// Comes after the fields are set, because handleEvent filters events on actorID_.
		getIATDebugTarget().addEventListener(this);
	}

	
	
	public String getName(){
		if (isDefault_)
			return "actor id: " + actorID_ + " (default)";
		return "actor id: " + actorID_ + " (line:" + line_ + ")";
	}

	public void suspend() throws DebugException {
		sendRequest(new SuspendCommand(actorID_));
	}

	public void resume() throws DebugException {
		sendRequest(new ResumeCommand(actorID_));
	}

	@Override
	public void stepInto() throws DebugException {
		// Frames and variables from the previous stop are dropped before the step, so the view
		// shows nothing stale until the next event refills them.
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
		// Stepping needs both the inherited condition and at least one pending message.
		if (super.canStepInto() && !currentMsgs_.isEmpty())
			return true;
		return false;
	}


	@Override
	public boolean canStepOver() {
		if (super.canStepOver() && !currentMsgs_.isEmpty())
			return true;
		return false;
	}

	@Override
	public void handleEvent(Object event) {

		if (event == null)
			return;
		
		if (!(event instanceof LocalActorsEvent))
			return;

		LocalActorsEvent actorEvent = (LocalActorsEvent) event;
		// checks if the actor is targeted
		if (getActorID() != actorEvent.getActorID())
			return;
		
		// The state checks and the instanceof checks are separate ifs, so one event can run
		// several branches; a removal event in RESUME state dequeues a message and then clears the
		// frames.
		if (actorEvent.getState().equals(StateConstant.SUSPEND)) {
			framesData.clear();
			Logger.getLogger("IATActor").info(actorID_ + " get suspending confirmation");
			if (actorEvent instanceof ActorStateUpdateEvent) {
					ActorStateUpdateEvent acUpdate = (ActorStateUpdateEvent) actorEvent;
					populateActorObject(acUpdate);
					// The event's map becomes the actor object seen through getActorObject.
					actorObject_ = acUpdate.getActorObject();
			}	
			super.handleEvent("suspended client");
			updateUI(actorID_);
		}
	
		if (actorEvent instanceof MessageAddedToActor) {
			Logger.getLogger("IATActor").info(actorID_
					+ " get a new message ");
			MessageAddedToActor newM = (MessageAddedToActor) actorEvent;

			List args = Arrays.asList(newM.getArgs());
			ATSymbol sym = newM.getMsg();
			DebugMessage dm = new DebugMessage(sym.toString(), args, actorID_);
			// The index is the queue size before the add, so the first queued message gets 0 and
			// the second gets 1.
			currentMsgs_.add(new ATMessage(getDebugTarget(), dm, currentMsgs_.size()));
			updateUI(actorID_);
		}

		if (actorEvent instanceof MessageRemovedFromActor) {
			MessageRemovedFromActor actor = (MessageRemovedFromActor) actorEvent;
			// On an empty queue nothing is removed; the RESUME check below still runs.
			// Messages leave from the front, in arrival order.
			if (!currentMsgs_.isEmpty())
				currentMsgs_.remove(0);
			updateUI(actorID_);
		}

		if (actorEvent instanceof MessageSentFromActor) {
			MessageSentFromActor msa = (MessageSentFromActor) actorEvent;
			// Arguments are joined by ", ", so message foo with 1 and 2 gives "foo(1, 2)".
			StringBuffer string = new StringBuffer(msa.getMsg().toString());
			string.append("(");
			ATObject[] args = msa.getArgs();
			String separator = "";
			for (ATObject atObject : args) {
				string.append(separator).append(atObject);
				separator = ", ";
			}
			string.append(")");
			// The call string is stored as a frame and the thread is reported suspended, so the
			// view shows the sent message.
			framesData.add(string.toString());
			super.handleEvent("suspended client");
		}
		
		// Resuming drops all frame strings before the thread reports itself resumed.
		if (actorEvent.getState().equals(StateConstant.RESUME)) {
			framesData.clear();
			super.handleEvent("resumed client");
		}

		if (actorEvent.getState().equals(StateConstant.TERMINATE)) {

		}

	}

	/**
	 * Hook for populating the actor-specific variables; currently empty.
	 * 
	 * @param acUpdate the state update received for this actor
	 */
	private void populateActorObject(ActorStateUpdateEvent acUpdate) {

	}

	public int getActorID() {
		return actorID_;
	}

	public List<ATMessage> getCurrentMsgs() {
		return currentMsgs_;
	}

	public Map<String, Object> getActorObject() {
		return actorObject_;
	}
	
	public String toString(){
		return String.valueOf(actorID_);
	}
}
