package edu.garvevex.at.debug.events;

/**
 * An event about one actor. Sent as is, it announces the actor: the line of its definition, and
 * whether it is the VM's default actor.
 */
public class LocalActorsEvent extends DebugEventMsg {

	private static final long serialVersionUID = 1L;

	private int actorId_;
	private int line_;
	private boolean isDefault_;

	public LocalActorsEvent(int actorId) {
		actorId_ = actorId;
	}

	public LocalActorsEvent(int actorId, int line, boolean isDefault) {
		actorId_ = actorId;
		line_ = line;
		isDefault_ = isDefault;
	}

	public int getActorId() {
		return actorId_;
	}

	public int getLine() {
		return line_;
	}

	public boolean isDefault() {
		return isDefault_;
	}
}
