/*
 * Eclipse plugin activator that keeps a static singleton of itself, a resource bundle and a list
 * of running AmbientTalk debug targets. start registers a workspace listener that reparses every
 * changed .at file with NATParser. A clean parse schedules a job that clears the file's
 * parser-error markers, and an XParseError schedules one that replaces them with a new marker.
 * stop removes that listener, so the two calls must be paired. The class also hands out increasing
 * process ids and writes text to live processes found by their label.
 */
package edu.garvevex.at.debug.core;

import edu.garvevex.at.debug.core.model.ATDebugTarget;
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

public class DebugCorePlugin extends Plugin {

	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null before construction
	 * and after stop.
	 */
	private static DebugCorePlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	// identifier constants
	public static final String ID_AT_DEBUG_MODE= "at.debugMode"; //$NON-NLS-1$
	public static final String ID_AT_REPL_MODE= "at.replMode";
	public static final String ID_AT_PROCESS_NAME= "iat:";
	public static final String NATURE_ID = "ambienttalk.debug.core.ATProjectNature";
	
	public static final String VARIALBE_IAT_EXECUTABLE = "iatExecutable";
	public static final String VARIALBE_IAT_DEBUGGER = "iatDebugger"; 
	
	// attributes constants 
	public static final String ATTR_AT_SNIPPET = ID_AT_REPL_MODE + ".attr.atSnippet";
	/**
	 * Prefixed with the mode id, so it resolves to "at.debugMode.attr.atProgram".
	 */
	public static final String ATTR_AT_PROGRAM = ID_AT_DEBUG_MODE + ".attr.atProgram";
	public static final String ATTR_IAT_ARGS = ".attr.iatArgs";
	public static final String ATTR_VM_ARGS = ".atrr.vmArgs";
	public static final String AT_INIT = "atInitPath";
	public static final String AT_HOME = "atHomePath";
	public static final String AT_DISTRIBUTION = "at2distribution";
	
	public static final String ID_AT_LAUNCH_CONFIGURATION_TYPE = "at.launchType";
	
	/**
	 * Starts at 100 and getProcessId increments before returning, so the first id handed out is
	 * 101.
	 */
	private int processId_;
	
	public DebugCorePlugin() {
		super();
		plugin = this;
		processId_ = 100;
	}
	
	/**
	 * The listener catches and prints every exception from parseChangedResource, so a parse
	 * failure never propagates into the workspace's change notification.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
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
	 * Removes the listener added in start; the singleton and cached bundle are dropped too, so a
	 * later getResourceString call would fail on the null default.
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin= null;
		resourceBundle= null;
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		workspace.removeResourceChangeListener(resourceListener);
	}


	public static DebugCorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// Relies on getDefault being non-null, so it only works while the plugin is started.
		ResourceBundle bundle = DebugCorePlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		}catch (MissingResourceException e) {
			return key;
		}
	}
	
	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		// Loads lazily and caches; if the bundle is missing the field stays null, so every later
		// call tries the lookup again.
		try {
			if (resourceBundle == null)
				resourceBundle= ResourceBundle.getBundle("edu.garvevex.at.debug.core.DebugCorePluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		return resourceBundle;
	}
	
	public static File getFileInPlugin(IPath path) {
		try {
			// Resolves the relative path against the plugin's install URL and converts it to a
			// local file URL; any IOException yields null instead of a File.
			URL installURL= new URL(getDefault().getDescriptor().getInstallURL(), path.toString());
			URL localURL= Platform.asLocalURL(installURL);
			return new File(localURL.getFile());
		} catch (IOException ioe) {
			return null;
		}

	}
	
	/**
	 *  every time getProcessId() is called returns a new int to identify the processes
	 */
	public int getProcessId(){
		// Increments first, so successive calls return 101, 102, 103 and so on.
		processId_ ++;
		return processId_;
	}
	
