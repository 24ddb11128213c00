/*
 * Holds one debugger message, keyed by a MessageId. The first two constructors fill the sender id
 * and the argument names and values, and the third fills the file, location, argument text and
 * receiver id. merge copies the set location, file and ids from another message onto this one, so
 * a sender-side and a receiver-side record can be joined. Identity rests on the MessageId alone.
 */
package edu.garvevex.debug.commands.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DebugMessage implements Serializable {

	private static final long serialVersionUID = -1530911086405008635L;

	/**
	 * Zero counts as unset: merge skips a zero location.
	 */
	private int location_;

	private String fileName_;

	private String senderID_;

	private String receiverID_;

	/**
	 * The first constructor replaces this with the list it is given, and the third leaves it
	 * empty.
	 */
	private List<String> argsName_ = new ArrayList<String>();

	private List<Object> argsValue_ = new ArrayList<Object>();

	private String argInfo_;

	private MessageId messageId_;

	/**
	 * False until setBreakpoint is called; no constructor sets it.
	 */
	private boolean isBreakpoint_;

	public DebugMessage(MessageId messageId, List<String> argsName,
			List<Object> argsValue, String id) {
		this.messageId_ = messageId;
		this.argsName_ = argsName;
		this.argsValue_ = argsValue;
		this.senderID_ = id;
	}

	/**
	 * A message in an actor's inbox: its name and arguments; the actor is its sender.
	 */
	public DebugMessage(String name, List<Object> argsValue, int id) {
		// The sender id is the int in decimal, so id 7 gives "7".
		this(new MessageId(0, id, 0, 0, name), new ArrayList<String>(), argsValue, String.valueOf(id));
	}

	public DebugMessage(MessageId messageId, String fileName, int location,
			String argsInfo, String id) {
		this.messageId_ = messageId;
		this.fileName_ = fileName;
		this.location_ = location;
		this.argInfo_ = argsInfo;
		this.receiverID_ = id;
	}

	@Override
	public String toString() {
		// For file "A.java", location 12, description "ping" and argInfo "(1)", this gives
		// "A.java|12|ping(1)", with no separator before argInfo. A message from the first two
		// constructors prints "null|0|...".
		String toReturn = fileName_ + "|" + location_ + "|"
				+ messageId_.getDescription() + argInfo_;
		return toReturn;
	}

	public String getMessageName() {
		return this.messageId_.getDescription();
	}

	public int getLocation() {
		return location_;
	}

	public String getSenderId() {
		return senderID_;
	}

	public String getReceiverId() {
		return receiverID_;
	}

	public List<String> getArgsName() {
		return argsName_;
	}

	public List<Object> getArgsValue() {
		return argsValue_;
	}

	public String getFileName() {
		return fileName_;
	}

	public String getArgInfo() {
		return argInfo_;
	}

	public MessageId getMessageID() {
		return this.messageId_;
	}
	
	public boolean isBreakpoint() {
		return this.isBreakpoint_;
	}
	
	public void setBreakpoint(boolean isBreakpoint) {
		this.isBreakpoint_ = isBreakpoint;
	}
	
	@Override
	public int hashCode() {
		return this.getMessageID().hashCode();
	}
	
	/**
	 * Two messages are equal whenever their MessageId values are equal, whatever their file,
	 * location, ids or arguments; hashCode follows the same rule.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof DebugMessage) {
			DebugMessage msg = (DebugMessage) other;
			return this.getMessageID().equals(msg.getMessageID()); 
		}
		
		return false;	
	}

	/**
	 * The MessageId, arguments, argInfo and breakpoint flag are left untouched.
	 */
	public void merge(DebugMessage message) {
		if (message.getLocation() != 0)
			this.location_ = message.getLocation();
		if (message.getFileName() != null)
			this.fileName_ = message.getFileName();
		if (message.getSenderId() != null)
			this.senderID_ = message.getSenderId();
		if (message.getReceiverId() != null)
			this.receiverID_ = message.getReceiverId();
	}
}
