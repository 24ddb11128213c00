package edu.garvevex.at.debug.ui.util;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Needed because selectProject casts its result to the internal Project class.
 */
@SuppressWarnings("restriction")
public class DialogHelper {
	
	public static String browseDistFile(Shell shell){
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		
		String platform = SWT.getPlatform();
		// The dialog starts at the drive root on Windows-family platforms and at the filesystem
		// root elsewhere.
		dialog.setFilterPath(
				platform.equals("win32") || platform.equals("wpf")
				? "c:\\" : "/");
		String[] filterExtensions = new String[] {"*.jar;"};
		dialog.setFilterExtensions(filterExtensions);
		// SWT returns the chosen absolute path, or null if the user cancels.
		return dialog.open();
	}

	public static String browseInitFile(Shell shell){
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		
		String platform = SWT.getPlatform();
		dialog.setFilterPath(
				platform.equals("win32") || platform.equals("wpf")
				? "c:\\" : "/");
		String[] filterExtensions = new String[] {"*.at;"};
		dialog.setFilterExtensions(filterExtensions);
		return dialog.open();
	}
	
	public static String browseFolder(Shell shell){
		DirectoryDialog dialog = new DirectoryDialog(shell);
		
		String platform = SWT.getPlatform();
		dialog.setFilterPath(platform.equals("win32") || platform.equals("wpf")
				? "c:\\" : "/");
		
		return dialog.open();
	}
	
	/**
	 * Invoke a dialog box for the user to select an eclipse project.
	 * The relative string to the selected project is returned.
	 * If the user cancels the dialog then null is returned
	 * @param shell Parent shell
	 * @return workspace:project otherwise null
	 */
	public static String selectProject(Shell shell){
		ElementListSelectionDialog dialog = 
			new ElementListSelectionDialog(shell, new WorkbenchLabelProvider());
		dialog.setMultipleSelection(false);
		dialog.setTitle("Project Selection");
		BaseWorkbenchContentProvider wbcp = 
			new BaseWorkbenchContentProvider();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		Object[] projects = wbcp.getElements(root);
		dialog.setElements(projects);
		dialog.setMessage("Select a project:");
		// The return code is ignored; getFirstResult is null when the dialog is cancelled or
		// nothing is chosen.
		dialog.open();
		// The elements of the workspace root are projects, so the single result is cast to the
		// internal Project class.
		Project selection = (Project) dialog.getFirstResult();
		if(selection == null){
			return null;
		}
		return "workspace:"+selection.getName();
	}
	
	/**
	 * Invoke a dialog box for the user to select a file in his eclipse workspace.
	 * The relative string to the selected file is returned.
	 * If the user cancels the dialog then null is returned
	 * @param shell Parent shell
	 * @return workspace:path otherwise null
	 */
	public static String selectResource(Shell shell){
		BaseWorkbenchContentProvider wbcp = new BaseWorkbenchContentProvider();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		
		ElementTreeSelectionDialog dialog = 
			new ElementTreeSelectionDialog(shell, new WorkbenchLabelProvider(), wbcp);
		
		dialog.setTitle("File Selection");
		dialog.setMessage("Select init file:");
		// OK is enabled only when the first selected item is a file with the exact extension "at".
		// Folders, "AT" files and files without an extension get ERROR status, which keeps OK
		// disabled.
		dialog.setValidator(new ISelectionStatusValidator() {
			@Override
			public IStatus validate(Object[] selection) {
				if (selection.length > 0 && selection[0] instanceof IFile) {
					IFile file = (IFile) selection[0];
					if("at".equals(file.getFileExtension())){
						return new Status(IStatus.OK, "ambienttalk.debug.ui", IStatus.OK, "", null);
					}
				}
				return new Status(IStatus.ERROR, "ambienttalk.debug.ui", IStatus.ERROR, "", null);
			}
		});
			
		dialog.setInput(root);
		dialog.setAllowMultiple(false);
		dialog.open();
		IResource selection = (IResource) dialog.getFirstResult();
		if(selection == null){
			return null;
		}
		// The full path is workspace-relative and starts with the project name. For example,
		// /proj/main.at gives "workspace:/proj/main.at", with backslashes on Windows.
		return "workspace:"+selection.getFullPath().toOSString();
	}
	
	/**
	 * Invoke a dialog box for the user to select a folder in his eclipse workspace.
	 * The relative string to the selected folder is returned.
	 * If the user cancels the dialog then null is returned
	 * @param shell Parent shell
	 * @return workspace:path otherwise null
	 */
	public static String selectContainer(Shell shell){
		// Open container selector
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		
		ContainerSelectionDialog dialog = 
			new ContainerSelectionDialog(shell, root, false, "Select atlib location:");
		dialog.setTitle("ATLIB Selection"); 
		dialog.open();
		
		Object[] selections = dialog.getResult();
		if(selections != null && selections.length >  0){
			// This dialog returns its choices as paths, not resources, so the first one is cast to
			// Path.
			Path selection = (Path) selections[0];
			return "workspace:"+selection.toOSString();
		}
		return null;
	}
	
	/**
	 * Applies the same rule as the anonymous validator in selectResource. As an inner class, it
	 * needs a DialogHelper instance to be constructed.
	 */
	public class ATFileValidator implements ISelectionStatusValidator{
		
		@Override
		public IStatus validate(Object[] selection) {
			if (selection.length > 0 && selection[0] instanceof IFile) {
				IFile file = (IFile) selection[0];
				if("at".equals(file.getFileExtension())){
					return new Status(IStatus.OK, "ambienttalk.debug.ui", IStatus.OK, "", null);
				}
			}
			return new Status(IStatus.ERROR, "ambienttalk.debug.ui", IStatus.ERROR, "", null);
		}
	}
}
