/*
 * Debug view that shows the messages and object state of the actor selected in the platform Debug
 * view. createViewer builds a two-column table tree on the DebugElementModel singleton and
 * subscribes to Debug view selections. On each selection, the actor id is read from the selection
 * text, that actor is loaded into the model, and updateView re-reads the debug target from the
 * current debug context and refreshes the viewer. The listener added in createViewer is removed
 * again in dispose.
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

public class MessageView extends AbstractDebugView implements ISelectionListener
{
	/**
	 * debug target for this view
	 */
	private ATDebugTarget fTarget_;
	
	/**
	 * Constructor
	 */
	public MessageView() 
	{ 	
	}

	@Override
	protected Viewer createViewer(Composite parent) 
	{
		parent.setLayout(new GridLayout(1,false));
		
		// Create TableTree
		TableTreeViewer tableTreeView = new TableTreeViewer(parent);
		tableTreeView.getTableTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Setup provider	
		tableTreeView.setContentProvider(new DebugContentProvider()); // content
		// Getting the instance here also builds the model's groups before any selection reaches
		// setMessages.
		tableTreeView.setInput(DebugElementModel.getInstance());
		tableTreeView.setLabelProvider(new DebugLabelProvider());

		// Set the columns
		Table table = tableTreeView.getTableTree().getTable();
		TableColumn columnName =  new TableColumn(table, SWT.LEFT);
		TableColumn columnValue =  new TableColumn(table, SWT.LEFT);
		columnName.setText("Name");
		columnValue.setText("Value");
		columnName.setWidth(150);
		columnValue.setWidth(400);
		// Expands the groups that exist when the view opens; rows added later depend on the
		// refresh in updateView.
		tableTreeView.expandAll();
		
		table.setHeaderVisible(true);		
		table.setLinesVisible(true);
		
		parent.pack();
		tableTreeView.reveal(tableTreeView.getElementAt(0));
		// Listens only to selections made in the Debug view, so other parts do not trigger
		// reloads.
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(IDebugUIConstants.ID_DEBUG_VIEW,this);		

		getSite().setSelectionProvider(tableTreeView);
		return tableTreeView;
	}

	@Override
	protected void fillContextMenu(IMenuManager menu) 
	{
	}

	@Override
	protected String getHelpContextId() 
	{
		return null;
	}

	@Override
	public void dispose() {
		// Unregisters the listener added in createViewer so a closed view gets no more callbacks.
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(IDebugUIConstants.ID_DEBUG_VIEW, this);
		super.dispose();
	}

	@Override
	protected void configureToolBar(IToolBarManager tbm) 
	{
	}

	@Override
	protected void createActions() 
	{
	}	

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// fTarget_ was set by the previous updateView, so the first selection after opening only
		// records the target.
		if (fTarget_ != null) {
			// Strip the surrounding brackets to get the actor id
			String actorId = selection.toString().substring(1, selection.toString().length()-1);
			try {
				// Text that is not a number throws NumberFormatException, which is ignored and
				// leaves the model unchanged.
				ATActor at =fTarget_.getActor(Integer.parseInt(actorId.toString()));
				DebugElementModel.getInstance().setMessages(at.getCurrentMsgs());
				DebugElementModel.getInstance().setActor(at.getActorObject());
			} catch (NumberFormatException e) {}
			
		}
		// Runs even when parsing failed, so the target and the viewer still follow the current
		// debug context.
		updateView();
	}
	
    private synchronized void updateView()
    {
		IAdaptable adaptable = DebugUITools.getDebugContext();
    	// Starts from null so a context from another debug model leaves no stale target.
    	fTarget_ = null;
        if (adaptable != null) 
        {
            IDebugElement element = (IDebugElement) adaptable.getAdapter(IDebugElement.class);
            // The model identifier is checked before the cast to ATDebugTarget.
            if (element != null && element.getModelIdentifier().equals("at.debugModel")) 
            {
            	fTarget_ = (ATDebugTarget)element.getDebugTarget();
            }
        } 
        getViewer().refresh();        
    }
	
}
