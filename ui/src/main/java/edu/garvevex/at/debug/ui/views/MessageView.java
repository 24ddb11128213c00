/*
 * A debug view that shows, in a two-column Name/Value tree, the current messages and object of the
 * actor chosen in the standard Debug view. Two paths feed it: selections in the Debug view reach
 * selectionChanged, and events from ATDebugTarget reach updateView. Both write into the shared
 * DebugElementModel singleton and then call updateView2. updateView2 resolves the debug target
 * again from the debug context and refreshes the tree. createViewer registers both listeners and
 * dispose removes them, so the two methods must stay paired.
 */
package edu.garvevex.at.debug.ui.views;

import edu.garvevex.at.debug.core.model.ATActor;
import edu.garvevex.at.debug.core.model.ATDebugTarget;
import edu.garvevex.at.debug.interfaces.IDebugUIEventListener;
import edu.garvevex.at.debug.ui.model.DebugContentProvider;
import edu.garvevex.at.debug.ui.model.DebugElementModel;
import edu.garvevex.at.debug.ui.presentation.DebugLabelProvider;

import java.util.Collections;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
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

/**
 * Extends {@link AbstractDebugView} in order to hook the 
 * view into the standard debug perspective.  All contributions
 * we make to the standard debug view are up to this class.
 */
public class MessageView extends AbstractDebugView implements ISelectionListener, IDebugUIEventListener{

	/**
	 * Our debug model element.
	 */
	private ATDebugTarget fTarget_;
	
	/**
	 * The resume action.
	 */
	private ResumeAction fResumeAction_; 
	
	private PauseAction fPauseAction_;
	
	private GetActorAction fGetActorAction_;
	
	/**
	 * The toolbar is left empty, so the actions appear only in the context menu.
	 */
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
		// The view registers with the debug target's static listener list before the tree exists,
		// so updateView can be called as soon as events arrive.
		ATDebugTarget.addDebugUIListener(this);

		parent.setLayout( new GridLayout(1, false));
		
		TreeViewer tableTreeView = new TreeViewer (parent);
		Tree tableTree = tableTreeView.getTree ();
		
		//Setting the layout for the tree
		tableTreeView.getControl ().setLayoutData (new GridData (GridData.FILL_BOTH));
		
		//Setting the content provider
		tableTreeView.setContentProvider ( new DebugContentProvider () );
		// The input is the model singleton, so later changes to it show up only after a viewer
		// refresh.
		tableTreeView.setInput (DebugElementModel.getInstance());
		
		// label provider
		tableTreeView.setLabelProvider(new DebugLabelProvider());
				
		//Creating the tree columns
		TreeColumn columnName = new TreeColumn (tableTree, SWT.LEFT);
		columnName.setText ("Name");
		columnName.setWidth (250);
		TreeColumn columnValue = new TreeColumn (tableTree, SWT.LEFT);
		columnValue.setText ("Value");
		columnValue.setWidth (600);
		
		tableTreeView.expandAll();
		tableTree.setHeaderVisible (true);
		tableTree.setLinesVisible (true);
		
		parent.pack ();
		

		// Only selections made in the standard Debug view reach selectionChanged.
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(IDebugUIConstants.ID_DEBUG_VIEW, this);
		// ResumeAction's constructor subscribes to the site's selection provider, so this provider
		// has to be set before the actions are created.
		getSite().setSelectionProvider(tableTreeView);
		
		return tableTreeView;
	}


	@Override
	protected void fillContextMenu(IMenuManager menu) {
		// The "additions" separator is the usual Eclipse slot where other plug-ins add their own
		// menu items.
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
		// Both listeners added in createViewer are removed before the part is disposed.
		ATDebugTarget.removeDebugUIListener(this);
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(IDebugUIConstants.ID_DEBUG_VIEW, this);
		super.dispose();
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if(fTarget_ != null){
			// The first and last characters of the selection's string form are dropped to get the
			// actor id, so "[3]" becomes "3".
			Object selected_actor = selection.toString().subSequence(1, selection.toString().length()-1);
			// If the id is not numeric or the lookup fails, the exception is ignored, the model
			// stays as it was, and the view is still refreshed.
			try{
				ATActor actor = fTarget_.getActor(Integer.parseInt(selected_actor.toString()));
				DebugElementModel.getInstance().setMessages(actor.getCurrentMsgs());
				DebugElementModel.getInstance().setActor(Integer.parseInt(selected_actor.toString()),actor.getActorObject());
			}catch (Exception e) {
			}
		} 
		// The target is resolved on each refresh, so a selection is looked up against the target
		// found by the previous refresh.
		updateView2();
	}

	/**
	 * fTarget_ is cleared first and set again only when the debug context adapts to an
	 * IDebugElement whose model id is "at.debugMode". Otherwise it stays null, and actor lookups
	 * in the other methods are skipped.
	 */
	public synchronized void updateView2(){
		IAdaptable adaptable = DebugUITools.getDebugContext();
		fTarget_ = null;
		if (adaptable != null) {
			IDebugElement element = (IDebugElement) adaptable.getAdapter(IDebugElement.class);
			if (element != null && element.getModelIdentifier().equals("at.debugMode")) {
				fTarget_ = (ATDebugTarget)element.getDebugTarget(); 
			}
		}
		
		getViewer().refresh();
	}
	/**
	 * Display.syncExec runs the update on the UI thread and waits for it to finish, so callers on
	 * other threads block until the tree has refreshed.
	 */
	public void updateView(final int actorID){
		if(actorID == -1 || fTarget_ == null ){
			Display.getDefault().syncExec(new Runnable() { 
				public void run() { 
					// An id of -1 or a missing target clears the model, leaving an empty message
					// list and an empty actor map.
					DebugElementModel.getInstance().setMessages(Collections.emptyList());
					DebugElementModel.getInstance().setActor(actorID, Collections.emptyMap());
					updateView2();
					}
				});
		}else{
			Display.getDefault().syncExec(new Runnable() { 
				public void run() { 
					// fTarget_ is checked again here because updateView2 may have cleared it
					// between the outer check and the moment this runnable executes.
					if(fTarget_ == null){
						return ;
					}
					ATActor actor = fTarget_.getActor(actorID);
					DebugElementModel.getInstance().setMessages(actor.getCurrentMsgs());
					DebugElementModel.getInstance().setActor(actorID,actor.getActorObject());
					updateView2();
				} 
			});
		}
	}
}
