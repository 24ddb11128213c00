package edu.garvevex.at.debug.ui.model;

import edu.garvevex.at.debug.ui.util.DebugElementUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This type of DebugGroup has the utility of keeping in it's own the data needed
 * to resolve to the reference's fields, so to be able to display values properly.
 *
 */
public class ReferenceDebugGroup extends DebugGroup{

	
	/**
	 * ID of the actor where this reference's value is resolved.  
	 */
	int actorId_ = -1;
	
	/**
	 * Contructor.
	 * @param actorId ID of the actor holding the value  
	 * @param name Name of the element 
	 * @param value Value of the element
	 * @param type Type of the element (pre_arg, object, far_ref, message, var ...)
	 */
	public ReferenceDebugGroup(int actorId, String name, Object value, String type) {
			super( name, value, type);
			actorId_ = actorId;
	}
	
	/**
	 * Used to make sure the placeholder is shown only once,
	 * this fields is only modified the first time the elements are queried.
	 */
	private boolean areFarRefFieldsSet = false;
	
	
	@Override
	public List<DebugElement> getAllElements(){
		
		// Only types ending in far_ref or object get the placeholder. Other types behave like a
		// plain group.
		if( type_.endsWith(DebugElementUtil.far_ref) || type_.endsWith(DebugElementUtil.object)){
			// The first query returns a single "waiting" element. The flag then flips, so every
			// later query returns the real elements, even while that list is still empty.
			if(!areFarRefFieldsSet){
				//construct a new DebugElement without making the request for the fields 
				//of this group which is an object or a far_ref value, and give it a
				//presentation of the fact that the value hasn't arrived.
				List<DebugElement> list = new ArrayList<DebugElement>();
				list.add(new DebugElement("waiting", "", DebugElementUtil.pre_arg));
				areFarRefFieldsSet=true;
				return Collections.unmodifiableList(list);
			}else{
				//show the content it has on later queries
				return Collections.unmodifiableList(super.getAllElements());
			}
			
		}else{
			return Collections.unmodifiableList(super.getAllElements());
		}

	}
	

}
