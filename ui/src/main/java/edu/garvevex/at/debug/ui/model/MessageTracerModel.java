package edu.garvevex.at.debug.ui.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * This class represents a model for the debug message tracer view which contains a gallery
 * of received AmbientTalk messages.
 * This model is a singleton and is used to 
 * hold a set of groups which hold a set of message and through them their correspondent elements.
 *
 */
public class MessageTracerModel{
	/**
	 * Set of all the groups of messages that are going to be tracked down.
	 */
    public static List<DebugGroup> groups_;
    
	/**
	 * the only instance of the singleton, every access is asked through this.
	 */
	private static MessageTracerModel model;
	
	/**
	 * The viewer that is refreshed whenever a group is added.
	 */
	private static TreeViewer obsever_;
	
	/**
	 * Access method for the MessageTracerModel singleton.
	 * @return the MessageTracerModel's unique instance.
	 */
	public static MessageTracerModel getInstance(TreeViewer observer){
		// Only the viewer from the first call is kept. Observers passed in later are ignored.
		if(model==null){
			model = new MessageTracerModel(observer);
		}
		return model;
	}
	
	/**
	 * Access method for the MessageTracerModel singleton.
	 * @return the MessageTracerModel's unique instance.
	 */
	public static MessageTracerModel getInstance(){
		// Returns null until getInstance(TreeViewer) has been called.
		return model;
	}
	
	/**
	 * Private constructor used to initialize the groups set.
	 */
	private MessageTracerModel(TreeViewer obsever){
		groups_ = new ArrayList<DebugGroup>();		
		obsever_=obsever;
	}
	public void addGroup(DebugGroup group){
		groups_.add(group);
		// The whole viewer is refreshed after every addition. Because this touches SWT widgets, it
		// has to run on the UI thread.
		obsever_.refresh();
	}

}
