/*
 * Shows, as a tree, the incoming messages of the AmbientTalk actor selected in the Debug view,
 * with a second table listing argument values. A Debug view selection is parsed into an actor id,
 * and that actor's message list is stored; updateView then finds the debug target from the debug
 * context and hands the list to the content provider. Expanding a message node copies its argument
 * names and values into two index-aligned arrays, and selecting a node looks its text up there to
 * fill the value table. The Debug view listener is added in createViewer and removed in dispose.
 */
package edu.garvevex.at.debug.ui.views;

import edu.garvevex.at.debug.core.model.IATActor;
import edu.garvevex.at.debug.core.model.IATDebugTarget;
import edu.garvevex.at.debug.core.model.IATMessage;
import edu.garvevex.at.debug.ui.model.MessageContentProvider;
import edu.garvevex.at.debug.ui.presentation.MessageLabelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

public class MessageView extends AbstractDebugView implements ISelectionListener{
	private IATDebugTarget fTarget_;
	/**
	 * Replaced on each actor selection and passed to the content provider only while an
	 * AmbientTalk target is found.
	 */
	private List incommingMsg_ = new ArrayList();
	private MessageContentProvider content_=new MessageContentProvider();

	/**
	 * Index-aligned with values_: variables_[i] names the value in values_[i]; both start empty
	 * and are filled only by tree expansion.
	 */
	private String[]  variables_ = new String[0];
	private Object[] values_ = new Object[0];
	// Variables view
	private VariableView variableViewer_;
		
	public MessageView() { }
	
	protected void configureToolBar(IToolBarManager tbm) { }
	
	protected void createActions() { }

