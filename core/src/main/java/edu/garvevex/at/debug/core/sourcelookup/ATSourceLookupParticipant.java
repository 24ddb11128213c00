/*
 * Maps a debug object to the name of its source file. A stack frame reports its own source name;
 * any other object gives null, so no source is looked up for it.
 */
package edu.garvevex.at.debug.core.sourcelookup;

import edu.garvevex.at.debug.core.model.ATStackFrame;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

/**
 * Source Lookup Participant implementation for AmbientTalk
 */
public class ATSourceLookupParticipant extends AbstractSourceLookupParticipant {

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant#getSourceName(java.lang.Object)
	 */
	public String getSourceName(Object object) throws CoreException {
		if(object instanceof ATStackFrame){
			return ((ATStackFrame) object).getSourceName();
		}
		return null;
	}
}
