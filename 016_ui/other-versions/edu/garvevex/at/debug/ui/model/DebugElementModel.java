/*
 * Builds the two-group tree the debug view shows: an inbox group filled from actor messages and a
 * behavior group filled from an actor object map. The single instance, created on the first
 * getInstance call, fills the static groups array. setMessages and setActor each replace one
 * group's element list and rebuild it, so getInstance must run before either of them. Non-string
 * values go through parseArgsValue, which turns lists into indexed children and maps into object
 * groups, recursing into nested field values.
 */
package edu.garvevex.at.debug.ui.model;

import edu.garvevex.at.debug.core.model.ATMessage;
import edu.garvevex.at.debug.ui.util.DebugElementUtil;
import edu.garvevex.debug.commands.utils.DebugMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DebugElementModel {



	/**
	 * the groups elements that should show in the debug view, such as inbox 
	 *  and behavior
	 */
  public static DebugGroup[] groups;

  private static DebugElementModel model;
  public static DebugElementModel getInstance()
  {
    if (model == null)
      {
      model = new DebugElementModel();
      }
    return model;
  }

  /**
   * initialize the model while creating a new model
   */
  private DebugElementModel()
  {  	
    groups = new DebugGroup[2];
    groups[0] = new DebugGroup("Inbox", "", DebugElementUtil.label);
    groups[1] = new DebugGroup("Behavior", "", DebugElementUtil.label);
  }

  /**
   * create messages debug group. every message created as a debugGroup
   * @param messages contains the message data
   */
  public static void setMessages(List<ATMessage> messages)
  {
    List<String> argsName = new ArrayList<String>();
    List<Object> argsValue = new ArrayList<Object>();    
    // Each call starts the inbox from an empty list, so earlier messages are dropped rather than
    // merged.
    groups[0].setElement(new ArrayList<DebugElement>());

    for (int i = 0; i < messages.size(); i++) {
      // A message that throws is printed and skipped. It is added only at the end of its block, so
      // it never shows half built.
      try{
          DebugMessage message = messages.get(i).getMessage();
          argsName = message.getArgsName();
          argsValue = message.getArgsValue();
          // The sender id is reduced to its part after the bar, so "0|2" shows as "2".
          DebugGroup debugElement = new DebugGroup(message.getMessageName(), 
      			DebugElementUtil.getActorID(message.getSenderId()), DebugElementUtil.message);
          // Assumes the value list has at least as many entries as the name list.
          for (int j = 0; j < argsName.size(); j++) {
        	  if(argsValue.get(j) instanceof String)
              debugElement.addElement(new DebugElement(argsName.get(j), argsValue.get(j),
          			DebugElementUtil.pre_arg));
        	  else{
        		  DebugGroup temp = parseArgsValue(argsName.get(j), argsValue.get(j));        	 
        		  debugElement.addElement(temp);
        	  }
          }
          groups[0].addElement(debugElement);
      }catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 
   * @param argName name of argument 
   * @param argValue value of argument
   * @return an arrangement format to the argumnet 
   */

  public static DebugGroup parseArgsValue(String argName, Object argValue){
    	  DebugGroup temp = null;
    	  if(argValue instanceof List<?>){
    		  List<?> tableValue = (List<?>) argValue;
    		  DebugGroup debugElement = temp = new DebugGroup(argName, tableValue.toString(),DebugElementUtil.pre_arg);
         for (int i = 0; i < tableValue.size(); i++) {
          // Children are named by index, so a list argument xs gives xs[0], xs[1] and so on.
          DebugElement element = new DebugElement(String.valueOf(argName) + "[" + i + "]", tableValue.get(i),DebugElementUtil.pre_arg );
          debugElement.addElement(element);
         }
    	  }
    	  else if(argValue instanceof Map<?,?>){
    	  
    		  Map<?, ?> tableValue = (Map<?, ?>) argValue;
    		  DebugGroup deb = temp =new DebugGroup(argName, tableValue.get("ObjectName"), DebugElementUtil.object);
    		  // ObjectFields is a flat list of alternating name and value, read in pairs, so it
    		  // needs an even length.
    		  List<?> list = (List<?>) tableValue.get("ObjectFields");
    		  DebugElement element;
    		  if(list != null){
	    		  for (int i = 0; i < list.size(); i+=2) {
	    				if(list.get(i+1) instanceof String)
	    					element = new DebugElement((String) list.get(i),list.get(i+1), DebugElementUtil.pre_arg);
	    				else
	    					element = parseArgsValue((String)list.get(i),list.get(i+1)); 
	    				deb.addElement(element);
	              }
    		    }
	        }
    	  // Stays null for values that are neither list nor map, and addElement ignores null, so
    	  // such arguments are left out.
    	  return temp;
      }

  	public void setActor(Map actorObject){
  		 // Resets the behavior group on every call, even when the map has no fields.
  		 groups[1].setElement(new ArrayList<DebugElement>());
	     Map tableValue;
	     DebugElement element;
	     if(actorObject instanceof Map<?,?>){
	    	 tableValue = (Map<?,?>) actorObject;
	    	
	    	  List list = (List) tableValue.get("ObjectFields");
    		  if(list != null){
    			 
	    		  for (int i = 0; i < list.size(); i+=2) {
	    				if(list.get(i+1) instanceof String)
	    					element = new DebugElement((String) list.get(i),list.get(i+1), DebugElementUtil.pre_arg);
	    				else
	    					element = parseArgsValue((String)list.get(i),list.get(i+1)); 
	    				
	    				groups[1].addElement(element);
	              }
    		    }
	     }
  	}
}
