package edu.garvevex.at.debug.interfaces;

import java.util.Collection;

/**
 * The controller that carries the debugger's commands to the interpreter; the controller
 * registers itself with the core plug-in and each command calls the method it stands for.
 */
public interface CommandSymbiosisInterface {

	public void pauseActor(int actorId);

	public void resumeActor(int actorId);

	public void stepInto(int actorId);

	public void stepOver(int actorId);

	public void stepReturn(int actorId);

	/**
	 * @param activeOnVMs the VMs the breakpoint holds on, or null for every VM
	 */
	public void setBreakpoint(String filename, int lineNumber, Collection<Long> activeOnVMs);

	public void clearBreakpoint(String filename, int lineNumber);

	/**
	 * Carries a request given as text, e.g. "setvar 1 x 5".
	 */
	public void evaluate(String request);
}
