package edu.garvevex.at.debug.ui.model;

/**
 * An element shown in the debug views' trees: a name, a value and a type (one of the
 * DebugElementUtil tags). Elements added to a DebugGroup keep a reference to that group.
 *
 */
public class DebugElement {
	
	private String name_;
	
	private Object value_;
	
	/**
	 * Type of the element (pre_arg, object, far_ref, message, label ...).
	 */
	protected String type_;
	
	private DebugGroup group_;
	
	/**
	 * Constructor.
	 * @param name 
	 * @param value
	 * @param type
	 */
	public DebugElement(String name, Object value, String type) {
		name_ = name;
		value_ = value;
		type_ = type;
	}
	
	public String getName(){
		return name_;
	}
	
	public Object getValue(){
		return value_;
	}
	
	public String getType(){
		return type_;
	}
	
	/**
	 * @return the group this element was added to, or null.
	 */
	public DebugGroup getGroup(){
		return group_;
	}
	
	public void setGroup(DebugGroup group){
		group_ = group;
	}
}
