/*
 * Serializable value carrying a debug message's name, its argument values and the integer ID of
 * its sender; toString and getMessageName both return the name.
 */
package edu.garvevex.debug.commands.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DebugMessage implements Serializable{

	private static final long serialVersionUID = -1530911086405008635L;
	
	private int senderID_;

	private List<Object> argsValue_;
	
	private String name_;

	public DebugMessage(String name, List<Object> argsValue, int id){
		
		argsValue_ = new ArrayList<Object>();
		
		name_ = name;
		
		// The caller's list is stored as is, so getArgsValue returns that same list.
		argsValue_ = argsValue;
		
		senderID_ = id;
	}

	public String toString() {

		return name_;
	}
	
	public String getMessageName(){
		
		return name_;
	}
	
	public String getSenderId(){
		
		// Turns the integer ID into decimal text, so 7 becomes "7".
		return senderID_+"";
	}

	public List<Object> getArgsValue() {

		return argsValue_;
	}
}
