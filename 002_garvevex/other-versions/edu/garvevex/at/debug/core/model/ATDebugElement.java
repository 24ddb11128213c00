package edu.garvevex.at.debug.core.model;

import edu.garvevex.at.debug.commands.DebugCommand;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * Base for the AmbientTalk debug elements. Requests go through the owning ATDebugTarget.
 */
public class ATDebugElement extends DebugElement {

	/**
	 * Constructs a ATDebugElement associated with the given ATDebugTarget.
	 *
	 * @param target Debug target i.e. the ATDebugTarget.
	 */
	public ATDebugElement(IDebugTarget target) {

		super(target);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IDebugElement#getModelIdentifier()
	 */
	public String getModelIdentifier() {

		return "at.debugMode";
	}

	/**
	 * Sends the user-specified request to the VM and returns the response.
	 *
	 * @param request DebugCommand object i.e. the request coming from UI to be sent to VM.
	 * @return Response from the VM for the requested action.
	 * @throws DebugException
	 * 			If a DebugException is thrown from this method.
	 */
	public String sendRequest(DebugCommand request) throws DebugException {
		return getIATDebugTarget().sendRequest(request);
	}

	/**
	 * Returns the associated ATDebugTarget object.
	 *
	 * @return The associated ATDebugTarget object.
	 */
	protected ATDebugTarget getIATDebugTarget() {
		// The cast requires the target given to the constructor to be an ATDebugTarget; any other
		// target throws ClassCastException.
		return (ATDebugTarget) getDebugTarget();
	}

	/**
	 * Returns a reference to the breakpoint manager 
	 * (which manages all the breakpoints) in this debug session.
	 *
	 * @return IBreakpointManager object.
	 */
	protected IBreakpointManager getBreakpointManager() {
		return DebugPlugin.getDefault().getBreakpointManager();
	}
	
	/** methods for DDT UI **/
	private static List<IDebugUIEventListener> listeners = new ArrayList<IDebugUIEventListener>();
	/**
	 * Listeners are static, so they are shared by every element; a view removes its own when it
	 * closes.
	 */
	public static void addDebugUIListener(IDebugUIEventListener listener){
		listeners.add(listener);
	}
	
	public static void removeDebugUIListener(IDebugUIEventListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * Every listener is called in turn on the caller's thread with the actor ID.
	 */
	public static void updateUI(int actorID){
		for(IDebugUIEventListener lis: listeners){
			lis.updateView(actorID);
		}
	}
}
