/*
 * Text labels for debugger states and actions, such as starting, suspending, stepping and inbox
 * message updates, are held as public static strings.
 */
package edu.garvevex.debug.commands.utils;

public class StateConstant {

	public static String START = "started";

	public static String SUSPEND = "suspended";

	public static String RESUME = "resumed";

	/**
	 * Unlike the labels above it, this one is in base form rather than past tense.
	 */
	public static String TERMINATE = "terminate";

	public static String STEP_INTO = "step into";

	public static String STEP_OVER = "step over";

	public static String STEP_BACK = "step back";
	
	/**
	 * remove processed messages from the inbox 
	 */
	public static String REMOVE_MSG = "remove processed messages from inbox";
	
	/**
	 * new message inspection  
	 */
	public static String NEW_MSG = "addd new messages into inbox";

	/**
	 * update message inspection 
	 */
	public static String UPDATE_MSG = "update debug message information";

	public static String SET = "set";

	public static String CLEAR = "clear";
}
