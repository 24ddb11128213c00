/*
 * Acts as the plugin's shared instance: it tracks running debug targets, hands out process ids,
 * writes text to running processes by label, and routes debugger traffic between targets and a
 * registered CommandSymbiosisInterface. On start it registers a workspace listener that re-parses
 * each .at file whose content changed and schedules a workspace job that either clears or replaces
 * that file's parse error markers. Events arrive through handleEvent and fan out to every target
 * in the list. Commands leave through sendCommand, which hands each command the controller last
 * stored by registerController or setEclipseController.
 */
package edu.garvevex.at.debug.core;

import edu.garvevex.at.debug.commands.DebugCommand;
import edu.garvevex.at.debug.core.model.ATDebugTarget;
import edu.garvevex.at.debug.events.DebugEventMsg;
import edu.garvevex.at.debug.interfaces.CommandSymbiosisInterface;
import edu.garvevex.at.exceptions.InterpreterException;
import edu.garvevex.at.exceptions.XParseError;
import edu.garvevex.at.parser.NATParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.osgi.framework.BundleContext;

/**
 * Plugin singleton object, tracking Debugger State etc.
 */
public class DebugCorePlugin extends Plugin {

	/**
	 * Set by the constructor and cleared by stop, so getDefault returns null before construction
	 * and after the plugin stops.
	 */
	private static DebugCorePlugin plugin;// the shared instance.

	/**
	 * Static, so it is shared by all instances and is not cleared by stop; it stays null until
	 * registerController or setEclipseController runs.
	 */
	private static CommandSymbiosisInterface commandSymbiosisInterface;

	/**
	 * Loaded lazily by getResourceBundle and reset by stop; null while no bundle could be found.
	 */
	private ResourceBundle resourceBundle;

	/*
	 * Launch constants
	 */

	/**
	 * Attribute (or variable) name(s) for launch configurations
	 */
	public static final String ID_AT_DEBUG_MODE = "at.debugMode";
	public static final String ID_AT_REPL_MODE = "at.replMode";
	public static final String ID_AT_PROCESS_NAME = "iat:";
	public static final String NATURE_ID = "ambienttalk.debug.core.ATProjectNature";


	public static final String VARIALBE_IAT_EXECUTABLE = "iatExecutable";
	public static final String VARIALBE_IAT_DEBUGGER = "iatDebugger";
	public static final String ATTR_AT_SNIPPET = ID_AT_REPL_MODE+".attr.atSnippet";
	public static final String ATTR_AT_PROGRAM = ID_AT_DEBUG_MODE+".attr.atProgram";
	public static final String ATTR_IAT_ARGS = ".attr.iatArgs";
	public static final String ATTR_IAT_ARGS_DEFAULT = "-l all=FATAL";
	public static final String ATTR_VM_ARGS = ".atrr.vmArgs";

	public static final String AT_INIT = "atInitPath";
	public static final String ATLIB_PATH = "atHomePath";
	public static final String AT_HOME = "at2distribution";
	public static final String AT_DEBUGGER = "atDebugger";
	public static final String _BOOTSTRAP_FILENAME_ = "bootstrap.at";
	public static final String _INIT_FILENAME_ = "init.at";
	public static final String _INIT_BOOTSTRAP_DEBUGGER_FILENAME_ = "initBootstrapDebugger.at";
	public static final String _ECLIPSE_CONTROLER_FILENAME_ = "eclipseController.at";
	public static final String _ATLIB_FOLDER_ = "atlib";
	/**
	 * Relative path built with the platform separator; on a system using '/' it is
	 * atlib/at/init/init.at.
	 */
	public static final String _INIT_PATH_ = _ATLIB_FOLDER_
			+ File.separator + "at" + File.separator + "init" + File.separator
			+ _INIT_FILENAME_;
	/**
	 * Folder path with no trailing separator: atlib/at/support/debugger on a system using '/'.
	 */
	public static final String _DEBUGGER_FOLDER_PATH_ = _ATLIB_FOLDER_ 
			+ File.separator + "at" + File.separator + "support" + File.separator + "debugger";


	public static final String ID_AT_LAUNCH_CONFIGURATION_TYPE = "at.launchType";


