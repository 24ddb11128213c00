/*
 * Holds the rows shown by the debug table tree: a lazily created singleton whose constructor fills
 * the static groups array with a "Messages" group and a "Behavior" group. setMessages rebuilds the
 * first group from actor messages, and setActor rebuilds the second from an actor object map. Both
 * rely on parseArgsValue, which turns lists and maps into nested DebugGroup trees. getInstance
 * must run before the static setMessages, because groups stays null until the constructor runs.
 */
package edu.garvevex.at.debug.ui.model;

import edu.garvevex.at.debug.core.model.ATMessage;
import edu.garvevex.debug.commands.utils.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Model for all data to show it in a table viewer.
 * 
 */
public class DebugElementModel {

	/**
	 * Index 0 holds message rows and index 1 holds behavior rows; the array is replaced whenever
	 * the constructor runs.
	 */
	public static DebugGroup[] groups;

	private static DebugElementModel model;

	public static DebugElementModel getInstance() {
		if (model == null)
			model = new DebugElementModel();
		return model;
	}

	/**
	 * Creates the model
	 */
	private DebugElementModel() {
		// Create groups
		groups = new DebugGroup[2];
		groups[0] = new DebugGroup("Messages", "");
		groups[1] = new DebugGroup("Behavior", "");
	}

	/**
	 * Adds a list of messages to the model. Messages are arranged conform their
	 * arguments.
	 * 
	 * @param messages
	 */
	public static void setMessages(List<ATMessage> messages) {
		List<String> argsName = new ArrayList<String>();
		List<Object> argsValue = new ArrayList<Object>();
		// Clears earlier messages so each call shows only the list it was given.
		groups[0].setElement(new ArrayList<>());
		for (int i = 0; i < messages.size(); i++) {
			try {
				Message message = messages.get(i).getMessage();
				argsName = message.getArgsName();
				argsValue = message.getArgsValue();
				DebugGroup debugElement = new DebugGroup(message.toString(), "");
				for (int j = 0; j < argsName.size(); j++) {
					// String arguments become leaf rows; any other value is expanded by
					// parseArgsValue.
					if (argsValue.get(j) instanceof String) {
						debugElement.addElement(new DebugElement(argsName
								.get(j), argsValue.get(j)));
					} else
						debugElement
								.addElement(parseArgsValue(argsName.get(j),
										argsValue.get(j)));
				}
				groups[0].addElement(debugElement);
			} catch (Exception e) {
				// A failing message is skipped whole, because its group is only added to groups[0]
				// after all its arguments are built.
				System.out.println("Size of arguments name " + argsName.size());
			}
		}
	}

	/**
	 * Lists become a group with children named like "args[0]", "args[1]"; maps become a group
	 * labelled by "ObjectName"; any other type yields null.
	 */
	public static DebugGroup parseArgsValue(String argName, Object argValue) {
		DebugGroup group = null;
		if (argValue instanceof List) {
			List list = (List) argValue;
			group = new DebugGroup(argName, list.toString());
			for (int i = 0; i < list.size(); i++) {
				DebugElement element = new DebugElement(argName + "[" + i + "]",
						list.get(i));
				group.addElement(element);
			}
			return group;
		} else if (argValue instanceof Map) {
			Map map = (Map) argValue;
			group = new DebugGroup(argName, map.get("ObjectName"));
			// Fields are stored as alternating name/value entries
			List listField = (List) map.get("ObjectFields");
			if (listField != null) {
				// Steps by two over name/value pairs: ["x", "1", "y", map] gives a leaf "x" and a
				// nested group for "y".
				for (int i = 0; i < listField.size(); i+=2) {
					DebugElement element;
					if (listField.get(i+1) instanceof String)
						element = new DebugElement((String) listField.get(i),
								listField.get(i+1));
					else
						element = parseArgsValue((String)listField.get(i), listField.get(i+1));
					group.addElement(element);
				}
				return group;
			}
			return group;
			
			
		}
		return group;
	}
	
	
	/**
	 * @param actorObject object representation of a class.
	 */
	public void setActor(Map actorObject) {
		groups[1].setElement(new ArrayList<>());
		// The map is wrapped in a single group named "Actor" under Behavior.
		groups[1].addElement(parseArgsValue("Actor", actorObject));
	}
}
