/*
 * Collects debug messages and a history that maps each message id to follow-on ids, then writes
 * them to an XML trace file grouped by root message. Messages arrive through addDebugMessage,
 * which merges equal ones, and history maps arrive through addLocalHistory. writeXMLByObjectGroup
 * picks root ids with getObjectGroupRoot and expands each root with
 * getConsequentialDebugMessageId. It then resolves those ids to recorded messages and emits one
 * ObjectGroupTask per root. Sender and receiver strings of the form vmid[..]|actorid[..]|object
 * are split into attributes by the three id getters, and messages and history should be added
 * before writing.
 */
package edu.garvevex.at.debug.core.model;

import edu.garvevex.at.debug.core.DebugCorePlugin;
import edu.garvevex.debug.commands.utils.DebugMessage;
import edu.garvevex.debug.commands.utils.MessageId;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.Path;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ATMessagesTracer {
	/**
	 * Messages in insertion order, each distinct under DebugMessage.equals; a repeat is merged
	 * into the first copy rather than appended.
	 */
	private List<DebugMessage> messages_ = new ArrayList<DebugMessage>();
	private Map<MessageId, List<MessageId>> globalHistory_;
	/**
	 * Filled only when writing, so roots are found and written in the natural order of MessageId.
	 */
	private TreeMap<MessageId, List<MessageId>> sortedGlobalHistory_;
	/**
	 * Null when the plug-in has no tracer folder; fileName_ then stays null and every write
	 * reports a FileNotFoundException.
	 */
	private File tracerFolder = DebugCorePlugin.getFileInPlugin(new Path("tracer"));
	private String fileName_;
	
	
	
	public ATMessagesTracer(String fileName){
		globalHistory_ = new HashMap<MessageId, List<MessageId>>();
		sortedGlobalHistory_ = new TreeMap<MessageId, List<MessageId>>();
		
		if(tracerFolder != null){
			// Replaces the text after the last dot with .xml, so "prog.at" becomes
			// "<tracer>/prog.xml" and "a.b.at" becomes "<tracer>/a.b.xml"; a name without a dot
			// makes lastIndexOf return -1 and substring throw.
			fileName_ = tracerFolder.getAbsolutePath() + "/" + fileName.substring(0, fileName.lastIndexOf("."))  + ".xml";
		}
	}
	public List<DebugMessage> getMessage(){
		return this.messages_;
	}
	public void addDebugMessage(DebugMessage message){
		// Lookup uses DebugMessage.equals, so a message equal to one already held is folded into
		// that entry with merge and the list does not grow.
		if(this.messages_.contains(message)){
			int loc = this.messages_.indexOf(message);
			this.messages_.get(loc).merge(message);
		}else{
			this.messages_.add(message);
		}
		
	}
	
	public void addLocalHistory(Map<MessageId, ArrayList<MessageId>> localHistory){
		if(localHistory != null){
			// Lists are replaced, not combined, so the last local history to mention an id decides
			// its list.
			globalHistory_.putAll(localHistory);
		}
	}
	
	public void writeTracer(String data){
		OutputStream fout;
		try {
			if(fileName_ == null) throw new FileNotFoundException("no tracer directory in the plug-in");
			fout = new FileOutputStream(fileName_);
			OutputStream bout = new BufferedOutputStream(fout);
			// "8859_1" is Java's name for ISO-8859-1, the same encoding the transformer in
			// writeXMLByObjectGroup declares.
			OutputStreamWriter out = new OutputStreamWriter(bout, "8859_1");
			try {
			out.write(data);
			} finally {
			// Closing the writer flushes the buffer and closes the file stream beneath it, even
			// when write throws.
			out.close();
			}
		} catch (IOException e) {
			// Write failures, a missing tracer directory among them, are only printed; callers get
			// no signal.
			e.printStackTrace();
		}
		
	}
	
	public void writeXMLByObjectGroup(){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		
		// A TreeMap without a comparator needs MessageId keys that compare with each other; keys
		// copied by earlier calls stay in it.
		sortedGlobalHistory_.putAll(globalHistory_);
		
		try {
			builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			Document doc = impl.createDocument(null, "ObjectGroupTasks", null); 
	 		Element tasks = doc.getDocumentElement(); 
	 		
	 		// With an empty history this list is empty, and the file holds only an empty
	 		// ObjectGroupTasks element.
	 		List<MessageId> rootMessageIds = getObjectGroupRoot();
	 		
	 		for(int i = 0; i < rootMessageIds.size(); i++){
	 			// Root first, then every id reachable from it; ids with no recorded message are
	 			// dropped by getMessagesByIds, so a task can hold fewer entries than ids.
	 			List<MessageId> childMsgIds = this.getConsequentialDebugMessageId(rootMessageIds.get(i));
	 			List<DebugMessage> childMsgs = this.getMessagesByIds(childMsgIds);
	 			Element task = doc.createElement("ObjectGroupTask"); 
	 			Element messages = doc.createElement("Messages");
	 			Element objects = doc.createElement("Objects");
	 			
	 			tasks.appendChild(task);
	 			task.appendChild(objects);
	 			task.appendChild(messages);
	 			
	 			// All Object entries for the group are written before any Message entry, both in
	 			// the order of the consequential id list.
	 			for(int j = 0; j < childMsgs.size(); j++){
	 				DebugMessage debugMsg = childMsgs.get(j);
	 				this.appendXMLObject(doc, objects, debugMsg);
	 			}
	 			
	 			for(int j = 0; j < childMsgs.size(); j++){
	 				DebugMessage debugMsg = childMsgs.get(j);
	 				this.appendXMLMessage(doc, messages, debugMsg);
	 			}
	 		}
	 		
	 		DOMSource domSource = new DOMSource(doc); 
	 		
	 		TransformerFactory tf = TransformerFactory.newInstance(); 
	 		Transformer transformer = tf.newTransformer(); 
	 		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	 		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	 		transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
	 		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	 		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); 
	 		StringWriter sw = new StringWriter(); 
	 		StreamResult sr = new StreamResult(sw); 
	 		transformer.transform(domSource, sr); 
	 		String xml = sw.toString(); 
	 		
	 		// Trimming removes whitespace the indenting transformer may put around the root
	 		// element.
	 		this.writeTracer(xml.trim());
	 		
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the routing of one message as an Object element with Sender, Receiver and then Id
	 * children; the id triple comes from the MessageId, the endpoints from splitting the sender
	 * and receiver strings.
	 */
	public void appendXMLObject(Document doc, Element element, DebugMessage debugMsg){
		Element object = doc.createElement("Object");
		Element id = doc.createElement("Id");
		Element sender = doc.createElement("Sender");
		Element receiver = doc.createElement("Receiver");

		element.appendChild(object);
		object.appendChild(sender);
		object.appendChild(receiver);
		object.appendChild(id);
			
		id.setAttribute("messageId",  String.valueOf(debugMsg.getMessageID().getMessageId()));
		id.setAttribute("actorId",  String.valueOf(debugMsg.getMessageID().getActorId()));
		id.setAttribute("virtualMachineId",  String.valueOf(debugMsg.getMessageID().getVirtualMachineId()));
		sender.setAttribute("vmId",  getVMId(debugMsg.getSenderId()));
		sender.setAttribute("actorId", getActorId(debugMsg.getSenderId()));
		sender.setAttribute("objectId",  getObjectId(debugMsg.getSenderId()));
		receiver.setAttribute("vmId",  getVMId(debugMsg.getReceiverId()));
		receiver.setAttribute("actorId", getActorId(debugMsg.getReceiverId()));
		receiver.setAttribute("objectId",  getObjectId(debugMsg.getReceiverId()));
	}
	
	/**
	 * Like appendXMLObject, but Id comes first and the message name is added as Content text
	 * before Sender and Receiver.
	 */
	public void appendXMLMessage(Document doc, Element element, DebugMessage debugMsg){
		Element message = doc.createElement("Message");
		Element id = doc.createElement("Id");
		Element content = doc.createElement("Content");
		Element sender = doc.createElement("Sender");
		Element receiver = doc.createElement("Receiver");

		element.appendChild(message);
		message.appendChild(id);
		message.appendChild(content);
		message.appendChild(sender);
		message.appendChild(receiver);
		
		id.setAttribute("messageId",  String.valueOf(debugMsg.getMessageID().getMessageId()));
		id.setAttribute("actorId",  String.valueOf(debugMsg.getMessageID().getActorId()));
		id.setAttribute("virtualMachineId",  String.valueOf(debugMsg.getMessageID().getVirtualMachineId()));
		content.setTextContent(debugMsg.getMessageName());
		sender.setAttribute("vmId",  getVMId(debugMsg.getSenderId()));
		sender.setAttribute("actorId", getActorId(debugMsg.getSenderId()));
		sender.setAttribute("objectId",  getObjectId(debugMsg.getSenderId()));
		receiver.setAttribute("vmId",  getVMId(debugMsg.getReceiverId()));
		receiver.setAttribute("actorId", getActorId(debugMsg.getReceiverId()));
		receiver.setAttribute("objectId",  getObjectId(debugMsg.getReceiverId()));
	}
	
	/**
	 * Computes the transitive closure of globalHistory_ from one id. For A→[B,C] and B→[C,D], the
	 * first pass adds B and C, the second adds D through B, and the third finds nothing new and
	 * stops, giving A, B, C, D. Cycles end because only unseen ids are added.
	 */
	public List<MessageId> getConsequentialDebugMessageId(MessageId debugMsgId){
		List<MessageId> results = new ArrayList<MessageId>();
		List<MessageId> tmp = new ArrayList<MessageId>();
		boolean isStop = false;
		
		results.add(debugMsgId);
		
		// expand the set with caused messages until nothing new is found
		while(isStop == false){
			// Reset by any list that still holds an unseen id, so the loop ends after a pass that
			// adds nothing.
			isStop = true;
			List<MessageId> sub = new ArrayList<MessageId>();
			for(int i = 0; i < results.size(); i++){
				tmp = globalHistory_.get(results.get(i));
				if(tmp != null && results.containsAll(tmp) == false){
					// each id once, though several gathered messages caused it
					for(MessageId id : tmp)
						if(!results.contains(id) && !sub.contains(id)) sub.add(id);
					isStop = false;
				}
			}
			// New ids join only after the scan, so the loop over results sees them on the next
			// pass.
			results.addAll(sub);
		}
		return results;
	}
	/**
	 * Linear search by MessageId.equals; returns the first match, or null when no message with
	 * that id was recorded.
	 */
	public DebugMessage getMessageById(MessageId id){
		for(int i = 0; i < this.messages_.size(); i++){
			if(this.messages_.get(i).getMessageID().equals(id)){
				return this.messages_.get(i);
			}
		}
		return null;
	}
	public List<DebugMessage> getMessagesByIds(List<MessageId> ids){
		List<DebugMessage> results = new ArrayList<DebugMessage>();
		for(int i = 0; i < ids.size(); i++){
			if(this.getMessageById(ids.get(i)) != null){
				results.add(this.getMessageById(ids.get(i)));
			}
		}
		
		return results;
		
	}
	
	/**
	 * Distinct actor ids taken from the message ids, in first-seen order.
	 */
	public List<Integer> getActorIds(){
		List<Integer> result = new ArrayList<Integer>();
		for(int i = 0; i < this.messages_.size(); i++){
			DebugMessage debugMsg = this.messages_.get(i);
			int id = debugMsg.getMessageID().getActorId();
			if(result.contains(id) == false){
				result.add(id);
			}
		}
		
		return result;
	}
	
	public List<DebugMessage> getSentMessagesByActor(int actorId){
		List<DebugMessage> result = new ArrayList<DebugMessage>();
		for(int i = 0; i < this.messages_.size(); i++){
			DebugMessage debugMsg = this.messages_.get(i);
			// Matches on the actor part of the MessageId, not on the sender string.
			if(debugMsg.getMessageID().getActorId() == actorId){
				result.add(debugMsg);
			}
		}
		
		return result;
	}
	
	public List<DebugMessage> getReceivedMessageByActor(int actorId){
		List<DebugMessage> result = new ArrayList<DebugMessage>();
		for(int i = 0; i < this.messages_.size(); i++){
			DebugMessage debugMsg = this.messages_.get(i);
			String receivedId = debugMsg.getReceiverId();
			// Compares the receiver's actorid segment with the decimal text of actorId, so
			// "vmid[1]|actorid[7]|o" matches 7; a receiver with no second segment yields "" and
			// never matches.
			if(this.getActorId(receivedId).equals(String.valueOf(actorId))){
				result.add(debugMsg);
			}
		}
		
		return result;
	}
	
	public List<DebugMessage> getSentMessagesByActorInOG(int actorId, int rootActorId){
		return null;
	}
	
	public List<DebugMessage> getReceivedMessageByActorInOG(int actorId, int rootActorId){
		return null;
	}
	
	/**
	 * A key is a root when its history list is non-null and no key's list contains it. The one
	 * exception is a listing key that root itself reaches and whose lock is greater than root's.
	 */
	public List<MessageId> getObjectGroupRoot(){
		Set<MessageId> keys = sortedGlobalHistory_.keySet();
		List<MessageId> rootMessages = new ArrayList<MessageId>();
		Iterator<MessageId> iter1 = keys.iterator();
		int i = 0;
		while (iter1.hasNext()) {			
			MessageId root = iter1.next();
			boolean isRoot = true;
			// Keys whose history value is null are never roots, but they are counted in i for the
			// fallback below.
			if (globalHistory_.get(root) == null){
				i += 1;
				isRoot = false;
			}else{
				Iterator<MessageId> iter2 = keys.iterator();
				while (iter2.hasNext()) {			
					MessageId key = iter2.next();
					if (globalHistory_.get(key) != null){
						if(globalHistory_.get(key).contains(root)){
							// a later message caused by root itself does not disqualify it
							if(this.getConsequentialDebugMessageId(root).contains(key) == true 
									&& root.getLock() < key.getLock()){
								
							}else{
								isRoot = false;
								break;
							}
						}
					}
				}
			}
			
			if(isRoot){
				rootMessages.add(root);
				isRoot = true;
			}
		}
		
		// no message has any history: every key is a root
		if(globalHistory_.size() == i){
			rootMessages.addAll(keys);
		}
		
		return rootMessages;
	}
	
	/**
	 * Splits on a literal pipe, escaped because split takes a regex, and strips "vmid[" and every
	 * "]" from the first segment, so "vmid[2]|actorid[5]|obj3" gives "2"; null gives "".
	 */
	public String getVMId(String id){
		String tmp = "";
		if(id != null){
			String[] ids = id.split("\\|");
			if(ids != null && ids.length > 0){
				tmp = ids[0].replace("vmid[", "");
				tmp = tmp.replace("]", "");
			}
		}
		return tmp;
	}
	
	/**
	 * Second segment with "actorid[" and "]" removed, giving "5" for the example above; fewer than
	 * two segments give "".
	 */
	public String getActorId(String id){
		String tmp = "";
		if(id != null){
			String[] ids = id.split("\\|");
			if(ids != null && ids.length > 1){
				tmp = ids[1].replace("actorid[", "");
				tmp = tmp.replace("]", "");
			}
		}
		return tmp;
	}
	
	/**
	 * Third segment returned as is, with no bracket stripping, giving "obj3" for the example
	 * above; fewer than three segments give "".
	 */
	public String getObjectId(String id){
		String tmp = "";
		if(id != null){
			String[] ids = id.split("\\|");
			if(ids != null && ids.length > 2){
				tmp = ids[2];
			}
		}
		return tmp;
	}
}
