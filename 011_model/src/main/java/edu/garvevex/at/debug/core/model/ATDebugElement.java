/*
 * Base element of the "at.debugMode" debug model, which sends text or DebugCommand requests to its
 * owning target and returns the target's string reply.
 */
package edu.garvevex.at.debug.core.model;

import edu.garvevex.debug.commands.DebugCommand;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;

public class ATDebugElement extends DebugElement {

	public ATDebugElement(IDebugTarget target) {
		super(target);
	}

	@Override
	public String getModelIdentifier() {
		return "at.debugMode"; //$NON-NLS-1$
	}
	
	public String sendRequest(String request) throws DebugException {
		return getIATDebugTarget().sendRequest(request);
	}
	
	public String sendRequest(DebugCommand request) throws DebugException {
		return getIATDebugTarget().sendRequest(request);
	}
	
	/**
	 * The cast requires the element to be created with an ATDebugTarget; any other IDebugTarget
	 * throws ClassCastException on the first request.
	 */
	protected ATDebugTarget getIATDebugTarget() {
		return (ATDebugTarget) getDebugTarget();
	}

	/**
	 * Breakpoints come from the platform-wide manager, not from the target.
	 */
	protected IBreakpointManager getBreakpointManager() {
		return DebugPlugin.getDefault().getBreakpointManager();
	}

}
