/*
 * Keeps one shared tree of two top-level groups, "Inbox" and "Behavior", for the debugger views to
 * render. setMessages rebuilds the inbox with one child group per message, holding its arguments.
 * setActor rebuilds the behavior group from a name-to-value map. Both pass every value through
 * convertToElement, which turns AmbientTalk values into nested groups and leaves. The instance is
 * created lazily on the first getInstance call, and that constructor fills the static groups
 * array, so groups is null until getInstance has run.
 */
package edu.garvevex.at.debug.ui.model;

import edu.garvevex.at.actors.ATFarReference;
import edu.garvevex.at.debug.core.model.ATMessage;
import edu.garvevex.at.debug.ui.util.DebugElementUtil;
import edu.garvevex.at.exceptions.InterpreterException;
import edu.garvevex.at.objects.ATField;
import edu.garvevex.at.objects.ATObject;
import edu.garvevex.at.objects.natives.NATNil;
import edu.garvevex.at.objects.natives.NATObject;
import edu.garvevex.at.objects.natives.NATTable;
import edu.garvevex.debug.commands.utils.DebugMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DebugElementModel {

	/**
	 * Index 0 is the inbox and index 1 is the behavior group; setMessages and setActor write only
	 * those two slots.
	 */
	public static DebugGroup[] groups;
	private static DebugElementModel model;
	
	public static DebugElementModel getInstance() {
		if(model == null)
			model = new DebugElementModel();
		return model;
	}
	
	private DebugElementModel() {		
		groups = new DebugGroup[2];
		groups[0] = new DebugGroup("Inbox", "", DebugElementUtil.label);
		groups[1] = new DebugGroup("Behavior", "", DebugElementUtil.label);
	}
	

	
	public void setMessages(List<ATMessage> messages) {
		List<ATMessage> msgs = new ArrayList();
		msgs = messages;
		List<Object> argsValue = new ArrayList();
		DebugMessage msg;
		// The inbox gets a fresh child list on each call, so earlier messages are replaced, not
		// appended to.
		groups[0].setElement(new ArrayList<IDebugElement>());
		for (int i=0; i<messages.size(); i++) {
			// If one message fails, its stack trace is printed and it is skipped; the loop still
			// adds the remaining messages.
			try {
				msg = messages.get(i).getMessage();
				argsValue = msg.getArgsValue();
				DebugGroup debugElement = 
					new DebugGroup(msg.getMessageName(), DebugElementUtil.getActorID(msg.getSenderId()), DebugElementUtil.message);
				// Arguments are named by their position: a message with two arguments yields the
				// children "arg0" and "arg1".
				int j=0;
				for (Object object : argsValue) {
					debugElement.addElement(convertToElement("arg"+(j++),object));
				}
				groups[0].addElement(debugElement);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setActor(Map<String, Object> actorObject) {
		// Old behavior entries are discarded, and each map key becomes one child named by that
		// key, in the map's iteration order.
		groups[1].setElement(new ArrayList<IDebugElement>());
		for (String key : actorObject.keySet()) {
			Object value= actorObject.get(key);
			groups[1].addElement(convertToElement(key, value));
		}
	}

	/**
	 * Recursive conversion. Tables become groups whose children are named by index ("0", "1",
	 * ...). Far references, natives and nil become leaves. A plain object becomes a group with
	 * one child per field. Other values such as closures, non-AmbientTalk values, or an
	 * interpreter failure, fall back to a leaf built from toString().
	 */
	private DebugElement convertToElement(String name, final Object value) {
		try {
			if(value instanceof ATObject) {
				ATObject atVal = (ATObject) value;
				if(atVal.isTable()) {
					NATTable table = (NATTable)atVal.asTable();
					DebugGroup group = new DebugGroup(name, null, DebugElementUtil.object);
					ATObject[] contents = table.elements_;
					for (int i=0; i<contents.length; i++) {
						ATObject atObject = contents[i];
						group.addElement(convertToElement(i+"", atObject));
					}
					return group;
				} else
					if (atVal.isFarReference()) {
						ATFarReference ref =  atVal.asFarReference();
						return new DebugElement(name, ref.toString(),DebugElementUtil.pre_arg);
					} else
					if (atVal.isNativeBoolean() || atVal.isNativeNumber() || atVal.isNativeText() || atVal instanceof NATNil) {
						return new DebugElement(name, value.toString(),DebugElementUtil.pre_arg);
					} else if (value instanceof NATObject) {
						DebugGroup group = new DebugGroup(name, null, DebugElementUtil.object);
						NATObject nat = (NATObject) value;
						// meta_listFields yields a table of field objects; each field is read and
						// converted recursively, so a field holding an object becomes a nested
						// group.
						NATTable fields = (NATTable) nat.meta_listFields();
						for (ATObject field : fields.elements_) {
							ATField f =(ATField)field;
							group.addElement(convertToElement(f.base_name().toString(), f.base_readField()));
						}
						return group;
					}
			}
		} catch (InterpreterException e) {
			e.printStackTrace();
		}
		// Reached for a non-AmbientTalk value, an unmatched AmbientTalk kind, or after an
		// InterpreterException was printed.
		return new DebugElement(name, value.toString(),DebugElementUtil.pre_arg);
	}
}
