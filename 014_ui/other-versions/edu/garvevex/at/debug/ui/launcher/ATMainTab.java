/*
 * Provides the "Main" launch configuration tab, where the user picks one AmbientTalk program from
 * the workspace by typing its path or browsing for it. The single text field is the tab's only
 * state. initializeFrom fills it from the "at.debugModel.ATTR_AT_PROGRAM" attribute, performApply
 * writes it back, and isValid checks it against the workspace on each refresh. Each edit of the
 * field, including one made by the browse dialog, asks the dialog to refresh so that validation
 * follows the text as it changes. The tab icon is created on first request and released in
 * dispose.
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

public class ATMainTab extends AbstractLaunchConfigurationTab {

	/**
	 * Holds a workspace path such as "/proj/main.at", in the form that getFullPath produces and
	 * that findMember resolves.
	 */
	private Text programName_;
	private Image image_;
	private static String PROGRAM_GROUP_NAME = "Program:";
	
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		GridLayout topLayout = new GridLayout();
		comp.setLayout(topLayout);
		comp.setFont(parent.getFont());
		createProgramFile(comp);
	}

	// Create Program File Group
	private void createProgramFile(Composite comp) {
		Group group = SWTFactory.createGroup(comp, PROGRAM_GROUP_NAME, 2, 2, GridData.FILL_HORIZONTAL);
		programName_ = new Text(group, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		programName_.setLayoutData(gd);
		// Every keystroke refreshes the dialog, which re-runs isValid and updates the tab's error
		// message.
		programName_.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
		Button fProgramButton = createPushButton(group, "&Browse...", null);
		fProgramButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseATFiles();
			}
		});

	}

	// Actions when browse button is clicked
	protected void browseATFiles() {
		// The dialog lists only file resources under the workspace root, so folders and projects
		// cannot be chosen.
		ResourceListSelectionDialog dialog = new ResourceListSelectionDialog(getShell(),ResourcesPlugin.getWorkspace().getRoot(), IResource.FILE);
		dialog.setTitle("AmbientTalk Program");
		dialog.setMessage("Select AmbientTalk Program");

		if (dialog.open() == Window.OK) {
			Object[] files = dialog.getResult();
			if (files != null) {
				// Use the first selected file.
				IFile file = (IFile) files[0];
				// Setting the text fires the modify listener, so a browsed file is validated just
				// like a typed one.
				programName_.setText(file.getFullPath().toString());
			}
		}
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		/* Intentionally left empty */
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// The null default means a configuration without the attribute leaves the field's
			// current text unchanged.
			String program = configuration.getAttribute("at.debugModel.ATTR_AT_PROGRAM", (String) null);
			if (program != null) {
				programName_.setText(program);
			} 
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		String program = programName_.getText().trim();
		// Surrounding blanks are dropped and blank input becomes null, so "  /p/a.at " is stored
		// as "/p/a.at" and "   " is stored as null.
		program = program.length() == 0 ? null : program;
		
		configuration.setAttribute("at.debugModel.ATTR_AT_PROGRAM", program);
	}

	@Override
	public String getName() {
		return "Main";
	}

	@Override 
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Both messages are cleared first so that an error from an earlier check does not remain
		// once the text is fixed.
		setErrorMessage(null);
		setMessage(null);
		
		String text = programName_.getText();
		if (text.length() > 0) {

			 IPath path = new Path(text);
			 IResource programFile= ResourcesPlugin.getWorkspace().getRoot().findMember(path);
			 
			 // If no files exist
			 if (programFile == null) {
				 setErrorMessage("Specified program does not exist");
				 return false;
			 }
			 //If not a at files
			 else if (!"at".equals(programFile.getFileExtension())) {
					setErrorMessage("Not an AmbientTalk project.");
					return false;
			}
		} else {
			// An empty name shows this error, and the tab is not valid.
			setErrorMessage("AmbientTalk program not specified");
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override 
	public Image getImage() {
		// created once, disposed with the tab
		if (image_ == null) {
			// The image is built lazily on the first call and cached, so later calls return the
			// same instance.
			ImageDescriptor id = DebugUIPlugin.getImageDescriptor("atIcon.png");
			image_ = id.createImage();
		}
		return image_;
	}

	@Override
	public void dispose() {
		// The null check covers a tab whose icon was never requested.
		if (image_ != null) {
			image_.dispose();
		}
		super.dispose();
	}

}
