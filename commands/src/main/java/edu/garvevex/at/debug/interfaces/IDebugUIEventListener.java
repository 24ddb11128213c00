/*
 * Callback that views implement to refresh for one actor id.
 */
package edu.garvevex.at.debug.interfaces;

public interface IDebugUIEventListener {
	void updateView(int actorID);
}
