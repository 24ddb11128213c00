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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Creates the message view, and load the data.
 */
public class MessageView extends AbstractDebugView implements
ISelectionListener {

    /**
     * Current debug target
     */
    private ATDebugTarget fTarget_;

    /**
     * Action for resuming the VM
     */
    private ResumeAction fResumeAction_;

    /**
     * Action for stopping a running VM
     */
    private PauseAction fPauseAction_;
    
    private GetActorAction fGetActorAction_;
    
  

    /**
     * Nothing is added to the tool bar.
     */
    protected void configureToolBar(IToolBarManager tbm) {
    
    }

    /**
     * Creates the actions used by this view.
     * <p>
     * Subtypes may override to add additional actions.
     * </p>
     */
    protected void createActions() {
   fResumeAction_ = new ResumeAction(this);
    fPauseAction_ = new PauseAction(this);
    fGetActorAction_ = new GetActorAction(this);

    }

    /**
     * Creates the viewer used to show Message.
     */
    protected Viewer createViewer(Composite parent) {
	
	// A one-column grid, so the tree can fill the view with FILL_BOTH.
	parent.setLayout(new GridLayout(1, false));

	TreeViewer tableTreeView = new TreeViewer(parent);
	
	/**
	 * create table to show the data
	 */
	Tree tableTree = tableTreeView.getTree();
	tableTreeView.getControl().setLayoutData(
		new GridData(GridData.FILL_BOTH));

	/**
	 * set the content provider
	 */
	tableTreeView.setContentProvider(new DebugContentProvider());
	// Input is the shared model. getInstance also creates the Inbox and Behavior groups that the
	// content provider shows.
	tableTreeView.setInput(DebugElementModel.getInstance());
	tableTreeView.setLabelProvider(new DebugLabelProvider());

	/**
	 * Create a Label column for the table.
	 */
	TreeColumn columnName = new TreeColumn(tableTree, SWT.LEFT);
	columnName.setText("Name");
	columnName.setWidth(250);
	/**
	 * Create a Value column for the table.
	 */
	TreeColumn columnValue = new TreeColumn(tableTree, SWT.LEFT);
	columnValue.setText("Value");
	columnValue.setWidth(600);

	// This expands only the nodes present now; nodes added by later refreshes are not expanded by
	// this call.
	tableTreeView.expandAll();

	tableTree.setHeaderVisible(true);
	tableTree.setLinesVisible(true);
	parent.pack();

	/**
	 * Add a Selection Listener From Debug View 
	 */
	
	getSite().getWorkbenchWindow().getSelectionService()
		.addSelectionListener("org.eclipse.debug.ui.DebugView", this);
	
	// With the listener registered above, selections in the debug view call selectionChanged.
	// Publishing the tree as selection provider lets other parts see what is selected in this
	// view.
	getSite().setSelectionProvider(tableTreeView);
	
	return tableTreeView;
	
    }

    /**
     * Fill the context menu with the actions of this view.
     */
    protected void fillContextMenu(IMenuManager menu) {
	menu.add(new Separator("additions"));
	menu.add(fResumeAction_);
	menu.add(fPauseAction_);
	menu.add(fGetActorAction_);

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.ui.AbstractDebugView#getHelpContextId()
     */
    protected String getHelpContextId() {
	return null;
    }

    @Override
    public void dispose() {
        getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener("org.eclipse.debug.ui.DebugView", this);
        super.dispose();
    }

   

    /**
     * Loads the messages and behavior of the actor selected in the debug
     * view and refreshes the tree.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    
    	   // fTarget_ is set only by updateView, which runs after this block. The first selection
    	   // after the view opens therefore loads nothing and only sets the target.
    	   if(fTarget_ != null)
    	   {
    		   // the selection text is the actor id wrapped in one character on each side
    		   CharSequence subSequence = selection.toString().subSequence(1, selection.toString().length()-1);   
    		   // A non-numeric selection or a failing actor lookup is ignored. The view still
    		   // refreshes and keeps whatever the model already holds.
    		   try{
    		   // A selection text such as "[12]" becomes "12", which selects actor 12.
    		   ATActor actor = fTarget_.getActor(Integer.parseInt( (subSequence.toString())));
    		   DebugElementModel.getInstance().setMessages(actor.getCurrentMsgs());
    		   DebugElementModel.getInstance().setActor(actor.getActorObject());
    		   
    		   }catch(Exception e){}
    	   }
    	
	updateView();
	
    }

    /**
     * This runs after every selection, whether or not an actor was loaded.
     */
    private synchronized void updateView() {
	/*
	 * check if the debug context contain ATDebug if yes get the debug target
	 * of it.
	 */
	IAdaptable context = DebugUITools.getDebugContext();
	// The target is cleared first, so a context outside "at.debugModel" leaves no stale target for
	// the next selection.
	fTarget_ = null;
	if (context != null) {
	    IDebugElement debugElement = (IDebugElement) context
		    .getAdapter(IDebugElement.class);
	    if (debugElement != null
		    && debugElement.getModelIdentifier().equals("at.debugModel")) {
		fTarget_ = (ATDebugTarget) debugElement.getDebugTarget();
	    }
	}
	/* refresh the tree view */
	getViewer().refresh();
    }

}
