package edu.garvevex.at.debug.core.model;

import edu.garvevex.debug.commands.DebugCommand;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * A common super class for AmbientTalk debug model elements.
 * This class provides some common behaviour.<br/>
 * Any Debug elements is a {@link org.eclipse.core.runtime.IAdaptable} object, and must be capable of adapting its
 * element related information to the view preference or needs of a specific entity (e.g.
 * launching debug actions for debug element (threads, stacks, etc)).
 * 
 *
 */
public class ATDebugElement extends DebugElement {

	/**
	 * One list shared by all debug elements of all targets; a view removes its listener when it
	 * closes.
	 */
	private static List<IDebugUIEventListener> listeners= new ArrayList<IDebugUIEventListener>();
	
	public static void addDebugUIListener(IDebugUIEventListener listener) {
		listeners.add(listener);
	}
	
	public static void removeDebugUIListener(IDebugUIEventListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Listeners run on the caller's thread, in registration order.
	 */
	public static void updateUI(int actorID) {
		for (IDebugUIEventListener lis : listeners) {
			lis.updateView(actorID);
		}
	}
	/**
	 * Constructor
	 * @param target The IAT execution target
	 */
	public ATDebugElement(IDebugTarget target) {
		super(target);
	}	

	/**
	 * @return the debug model identifier
	 */
	public String getModelIdentifier() {
		// The same string names the preference node that the launcher reads its fallback
		// attributes from.
		return  "at.debugMode";
	}
	/**
	 * Sends a command to the target IAT instance and returns its reply.
	 * @param request The command to send
	 * @return The reply
	 * @throws DebugException If there was a communication problem with the debug target
	 */
	public String sendRequest(DebugCommand request) throws DebugException {
		return getIATDebugTarget().sendRequest(request);
	}
	
	protected ATDebugTarget getIATDebugTarget() {
		// Every element must belong to an ATDebugTarget; any other target fails this cast with
		// ClassCastException.
		return (ATDebugTarget) getDebugTarget();
	}

	protected IBreakpointManager getBreakpointManager() {
		return DebugPlugin.getDefault().getBreakpointManager();
	}	


}
