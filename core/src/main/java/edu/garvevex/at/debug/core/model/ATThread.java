/*
 * Tracks the suspended state of one thread from short status strings passed to handleEvent and
 * fires the matching platform debug events. While suspended, it builds stack frames on demand from
 * framesData, newest first. Those frames share its fVariables list. A breakpoint recorded by
 * suspendedBy is reported until the next resume. Termination is never tracked here: it is read
 * from and sent to the debug target.
 */
package edu.garvevex.at.debug.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

/**
 * A thread of an AT debug target. It follows the "suspended &lt;reason&gt;" and
 * "resumed &lt;reason&gt;" strings it is handed, the reason being client, step or breakpoint,
 * and fires the matching debug events. While suspended its frames are framesData, newest first.
 */
public abstract class ATThread extends ATDebugElement implements IThread, IATEventListener {

	/**
	 * Read back to front by getStackFrames, so with the entries "foo(1, 2)" then "bar()" the top
	 * frame is "bar()".
	 */
	protected List<String> framesData = new ArrayList<String>();
	/**
	 * Read directly by ATStackFrame, so all frames of this thread share one variable list.
	 */
	protected List<ATVariable> fVariables = new ArrayList<ATVariable>();

	private boolean fSuspended = false;
	private IBreakpoint fBreakpoint;

	public ATThread(ATDebugTarget target) {
		super(target);
	}

	public void handleEvent(Object event) {
		// Events that are not strings are ignored here.
		if (event instanceof String) changeState((String) event);
	}

	private void changeState(String text) {
		// Matching is by prefix for the state and by suffix for the detail. A string starting with
		// neither "resumed" nor "suspended" changes nothing and fires nothing.
		if (text.startsWith("resumed")) {
			fSuspended = false;
			// Clearing the breakpoint here makes getBreakpoints empty again after any resume.
			fBreakpoint = null;
			// Only "resumed …step" is reported as STEP_INTO; every other resume is reported as a
			// client request.
			fireResumeEvent(text.endsWith("step") ? DebugEvent.STEP_INTO : DebugEvent.CLIENT_REQUEST);
		} else if (text.startsWith("suspended")) {
			fSuspended = true;
			// For example, "suspended breakpoint" gives BREAKPOINT, "suspended step" gives
			// STEP_END, and anything else gives CLIENT_REQUEST. This branch does not set
			// fBreakpoint; only suspendedBy does.
			if (text.endsWith("breakpoint")) {
				fireSuspendEvent(DebugEvent.BREAKPOINT);
			} else {
				fireSuspendEvent(text.endsWith("step") ? DebugEvent.STEP_END : DebugEvent.CLIENT_REQUEST);
			}
		}
	}

	/**
	 * Suspends this thread on the hit of the given breakpoint.
	 */
	public void suspendedBy(IBreakpoint breakpoint) {
		// Set before the state change so that the breakpoint is already reported when the suspend
		// event fires.
		fBreakpoint = breakpoint;
		changeState("suspended breakpoint");
	}

	public IBreakpoint[] getBreakpoints() {
		return fBreakpoint == null ? new IBreakpoint[0] : new IBreakpoint[] { fBreakpoint };
	}

	public IStackFrame[] getStackFrames() throws DebugException {
		// A running or terminated thread shows no frames, even if framesData still holds entries.
		if (!isSuspended()) return new IStackFrame[0];
		IStackFrame[] frames = new IStackFrame[framesData.size()];
		for (int i = 0; i < frames.length; i++) {
			// Frame i takes the entry i places from the end: with three entries, frame 0 is entry
			// 2 and frame 2 is entry 0.
			frames[i] = new ATStackFrame(this, framesData.get(frames.length - 1 - i), i);
		}
		return frames;
	}

	public boolean hasStackFrames() throws DebugException {
		return isSuspended() && !framesData.isEmpty();
	}

	public IStackFrame getTopStackFrame() throws DebugException {
		IStackFrame[] frames = getStackFrames();
		// Null when the thread is not suspended or has no frames.
		return frames.length > 0 ? frames[0] : null;
	}

	public int getPriority() throws DebugException {
		return 0;
	}

	public String getName() throws DebugException {
		return "thread";
	}

	public boolean canResume() {
		return isSuspended();
	}

	public boolean canSuspend() {
		return !isSuspended() && !isTerminated();
	}

	public boolean isSuspended() {
		// A terminated target overrides the suspended flag, which in turn disables resume and all
		// three step commands.
		return fSuspended && !isTerminated();
	}

	public boolean canStepInto() {
		return isSuspended();
	}

	public boolean canStepOver() {
		return isSuspended();
	}

	public boolean canStepReturn() {
		return isSuspended();
	}

	public boolean isStepping() {
		return false;
	}

	public boolean canTerminate() {
		return !isTerminated();
	}

	public boolean isTerminated() {
		// Threads share the target's lifetime, so terminating any thread terminates the whole
		// target.
		return getDebugTarget().isTerminated();
	}

	public void terminate() throws DebugException {
		getDebugTarget().terminate();
	}
}
