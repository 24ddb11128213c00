/*
 * Provides the "Arguments" launch configuration tab for IAT command line arguments, VM arguments,
 * an object path directory and an init file. The two argument strings live in text fields. The two
 * locations are plain String fields that several listeners write: a "Default:" radio copies the
 * preference-based path, the "Other:" text copies its contents while that radio is selected, and
 * the browse helpers store the dialog's result. initializeFrom loads all four values from the
 * configuration. performApply stores the trimmed argument text, with blank text becoming null, and
 * stores the two location fields unchanged, including null.
 */
package edu.garvevex.at.debug.ui.launcher;

import edu.garvevex.at.debug.core.DebugCorePlugin;
import edu.garvevex.at.debug.ui.DebugUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.SWTFactory;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Launch configuration tab for IAT and VM arguments, stored under the attributes ATLaunchDelegate
 * reads: DebugCorePlugin.ATTR_IAT_ARGS, ATTR_VM_ARGS, ATLIB_PATH (object path) and AT_INIT.
 */
public class ATArgumentsTab extends AbstractLaunchConfigurationTab {

	// Title of the IAT arguments group
	private final static String IAT_ARGUMENTS = "IAT Arguments";
	// The VM Args Panel
	private final static String VM_ARGUMENTS = "VM Arguments";
	// Two radio group for init file to set Object Path and Init File path
	private final static String OBJECT_PATH_DIR = "Object Path Directory";
	private final static String INIT_FILE_DIR = "Init File Directory";
	
	private final static String IAT_OTHER_ARGUMENTS = "IAT command line arguments:";
	
	/** Text field used to enter IAT command line arguments. */
	private Text iatArgs_;

	/** Text field used to enter VM arguments. */
	private Text vmArgs_;
	
	/** Text used to store the object path location */
	private String objectPathLocation_;
	
	/** Text used to store the init file path location */
	private String initFilePathLocation_;
	
	private Image image_;
	
	
	@Override
	public void createControl(Composite parent) {
	
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		GridLayout topLayout = new GridLayout();
		comp.setLayout(topLayout);
		comp.setFont(parent.getFont());

		createIATArgumentsGroup(comp);
		createVMArgumentsGroup(comp);
	}
		
