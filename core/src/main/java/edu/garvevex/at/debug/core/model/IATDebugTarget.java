package edu.garvevex.at.debug.core.model;

import org.eclipse.debug.core.model.IDebugTarget;

/**
 * A debug target running an AT program.
 */
public interface IATDebugTarget extends IDebugTarget {
}
