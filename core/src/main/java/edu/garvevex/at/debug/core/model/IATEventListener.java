package edu.garvevex.at.debug.core.model;

/**
 * Listener interface for subscribing to the events of an ATDebugTarget.
 */
public interface IATEventListener {

	/**
	 * Handles event emitted from the VM.
	 * 
	 * @param event Debug event emitted from the VM.
	 */
	public void handleEvent(Object event);
	
}
