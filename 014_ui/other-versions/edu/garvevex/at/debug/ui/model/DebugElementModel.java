package edu.garvevex.at.debug.ui.model;

import edu.garvevex.at.debug.core.model.ATMessage;
import edu.garvevex.debug.commands.utils.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Singleton holding two fixed groups: index 0 lists incoming messages, index 1 shows the actor.
 * The static groups array exists only once getInstance has run.
 */
public class DebugElementModel {

	public static DebugGroup[] groups;
	
	private static DebugElementModel model;

	public static DebugElementModel getInstance(){
		if(model == null){
			model = new DebugElementModel();
			}
		return model;
	}
	
	private DebugElementModel() {
		groups = new DebugGroup[2];
		groups[0] = new DebugGroup("Messages","");
		groups[1] = new DebugGroup("Actors","");

	}

	/**
	 * Rebuilds the Messages group from scratch. It is static but reads groups, so getInstance must
	 * have been called first. Argument names and values are paired by index, so argsValue needs at
	 * least as many entries as argsName.
	 */
	public static void setMessages(List<ATMessage> atMessages) {
		groups[0].setElement(new ArrayList<DebugElement>());
		// For all messages
		for (int i=0; i<atMessages.size();i++) {
			Message message=atMessages.get(i).getMessage();
			List<String> argsName=message.getArgsName();
			List<Object> argsValue=message.getArgsValue();
			DebugGroup debugElement =new DebugGroup(message.toString(),""); 
			//To all the parameters of a message
			for(int j=0;j<argsName.size();j++){
				if(argsValue.get(j) instanceof String){ //If the parameter is just a String
				debugElement.addElement(new DebugElement(argsName.get(j),argsValue.get(j)));
				}
				else{ //if the parameter is an other object, it is necessary to parse it
					debugElement.addElement(DebugElementModel.parseArgsValue(argsName.get(j),argsValue.get(j)));
				}

			}
			groups[0].addElement(debugElement);
		}
	}
	
	//Create DebugElements by passing a String-Name and a Object-Value
	public static DebugGroup parseArgsValue(String argName, Object argValue) {
		DebugGroup group = null;
		
		//If the Object-Value is a List
		if (argValue instanceof List){
			List arrayList = (List) argValue ;
			group = new DebugGroup(argName,arrayList.toString());
			//Create a DebugElement for every element in the list
			for(int i =0 ; i<arrayList.size();i++){
				DebugElement element = new DebugElement(argName+"["+i+"]",arrayList.get(i));
				group.addElement(element);
			}
			return group;
		}
		//If the Object-Value is a Map
		else if (argValue instanceof Map){
			Map mapObject =(Map)argValue;
			//The group is named after the ObjectName entry
			group = new DebugGroup(argName,mapObject.get("ObjectName"));
			List listField=(List) mapObject.get("ObjectFields");
			//The fields come as alternating name and value entries
			if(listField!=null){
				// Fields alternate name and value, so the list must have even length or get(i+1)
				// throws. For [x, "1", y, map], i is 0 then 2, giving two children, the second
				// parsed recursively.
				for(int i=0; i<listField.size();i=i+2){
					DebugElement element;
					if(listField.get(i+1) instanceof String) 
						element = new DebugElement((String)listField.get(i),listField.get(i+1));
					else 
						element = DebugElementModel.parseArgsValue((String)listField.get(i),listField.get(i+1));
					group.addElement(element);
				}
					return group;
			}
			return group;
		}
		return group;
	}
	
	//Set the Actor
	public void setActor(Map actorObject) {
		// Replaces the whole actor group, so only the last actor set is shown.
		groups[1].setElement(new ArrayList<DebugElement>());
		groups[1].addElement(parseArgsValue("Actor", actorObject));
	}


}
