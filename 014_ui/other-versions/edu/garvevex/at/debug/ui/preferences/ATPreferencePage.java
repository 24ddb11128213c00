/*
 * Builds a preference page with two disabled text fields, AT_HOME and AT_OBJECTPATH, bound to the
 * plugin's preference store, so the page shows the stored values but the user cannot edit them.
 */
package edu.garvevex.at.debug.ui.preferences;

import edu.garvevex.at.debug.ui.DebugUIPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ATPreferencePage extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

		public static String TARGET_VM_PREFERENCE_ID = 
				"IdeAT";

	public ATPreferencePage() {
		super(GRID);
		setPreferenceStore(
				DebugUIPlugin.getDefault().getPreferenceStore());
		setDescription("IdeAT Preferences");
	}
	
	protected void createFieldEditors() {
		// The same string, trailing colon included, serves as both the preference key and the
		// label, so the value is stored under "AT_HOME:".
		StringFieldEditor athome = new StringFieldEditor("AT_HOME:", "AT_HOME:", getFieldEditorParent());
		athome.setEnabled(false, getFieldEditorParent());
		addField(athome);
		
		StringFieldEditor atObjectPath =  new StringFieldEditor("AT_OBJECTPATH:", "AT_OBJECTPATH:", getFieldEditorParent());
		atObjectPath.setEnabled(false, getFieldEditorParent());
		addField(atObjectPath);
	}

	public void init(IWorkbench workbench) {
		// ignore
	}
}
