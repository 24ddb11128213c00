package edu.garvevex.at.debug.core.model;

import edu.garvevex.debug.commands.utils.DebugMessage;

/**
 * A message in an actor's inbox.
 */
public interface IATMessage {

	public DebugMessage getMessage();
}
