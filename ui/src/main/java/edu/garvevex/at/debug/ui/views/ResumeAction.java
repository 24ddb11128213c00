/*
 * A "Resume sender" context-menu action for MessageView. When run, it reads the element selected
 * in the view's tree, logs it, and refreshes the tree. It also registers as a selection listener
 * on the view's site, although its selection callback does nothing.
 */
package edu.garvevex.at.debug.ui.views;

import edu.garvevex.at.debug.core.model.ATDebugTarget;
import edu.garvevex.at.debug.ui.DebugUIPlugin;

import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;

public class ResumeAction extends Action implements ISelectionChangedListener {
	private MessageView fView;
	
	protected ResumeAction(MessageView view) {
		super("Resume sender");  
		ImageRegistry imageRegistry = DebugUIPlugin.getDefault()
				.getImageRegistry();
		setImageDescriptor(imageRegistry.getDescriptor("IMG_ELCL_POP")); 
        setDisabledImageDescriptor(imageRegistry.getDescriptor("IMG_DLCL_POP"));
        setToolTipText("Resume sender");
		setEnabled(true);
		// The site's selection provider is the tree viewer that MessageView.createViewer
		// installed, so the view must be built before this constructor runs.
		view.getSite().getSelectionProvider().addSelectionChangedListener(this);
		fView = view;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
	}

	/**
	 * If nothing is selected, getFirstElement returns null and "null" is what gets logged.
	 */
	public void run() {
		TreeViewer viewer = (TreeViewer) fView.getViewer();
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		Object popee = selection.getFirstElement();
	
		Logger.getLogger("AmbientTalk").info("ResumeAction's run : " + popee);
		viewer.refresh();
	}
	
	protected ATDebugTarget getDebugTarget() {
		TreeViewer viewer = (TreeViewer) fView.getViewer();
		return ((ATDebugTarget) viewer.getInput());
	}
}
