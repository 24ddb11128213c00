/*
 * Implements Eclipse's run-to-line hook for text editors. runToLine casts the part to a text
 * editor and the selection to a text selection, turns the selection's start line into a one-based
 * line number, and asks the suspend/resume target for an IDebugTarget adapter. canRunToLine
 * returns false, so the debug UI treats run-to-line as unavailable.
 */
package edu.garvevex.at.debug.ui.breakpoints;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.ISuspendResume;
import org.eclipse.debug.ui.actions.IRunToLineTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This class adapts runToLine in eclipse to the system 
 *
 */
public class IATRunToLineAdapter implements IRunToLineTarget{

	public void runToLine(IWorkbenchPart part, ISelection selection, ISuspendResume target) throws CoreException {
		/*
		 * The line number is received by adding 1 to the start line of the
		 * supplied selection.
		 */
		IEditorPart editorPart = (IEditorPart) part;
		// These casts throw ClassCastException if the part is not a text editor or the selection
		// is not a text selection.
		ITextEditor editor = (ITextEditor) editorPart;
		ITextSelection textSel = (ITextSelection) selection;
		int lineNumber =  textSel.getStartLine() + 1;
		if (lineNumber > 0) {
			// getAdapter may return null, so dbgTarget can be null.
			if (target instanceof IAdaptable) {
				IDebugTarget dbgTarget = (IDebugTarget) ((IAdaptable) target).getAdapter(IDebugTarget.class);
			}
		}
		
	}

	public boolean canRunToLine(IWorkbenchPart part, ISelection selection, ISuspendResume target) {
		return false;
	}

}
