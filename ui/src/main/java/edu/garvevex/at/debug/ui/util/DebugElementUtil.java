/*
 * Splits a pipe-separated identifier into its parts: the part before the first "|" is the VM id
 * and the part after it is the actor id. It also holds shared string constants. For example,
 * "vm1|7" gives VM id "vm1" and actor id "7".
 */
package edu.garvevex.at.debug.ui.util;

public class DebugElementUtil {
	
	public static String label = "label";
	public static String message = "message";
	public static String sender_id = "sender id";
	
	public static String object = "object";
	public static String pre_arg = "premitive argument";
	public static String comp_arg = "composed argumenet";
	public static String far_ref = "far_ref";
	
	/**
	 * Returns the second pipe-separated part. If there is no "|", such as for "vm1", it returns an
	 * empty string.
	 */
	public static String getActorId(String id){
		String result = "";
		String[] identities = id.split("\\|");
		if(identities!=null){
			if(identities.length>=2){
				result = identities[1];
			}
		}
		return result;
	}
	
	/**
	 * Returns the text before the first "|", or the whole id if there is no pipe.
	 */
	public static String getVMID(String id){
		String result = "";
		String[] identities = id.split("\\|");
		if(identities!=null){
			if(identities.length>=1){
				result = identities[0];
			}
		}
		return result;
	}
}
