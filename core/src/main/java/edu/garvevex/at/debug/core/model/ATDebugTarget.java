/*
 * Wraps one launched iat program as an Eclipse debug target whose threads are ATActor objects,
 * created lazily when an event first names a new actor id. Commands leave through
 * DebugCorePlugin.sendCommand and answers arrive only as events, so state changes happen in
 * handleEvent rather than in the request methods. Breakpoints of this model are installed at
 * construction and then kept in sync through the breakpoint manager callbacks. Platform TERMINATE
 * events for the process drive the one-time cleanup in terminated().
 */
package edu.garvevex.at.debug.core.model;

import edu.garvevex.at.debug.commands.DebugCommand;
import edu.garvevex.at.debug.core.DebugCorePlugin;
import edu.garvevex.at.debug.core.breakpoints.ATLineBreakpoint;
import edu.garvevex.at.debug.events.DisconnectActorEvent;
import edu.garvevex.at.debug.events.LocalActorsEvent;

import embeddedateclipse.atInterpreter.EclipseIAT;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * The debug target of one debug launch: the iat process it belongs to and its actors, one thread
 * each. Requests go out through the controller registered with the plug-in; events come in through
 * handleEvent, which makes a thread for each new actor and hands the event to every actor and
 * listener. The target ends with its process.
 */
public class ATDebugTarget extends ATDebugElement implements IATDebugTarget, IDebugEventSetListener {

	private ILaunch fLaunch;
	private IProcess fProcess;
	private String fName;
	private boolean fTerminated = false;
	private List<ATActor> fActors = new ArrayList<ATActor>();
	private List<IATEventListener> fEventListeners = new ArrayList<IATEventListener>();

	public ATDebugTarget(ILaunch launch, IProcess process, String name, EclipseIAT interpreter) {
		// The parent target is null because getDebugTarget is overridden to return this, which is
		// what ATDebugElement.getIATDebugTarget casts.
		super(null);
		fLaunch = launch;
		fProcess = process;
		fName = name;
		launch.addDebugTarget(this);
		DebugPlugin.getDefault().addDebugEventListener(this);
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
		// Breakpoints that already exist for this model are installed now, since breakpointAdded
		// only fires for ones added later.
		IBreakpoint[] breakpoints = getBreakpointManager().getBreakpoints(getModelIdentifier());
		for (int i = 0; i < breakpoints.length; i++) {
			breakpointAdded(breakpoints[i]);
		}
		fireCreationEvent();
	}

	public IDebugTarget getDebugTarget() {
		return this;
	}

	public ILaunch getLaunch() {
		return fLaunch;
	}

	public IProcess getProcess() {
		return fProcess;
	}

	public String getName() throws DebugException {
		return fName;
	}

	/**
	 * The VM id is the number of the process label, e.g. 101 for "iat:101".
	 */
	public Long getVmID() {
		// Everything after the first colon is parsed. With no colon, indexOf gives -1, so "42"
		// parses whole to 42. A non-numeric suffix throws NumberFormatException.
		return Long.valueOf(fName.substring(fName.indexOf(':') + 1));
	}

	/**
	 * Replies come back as events, so nothing is returned.
	 */
	public String sendRequest(DebugCommand request) throws DebugException {
		DebugCorePlugin.getDefault().sendCommand(request);
		return null;
	}

	public String sendRequest(String request) throws DebugException {
		return sendRequest(new DebugCommand(request));
	}

	/**
	 * True while commands can reach the program.
	 */
	public boolean canPush() {
		return !isTerminated() && DebugCorePlugin.getDefault().getCommandSymbiosisInterface() != null;
	}

