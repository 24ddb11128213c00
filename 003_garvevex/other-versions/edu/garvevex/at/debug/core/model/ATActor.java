/*
 * Mirrors one remote actor as a debug thread. suspend, resume and stepInto only send a command
 * tagged with actorID_, and the model changes later, when handleEvent receives the matching
 * LocalActorsEvent confirmation. Each event can update the pending-message list, the actor's
 * variables and the tracer's message history, and suspend, resume and step-into confirmations are
 * passed on to ATThread.handleEvent as plain strings.
 */
package edu.garvevex.at.debug.core.model;

import edu.garvevex.debug.commands.LocalActorsEvent;
import edu.garvevex.debug.commands.ResumeCommand;
import edu.garvevex.debug.commands.StepIntoCommand;
import edu.garvevex.debug.commands.SuspendCommand;
import edu.garvevex.debug.commands.utils.DebugMessage;
import edu.garvevex.debug.commands.utils.MessageId;
import edu.garvevex.debug.commands.utils.StateConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.debug.core.DebugException;

public class ATActor extends ATThread {

	/**
	 * Both addresses outgoing commands and filters incoming events, so it must match the ID the
	 * interpreter uses for this actor.
	 */
	private int actorID_;
	private int line_;
	private boolean isDefault_ = false;

	/**
	 * Messages currently pending for this actor
	 */
	private List<ATMessage> currentMsgs_ = new ArrayList<ATMessage>();

	/**
	 * Contains local variables
	 */
	private Map<String, Object> actorObject_ = new HashMap<String, Object>();

	/**
	 * msgID -> resulting message IDs
	 */
	private Map<MessageId, ArrayList<MessageId>> localHistory_;

	/**
	 * Registering with the target means every event the target broadcasts reaches handleEvent,
	 * including events for other actors.
	 */
	public ATActor(ATDebugTarget target, int actorID, int pos, boolean isDefault) {
		super(target);
		this.actorID_ = actorID;
		this.isDefault_ = isDefault;
		this.line_ = pos;
		getIATDebugTarget().addEventListener(this);
	}

	public String getName() {
		if (isDefault_) {
			return "actor id: " + this.actorID_ + " (default)";
		}
		return "actor id: " + this.actorID_ + " (line:" + line_ + ")";
	}

	public void suspend() throws DebugException {
		sendRequest(new SuspendCommand(actorID_));
	}

	public void resume() throws DebugException {
		sendRequest(new ResumeCommand(actorID_));
	}

	public void stepInto() throws DebugException {
		sendRequest(new StepIntoCommand(actorID_));
	}

	/**
	 * update suspend, remove_msg, new_msg, update_msg
	 */
	public void handleEvent(Object event) {
		if (event == null) {
			return;
		}
		if (event instanceof LocalActorsEvent) { // update collection
			LocalActorsEvent actorEvent = (LocalActorsEvent) event;
			// Events for other actors are ignored here, since every actor listens to the same
			// target.
			if (this.getActorID() == actorEvent.getActorID()) {
				// update model due to other suspend command

				if (actorEvent.getState().equals(StateConstant.SUSPEND)) {
					Logger.getLogger("IATActor").info(
							this.actorID_ + " get suspending confirmation");
					// A null or empty variable map keeps the previous variables instead of
					// clearing them.
					if (actorEvent.getActorObject() != null
							&& actorEvent.getActorObject().size() > 0) {
						actorObject_ = actorEvent.getActorObject();
					}

					super.handleEvent("suspended client");
				}

				if (actorEvent.getState().equals(StateConstant.REMOVE_MSG)) {
					Logger.getLogger("IATActor").info(
							this.actorID_ + " remove processed messages");
					List<DebugMessage> messages = actorEvent.getMessages();

					// The whole history map is replaced by the event's map, not merged, before it
					// is handed to the tracer.
					localHistory_ = actorEvent.getLocalHistory();
					getIATDebugTarget().getTracer().addLocalHistory(
							this.localHistory_);
					for (Iterator<DebugMessage> removeIterator = messages
							.iterator(); removeIterator.hasNext();) {
						DebugMessage debugMessage = (DebugMessage) removeIterator
								.next();
						// Pending messages are matched to processed ones by message ID, not by
						// object identity.
						for (int idx = 0; idx < currentMsgs_.size(); idx++) {
							if (currentMsgs_
									.get(idx)
									.getMessage()
									.getMessageID()
									.equals(debugMessage.getMessageID())) {
								currentMsgs_.remove(idx);
							}
						}
					}
				}

				if (actorEvent.getState().equals(StateConstant.NEW_MSG)) {
					Logger.getLogger("IATActor").info(
							this.actorID_ + " get a new message ");
					List<DebugMessage> messages = actorEvent.getMessages();
					// Numbering restarts at 1 for each NEW_MSG event, so two messages in one event
					// get indexes 1 and 2 even if earlier messages are still pending.
					int index = 1;
					for (Iterator<DebugMessage> msgIterator = messages
							.iterator(); msgIterator.hasNext();) {

						DebugMessage debugMessage = (DebugMessage) msgIterator
								.next();
						getIATDebugTarget().getTracer().addDebugMessage(
								debugMessage);

						currentMsgs_.add(new ATMessage(getDebugTarget(),
								debugMessage, index));
						index++;
					}

				}

				if (actorEvent.getState().equals(StateConstant.UPDATE_MSG)) {
					Logger.getLogger("IATActor").info(
							this.actorID_ + "get updated information of messages");
					List<DebugMessage> messages = actorEvent.getMessages();
					
					// Updates reach only the tracer; currentMsgs_ is left unchanged.
					for (Iterator<DebugMessage> msgIterator = messages
							.iterator(); msgIterator.hasNext();) {
						DebugMessage debugMessage = (DebugMessage) msgIterator
								.next();
						getIATDebugTarget().getTracer().addDebugMessage(
								debugMessage);
					}

				}

				if (actorEvent.getState().equals(StateConstant.RESUME)) {
					Logger.getLogger("IATActor").info(
							this.actorID_ + " get resume confirmation");
					super.handleEvent("resumed client");

				}

				if (actorEvent.getState().equals(StateConstant.STEP_INTO)) {
					Logger.getLogger("IATActor").info(
							this.actorID_ + " get step into confirmation");
					// The sent-message info is stored before the resume is signalled to the
					// superclass.
					framesData = actorEvent.getSentMsgInfo();
					super.handleEvent("resumed client");

				}

				if (actorEvent.getState().equals(StateConstant.TERMINATE)) {
					// thisActor become unavailable because terminated
					// need to notified IATDebugTarget
				}

			}
		}
	}

	public int getActorID() {
		return actorID_;
	}

	/**
	 * Returns the live list, so callers see later additions and removals made by handleEvent.
	 */
	public List<ATMessage> getCurrentMsgs() {
		return currentMsgs_;
	}

	public Map<String, Object> getActorObject() {
		return actorObject_;
	}

	public String toString() {
		return String.valueOf(actorID_);
	}

}
