/*
 * Edits the one setting this launch configuration needs: the workspace path of an AmbientTalk
 * program, kept as a string attribute under "at.debugMode.attr.atProgram". The path is typed into
 * a text field or filled in from a workspace file dialog, and every edit asks the launch dialog to
 * update, which checks the tab again through isValid. initializeFrom copies the stored attribute
 * into the field, and performApply writes the trimmed field back, storing blank text as null. The
 * tab icon is created on first request and released in dispose.
 */
package edu.garvevex.at.debug.ui.launcher;

import edu.garvevex.at.debug.ui.DebugUIPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.SWTFactory;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ResourceListSelectionDialog;

public class ATMainTab extends AbstractLaunchConfigurationTab{

	private Text programName_;
	private Image image_;
	
	private static String PROGRAM_GROUP_NAME = "Program:";
	
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		comp.setLayout(new GridLayout());
		
		comp.setFont (parent.getFont ());
		createProgramFile (comp);
		
	}

	
	private void createProgramFile(Composite comp){

		
		// Two columns let the text field and the Browse button sit on one row.
		Group group = SWTFactory.createGroup(comp, PROGRAM_GROUP_NAME, 2, 2, GridData.FILL_HORIZONTAL);
		
		programName_ = new Text(group, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData (GridData.FILL_HORIZONTAL);
		programName_.setLayoutData(gd);
		// Without this listener, typing would not refresh the error message shown for this tab.
		programName_.addModifyListener(new ModifyListener () {
			public void modifyText (ModifyEvent e) {
				updateLaunchConfigurationDialog ();
			}
		});
		Button fProgramButton = createPushButton(group, "&Browse...", null);
		fProgramButton.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseATFiles();
			}
		});		
	}

	
	protected void browseATFiles() {
	    ResourceListSelectionDialog dialog= new ResourceListSelectionDialog(getShell(), ResourcesPlugin.getWorkspace().getRoot(), IResource.FILE);
		dialog.setTitle("AmbientTalk Program");
		dialog.setMessage("Select AmbientTalk Program");
		if (dialog.open() == Window.OK) {
			Object[] files = dialog.getResult();
			if (files != null) {
				// Only the first selected file is used. Its full workspace path, such as
				// "/proj/main.at", is the form that isValid later resolves with findMember.
				IFile file = (IFile) files[0];
				programName_.setText(file.getFullPath().toString());
			}
		}
	}

	/**
	 * Nothing is written, so a new configuration has no program attribute and initializeFrom shows
	 * an empty field.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// When the attribute is absent, the field is emptied.
			String program = configuration.getAttribute("at.debugMode.attr.atProgram", (String)null);
			programName_.setText(program != null ? program : "");
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
		
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		String program = programName_.getText().trim();
		// Whitespace-only text such as "  " becomes null, the same value initializeFrom treats as
		// absent.
		if (program.length() == 0) {
			program = null;
		}
		configuration.setAttribute("at.debugMode.attr.atProgram", program);
	}

	public String getName() {
		return "Main";
	}
	
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Both messages are cleared first so that an error from an earlier check does not linger
		// once the text is corrected.
		setErrorMessage(null);
		setMessage(null);
		String text = programName_.getText();
		if(text.length() > 0) {
			IPath path = new Path(text);
			IResource programFile= ResourcesPlugin.getWorkspace().getRoot().findMember(path);
			if (programFile == null) {
				setErrorMessage("Specified program does not exist");
				return false;
			}
			// For example, "/proj/main.at" passes, while an existing "/proj/notes.txt" fails with
			// the extension message.
			if("at".equals(programFile.getFileExtension())){
				return true;
			}else{
			  setErrorMessage("Not an AmbientTalk project.");
			  return false;
			} 
		} else {
			// An empty field shows this message, and the tab is not valid.
			setErrorMessage("AmbientTalk program not specified");				
		}
		return false;
	}
	
	public Image getImage() {
		// created once, disposed with the tab
		if (image_ == null) {
			ImageDescriptor id = DebugUIPlugin.getImageDescriptor("atIcon.png");
			image_ = id.createImage();
		}
		return image_;
	}

	@Override
	public void dispose() {
		// Only an image that getImage created is disposed, and the superclass cleanup runs
		// afterwards.
		if (image_ != null) {
			image_.dispose();
		}
		super.dispose();
	}

}
