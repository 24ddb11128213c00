package edu.garvevex.at.debug.ui;

import edu.garvevex.at.debug.core.DebugCorePlugin;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * Plugin singleton of the AT debugger's user interface.
 */
public class DebugUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "ambienttalk.debug.ui";

	/**
	 * Keys of the action images in the image registry.
	 */
	public static final String[] IMG_KEYS = { "IMG_ELCL_PUSH", "IMG_DLCL_PUSH", "IMG_ELCL_POP", "IMG_DLCL_POP" };

	private static DebugUIPlugin plugin;// the shared instance.

	private IPreferenceStore preferenceStore_;

	/**
	 * The constructor.
	 */
	public DebugUIPlugin() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static DebugUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the descriptor of the image with the given file name in the icons folder, e.g.
	 * "mail.gif".
	 */
	public static ImageDescriptor getImageDescriptor(String name) {
		return ImageDescriptor.createFromFile(DebugUIPlugin.class, "/icons/" + name);
	}

	/**
	 * Each IMG_ key maps to the icon of its lower case name, e.g. IMG_ELCL_PUSH to
	 * "img_elcl_push.gif".
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		for (String key : IMG_KEYS) {
			reg.put(key, getImageDescriptor(key.toLowerCase() + ".gif"));
		}
	}

	/**
	 * The store lives on the instance preference node the launcher falls back to ("at.debugMode"),
	 * so what the preference page saves is what ATLaunchDelegate reads.
	 */
	public IPreferenceStore getPreferenceStore() {
		if (preferenceStore_ == null) {
			preferenceStore_ = new ScopedPreferenceStore(new InstanceScope(), DebugCorePlugin.ID_AT_DEBUG_MODE);
		}
		return preferenceStore_;
	}
}
