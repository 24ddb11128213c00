package edu.garvevex.at.debug.ui.model;

import edu.garvevex.at.debug.core.model.IATDebugTarget;
import edu.garvevex.at.debug.core.model.IATMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/** 
 * A content provider serves as an adapter between a model and a viewer. It transforms 
 * the contents of the model to the field that suppose to be represented in the tree. 
 * 
 */
public class MessageContentProvider implements ITreeContentProvider {
	private List incommingMsg_ = new ArrayList();	//The list of messages arriving in the mailbox  
	private Map arguments_ = new HashMap();	//A map containing for every argument of a message: name of the argument, value of the argument (we suppose that the name of an arguments is a unique)
	private  String objLabel_ = new String("Objects");	//The currently opened object label
	private  String msgLabel_ = new String("Messages");	//The label of the treeItem stating messages

	/**
	 * Tree levels: target, then the two labels, then messages, then argument names, then their
	 * parsed values. Label checks run before the argument lookup, so an argument named "Messages"
	 * or "Objects" expands as that label. Unmatched elements get null.
	 */
	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof IATDebugTarget){
			return new String[]{msgLabel_, objLabel_};
		}else if(parentElement instanceof String && parentElement.toString().equals(msgLabel_)){
			return incommingMsg_.toArray();
		}else if(parentElement instanceof String && parentElement.toString().equals(objLabel_)){
			return new String[]{"Object 1", "Object 2"};
		}else if(parentElement instanceof IATMessage){
			List args = ((IATMessage) parentElement).getMessage().getArgsName();
			return args.toArray(); 
		}else if (parentElement instanceof String && arguments_.get(parentElement) != null){
			return parseValue(parentElement.toString());
		}else{
			return null;
		}
	}

	public Object getParent(Object element) {
		if( element instanceof IDebugTarget){
			return "Mail box";
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		if( element instanceof IDebugElement){
			Object children[] = getChildren(element);
			if(children.length > 0){
				return true;
			}
			return false;
		}else if(element instanceof String && element.toString().equals(msgLabel_)){
			return true;
		}else if(element instanceof String && element.toString().equals(objLabel_)){
			return true;
		}else if(element instanceof IATMessage){
			return true;
		}else if(element instanceof String){
			String name = element.toString();
			Object value = arguments_.get(name);
			if(value == null || value instanceof String){
				return false;
			}else{
				return true;
			}

		}
		return false;
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public void dispose() {
		
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}
	
	@Override
	public String toString(){
		return "Message View";
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to it are seen by getChildren.
	 */
	public void setIncommingMsg(List incommingMsg){
		incommingMsg_ = incommingMsg;
	}
	
	/**
	 * Keeps the caller's map itself; parseValue writes new entries into it.
	 */
	public void setArguments(Map arguments){
		arguments_ = arguments;
	}
	
	public Map getArguments(){
		return arguments_;
	}
	
	/** 
	 * Parse the value of a certain argument. 
	 * In case of a map or list this returns the names of its entries, which are
	 * added to the argument map. Otherwise it returns the argument's string value.
	 */
	public Object[] parseValue(String argumentName){
		// Expands one argument and registers each child name in the argument map, so getChildren
		// and hasChildren can resolve the children later.
		Object obj = arguments_.get(argumentName);
		List subArgumentName = new ArrayList();
		
		// Only a HashMap is expanded, and its keys and values must be Strings. Each entry goes in
		// under its own key, overwriting any argument already using that name.
		if(obj instanceof HashMap){
			HashMap elements = (HashMap) obj;
			Iterator i = elements.keySet().iterator();
			while(i.hasNext()){
				String elementName = (String) i.next();
				String elementValue = (String) elements.get(elementName);
				arguments_.put(elementName, elementValue);
				subArgumentName.add(elementName);
			}
		}
		if(obj instanceof List){
			List elements = (List) obj;
			for (int i = 0; i < elements.size(); i++) {
				// Argument "xs" holding two elements gives children "xs[0]" and "xs[1]"; each
				// element must be a String.
				String elementName = argumentName + "[" + i + "]";
				String elementValue = (String) elements.get(i);
				arguments_.put(elementName, elementValue);
				subArgumentName.add(elementName);
			}
		}
		// A plain String value becomes the single child, shown as the value text.
		if(obj instanceof String){
			subArgumentName.add(obj.toString());
		}

		return subArgumentName.toArray();
	}
}
