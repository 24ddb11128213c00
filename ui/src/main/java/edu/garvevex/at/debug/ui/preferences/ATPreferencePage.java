package edu.garvevex.at.debug.ui.preferences;

import edu.garvevex.at.debug.ui.DebugUIPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for this plugin specialized for
 * configuring the AmbientTalk distribution program.
 */
public class ATPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	
	public static String TARGET_VM_PREFERENCE_ID = "IdeAT";

	public ATPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		
		
		// Field values are read from and saved to the plugin's own preference store.
		setPreferenceStore(DebugUIPlugin.getDefault().getPreferenceStore());
	    setDescription("IdeAT Preferences");
	}
	
	/**
	 * Creates the field editor used to choose the AmbientTalk distribution folder.
	 */
	@Override
	protected void createFieldEditors() {
	
		// "at2distribution" is the key the distribution folder (the one holding ambienttalk2.jar,
		// which the launcher reads) is stored under. setPreferenceName below sets the same key again.
		DirectoryFieldEditor atdistributionPath = new DirectoryFieldEditor("at2distribution", "AmbientTalk distribution:", getFieldEditorParent());
		addField(atdistributionPath);
		atdistributionPath.setPreferenceName("at2distribution");
	}

	public void init(IWorkbench workbench) {}
}
