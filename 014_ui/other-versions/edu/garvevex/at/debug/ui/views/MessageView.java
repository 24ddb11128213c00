/*
 * Shows the incoming messages and the actor object of an actor picked in the debug view, as a
 * two-column Name/Value tree. At creation the viewer takes the singleton DebugElementModel as
 * input and the view starts listening to debug view selections. On each selection change it reads
 * an actor id from the selection text, asks the stored debug target for that actor, and rebuilds
 * the model's Messages and Actors groups. updateView then stores the target from the current debug
 * context and refreshes the viewer. Because the lookup uses the target stored by the previous
 * updateView, the first selection only records the target and leaves the model unchanged.
 */
package edu.garvevex.at.debug.ui.views;

import edu.garvevex.at.debug.core.model.ATActor;
import edu.garvevex.at.debug.core.model.ATDebugTarget;
import edu.garvevex.at.debug.ui.model.DebugContentProvider;
import edu.garvevex.at.debug.ui.model.DebugElementModel;
import edu.garvevex.at.debug.ui.presentation.DebugLabelProvider;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableTreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

public class MessageView extends AbstractDebugView implements ISelectionListener{

	/**
	 * The AmbientTalk debug target being displayed
	 */
	private ATDebugTarget fTarget_;
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractDebugView#createViewer(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Viewer createViewer(Composite parent) {
		//Set Layout
		parent.setLayout(new GridLayout(1, false)); //because of the grid layout you have to add one GridData to every field
		//create the viewer
		TableTreeViewer tableTreeView = new TableTreeViewer(parent);
		tableTreeView.getTableTree().setLayoutData( new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
		tableTreeView.setContentProvider(new DebugContentProvider());
		// Calling getInstance here also creates the static Messages and Actors groups, which
		// setMessages and setActor write into later.
		tableTreeView.setInput(DebugElementModel.getInstance());
		tableTreeView.setLabelProvider(new DebugLabelProvider());
		
		Table table = tableTreeView.getTableTree().getTable();
		TableColumn columnName = new TableColumn(table, SWT.LEFT);
		TableColumn columnValue = new TableColumn(table, SWT.LEFT);
		columnName.setText("Name");
		columnValue.setText("Value");
		columnName.setWidth(150);
		columnValue.setWidth(400);
		

			
		tableTreeView.expandAll();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		parent.pack();
		tableTreeView.reveal(tableTreeView.getElementAt(0));
		
		// Only selections made in the debug view reach selectionChanged; dispose removes this same
		// listener.
		getSite().getWorkbenchWindow().getSelectionService()
				.addSelectionListener(IDebugUIConstants.ID_DEBUG_VIEW, this);
		
		getSite().setSelectionProvider(tableTreeView);
		
		return tableTreeView;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractDebugView#createActions()
	 */
	@Override
	protected void createActions() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractDebugView#fillContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	@Override
	protected void fillContextMenu(IMenuManager menu) {
		
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractDebugView#getHelpContextId()
	 */
	@Override
	protected String getHelpContextId() {
		return null;
	}

	@Override
	public void dispose() {
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(IDebugUIConstants.ID_DEBUG_VIEW, this);
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractDebugView#configureToolBar(org.eclipse.jface.action.IToolBarManager)
	 */
	@Override
	protected void configureToolBar(IToolBarManager tbm) {
		
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if(fTarget_!=null){
			//The selection text has the form "[id]"; strip the brackets
			CharSequence actorId=selection.toString().subSequence(1,selection.toString().length()-1);
			try{
			// The id is the selection text minus its first and last characters, so "[3]" gives 3.
			// Non-numeric text throws NumberFormatException, which is ignored, so the model keeps
			// its old content and the view still refreshes.
			ATActor actor =fTarget_.getActor(Integer.parseInt(actorId.toString()));
			DebugElementModel.getInstance();
			// setMessages swaps in a fresh Messages list holding one group per message. setActor
			// then replaces the Actors group with the parsed actor map.
			DebugElementModel.setMessages(actor.getIncommingMsg());
				DebugElementModel.getInstance().setActor(actor.getActorObject());
			}catch(NumberFormatException e){}
		}
		updateView();
	}

	/**
	 * Update the info in the input
	 */
	private synchronized void updateView() {
		IAdaptable adaptable= DebugUITools.getDebugContext();
		// The target is cleared first so that it stays null unless the current debug context
		// belongs to the "at.debugModel" model; a null target makes the next selectionChanged skip
		// the lookup.
		fTarget_= null;
		if (adaptable != null) {
			IDebugElement debugContext= (IDebugElement) adaptable.getAdapter(IDebugElement.class);
			if (debugContext != null && debugContext.getModelIdentifier().equals("at.debugModel")) {
					fTarget_ = (ATDebugTarget)debugContext.getDebugTarget();
			}
		}
		getViewer().refresh();
	}
	
}