	public static final String PLUGIN_ID = "ambienttalk.debug.core";

	/**
	 * Counter behind getProcessId; it starts at 100, so the first id handed out is 101.
	 */
	private int processId_;

	/**
	 * The constructor.
	 */
	public DebugCorePlugin() {
		plugin = this;
		processId_ = 100;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		// Kept in a field so stop can remove the same listener instance; exceptions from parsing
		// are printed and do not propagate out of resourceChanged.
		resourceListener = new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				try {
					parseChangedResource(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		workspace.addResourceChangeListener(resourceListener);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
		resourceBundle = null;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.removeResourceChangeListener(resourceListener);
	}

	/**
	 * Returns the shared instance.
	 */
	public static DebugCorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Falls back to returning the key itself when no bundle is loaded or the key is absent from
	 * it.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = DebugCorePlugin.getDefault()
		.getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public ResourceBundle getResourceBundle() {
		try {
			// A missing bundle leaves the field null, so the lookup is tried again on the next
			// call.
			if (resourceBundle == null)
				resourceBundle = ResourceBundle
				.getBundle("edu.garvevex.at.debug.core.DebugCorePluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		return resourceBundle;
	}

	public static File getFileInPlugin(IPath path) 
	{
		try 
		{
			// Resolves path against the plugin's install URL and converts it to a local file URL;
			// any IOException yields null.
			URL installURL = new URL(getDefault().getDescriptor().getInstallURL(),path.toString());
			URL localURL = Platform.asLocalURL(installURL);
			return new File(localURL.getFile());
		} 
		catch (IOException ioe) 
		{
			return null;
		}
	}

	/**
	 * Pre-increments, so successive calls return 101, 102, 103 and so on.
	 */
	public int getProcessId() {
		processId_++;
		return processId_;
	}

	/**
	 * Writes the given text, followed by a newline, to every running process with the given label.
	 */
	public void writeOnProcessId(String textToEvaluate, String labelProcessId) {
		IProcess[] processes = DebugPlugin.getDefault().getLaunchManager().getProcesses();
		for(int i = 0; i<processes.length;i++)
		{
			IProcess p = processes[i];
			// Terminated processes are skipped, so text goes only to live processes whose label
			// matches exactly.
			if (!p.isTerminated()) {

				if (p.getLabel().equals(labelProcessId)) {
					IStreamsProxy proxy = p.getStreamsProxy();


					try {
						// The trailing newline completes the input line; a write failure is
						// rethrown unchecked and ends the loop over the remaining processes.
						proxy.write(textToEvaluate+"\n");
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}

			}
		}
	}
	
	/**
	 * Returned directly by getRunningTargets, so callers see and change the same list that
	 * handleEvent iterates.
	 */
	private List<ATDebugTarget> debugTargets = new ArrayList<ATDebugTarget>();
	
	public List<ATDebugTarget> getRunningTargets() {
		return debugTargets;
	}
	
	public void addDebugTarget(ATDebugTarget newTarget) {
		getRunningTargets().add(newTarget);
	}
	public void removeDebugTarget(ATDebugTarget target) {
		// Removes only the first entry equal to target; an unknown target leaves the list
		// unchanged.
		getRunningTargets().remove(target);
	}
	
	// ------------------------------------------------------------------------
	// Parser Error Marker stuff
	// ------------------------------------------------------------------------
	
	private IResourceChangeListener resourceListener;

	/**
	 * Only POST_CHANGE events are handled. A delta visitor first collects the changed .at files,
	 * then each one is read and parsed after the walk, while marker edits are deferred to
	 * workspace jobs.
	 */
	private void parseChangedResource(IResourceChangeEvent event) throws CoreException, FileNotFoundException {
		if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
			return;
		}

		final List<IFile> atFiles = new ArrayList<IFile>();
		event.getDelta().accept(new IResourceDeltaVisitor() {
			public boolean visit(IResourceDelta delta) throws CoreException {
				// Returning true keeps the walk going into children, so folders and projects are
				// traversed even though only files are collected.
				if (delta.getKind() != IResourceDelta.CHANGED) {
					return true;
				}
				// Skips deltas that do not touch content, such as the marker updates made by the
				// jobs below, so those updates do not trigger another parse.
				if ((delta.getFlags() & IResourceDelta.CONTENT) == 0) {
					return true;
				}
				IResource resource = delta.getResource();
				// The extension check ignores case, so both foo.at and foo.AT are collected.
				if (resource.getType() == IResource.FILE && "at".equalsIgnoreCase(resource.getFileExtension())) {
					atFiles.add((IFile) resource);
				}
				return true;
			}
		});
		for (final IFile iFile : atFiles) {
			String filepath = iFile.getLocation().toOSString();
			try {
				// The parse is run only for whether it throws; its result is discarded.
				NATParser.parse(filepath, readFileAsString(filepath));
				// the file parses: clear any stale parse error markers
				WorkspaceJob job = new WorkspaceJob("Marking Parse Error") {
					public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
						IMarker[] markers = iFile.findMarkers("ambienttalk.debug.core.ATParserError", true, IResource.DEPTH_INFINITE);
						for (IMarker iMarker : markers) {
							iMarker.delete();
						}
						return Status.OK_STATUS;
					}
				};
				// The project rule serializes this job with other jobs locking the same project,
				// including the marking job from reportError.
				job.setRule(iFile.getProject());
				job.schedule();
			} catch (XParseError xp) {
				reportError(iFile, xp);
			} catch (InterpreterException e1) {
				getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, "cannot parse " + filepath, e1));
			} catch (IOException e) {
				getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, "cannot read " + filepath, e));
			}
		}
	}
	
	/**
	 * Replaces every parse error marker on the file with a single one carrying the parser's
	 * message and line, inside a workspace job scheduled under the project rule.
	 */
	private void reportError(final IFile iFile, final XParseError xp) throws CoreException {
		WorkspaceJob job = new WorkspaceJob("Marking Parse Error") {
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				IMarker[] markers = iFile.findMarkers("ambienttalk.debug.core.ATParserError", true, IResource.DEPTH_INFINITE);
				for (IMarker iMarker : markers) {
					iMarker.delete();
				}
				IMarker marker = iFile.createMarker("ambienttalk.debug.core.ATParserError");
				if (marker.exists()) {
					marker.setAttribute(IMarker.MESSAGE, xp.getMessage());
					marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
					// Transient markers are not saved with the workspace, so they are gone after a
					// restart until the file changes again.
					marker.setAttribute(IMarker.TRANSIENT, true);
					marker.setAttribute(IMarker.LINE_NUMBER, xp.getLine());
					marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
				}
				return Status.OK_STATUS;
			}
		};
		job.setRule(iFile.getProject());
		job.schedule();
	}
	
	/**
	 * Reads in chunks of 1024 chars using FileReader's default charset; an empty file yields an
	 * empty string.
	 */
	private static String readFileAsString(String filePath) throws java.io.IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
			buf = new char[1024];
		}
		reader.close();
		return fileData.toString();
	}
	

	/**
	 * this method will register the given {@link CommandSymbiosisInterface} as the connected controller for commands and events.
	 * @param controller
	 * @throws Exception
	 */
	public void registerController(CommandSymbiosisInterface controller) throws Exception {
		setEclipseController(controller);
	}

	/**
	 * Broadcasts each event to every running target; each target decides whether the event
	 * concerns it.
	 */
	public void handleEvent(DebugEventMsg event) {
		for (ATDebugTarget target : getRunningTargets()) {
			target.handleEvent(event);
		}
	}
	
	/**
	 * Passes the currently stored controller, which is null if none has been registered yet.
	 */
	public void sendCommand(DebugCommand request) {
		request.executeCommand(getCommandSymbiosisInterface());
	}
	//----------------------------------------------------------------
	// Eclipse Controller
	//----------------------------------------------------------------

	public CommandSymbiosisInterface getCommandSymbiosisInterface() {
		return commandSymbiosisInterface;
	}

	/**
	 * Static so it can be called without the instance; registerController delegates here.
	 */
	public static void setEclipseController(CommandSymbiosisInterface csi) {
		commandSymbiosisInterface = csi;
	}
}
