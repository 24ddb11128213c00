/*
 * Base element of the debug model, which routes text or command requests to the debug target (cast
 * to ATDebugTarget) and reaches the platform breakpoint manager. A static listener list, shared by
 * every instance, lets any element ask all open UI views to refresh one actor's display.
 */
package edu.garvevex.at.debug.core.model;

import edu.garvevex.at.debug.commands.DebugCommand;
import edu.garvevex.at.debug.interfaces.IDebugUIEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;

public class ATDebugElement extends DebugElement {
	
	/**
	 * Shared by all debug elements; listeners are notified in registration order, and one removed
	 * (a view closing) while others are notified is no longer called.
	 */
	private static List<IDebugUIEventListener> listeners = new CopyOnWriteArrayList<IDebugUIEventListener>();
	
	public static void addDebugUIListener(IDebugUIEventListener listener) {
		listeners.add(listener);
	}
	
	public static void removeDebugUIListener(IDebugUIEventListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Calls each registered listener once with the same actor id, and does nothing when none are
	 * registered.
	 */
	public static void updateUI(int actorID) {
		for(IDebugUIEventListener lis : listeners) {
			lis.updateView(actorID);
		}
	}
	
	public ATDebugElement(IDebugTarget target) {
		
		super(target);
	}

	@Override
	public String getModelIdentifier() {
		
		// The id is the same for every element, so all of them belong to one debug model.
		return "at.debugMode";
	}
		
	public String sendRequest(String request) throws DebugException {
		return getIATDebugTarget().sendRequest(request);
	}
	
	public String sendRequest(DebugCommand request) throws DebugException {
		return this.getIATDebugTarget().sendRequest(request);
	}
		
	protected ATDebugTarget getIATDebugTarget() {
		// This throws ClassCastException if the element was built with a target of another type.
		return (ATDebugTarget)this.getDebugTarget();
	}
	
	protected IBreakpointManager getBreakpointManager() {
		return DebugPlugin.getDefault().getBreakpointManager();
	}

}
