package edu.garvevex.debug.commands.utils;

import java.io.Serializable;

/**
 * Identifies a message by the VM, actor and number it was sent with; lock is the sender's clock
 * when it was sent. Ids order by lock, then by VM, actor and number.
 */
public class MessageId implements Serializable, Comparable<MessageId> {

	private static final long serialVersionUID = 1L;

	private long virtualMachineId_;
	private int actorId_;
	private long messageId_;
	private long lock_;
	private String description_;

	public MessageId(long virtualMachineId, int actorId, long messageId, long lock, String description) {
		virtualMachineId_ = virtualMachineId;
		actorId_ = actorId;
		messageId_ = messageId;
		lock_ = lock;
		description_ = description;
	}

	public long getVirtualMachineId() {
		return virtualMachineId_;
	}

	public int getActorId() {
		return actorId_;
	}

	public long getMessageId() {
		return messageId_;
	}

	public long getLock() {
		return lock_;
	}

	public String getDescription() {
		return description_;
	}

	public int compareTo(MessageId other) {
		if (lock_ != other.lock_) return Long.compare(lock_, other.lock_);
		if (virtualMachineId_ != other.virtualMachineId_) return Long.compare(virtualMachineId_, other.virtualMachineId_);
		if (actorId_ != other.actorId_) return Integer.compare(actorId_, other.actorId_);
		return Long.compare(messageId_, other.messageId_);
	}

	/**
	 * The description takes no part: two ids are equal when they compare as equal.
	 */
	public boolean equals(Object other) {
		return other instanceof MessageId && compareTo((MessageId) other) == 0;
	}

	public int hashCode() {
		return (int) (virtualMachineId_ * 31 + actorId_ * 17 + messageId_ + lock_);
	}

	public String toString() {
		return "vmid[" + virtualMachineId_ + "]|actorid[" + actorId_ + "]|" + messageId_;
	}
}
