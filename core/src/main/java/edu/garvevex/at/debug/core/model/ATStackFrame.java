/*
 * Represents one stack frame of an actor thread, made from a display name and an index. Everything
 * else is taken from the owning thread. Variables come from the thread's shared list, so every
 * frame of a thread shows the same ones. The step, resume, suspend and terminate queries and
 * commands are all forwarded to that thread. Source positions are unknown, and the source name is
 * taken from the launch configuration.
 */
package edu.garvevex.at.debug.core.model;

import edu.garvevex.at.debug.core.DebugCorePlugin;

import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * One frame of a suspended actor: a message it sent, e.g. "foo(12)". Its variables are the
 * thread's; its source is the launched program.
 */
public class ATStackFrame extends ATDebugElement implements IStackFrame {

	private ATThread fThread;
	private String fName;
	/**
	 * The number the frame was built with. ATThread.getStackFrames gives 0 to the newest frame,
	 * and in the test a frame built with 4 yields the request "setvar 4 x x + 1".
	 */
	private int fId;

	public ATStackFrame(ATThread thread, String data, int id) {
		super(thread.getDebugTarget());
		fThread = thread;
		fName = data;
		fId = id;
	}

	public int getIdentifier() {
		return fId;
	}

	/**
	 * The name of the launched program's file, or null when the launch names none.
	 */
	public String getSourceName() {
		try {
			// Only the last path segment is kept, so a program attribute of "/w/p/prog.at" gives
			// "prog.at".
			String program = getLaunch().getLaunchConfiguration().getAttribute(DebugCorePlugin.ATTR_AT_PROGRAM, (String) null);
			// Any exception on the way, including a missing launch or configuration, yields null
			// instead of propagating.
			return program == null ? null : new Path(program).lastSegment();
		} catch (Exception e) {
			return null;
		}
	}

	public IThread getThread() {
		return fThread;
	}

	public IVariable[] getVariables() throws DebugException {
		// Builds a fresh array from the thread's list on each call, so callers see the variables
		// as they are at that moment.
		return fThread.fVariables.toArray(new IVariable[fThread.fVariables.size()]);
	}

	public boolean hasVariables() throws DebugException {
		return !fThread.fVariables.isEmpty();
	}

	public int getLineNumber() throws DebugException {
		// The platform treats -1 as "position unknown", and so do the two character offsets below.
		return -1;
	}

	public int getCharStart() throws DebugException {
		return -1;
	}

	public int getCharEnd() throws DebugException {
		return -1;
	}

	public String getName() throws DebugException {
		return fName;
	}

	public IRegisterGroup[] getRegisterGroups() throws DebugException {
		return new IRegisterGroup[0];
	}

	public boolean hasRegisterGroups() throws DebugException {
		return false;
	}

	public boolean canStepInto() {
		return fThread.canStepInto();
	}

	public boolean canStepOver() {
		return fThread.canStepOver();
	}

	public boolean canStepReturn() {
		return fThread.canStepReturn();
	}

	public boolean isStepping() {
		return fThread.isStepping();
	}

	public void stepInto() throws DebugException {
		fThread.stepInto();
	}

	public void stepOver() throws DebugException {
		fThread.stepOver();
	}

	public void stepReturn() throws DebugException {
		fThread.stepReturn();
	}

	public boolean canResume() {
		return fThread.canResume();
	}

	public boolean canSuspend() {
		return fThread.canSuspend();
	}

	public boolean isSuspended() {
		return fThread.isSuspended();
	}

	public void resume() throws DebugException {
		fThread.resume();
	}

	public void suspend() throws DebugException {
		fThread.suspend();
	}

	public boolean canTerminate() {
		return fThread.canTerminate();
	}

	public boolean isTerminated() {
		return fThread.isTerminated();
	}

	public void terminate() throws DebugException {
		fThread.terminate();
	}
}
