/*
 * Eclipse debug view that shows the selected actor's pending messages and its fields in a
 * two-column Name/Value tree backed by the shared DebugElementModel. It registers with
 * ATDebugTarget as a debug UI listener and with the Debug view's selection service, and it removes
 * both registrations in dispose. A selection change parses an actor id from the selection text and
 * reloads the model from the current target. updateView does the same on the UI thread for an
 * actor id pushed to it, and clears the model when the id is -1. updateView2 re-reads the debug
 * context to set fTarget_ and then refreshes the tree.
 */
package edu.garvevex.at.debug.ui.views;

import edu.garvevex.at.debug.core.model.ATActor;
import edu.garvevex.at.debug.core.model.ATDebugTarget;
import edu.garvevex.at.debug.core.model.IDebugUIEventListener;
import edu.garvevex.at.debug.ui.model.DebugContentProvider;
import edu.garvevex.at.debug.ui.model.DebugElementModel;
import edu.garvevex.at.debug.ui.presentation.DebugLabelProvider;

import java.util.Collections;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

public class MessageView extends AbstractDebugView implements
		ISelectionListener, IDebugUIEventListener {

	/**
	 * Set only by updateView2; it is null unless the current debug context adapts to an element
	 * whose model identifier is "at.debugMode".
	 */
	private ATDebugTarget fTarget_;
	private ResumeAction fResumeAction_;
	private PauseAction fPauseAction_;
	private GetActorAction fGetActorAction_;

	@Override
	protected void configureToolBar(IToolBarManager tbm) {

	}

	@Override
	protected void createActions() {
		fResumeAction_ = new ResumeAction(this);
		fPauseAction_ = new PauseAction(this);
		fGetActorAction_ = new GetActorAction(this);

	}

	@Override
	protected Viewer createViewer(Composite parent) {
		// This registration stays active until dispose removes it.
		ATDebugTarget.addDebugUIListener(this);
		parent.setLayout(new GridLayout(1, false));
		TreeViewer tableTreeView = new TreeViewer(parent);
		Tree tableTree = tableTreeView.getTree();
		tableTreeView.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		tableTreeView.setContentProvider(new DebugContentProvider());
		// The input is the singleton that setMessages and setActor mutate, so calling refresh is
		// enough to show new contents.
		tableTreeView.setInput(DebugElementModel.getInstance());
		tableTreeView.setLabelProvider(new DebugLabelProvider());
		TreeColumn columnName = new TreeColumn(tableTree, SWT.LEFT);
		columnName.setText("Name");
		columnName.setWidth(250);
		TreeColumn columnValue = new TreeColumn(tableTree, SWT.LEFT);
		columnValue.setText("Value");
		columnValue.setWidth(600);
		tableTreeView.expandAll();
		tableTree.setHeaderVisible(true);
		tableTree.setLinesVisible(true);
		parent.pack();
		// Only selections from the part with id "org.eclipse.debug.ui.DebugView" reach
		// selectionChanged.
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener("org.eclipse.debug.ui.DebugView", this);
		// Publishes the tree's selection to other workbench parts.
		getSite().setSelectionProvider(tableTreeView);
		return tableTreeView;
	}

	@Override
	protected void fillContextMenu(IMenuManager menu) {
		menu.add(new Separator("additions"));
		menu.add(fResumeAction_);
		menu.add(fPauseAction_);
		menu.add(fGetActorAction_);
	}

	@Override
	protected String getHelpContextId() {
		return null;
	}

	@Override
	public void dispose() {
		ATDebugTarget.removeDebugUIListener(this);
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener("org.eclipse.debug.ui.DebugView", this);
		super.dispose();
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// fTarget_ here still holds what the previous updateView2 set, because updateView2 is
		// called only after this block.
		if (fTarget_ != null) {
			// strip the surrounding brackets of the selection text to get the actor id
			CharSequence actorId =selection.toString().subSequence(1, selection.toString().length() - 1);
			// For selection text "[3]" the stripped id is "3", so actor 3 is loaded. A non-numeric
			// id or a failed lookup is silently ignored, and the model keeps its previous
			// contents.
			try {
				ATActor actor = fTarget_.getActor(Integer.parseInt(actorId.toString()));
				DebugElementModel.getInstance().setMessages(actor.getCurrentMsgs());
				DebugElementModel.getInstance().setActor(actor.getActorObject());
			} catch (Exception e) {}
		}
		// The refresh runs even when no target was set or the reload failed.
		updateView2();
	}

	public synchronized void updateView2() {
		IAdaptable adaptable = DebugUITools.getDebugContext();
		// Reset first so that a context that is not an AmbientTalk debug element leaves no stale
		// target.
		fTarget_ = null;
		if (adaptable != null) {
			IDebugElement element = (IDebugElement) adaptable
					.getAdapter(IDebugElement.class);
			if (element != null
					&& element.getModelIdentifier().equals("at.debugMode")) {
				fTarget_ = (ATDebugTarget) element.getDebugTarget();
			}
		}
		getViewer().refresh();
	}

	/**
	 * An actorID of -1, or the absence of a target, clears both groups instead of loading an
	 * actor.
	 */
	public void updateView(final int actorID) {
		if (actorID != -1 && fTarget_ != null ) {
			// syncExec blocks the caller until the model update and refresh have finished on the
			// UI thread.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					ATActor actor = fTarget_.getActor(actorID);					
					DebugElementModel.getInstance().setMessages(actor.getCurrentMsgs());
					DebugElementModel.getInstance().setActor(actor.getActorObject());
					updateView2();
				}
			});
		} else {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					// An empty list and an empty map leave both the inbox and behavior groups with
					// no children.
					DebugElementModel.getInstance().setMessages(Collections.EMPTY_LIST);
					DebugElementModel.getInstance().setActor(Collections.EMPTY_MAP);
					updateView2();
				}
			});
		}	
	}
}