	public void writeOnProcessId(String textToEvaluate, String labelProcessId){
		// Writes the text plus a newline to every non-terminated process whose label matches, not
		// just the first; with no match nothing is written. An IOException is rethrown unchecked
		// and stops the loop.
		IProcess[] processes = DebugPlugin.getDefault().getLaunchManager().getProcesses();
		for (int i=0; i<processes.length;i++) {
			IProcess p = processes[i]; 
			if (!p.isTerminated() && p.getLabel().equals(labelProcessId)) {
				IStreamsProxy proxy = p.getStreamsProxy();
				try {
					proxy.write(textToEvaluate+"\n");
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
	
	/**
	 * Shared live list: getRunningTargets returns it directly, and addDebugTarget and
	 * removeDebugTarget mutate the same instance.
	 */
	private List<ATDebugTarget> debugTargets = new ArrayList<ATDebugTarget>();
	
	private IResourceChangeListener resourceListener;

	public List<ATDebugTarget> getRunningTargets() {
		return debugTargets;
	}

	public void addDebugTarget(ATDebugTarget newTarget){
		getRunningTargets().add(newTarget);
	}
	
	public void removeDebugTarget(ATDebugTarget target){
		getRunningTargets().remove(target);
	}
	
	private void parseChangedResource(IResourceChangeEvent event) throws CoreException, FileNotFoundException {
		// Only POST_CHANGE events carry a completed delta; all others are ignored.
		if(event.getType() != IResourceChangeEvent.POST_CHANGE) return;
		final List<IFile> atFiles = new ArrayList<IFile>();
		IResourceDelta delta = event.getDelta();
		
		// The visitor always returns true so it descends into every folder, and it collects
		// matching files for processing after the traversal.
		delta.accept(new IResourceDeltaVisitor() {
			public boolean visit(IResourceDelta delta) throws CoreException {
				// Added or removed resources, and changes that don't touch file contents such as
				// marker-only changes, are skipped but their children are still visited.
				if(delta.getKind() != IResourceDelta.CHANGED) return true;
				if ((delta.getFlags() & IResourceDelta.CONTENT) == 0) return true;
				IResource resource = delta.getResource();
				// only interested in file
				if ( resource.getType() == IResource.FILE
					 && "at".equalsIgnoreCase(resource.getFileExtension()) ) {
					atFiles.add((IFile) resource);
				}
				return true;
			}
		});
		
		// Each collected file is read from its local filesystem path and parsed in full; success
		// and failure each schedule their own marker job.
		for (final IFile iFile : atFiles) {
			String filepath = iFile.getLocation().toOSString();
			try {
				NATParser.parse(filepath, readFileAsString(filepath));
				
				WorkspaceJob job = new WorkspaceJob("Marking Parse Error") {
					@Override
					public IStatus runInWorkspace(IProgressMonitor monitor)	throws CoreException {
						IMarker[] oldMarkers = iFile.findMarkers("ambienttalk.debug.core.ATParserError", true, IResource.DEPTH_INFINITE);
						for (IMarker m : oldMarkers ) {
							m.delete();
						}
						return Status.OK_STATUS;
					}
				};
				// The rule locks the file's project, so marker edits run serialized with other
				// jobs on that project.
				job.setRule(iFile.getProject());
				job.schedule();
			} catch (XParseError xp) {
				reportError(iFile, xp);
			} catch (InterpreterException ie) {
			} catch (IOException ioe) {
			}
		}
	}

	private void reportError(final IFile iFile, final XParseError xp)
			throws CoreException {
		// Deletes every existing parser-error marker before creating the new one, so a file shows
		// at most the latest error from this path.
		WorkspaceJob job = new WorkspaceJob("Marking Parse Error") {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor)	throws CoreException {
				IMarker[] oldMarkers = iFile.findMarkers("ambienttalk.debug.core.ATParserError", true, IResource.DEPTH_INFINITE);
				for (IMarker m : oldMarkers ) {
					m.delete();
				}
				IMarker marker = iFile.createMarker("ambienttalk.debug.core.ATParserError");
				// Attributes are only set if the marker was actually created.
				if (marker.exists()) {
					marker.setAttribute(IMarker.MESSAGE, xp.getMessage());
					marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
					// A transient marker is not saved with the workspace, so it disappears after a
					// restart until the file is reparsed.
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
	
	private static String readFileAsString(String filePath) throws java.io.IOException{
	    // Reads the whole file in 1024-char chunks, appending only the numRead chars of each, so a
	    // 2500-char file might be read as 1024, 1024 and 452 before read returns -1.
	    StringBuffer fileData = new StringBuffer(1000);
	    BufferedReader reader = new BufferedReader(
	            new FileReader(filePath));
	    char[] buf = new char[1024];
	    int numRead=0;
	    while((numRead=reader.read(buf)) != -1){
	        String readData = String.valueOf(buf, 0, numRead);
	        fileData.append(readData);
	        buf = new char[1024];
	    }
	    reader.close();
	    return fileData.toString();
	}
}
