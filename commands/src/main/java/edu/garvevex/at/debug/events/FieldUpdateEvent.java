package edu.garvevex.at.debug.events;

import java.util.Map;

/**
 * The fields of an object the actor holds a far reference to, under the given field name.
 */
public class FieldUpdateEvent extends LocalActorsEvent {

	private static final long serialVersionUID = 1L;

	private String name_;
	private String objectId_;
	private Map<String, Object> objectFields_;

	public FieldUpdateEvent(int actorId, String name, String objectId, Map<String, Object> objectFields) {
		super(actorId);
		name_ = name;
		objectId_ = objectId;
		objectFields_ = objectFields;
	}

	public String getName() {
		return name_;
	}

	public String getObjectId() {
		return objectId_;
	}

	public Map<String, Object> getObjectFields() {
		return objectFields_;
	}
}
