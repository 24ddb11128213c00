/*
 * Supplies the tabs of this launch configuration dialog in a fixed order: the program tab, the
 * arguments tab, source lookup and the common tab. The mode argument is ignored, so every launch
 * mode shows the same four tabs.
 */
package edu.garvevex.at.debug.ui.launcher;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class ATTabGroup extends AbstractLaunchConfigurationTabGroup{

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
	    setTabs(new ILaunchConfigurationTab[] { 
	    	new ATMainTab(), 
	    	new ATArgumentsTab(),
	        new SourceLookupTab(),
	        new CommonTab()		    	
	    });
	}

}
