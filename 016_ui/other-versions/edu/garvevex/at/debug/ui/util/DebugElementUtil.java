package edu.garvevex.at.debug.ui.util;

public class DebugElementUtil {

	/**
	 * These strings are type tags that the label provider matches by suffix, so changing one
	 * changes which icon is chosen.
	 */
	public static String label = "label";
	
	public static String message = "message";
	
	public static String sender_id = "sender id";
	
	public static String object = "object";
	
	public static String pre_arg = "premitive argument";
	
	public static String comp_arg = "composed argumenet";
	

	/**
	 * get the actor id ex: (0|2).actorID = 2 
	 * @param id of actor
	 * @return only the actor id
	 */
	public static String getActorID(String id)
	{
		String result = "";
		// The pipe is escaped because split takes a regex. "0|2" gives ["0", "2"], and an id
		// without '|' gives an actor id of "".
		String[] identities = id.split("\\|");
		if(identities != null && identities.length >= 2)
			result = identities[1];
		return result;
	}
	
	/**
	 * get the VM id ex: (0|2).VMId = 0 
	 * @param id of actor
	 * @return only the vm id
	 */
	public static String getVMID(String id)
	{
		String result = "";
		String[] identities = id.split("\\|");
		// split always returns at least one element, so an id without '|' is returned whole as the
		// VM id.
		if(identities != null && identities.length >= 1)
			result = identities[0];
		return result;
	}
	
}
