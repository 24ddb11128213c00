/*
 * Sets up AmbientTalk source lookup with a single participant, which turns stack frames into
 * source names; the director then resolves those names against its source containers.
 */
package edu.garvevex.at.debug.core.sourcelookup;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

/**
 * Source Lookup Director implementation for AmbientTalk
 */
public class ATSourceLookupDirector extends AbstractSourceLookupDirector {

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.sourcelookup.ISourceLookupDirector#initializeParticipants()
	 */
	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[]{new ATSourceLookupParticipant()});
	}

}