	private void createIATArgumentsGroup(Composite comp) {
		Group group=SWTFactory.createGroup(comp, IAT_ARGUMENTS, 1, 2, GridData.FILL_HORIZONTAL);
		
		Group subgroupObjectpath = SWTFactory.createGroup(group, OBJECT_PATH_DIR, 2, 2, GridData.FILL_HORIZONTAL);
		final Button objectPathDefaultButton = new Button(subgroupObjectpath, SWT.RADIO);
		objectPathDefaultButton.setText("Default:");
		// Only the radio's checked state is set here; objectPathLocation_ keeps its value until
		// the user actually selects Default.
		objectPathDefaultButton.setSelection(true);
		
		final Text defaultLocationO = new Text(subgroupObjectpath, SWT.SINGLE|SWT.BORDER);
		// This is the preference's value when the tab is built, which the launcher also falls back
		// to when the attribute is absent.
		final String defaultLocationPath = DebugUIPlugin.getDefault().getPreferenceStore().getString(DebugCorePlugin.ATLIB_PATH);
		defaultLocationO.setText(defaultLocationPath);
		defaultLocationO.setEnabled(false);
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		defaultLocationO.setLayoutData(gd);
		
		objectPathDefaultButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The preference value is captured once when the controls are built, so later
				// preference changes do not reach this listener.
				objectPathLocation_ = defaultLocationPath;
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				/* Intentionally left blank */
			}
			
		});
		createOtherLocationField(subgroupObjectpath, OBJECT_PATH_DIR);
		
		Group subgroupInitfile=SWTFactory.createGroup(group, INIT_FILE_DIR, 2, 2, GridData.FILL_HORIZONTAL);
		final Button initFileDefaultButton = new Button(subgroupInitfile, SWT.RADIO);
		initFileDefaultButton.setText("Default:");
		initFileDefaultButton.setSelection(true);
		
		final Text defaultLocationI = new Text(subgroupInitfile, SWT.SINGLE|SWT.BORDER);
		// A preference value of "/lib/at" yields "/lib/at/init/init.at", which the Default init
		// radio then copies.
		defaultLocationI.setText(defaultLocationPath + "/init/init.at");
		defaultLocationI.setEnabled(false);
		
		defaultLocationI.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		initFileDefaultButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				initFilePathLocation_ = defaultLocationI.getText();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				/* Intentionally left blank */
			}
		});
		
		createOtherLocationField(subgroupInitfile,INIT_FILE_DIR);
		
		Label iatCommandLineArgs = new Label(group, SWT.NONE);
		iatCommandLineArgs.setText(IAT_OTHER_ARGUMENTS);
		
		iatArgs_ = new Text(group, SWT.SINGLE|SWT.BORDER);
		
		// The IAT arguments field is placed with the GridData object created for the object path
		// default field.
		iatArgs_.setLayoutData(gd);
		iatArgs_.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});

	}
	
	/**
	 * The path argument only chooses the target: INIT_FILE_DIR updates initFilePathLocation_ and
	 * opens a file dialog, while any other value updates objectPathLocation_ and opens a directory
	 * dialog.
	 */
	private void createOtherLocationField(Composite group, final String path) {
		final Button otherButton = new Button(group, SWT.RADIO);
		otherButton.setText("Other:");
		otherButton.setSelection(false);
		
		final Text otherLocation = new Text(group, SWT.SINGLE|SWT.BORDER);
		otherLocation.setEnabled(false);
		otherLocation.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// a path typed or browsed while "Other:" is selected is the location
				if (otherButton.getSelection()) {
					// The location is written only while Other is checked, so clearing the text on
					// deselection leaves the stored location unchanged.
					if (path.equals(INIT_FILE_DIR))
						initFilePathLocation_ = otherLocation.getText();
					else
						objectPathLocation_ = otherLocation.getText();
				}
				updateLaunchConfigurationDialog();
			}
		});
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		otherLocation.setLayoutData(gd);
		
		// The browse button is disabled at first and enabled only together with the Other text
		// field.
		final Button browseButton = new Button(group, SWT.PUSH);
		browseButton.setText("&Browse...");
		browseButton.setEnabled(false);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String selected;
			    if (path.equals(INIT_FILE_DIR)) {	
			    	selected = browseInitFile(browseButton.getShell());
			    }
			    else
			    	selected = browseFolder(browseButton.getShell());
			    // a cancelled dialog returns null
			    if (selected != null)
			    	otherLocation.setText(selected);
			}
		});
		
		// SWT groups radio buttons that share a parent, so choosing Default unchecks Other and
		// sends Other a Selection event in which getSelection is false.
		otherButton.addListener(SWT.Selection, new Listener() {
		
			@Override
			public void handleEvent(Event event) {
				if (otherButton.getSelection()) {
					otherLocation.setEnabled(true); 
					browseButton.setEnabled(true);
				} else {
					// Clearing the text fires the modify listener, but Other is no longer checked,
					// so the only effect is a dialog refresh.
					otherLocation.setText(""); 
					otherLocation.setEnabled(false); 
					browseButton.setEnabled(false);					
				}
			}
		});
		
	}
	
	private String browseInitFile(Shell shell) {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		
		String platform = SWT.getPlatform();
	    // The dialog starts at "c:\\" on the win32 and wpf platforms and at "/" on all others.
	    dialog.setFilterPath(platform.equals("win32") || platform.equals("wpf") ? "c:\\" : "/");
	    
        // The single filter pattern limits the dialog to files ending in ".at".
        String[] filterExtensions = new String[] { "*.at;" };
        dialog.setFilterExtensions(filterExtensions);
        
        String res = dialog.open();
        // Cancelling returns null and keeps the location as it was.
        if (res != null)
        	initFilePathLocation_ = res;
        
        return res;
	}
	
	private String browseFolder(Shell shell) {
		DirectoryDialog dialog = new DirectoryDialog(shell);
		
		String platform = SWT.getPlatform();
	    // The same starting folder rule applies here as in browseInitFile.
	    dialog.setFilterPath(platform.equals("win32") || platform.equals("wpf") ? "c:\\" : "/");
	    
	    String res = dialog.open();
	    // Cancelling returns null and keeps the location as it was.
	    if (res != null)
	    	objectPathLocation_ = res;
	    
	    return res;
	}

	private void createVMArgumentsGroup(Composite comp) {
		// The group has two columns but holds one text field.
		Group group = SWTFactory.createGroup(comp, VM_ARGUMENTS, 2, 2, GridData.FILL_HORIZONTAL);
		vmArgs_ = new Text(group, SWT.SINGLE|SWT.BORDER);
		GridData vmGridData = new GridData(GridData.FILL_HORIZONTAL);
		vmArgs_.setLayoutData(vmGridData);
		vmArgs_.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
	}

	@Override
	public String getName() {
		return "Arguments";
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// A missing attribute empties the widget or field (the launcher then falls back to
			// the preference).
			String iatArgs = configuration.getAttribute(DebugCorePlugin.ATTR_IAT_ARGS, (String)null);
			// A missing argument attribute shows an empty field; performApply then turns that
			// empty text back into null.
			iatArgs_.setText(iatArgs != null ? iatArgs : "");
			
			// Unlike the argument fields, the locations keep null as is and drive no widget, so
			// the radio buttons and texts do not reflect the loaded values.
			objectPathLocation_ = configuration.getAttribute(DebugCorePlugin.ATLIB_PATH, (String)null);
			
			initFilePathLocation_ = configuration.getAttribute(DebugCorePlugin.AT_INIT, (String)null);
			
			String vmArgs = configuration.getAttribute(DebugCorePlugin.ATTR_VM_ARGS, (String)null);
			vmArgs_.setText(vmArgs != null ? vmArgs : "");
			
		} catch (CoreException e) { 
			setErrorMessage(e.getMessage());
		}

	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		
		// IAT 
		String iatArgsText = iatArgs_.getText().trim();
		// For example, " -x 1 " is stored as "-x 1", while an all-blank field is stored as null.
		iatArgsText = iatArgsText.length()==0 ? null : iatArgsText;
		
		// VM 
		String vmArgsText = vmArgs_.getText().trim();
		vmArgsText = vmArgsText.length()==0 ? null : vmArgsText;
		
		// update config
		configuration.setAttribute(DebugCorePlugin.ATTR_IAT_ARGS, iatArgsText);
		configuration.setAttribute(DebugCorePlugin.ATTR_VM_ARGS, vmArgsText); 
		// The location fields are written untrimmed and may be null.
		configuration.setAttribute(DebugCorePlugin.ATLIB_PATH, objectPathLocation_);
		configuration.setAttribute(DebugCorePlugin.AT_INIT, initFilePathLocation_);
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		/* Intentionally left blank */
	}
	
	/**
	 *{@inheritDoc} 
	 */
	@Override
	public Image getImage() {
		// created once, disposed with the tab
		if (image_ == null) {
			// As on the Main tab, the icon is built lazily and cached until dispose.
			ImageDescriptor id = DebugUIPlugin.getImageDescriptor("variable.gif");
			image_ = id.createImage();
		}
		return image_;
	}

	@Override
	public void dispose() {
		// The image is released only if getImage created it.
		if (image_ != null) {
			image_.dispose();
		}
		super.dispose();
	}


}
