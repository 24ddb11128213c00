package edu.garvevex.at.debug.ui.model;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DebugGroup extends DebugElement {
	
	private List<DebugElement> elements =
			new LinkedList<DebugElement>();
	
	public DebugGroup(String name, Object value) {
		super(name, value);
	}
	
	//Add a debugElement to the group
	public boolean addElement(DebugElement element) {
		if (element != null){
			boolean added = elements.add(element);
			if(added) {
				element.setGroup(this);
			}
			return added;
		}
		return false;
	}
	
	//return all elements of the group as an unmodifiable list
	public List<DebugElement> getAllElements(){
		return Collections.unmodifiableList(elements);
	}

	/**
	 * Adopts the given list itself, so later adds go into the caller's list. Elements added
	 * earlier keep pointing at this group.
	 */
	public void setElement(List<DebugElement> elements) {
		this.elements = elements;
	}
}
