package edu.garvevex.at.debug.ui.model;

import edu.garvevex.at.actors.ATFarReference;
import edu.garvevex.at.debug.core.model.ATMessage;
import edu.garvevex.at.debug.ui.util.DebugElementUtil;
import edu.garvevex.at.exceptions.InterpreterException;
import edu.garvevex.at.objects.ATObject;
import edu.garvevex.at.objects.natives.NATNil;
import edu.garvevex.at.objects.natives.NATTable;
import edu.garvevex.debug.commands.utils.DebugMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class represents a model for the debug elements that are shown on an
 * AmbientTalk debug perspective that are located on the inspector views and 
 * method breakpoint I.O aswell, elements which are going to be displayed are 
 * groups and sub elements, such structure is going to be used on a
 * TableViewer, so that is why there is needed a just a set of groups that are composed 
 * by just a set of elements which when displayed into the table become parent and 
 * children elements.
 *
 */
public class DebugElementModel {
	
	/**
	 * There are just two groups which are composed by a sub set of elements.
	 */
	public static DebugGroup[] groups;
	
	/**
	 * the only instance of the singleton, every access is asked through this.
	 */
	private static DebugElementModel model;
	
	/**
	 * Access method for the DebugElementModel singleton.
	 * @return the DebugElementModel's unique instance.
	 */
	public static DebugElementModel getInstance(){
		// Lazily created on first call. Constructing it rebuilds the static groups.
		if(model==null){
			model = new DebugElementModel();
		}
		return model;
	}
	
	/**
	 * Private constructor used to initialize the groups set.
	 */
	private DebugElementModel(){
		// Index 0 holds inbox messages and index 1 holds the actor's behaviour fields. setMessages
		// and setActor rely on these positions.
		groups = new DebugGroup[2];
		groups[0] = new DebugGroup("Inbox", "", DebugElementUtil.label);
		groups[1] = new DebugGroup("Behavior", "", DebugElementUtil.label);
	}
	
	/**
	 * DebugElemnetlModel's data composed by a set of given messages is set. Next these
	 * elements are converted into DebugElements so that they can be displayed in a table. 
	 * @param messages
	 */
	@SuppressWarnings("unchecked")
	public void setMessages(List<ATMessage> messages){
		List<Long> pending_futures = new ArrayList<Long>();
		List<Object> argsValue = new ArrayList<Object>();
		// Only the inbox group is replaced. The behaviour group keeps its contents.
		groups[0].resetElements();
		for (int i=0; i< messages.size();i++){
			try {
				DebugMessage message = messages.get(i).getMessage();
				argsValue = message.getArgsValue();
				// Each message becomes a group named after the message, with the sender's actor id
				// as its value.
				DebugGroup debugElement = new DebugGroup(message.getMessageName(), DebugElementUtil.getActorId(message.getSenderId()), DebugElementUtil.message);
				int j=0;
				 for (Object object: argsValue){
					 // Arguments are labelled by position: arg0, arg1 and so on. They get actor id
					 // -1, and a null conversion is dropped by addElement.
					 debugElement.addElement(convertToElement(-1, "arg"+j++, object));
				 }
				 groups[0].addElement(debugElement);
			}catch (Exception e) {
				e.printStackTrace();
			}			

		}
	}
	
	/**
	 * Every set of field that is received as argument is arranged and displayed on the table. 
	 * @param actorId 
	 * @param actorObject
	 */
	public void setActor(int actorId, Map<String,Object> actorObject){
		
		// Fields are converted with this actor's id so that far references among them resolve on
		// that actor. Their order follows the map's key order.
		groups[1].resetElements();
		for (String key :actorObject.keySet()){
			Object value =  actorObject.get(key);
			groups[1].addElement(convertToElement(actorId, key, value));
		}
		
	}
	
	/* Converts a value into a debug element; tables and maps become debug groups containing their data.
	 * The given actorId is passed on to the elements, so those which are ATFarReferences
	 * pointing an object will create a ReferenceDebugGroup with actorId so that the future requests for 
	 * resolving the value of that reference are made on the correct debug target.
	 */
	@SuppressWarnings("unchecked")
	private DebugElement convertToElement( int actorId ,String name, Object value){
		ATObject atVal;
		try {
			if(value instanceof ATObject){
				atVal = (ATObject)value;

				// A table becomes a group whose children are named by index, "0", "1" and so on,
				// converted recursively.
				if(atVal.isTable()){//get the table's elements and add them as another group
					NATTable table = (NATTable) atVal.asTable();
					DebugGroup group = new DebugGroup(name, "NATTable", DebugElementUtil.object);
					ATObject[] contents = table.elements_;
					for( int i=0; i<contents.length; i++){
						ATObject atObject = contents[i];
						group.addElement(convertToElement( actorId, i+"", atObject));
					}
					return group;
				}else if(atVal.isFarReference()){
							
							ATFarReference ref = atVal.asFarReference();
							// The kind of a far reference is read from its printed text. After
							// this prefix, "<obj" marks an object; "<far ref:behaviour" and "<far
							// ref:<obj" mark a far_ref. Any other text falls back to a plain
							// element.
							String preFix = "<far ref:<farref proxy to ";
							String stripProxy = atVal.toString();
							if(stripProxy.startsWith(preFix)) stripProxy = stripProxy.substring(preFix.length());
							DebugGroup group = null;
						    if(atVal.toString().startsWith(preFix+"<obj")){
						    	 group = new ReferenceDebugGroup(actorId,name, ref , DebugElementUtil.object);
						    }else if(atVal.toString().startsWith(preFix+"<far ref:behaviour")){
						    	 group = new ReferenceDebugGroup(actorId,name, ref , DebugElementUtil.far_ref);
						    }else if(atVal.toString().startsWith(preFix+"<far ref:<obj")){
						    	 group = new ReferenceDebugGroup(actorId, name , ref , DebugElementUtil.far_ref);
						    }else{
						    	return new DebugElement(name, value.toString(), DebugElementUtil.pre_arg);
						    }
							return group;
							
				}else if(atVal.isNativeBoolean()||atVal.isNativeNumber()||
							atVal.isNativeText()||atVal instanceof NATNil){
					// Booleans, numbers, text and nil are shown as leaves holding their printed
					// value.
					return new DebugElement(name, value.toString(), DebugElementUtil.pre_arg);
				}else{
					new DebugGroup(name, null, DebugElementUtil.object);
					return new DebugElement(name, value.toString(), DebugElementUtil.pre_arg);
				}
			}
			if(value instanceof HashMap){
				DebugGroup group = new DebugGroup(name, null, DebugElementUtil.object);
				
				HashMap<String,Object> content = (HashMap<String,Object>)value;
				// Keys and values are walked in parallel. This relies on an unmodified HashMap
				// returning both views in the same order.
				Iterator<String> itk = content.keySet().iterator();
				Iterator<Object> itv = content.values().iterator();
				while(itk.hasNext()){
					String key = itk.next();
					Object val = itv.next();
					group.addElement(convertToElement( actorId, key, val));
				}
				return group;
			}
		} catch (InterpreterException e) {
			e.printStackTrace();
			return new DebugElement(name, value.toString(), DebugElementUtil.pre_arg);
		}
		// Any other value type yields null. addElement ignores null, so such values simply don't
		// appear; a value the interpreter fails to inspect is shown as its printed text.
		return null;
	}
}
