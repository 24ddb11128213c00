package edu.garvevex.at.actors.natives;

import edu.garvevex.at.actors.ATFarReference;
import edu.garvevex.at.objects.natives.NATObject;

/**
 * Stand-in for the interpreter's far reference to an object of another actor: the object's id
 * and the text the reference prints as.
 */
public class NATRemoteFarRef extends NATObject implements ATFarReference {

	private static final long serialVersionUID = 1L;

	private final Object objectId_;
	private final String printed_;

	public NATRemoteFarRef(Object objectId, String printed) {
		objectId_ = objectId;
		printed_ = printed;
	}

	public Object impl_getObjectId() {
		return objectId_;
	}

	public boolean isFarReference() {
		return true;
	}

	public ATFarReference asFarReference() {
		return this;
	}

	public String toString() {
		return printed_;
	}
}
