/*
 * A "Go to sender" context-menu action for MessageView. Running it only logs and refreshes the
 * view's tree. Its enabled state follows whatever debug target is passed to setDebugTarget.
 */
package edu.garvevex.at.debug.ui.views;

import edu.garvevex.at.debug.core.model.ATDebugTarget;
import edu.garvevex.at.debug.ui.DebugUIPlugin;

import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageRegistry;

public class GetActorAction extends Action{
	
	private ATDebugTarget fTarget;
	private MessageView fView;
	
	protected GetActorAction(MessageView view) {
		super("Go to sender"); 
		ImageRegistry imageRegistry = DebugUIPlugin.getDefault().getImageRegistry();
		setImageDescriptor(imageRegistry.getDescriptor("IMG_ELCL_PUSH")); 
        setDisabledImageDescriptor(imageRegistry.getDescriptor("IMG_DLCL_PUSH"));
        setToolTipText("Go to sender");
		// The action starts enabled and keeps that state until setDebugTarget is called.
		setEnabled(true);
		fView = view;
	}

	public void run() {
		Logger.getLogger("AmbientTalk").info(">>> GetActor's run ");
		fView.getViewer().refresh();
	}
	
	protected void setDebugTarget(ATDebugTarget target) {
		fTarget = target;
		// The action is disabled when there is no target or the target reports that it cannot
		// push.
		setEnabled(fTarget != null && fTarget.canPush());
	}
}
