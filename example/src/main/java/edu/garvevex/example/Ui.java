package edu.garvevex.example;

import edu.garvevex.at.debug.core.DebugCorePlugin;
import edu.garvevex.at.debug.core.model.ATActor;
import edu.garvevex.at.debug.core.model.ATDebugTarget;
import edu.garvevex.at.debug.ui.DebugUIPlugin;
import edu.garvevex.at.debug.ui.launcher.ATArgumentsTab;
import edu.garvevex.at.debug.ui.launcher.ATMainTab;

import java.io.File;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * The ui job, run inside the platform: starts the 3.3 workbench (a minimal advisor, debug
 * perspective; the debug UI plug-in starts only once it runs), where the launch tabs read a saved
 * configuration and write a new one, the program is debugged with an actor selected in the Debug
 * view and shown in the message view, and the preference page and the launch dialog are opened;
 * each is saved as a PNG screenshot.
 */
class Ui {

	private static final String MESSAGE_VIEW = "edu.garvevex.at.debug.ui.views.MessageView";

	private final Jobs jobs_;

	private Display display_;

	private File shots_;

	private ATDebugTarget target_;

	Ui(Jobs jobs) {
		jobs_ = jobs;
	}

	void show(final IFile file, File shots) throws Exception {
		shots_ = shots;
		shots.mkdirs();
		display_ = PlatformUI.createDisplay();
		PlatformUI.createAndRunWorkbench(display_, new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return IDebugUIConstants.ID_DEBUG_PERSPECTIVE;
			}

			public void postStartup() {
				display_.asyncExec(new Runnable() {
					public void run() {
						try {
							script(file);
						} catch (Exception e) {
							jobs_.print("ui failed: " + e);
						}
						PlatformUI.getWorkbench().close();
					}
				});
			}
		});
	}

	private void script(final IFile file) throws Exception {
		Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		window.setBounds(display_.getBounds());
		ILaunchConfiguration config = tabs(file);
		// the debuggee's events reach the views on the UI thread: keep it dispatching while the job waits
		background(new Callable<Object>() {
			public Object call() throws Exception {
				return target_ = jobs_.debugTarget(file);
			}
		});
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		TreeViewer debugView = (TreeViewer) ((IDebugView) page.showView(IDebugUIConstants.ID_DEBUG_VIEW).getAdapter(IDebugView.class)).getViewer();
		page.setEditorAreaVisible(false);
		TreeViewer messageView = (TreeViewer) ((IDebugView) page.showView(MESSAGE_VIEW).getAdapter(IDebugView.class)).getViewer();
		ATActor actor = null;
		for (IThread t : target_.getThreads()) {
			ATActor a = (ATActor) t;
			if (actor == null || a.getCurrentMsgs().size() > actor.getCurrentMsgs().size()) actor = a;
		}
		// a click in the Debug view (a selection set by code does not replace the selected frame); the message view
		// reads the target the previous selection left: click the actor, the target, the actor again
		spin(1000);
		for (Object selected : new Object[] { actor, target_, actor }) {
			TreeItem item = item(debugView.getTree().getItems(), selected);
			debugView.getTree().setSelection(item);
			Event click = new Event();
			click.item = item;
			debugView.getTree().notifyListeners(SWT.Selection, click);
			spin(500);
		}
		messageView.expandAll();
		for (TreeItem item : messageView.getTree().getItems()) {
			StringBuilder rows = new StringBuilder();
			for (TreeItem row : item.getItems()) rows.append(" [").append(row.getText(0)).append(" = ").append(row.getText(1)).append(']');
			jobs_.print("message view, " + actor.getName() + ", " + item.getText(0) + ":" + rows);
		}
		shot("messageview");

		PreferenceDialog preferences = PreferencesUtil.createPreferenceDialogOn(window, "ambienttalk.debug.ui.preferencePage", null, null);
		preferences.setBlockOnOpen(false);
		preferences.open();
		shot("preferences");
		preferences.close();

		// the dialog blocks until closed: the timer takes its picture and closes it (no window manager, no active shell)
		display_.timerExec(2000, new Runnable() {
			public void run() {
				shot("launchdialog");
				Shell[] shells = display_.getShells();
				shells[shells.length - 1].close();
			}
		});
		DebugUITools.openLaunchConfigurationDialogOnGroup(window, new StructuredSelection(config), IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP);
		// the user closes the message view while the debugging goes on: the actor's next update no longer reaches it
		page.hideView(page.findView(MESSAGE_VIEW));
		ATDebugTarget.updateUI(actor.getActorId());
		jobs_.print("message view closed; actor updated");
		background(new Callable<Object>() {
			public Object call() throws Exception {
				jobs_.end(target_);
				return null;
			}
		});
	}

	/** Saves a configuration for the file, then has the launch tabs read it and write what they read to a new one. */
	private ILaunchConfiguration tabs(IFile file) throws Exception {
		String home = DebugUIPlugin.getDefault().getPreferenceStore().getString(DebugCorePlugin.ATLIB_PATH);
		ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType("at.launchType");
		ILaunchConfigurationWorkingCopy wc = type.newInstance(null, file.getName());
		wc.setAttribute("at.debugMode.attr.atProgram", file.getFullPath().toString());
		wc.setAttribute(DebugCorePlugin.ATTR_IAT_ARGS, "-l all=FATAL");
		wc.setAttribute(DebugCorePlugin.ATTR_VM_ARGS, "-Xmx64m");
		wc.setAttribute(DebugCorePlugin.ATLIB_PATH, home);
		wc.setAttribute(DebugCorePlugin.AT_INIT, home + "/at/init/init.at");
		ILaunchConfiguration config = wc.doSave();
		Shell shell = new Shell(display_);
		ATMainTab main = new ATMainTab();
		ATArgumentsTab arguments = new ATArgumentsTab();
		main.createControl(shell);
		arguments.createControl(shell);
		main.initializeFrom(config);
		arguments.initializeFrom(config);
		ILaunchConfigurationWorkingCopy copy = type.newInstance(null, "copy");
		main.performApply(copy);
		arguments.performApply(copy);
		jobs_.print("tabs applied: " + new TreeMap<Object, Object>(copy.getAttributes()));
		// the user picks another init file by hand, then the default one again
		Control[] init = null;
		for (Control c : ((Composite) ((Composite) arguments.getControl()).getChildren()[0]).getChildren()) {
			if (c instanceof Group && ((Group) c).getText().equals("Init File Directory")) init = ((Group) c).getChildren();
		}
		select((Button) init[0], (Button) init[2]);
		((Text) init[3]).setText("/elsewhere/init.at");
		arguments.performApply(copy);
		jobs_.print("init file typed: " + copy.getAttribute(DebugCorePlugin.AT_INIT, (String) null));
		select((Button) init[2], (Button) init[0]);
		arguments.performApply(copy);
		jobs_.print("init file default: " + copy.getAttribute(DebugCorePlugin.AT_INIT, (String) null));
		// then switches to a configuration without these attributes
		main.initializeFrom(type.newInstance(null, "empty"));
		arguments.initializeFrom(type.newInstance(null, "empty"));
		main.performApply(copy);
		arguments.performApply(copy);
		shell.dispose();
		jobs_.print("tabs applied from an empty configuration: " + copy.getAttributes());
		return config;
	}

	/** Clicks radio on, as SWT tells both radios of the group. */
	private static void select(Button off, Button on) {
		off.setSelection(false);
		on.setSelection(true);
		off.notifyListeners(SWT.Selection, new Event());
		on.notifyListeners(SWT.Selection, new Event());
	}

	private static TreeItem item(TreeItem[] items, Object element) {
		for (TreeItem item : items) {
			TreeItem found = item.getData() == element ? item : item(item.getItems(), element);
			if (found != null) return found;
		}
		return null;
	}

	private void background(final Callable<Object> work) throws Exception {
		final Exception[] failure = new Exception[1];
		Thread thread = new Thread() {
			public void run() {
				try {
					work.call();
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		};
		thread.start();
		while (thread.isAlive()) spin(20);
		if (failure[0] != null) throw failure[0];
	}

	private void spin(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!display_.readAndDispatch()) Thread.sleep(10);
		}
	}

	private void shot(String name) {
		try {
			spin(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Image image = new Image(display_, display_.getBounds());
		GC gc = new GC(display_);
		gc.copyArea(image, 0, 0);
		gc.dispose();
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { image.getImageData() };
		File png = new File(shots_, name + ".png");
		loader.save(png.getPath(), SWT.IMAGE_PNG);
		image.dispose();
		jobs_.print("screenshot " + png);
	}
}
