/*
 * A field named by a selector that wraps an object, gives type names and holds a settable nested
 * actor state.
 */
package edu.garvevex.at.debug.interfaces;

public interface FieldInterface {
	public String getSelector();
	public Object getWrappedField();
	public String[] getTypes();
	public ActorStateInterface getChildren();
	public void setChildren(ActorStateInterface children);
	public String toString();
}