	protected Viewer createViewer(Composite parent) {
		// Two columns: the message tree takes the first, and the VariableView created later fills
		// the second.
		parent.setLayout(new GridLayout(2, false));
		final TreeViewer messageListViewer = new TreeViewer(parent);
		messageListViewer.getControl().setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true, 1, 1));		
		messageListViewer.setLabelProvider(new MessageLabelProvider());
		messageListViewer.setContentProvider(content_);
		messageListViewer.setInput(null);
		
		messageListViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				String selectedContent = new String();
			    ISelection selection = event.getSelection();
				// Cleared first so that a previous value does not stay visible when nothing below
				// matches.
				variableViewer_.setData(new Object[]{});		    
				if (selection!=null){ 
					selectedContent=selection.toString();
					// Drops the first and last characters, so a selection text of "[count]"
					// becomes "count" for comparison with argument names.
					selectedContent=selectedContent.substring(1,selectedContent.length()-1);
				}
				if(variables_!=null & variables_.length >0 ){
					for(int i=0;i<variables_.length;i++){
						if(variables_[i].toString().equals(selectedContent)){
							if(values_[i] instanceof String){
								variableViewer_.setData(new Object[]{values_[i]});
							}else if(values_[i] instanceof List){
								List list=(List)values_[i];
								Map<String,Object> arguments = new HashMap<String, Object>();
								arguments.put(variables_[i], list);
								content_.setArguments(arguments);										
							}else if(values_[i] instanceof HashMap){
								HashMap javaObj=(HashMap)values_[i];
								String objName=(String)javaObj.get("ObjectName");
								ArrayList objFields=(ArrayList)javaObj.get("ObjectFields");
								Map javaFields= new HashMap();
								for(int j=0;j<objFields.size();j+=2){
									javaFields.put(objFields.get(j), objFields.get(j+1));
								}
								Map<String,Object> arguments = new HashMap<String, Object>();
								arguments.put(variables_[i], javaFields);
								content_.setArguments(arguments);		
								variableViewer_.setData(new String[]{objName});
							}
						}
					}
				}
				// An argument entry held by the content provider under the selected text, possibly
				// from an earlier selection, overrides anything set above.
				if(content_.getArguments().containsKey(selectedContent)){
					Object value = content_.getArguments().get(selectedContent);
					variableViewer_.setData(new Object[]{value});
				}
				updateView();
			}
		});

		messageListViewer.addTreeListener(new ITreeViewerListener() {
				public void treeExpanded(final TreeExpansionEvent event) {
					String content=new String();
					Object selection = event.getElement();
					if (selection!=null){ 
						content=selection.toString();
					}
					// The first message whose text contains the expanded element's text supplies
					// the arguments; if none matches, the previous arrays stay.
					IATMessage message = getIATMessage(content);
					if(message != null){
						List argsName=message.getMessage().getArgsName();
						List argsValue=message.getMessage().getArgsValue();
						// Names and values are copied in list order, so equal list lengths keep
						// the name-to-value pairing.
						variables_ =new String[argsName.size()];
						values_=new Object[argsValue.size()];
						variables_=(String[])argsName.toArray(variables_);
						values_=(Object[])argsValue.toArray(values_);
					}
				}
				public void treeCollapsed(final TreeExpansionEvent event) { }
		});

		// Created after the tree so it lands in the second grid column, showing the still-empty
		// values_.
		variableViewer_ = new VariableView(parent,new String[]{"Values"});
		variableViewer_.setData(values_);

		// Only selections from the Debug view reach selectionChanged below.
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(IDebugUIConstants.ID_DEBUG_VIEW, this);
		getSite().setSelectionProvider(messageListViewer);
		
		return messageListViewer;
	}
	
	protected void fillContextMenu(IMenuManager menu) { }
	
	protected String getHelpContextId() { return null; }

	@Override
	public void dispose() {
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(IDebugUIConstants.ID_DEBUG_VIEW, this);
		super.dispose();
	}
	
	/**
	 * Is handling the selection event of the DebugView
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if(fTarget_!=null)
		{
			// A selection text such as "[7]" yields "7", parsed as the actor id; non-numeric text
			// throws and is ignored, keeping the previous message list.
			CharSequence tmp = selection.toString().subSequence(1,selection.toString().length()-1);
			try
			{
				Logger.getLogger("InspectorView").info("actorID "+tmp);
				IATActor actor = fTarget_.getActor(Integer.parseInt(tmp.toString()));
				if(actor!=null)
					incommingMsg_ = actor.getIncommingMsg();
			}
			catch(NumberFormatException e)
			{
			}
		}
		// Runs even when no target was known, because updateView is what looks the target up.
		updateView();
	}
	
	/**
	 * This functions sets the right target and fills the viewer content
	 * 
	 */
	private synchronized void updateView()
	{		
		IAdaptable context = DebugUITools.getDebugContext();
		// Reset first so that a non-AmbientTalk or empty debug context leaves no stale target.
		fTarget_ = null;
		if (context != null) // 1. Has the user selected any element in the debug view menu?
		{ 
			IDebugElement element = (IDebugElement)context.getAdapter(IDebugElement.class); 
			if (element != null && element.getModelIdentifier().equals("at.debugModel"))
			{ //2. Is it an AmbientTalk model element?
			  //3. Get the debug target associated with the selected context (AmbientTalk debug target:-))
				fTarget_ = (IATDebugTarget)element.getDebugTarget();
			}
		}
		
		if (fTarget_ != null)
		{
			// Input and messages are updated only for an AmbientTalk target; otherwise the viewer
			// is just refreshed with its old input.
			getViewer().setInput(fTarget_);
			content_.setIncommingMsg(incommingMsg_);
		}
		getViewer().refresh();
	}
	
	/**
	 * Matches by substring on each message's text and returns the first hit; null when the list is
	 * null or nothing matches, and an empty content matches the first message.
	 */
	public IATMessage getIATMessage(String content){
		if(incommingMsg_ != null){
			for(int i=0;i<incommingMsg_.size();i++){
				if(incommingMsg_.get(i).toString().contains(content)){
					return (IATMessage)incommingMsg_.get(i);
				}
			}
			return null;
		}else return null;
	}
}
