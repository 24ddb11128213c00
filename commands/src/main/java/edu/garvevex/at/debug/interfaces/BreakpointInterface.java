/*
 * Read-only view of a breakpoint: its file and line, ids, types, and owning actor and VM.
 */
package edu.garvevex.at.debug.interfaces;

public interface BreakpointInterface {
	public String toString();
	public String text();
	public Object breakpointId();
	public Object[] breakpointTypes();
	public String filename();
	public int lineNumber();
	public int actorId();
	public Long vmId();
}
