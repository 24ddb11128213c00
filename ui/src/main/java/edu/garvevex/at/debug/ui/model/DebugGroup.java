package edu.garvevex.at.debug.ui.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A DebugGroup is used to display a set of DebugElements on the related viewer tables,
 * in order for the content provider to supply these group to their viewers. A DebugGroup
 * may contain a set of DebugElements, and through the DebugElements it is possible for both,
 * to have reference of their DebugGroup.  
 *
 */
public class DebugGroup extends DebugElement{
	
	private List<DebugElement> elements = new LinkedList<DebugElement>();
	
	/**
	 * Constructor.
	 * @param name 
	 * @param value
	 * @param type
	 */
	public DebugGroup(String name, Object value, String type) {
		super(name, value, type);
	}
	
	/**
	 * Adds an element to the debug group.
	 * @param element
	 * @return true if the set was modified.
	 */
	public boolean addElement(DebugElement element){
		boolean added;
		// Null is rejected with false. An accepted element gets its group set to this one, which
		// getParent in the content providers reads.
		if(element != null){
			added = elements.add(element);
			if (added){
				element.setGroup(this);
			}	
			return added;
		}
		
		return false;
	}
	
	/**
	 * This method is used by the viewer to make a request for tree structure. 
	 * @return All of this group's elements.
	 */
	public  List<DebugElement> getAllElements(){
		// The returned view is read-only but backed by the live list, so later additions show
		// through until the list is swapped.
		return Collections.unmodifiableList(elements);
	}
	
	public void setElement( List<DebugElement> elements){
		// The given list is used as is. Its existing elements do not get their group set here.
		this.elements = elements;
	}
	
	/**
	 * Initializes it's elements set to an empty one.
	 */
	public void resetElements(){
		// A new list is swapped in rather than clearing the old one, so views returned earlier
		// keep their old contents.
		elements = new ArrayList<DebugElement>();
	}
}
