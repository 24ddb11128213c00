package edu.garvevex.at.debug.ui.model;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A ContentProvider is used to show an interface containing all the elements 
 * that are in the message tracer model. The model is used to hold the messages
 * recieved from the debug target, and then their data is transformed and saved 
 * into this model. In order to transform this debug data into a tree on the 
 * interface, a ContentProvider is used. This ContentProvider retrieves the 
 * model's data and arranges it to be used by the viewer.
 *
 */
public class MessageTracerContentProvider implements ITreeContentProvider {

	
private final static Object[] EMPTY = new Object[0];
	
	/**
	 * Only groups have children. Any other element gets the shared empty array.
	 */
	public Object[] getChildren(Object element) {
		if(element instanceof DebugGroup) {
		
			return ((DebugGroup)element).getAllElements().toArray();
		}
		return EMPTY;
	}

	/**
	 * Every element the viewer hands back must be a DebugElement, or the cast fails.
	 */
	public Object getParent(Object element) {
		return ((DebugElement)element).getGroup();
	}

	public boolean hasChildren(Object element) {
		if (element instanceof DebugGroup)
			return true;
		if (element instanceof DebugElement)
			return false;
		return false;
	}


	/**
	 * The input must be a MessageTracerModel. The roots are copied from the static groups_ list
	 * into a fresh array on every call.
	 */
	public Object[] getElements(Object input) {
		MessageTracerModel model = (MessageTracerModel)input;
		DebugGroup[] groups =new DebugGroup[model.groups_.size()];
		
		model.groups_.toArray(groups);
		return groups;
	}

	public void dispose() {
		
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
	}



}
