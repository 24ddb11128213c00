/*
 * Defines a line breakpoint stored as a workspace marker that records its line, enabled state,
 * model id, message and the resource's absolute path. Installing it on a debug target makes it
 * that target's owner and event listener, and sends a set-breakpoint command with the path and
 * line, limited to the filtered targets' VM ids when any are chosen. Removing it sends a clear
 * command, drops the listener and resets the filter. When a target reports a "suspended
 * breakpoint" event whose line plus one equals the marker line, the owner's only thread is told
 * this breakpoint suspended it.
 */
package edu.garvevex.at.debug.core.breakpoints;

import edu.garvevex.at.debug.commands.ClearBreakpointCommand;
import edu.garvevex.at.debug.commands.SetBreakpointCommand;
import edu.garvevex.at.debug.core.DebugCorePlugin;
import edu.garvevex.at.debug.core.model.ATDebugTarget;
import edu.garvevex.at.debug.core.model.ATThread;
import edu.garvevex.at.debug.core.model.IATEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.LineBreakpoint;

public class ATLineBreakpoint extends LineBreakpoint implements IATEventListener{

	private ATDebugTarget fTarget;
	
public ATLineBreakpoint(){
	
}	
	
public ATLineBreakpoint(final IResource resource, final int lineNumber) throws CoreException {
	// Marker creation and all its attributes run as one workspace operation under the resource's
	// marker rule, applied at the run call below.
	IWorkspaceRunnable runnable= new IWorkspaceRunnable() {
		public void run(IProgressMonitor monitor) throws CoreException {
			IMarker marker = resource.createMarker("ambienttalk.debug.core.at.markerType.lineBreakpoint");
			setMarker(marker);
			marker.setAttribute(IBreakpoint.ENABLED, Boolean.TRUE);			
			marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);			
			marker.setAttribute(IBreakpoint.ID, getModelIdentifier());
			marker.setAttribute(IMarker.MESSAGE, new StringBuilder().append("Line Breakpoint: ")
					.append(resource.getName())
					.append(" [line: ")
					.append(lineNumber)
					.append("]").toString());
			// Holds the absolute file-system path; getFilename reads it back, or "unknown" if the
			// attribute is absent.
			marker.setAttribute("filename", resource.getLocation().toString());
		}
	};
	run(getMarkerRule(resource), runnable);
}

@Override
public String getModelIdentifier() {
	return "at.debugMode";	
}

public boolean isRunToLineBreakpoint(){
	return false;
}

public String getFilename(){
	return (String) getMarker().getAttribute("filename", "unknown");
}

private Collection<ATDebugTarget> allowed = new ArrayList<ATDebugTarget>();

/**
 * The new VM list is sent only to the current owner target; the allowAll flag is left as it is.
 */
public void setFilterList(Collection<ATDebugTarget> allowed){
	this.allowed = allowed;
	try {
		// this installs only on the filtered VM's
		createRequest(getOwner());
	} catch (CoreException e) {
		e.printStackTrace();
	}
}

/**
 * Clears the breakpoint from every running target before sending fresh set requests.
 */
private void clearAllAndreset() throws CoreException{
	//removes from all and removes the filter
	List<ATDebugTarget> allTargets = DebugCorePlugin.getDefault().getRunningTargets();
	for(ATDebugTarget atDebugTarget:allTargets)
		remove(atDebugTarget);
	if(allowAll){
		for(ATDebugTarget atDebugTarget:allTargets)
			createRequest(atDebugTarget);
	}
	else{
		for(ATDebugTarget atDebugTarget:allowed)
			createRequest(atDebugTarget);
	}
}


public Collection<ATDebugTarget> getFiltered(){
	return allowed;
}

private boolean allowAll = true;

/**
 * Emptying the filter makes getSelectedVMIds return nothing, so the next command carries no VM
 * restriction.
 */
public void allowAll(){
	allowAll = true;
	allowed.clear();
}




@Override
public void setEnabled(boolean enabled) throws CoreException {
	super.setEnabled(enabled);
	// Enabling and disabling only affect the current owner target; before any target installed
	// it, the next one does when it starts.
	if(fTarget == null)
		return;
	if(enabled)
		install(fTarget);
	else
		remove(fTarget);
}

public void install(ATDebugTarget target) throws CoreException {
	// A disabled breakpoint sets no owner and registers no listener, so later enable or disable
	// calls return early.
	if (isEnabled()) {
		this.setOwner(target);
		target.addEventListener(this);
		createRequest(target);
	}
}

protected void createRequest(ATDebugTarget target) throws CoreException {
			// send through full path here to let debugger resolve it more easily
	SetBreakpointCommand command = new SetBreakpointCommand(getFilename(), getLineNumber());
	// For example, filtered targets with VM ids 3 and 5 give [3, 5]; an empty filter leaves
	// setActiveOnVMs uncalled.
	Collection<Long> activeOnVMs = getSelectedVMIds();
	if(!activeOnVMs.isEmpty())
		command.setActiveOnVMs(activeOnVMs);
	target.sendRequest(command);
}

private Collection<Long> getSelectedVMIds(){
	Collection<Long> activeOnVMs = new ArrayList<Long>();
	for(ATDebugTarget vm:getFiltered())
		activeOnVMs.add(vm.getVmID());
	return activeOnVMs;
}

public void remove(ATDebugTarget target) throws CoreException {
	target.sendRequest(new ClearBreakpointCommand(getFilename(), getLineNumber()));
	target.removeEventListener(this);
	// Removal also discards any VM filter, so a later install targets all VMs.
	allowAll();
}

protected ATDebugTarget getDebugTarget() {
	return getOwner();
}
	
protected void notifyThread() {
	//not multiThreaded yet, so find the main thread
	if (getOwner() != null) {
		try {
			IThread[] threads = getOwner().getThreads();
			// Only notifies when the target has exactly one thread; zero or several threads are
			// ignored.
			if (threads.length == 1) {
				ATThread thread = (ATThread) threads[0];
				thread.suspendedBy(this);	
			}
		} catch (DebugException e) {
		}
	}
}

@Override
public void handleEvent(final Object e) {
	if (e instanceof String) {
		// should be a separate event for breakpoints, for now string matching
		// is fine
		final String event = (String) e;
		if (event.startsWith("suspended breakpoint")) {
			handleHit(event);
		}
	}
}

private void handleHit(final String event) {
	int lastSpace = event.lastIndexOf(' ');
	if (lastSpace > 0) {
		String line = event.substring(lastSpace+1);
		int lineNumber = Integer.parseInt(line);
		// the reported line is one below the marker's line number
		lineNumber++;
		try {
			if (getLineNumber() == lineNumber) {
				notifyThread();
			}
		} catch (CoreException e) {
			// If the marker's line can't be read, the event is ignored.
			return;
		}
	}
}

public void setOwner(ATDebugTarget fTarget) {
	this.fTarget=fTarget;
}
public ATDebugTarget getOwner(){
	return fTarget;
}

}
