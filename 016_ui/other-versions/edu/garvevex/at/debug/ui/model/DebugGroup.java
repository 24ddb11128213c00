package edu.garvevex.at.debug.ui.model;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * external information about debug groups
 */
public class DebugGroup extends DebugElement {

	/**
	 * Children are kept in insertion order, which is the display order.
	 */
	private List<DebugElement> elements = new LinkedList();
	
	/**
	 * create a debug group
	 * @param name name of the group
	 * @param value value of the group
	 * @param type type of the group
	 */
	public DebugGroup(String name, Object value, String type)
	{
		super(name, value, type);
	}
	
	/**
	 * add element to the group
	 * @param element debug element contains info about it
	 */
	public boolean addElement(DebugElement element)
	{
		boolean result = false;
		// A null element is skipped and false is returned, so callers may pass a null result from
		// parseArgsValue.
		if(element != null)
		{
			result = elements.add(element);
			if(result)
			{
				// The back-reference is set only after the add succeeds.
				element.setGroup(this);
			}
		}
		return result;
	}
	
	/**
	 * get all elements in group
	 * @return a list of elements in a group
	 */
	public List<DebugElement> getAllElements()
	{
		return Collections.unmodifiableList(elements);
	}
	
	/**
	 * set list to be an element in group
	 * @param elements list of all elements in debug group
	 */
	
	public void setElement(List<DebugElement> elements)
	{
		// The given list itself is kept, not a copy, so later adds also go into the caller's list.
		this.elements =  elements;
	}
	

}
