/*
 * A "Pause sender" context-menu action for MessageView. Running it only logs and refreshes the
 * view's tree. Its enabled state follows whatever debug target is passed to setDebugTarget.
 */
package edu.garvevex.at.debug.ui.views;

import edu.garvevex.at.debug.core.model.ATDebugTarget;
import edu.garvevex.at.debug.ui.DebugUIPlugin;

import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageRegistry;

public class PauseAction extends Action{
	
	private ATDebugTarget fTarget;
	private MessageView fView;
	
	protected PauseAction(MessageView view) {
		super("Pause sender"); 
		ImageRegistry imageRegistry = DebugUIPlugin.getDefault().getImageRegistry();
		setImageDescriptor(imageRegistry.getDescriptor("IMG_ELCL_PUSH")); 
        setDisabledImageDescriptor(imageRegistry.getDescriptor("IMG_DLCL_PUSH"));
        setToolTipText("Pause sender");
		// The action stays enabled until setDebugTarget assigns a target.
		setEnabled(true);
		fView = view;
	}

	public void run() {
		Logger.getLogger("AmbientTalk").info(">>> pauseAction ");
		fView.getViewer().refresh();
	}
	
	protected void setDebugTarget(ATDebugTarget target) {
		fTarget = target;
		// The action is enabled only when a target is present and that target reports that it can
		// push.
		setEnabled(fTarget != null && fTarget.canPush());
	}
}