	public synchronized void handleEvent(Object event) {
		// Disconnect events are excluded so that a disconnect for an unknown id does not create an
		// actor just to terminate it.
		if (event instanceof LocalActorsEvent && !(event instanceof DisconnectActorEvent)) {
			LocalActorsEvent actorEvent = (LocalActorsEvent) event;
			// The actor is created before dispatch below, so it also handles the event that
			// introduced it, for example its first pause.
			if (getActor(actorEvent.getActorId()) == null) {
				ATActor actor = new ATActor(this, actorEvent.getActorId(), actorEvent.getLine(), actorEvent.isDefault());
				fActors.add(actor);
				actor.fireCreationEvent();
			}
		}
		// Every actor receives every event and filters by its own id. The copies let handlers add
		// actors or listeners without a ConcurrentModificationException.
		for (ATActor actor : new ArrayList<ATActor>(fActors)) {
			actor.handleEvent(event);
		}
		for (IATEventListener listener : new ArrayList<IATEventListener>(fEventListeners)) {
			listener.handleEvent(event);
		}
	}

	public void addEventListener(IATEventListener listener) {
		// Duplicate registrations are ignored, so a listener is called once per event.
		if (!fEventListeners.contains(listener)) fEventListeners.add(listener);
	}

	public void removeEventListener(IATEventListener listener) {
		fEventListeners.remove(listener);
	}

	public ATActor getActor(int actorId) {
		// Linear search in creation order; returns null when no event has yet named this id.
		for (ATActor actor : fActors) {
			if (actor.getActorId() == actorId) return actor;
		}
		return null;
	}

	/**
	 * The actors that are not terminated, in the order they appeared.
	 */
	public synchronized IThread[] getThreads() throws DebugException {
		List<IThread> threads = new ArrayList<IThread>();
		for (ATActor actor : fActors) {
			// Disconnected actors report terminated and are hidden here, though they stay in
			// fActors.
			if (!actor.isTerminated()) threads.add(actor);
		}
		return threads.toArray(new IThread[threads.size()]);
	}

	public boolean hasThreads() throws DebugException {
		return getThreads().length > 0;
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return getModelIdentifier().equals(breakpoint.getModelIdentifier());
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
		if (supportsBreakpoint(breakpoint) && breakpoint instanceof ATLineBreakpoint) {
			try {
				((ATLineBreakpoint) breakpoint).install(this);
			} catch (CoreException e) {
				// Install failures are only printed, so the target keeps running without that
				// breakpoint.
				e.printStackTrace();
			}
		}
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		if (supportsBreakpoint(breakpoint) && breakpoint instanceof ATLineBreakpoint) {
			try {
				((ATLineBreakpoint) breakpoint).remove(this);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	/**
	 * Ends this target when its process ends.
	 */
	public void handleDebugEvents(DebugEvent[] events) {
		for (int i = 0; i < events.length; i++) {
			// Only TERMINATE events whose source is this exact process object count.
			if (events[i].getKind() == DebugEvent.TERMINATE && events[i].getSource() == fProcess) {
				terminated();
			}
		}
	}

	private synchronized void terminated() {
		// The flag makes cleanup run once even if several TERMINATE events arrive.
		if (fTerminated) return;
		fTerminated = true;
		DebugPlugin.getDefault().removeDebugEventListener(this);
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
		DebugCorePlugin.getDefault().removeDebugTarget(this);
		// Actors get their terminate events before the target's own.
		for (ATActor actor : fActors) {
			actor.fireTerminateEvent();
		}
		fireTerminateEvent();
	}

	public boolean canTerminate() {
		return !isTerminated();
	}

	public boolean isTerminated() {
		// Also true once the process ends, even before terminated() has run.
		return fTerminated || fProcess.isTerminated();
	}

	public void terminate() throws DebugException {
		// Cleanup of this target follows from the process's TERMINATE event, not from this call.
		fProcess.terminate();
	}

	public boolean canResume() {
		// Resume and suspend exist only per actor thread, so the target-level versions are
		// disabled.
		return false;
	}

	public boolean canSuspend() {
		return false;
	}

	public boolean isSuspended() {
		return false;
	}

	public void resume() throws DebugException {
	}

	public void suspend() throws DebugException {
	}

	public boolean canDisconnect() {
		return false;
	}

	public void disconnect() throws DebugException {
	}

	public boolean isDisconnected() {
		return false;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		// Memory retrieval is unsupported, matching supportsStorageRetrieval.
		return null;
	}
}
