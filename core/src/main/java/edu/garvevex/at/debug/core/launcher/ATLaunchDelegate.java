package edu.garvevex.at.debug.core.launcher;

import edu.garvevex.at.debug.core.DebugCorePlugin;
import edu.garvevex.at.debug.core.model.ATDebugTarget;

import embeddedateclipse.EmbeddedAT;
import embeddedateclipse.atInterpreter.EclipseIAT;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.ServerSocket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Builds the java command line for an IAT process and starts it. In debug mode it also starts the
 * embedded interpreter on eclipseController.at and registers a debug target for it.
 */
public class ATLaunchDelegate extends LaunchConfigurationDelegate {

	private IWorkspaceRoot workspaceRoot_ = ResourcesPlugin.getWorkspace().getRoot();
	public static final String WS_PREFIX = "workspace:";
	
	public static boolean isWorkspaceLocation(final String s) {
		return s.startsWith(WS_PREFIX);
	}
	
	public static String stripWorkspacePrefix(final String s) {
		if (isWorkspaceLocation(s)) 
			return s.replaceFirst(WS_PREFIX,"");
		else
			return s;
	}
	
	/**
	 * Launches the iat process configured through the launch configuration.
	 */
	@Override
	public void launch(final ILaunchConfiguration configuration, String mode, final ILaunch launch, final IProgressMonitor monitor) throws CoreException {
		
		List<String> commandList = new ArrayList<String>();	
		// The REPL flag overrides the requested mode, and a REPL launch may run without a program.
		if(configuration.getAttribute("at.replMode", false))
			mode = "at.replMode";
		String program = getAttribute("at.debugMode.attr.atProgram", configuration);
		
		// abort always throws, so past here file is null only in REPL mode.
		if (program == null && !mode.equals("at.replMode")) {
			abort("Ambienttalk program unspecified.", null);
		}
		IFile file = null;
		
		if(program != null){
			file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(program));
			if (!file.exists()) {
				abort(MessageFormat.format("Ambienttalk program {0} does not exist.", new Object[] { file.getFullPath().toString() }), null);
			}
		}

		commandList = generateCommandListForEclipseConfiguration(mode, file, configuration);
		
		// launch the iat process
		try {
			final Process process = Runtime.getRuntime().exec(commandList.toArray(new String[commandList.size()]));
			int processId = DebugCorePlugin.getDefault().getProcessId();
			// This label later selects the process whose input receives the REPL snippet.
			String labelProcessId = "iat:" +processId;
			IProcess p = DebugPlugin.newProcess(launch, process, labelProcessId);
			
			if(mode.equals("debug")){
				// The controller arguments are derived from the list that was just executed.
				// Trimming that list cannot change the running process.
				List<String> argsEC = generateCommandListForEclipseController(commandList);
				EmbeddedAT.getDefault().initializeAT(argsEC.toArray(new String[argsEC.size()]));
				EclipseIAT eclipseIAT = EmbeddedAT.getDefault().getInterpreter();
				ATDebugTarget target = new ATDebugTarget(launch, p, labelProcessId, eclipseIAT);
				DebugCorePlugin.getDefault().addDebugTarget(target);
			}	
			if(mode.equals("at.replMode")){
				String textToEvaluate = configuration.getAttribute("at.replMode.attr.atSnippet", (String) null);
				DebugCorePlugin.getDefault().writeOnProcessId(textToEvaluate, labelProcessId);
			}
		} catch (IOException e) {
			// If exec fails, the launch fails with that error, without a process or target.
			abort("Ambienttalk interpreter could not be started.", e);
		}
	}


	/**
	 * The last two entries removed here are bootstrap.at and the program, which debug mode puts at
	 * the end of the list. Each "-D" entry is copied into this JVM's system properties, e.g.
	 * "-DAT_HOME=/at" sets AT_HOME to "/at". Only the entries after
	 * edu.garvevex.at.IAT are kept, and eclipseController.at is appended as the script.
	 */
	private List<String> generateCommandListForEclipseController(
			List<String> commandListJVM) throws CoreException {
		List<String> commandList = new ArrayList<String>();
		//remove last 2
		commandListJVM.remove(commandListJVM.size()-1);
		commandListJVM.remove(commandListJVM.size()-1);

		Properties prop = System.getProperties();
		boolean afterIAT = false;
		for (String cmd : commandListJVM) {
			if ("java".equals(cmd)) // ignore the "java" command
				continue;
			if (cmd.startsWith("-D")) { // add the properties to system
										// properties
				// "-Dflag" without '=' sets flag to ""
				int eq = cmd.indexOf('=') < 0 ? cmd.length() : cmd.indexOf('=');
				String key = cmd.substring(cmd.indexOf('D') + 1, eq);
				String value = cmd.substring(Math.min(eq + 1, cmd.length()));
				prop.put(key, value);
			}
			if (afterIAT)
				commandList.add(cmd);
			if ("edu.garvevex.at.IAT".equals(cmd))
				afterIAT = true;

		}
		// AT_HOME comes from the -DAT_HOME entry copied in the loop.
		String rootPath = prop.getProperty("AT_HOME");
		String atInitPath = rootPath+File.separator+DebugCorePlugin._INIT_PATH_;
		prop.put("AT_INIT", atInitPath);
		prop.put("AT_CURNS", "");
		commandList.add(rootPath+File.separator+DebugCorePlugin._DEBUGGER_FOLDER_PATH_+File.separator+"eclipseController.at");
		return commandList;
	}

	
	
	/**
	 * create the iat command list for the requested launch
	 * @return iat command list
	 * @throws CoreException
	 */
	private List<String> generateCommandListForEclipseConfiguration(String mode, final IFile file,
			final ILaunchConfiguration configuration) throws CoreException {
		// Order matters: java, VM args, -D properties, classpath, main class, IAT options, then
		// the scripts. In debug mode bootstrap.at and the program must stay last.
		List<String> commandList = new ArrayList<String>();
		commandList.add("java");

		String iatVMArgs = getAttribute(".atrr.vmArgs", configuration);
		if (iatVMArgs != null && iatVMArgs.length() > 0) {
			for (String piece : getPiecesFromArgs(iatVMArgs)) {
				commandList.add(piece);
			}
		}
		
		String atInitPath = getAttribute("atInitPath", configuration);
		atInitPath = buildWorkspaceLocation(atInitPath);
		if(mode.equals("debug"))
			atInitPath = atInitPath.replaceFirst("init.at", "initBootstrapDebugger.at");
			
		commandList.add("-DAT_INIT=" + atInitPath);
		
		String atlibPath = getAttribute("atHomePath", configuration);
		atlibPath = buildWorkspaceLocation(atlibPath);
		
		commandList.add("-DAT_ATLIB=" + atlibPath );

		String atHomePath = getAttribute("at2distribution", configuration);	
		if (isWorkspaceLocation(atHomePath)) {			
			// A separator is inserted before resolving, e.g. "workspace:at2" becomes
			// "workspace:/at2" and then "<workspace root>/at2".
			String atHomeFullPath = stripWorkspacePrefix(atHomePath);
			atHomeFullPath = WS_PREFIX + File.separator + atHomeFullPath;
			commandList.add("-DAT_HOME=" + buildWorkspaceLocation(atHomeFullPath));
		} else {
			commandList.add("-DAT_HOME=" + atHomePath );
		}
		
		final String objectPath = buildDefaultObjectPath(atlibPath);	
		commandList.add("-DAT_OBJECTPATH=" + (file == null ? "" : buildSourceFolderIntoObjectPath(file)));
		commandList.add("-DAT_LIBPATH=" + objectPath);
		
		if(mode.equals("debug"))
			commandList.add("-DAT_CURNS=" + file.getLocation().toFile().getAbsolutePath());
		commandList.add("-classpath");		
		commandList.add(buildClasspath(atHomePath, file));
		
		commandList.add("edu.garvevex.at.IAT");
		commandList.add("-nojline");
		
		String iatArgs = getAttribute(".attr.iatArgs", configuration);
		if (iatArgs != null && iatArgs.length() > 0) {
			for (String piece : getPiecesFromArgs(iatArgs)) { 
				commandList.add(piece);
			}
		}
		
		if(mode.equals("debug")){
			String bootstrapFilePath ="";
			String debuggerDirectory = atlibPath + File.separator + "at" + File.separator + "support" + File.separator + "debugger";
			bootstrapFilePath = debuggerDirectory + File.separator + "bootstrap" + ".at";
			
			commandList.add(bootstrapFilePath);
			commandList.add(file.getLocation().toFile().getAbsolutePath());
		} else if (!mode.equals("at.replMode")) {
			commandList.add(file.getLocation().toFile().getAbsolutePath());
		}
		return commandList;
	}


	
	/**
	 * Concatenates name=path entries for the subdirectories of every source folder on the
	 * project's resolved classpath.
	 */
	private String buildSourceFolderIntoObjectPath(IFile file) throws JavaModelException, CoreException {
		StringBuffer objectPath = new StringBuffer();
		IJavaProject javaProject = JavaCore.create(file.getProject());
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IClasspathEntry[] entries = javaProject.getResolvedClasspath(true);
		
		for (int i = 0; i < entries.length; i++) {
			IClasspathEntry entry = entries[i];
			
			if(entry.getEntryKind() == IClasspathEntry.CPE_SOURCE){
				IPath path = entry.getPath();
				objectPath.append(buildDefaultObjectPath(root.findMember(path).getLocation().toOSString()));
			}
		}
		return objectPath.toString();
	}


	/**
	 * builds an array of substrings which can be used for plugging into the
	 * iat command list ( EG. -debug) all while working around the problem with
	 * the quotes
	 * 
	 * @param iatArgs
	 * @return array
	 */
	private String[] getPiecesFromArgs(final String iatArgs) {
		// Quoted pieces are rejoined and stripped of quotes, e.g. `-a "my dir" -b` gives ["-a",
		// "my dir", "-b"]. An unclosed quote absorbs every remaining piece.
		String[] pieces = iatArgs.split(" ");
		if (iatArgs.contains("\"")) {
			Vector piecestoReturn = new Vector();
			for (int i = 0; i < pieces.length; i++) {
				String piece = pieces[i];
				if (piece.startsWith("\"")) {
					String path = pieces[i];
					int j = i + 1;

					// a quoted single word ends where it starts
					boolean stop = piece.length() > 1 && piece.endsWith("\"");
					while (j < pieces.length && !stop) {
						String element = pieces[j];
						if (element.endsWith("\""))
							stop = true;
						path += " " + element;
						j++;
					}
					piecestoReturn.add(path.replaceAll("\"", ""));
					// continue at the first piece after the quoted one
					i = j - 1;
				} else
					piecestoReturn.add(pieces[i]);
			}
			String[] array = new String[piecestoReturn.size()];
			piecestoReturn.copyInto(array);
			return array;
		}
		return pieces;
	}
	
	/**
	 * Throws an instance of <code>CoreException</code> containing the error
	 * status created from the given message and underlying exception.
	 * 
	 * @param message
	 *            the status message
	 * @param exception
	 *            lower level exception associated with the error, or
	 *            <code>null</code> if none
	 */
	private void abort(final String message, final Throwable exception) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, DebugCorePlugin
				.getDefault().getDescriptor().getUniqueIdentifier(), 0,
				message, exception));
	}

	/**
	 * finds a free port
	 * @return the port, or -1 if none could be opened
	 */
	public static int findFreePort() {
		ServerSocket socket = null;
		try {
			// Port 0 lets the OS pick. The socket is closed before returning, so another process
			// can take the port later.
			socket = new ServerSocket(0);
			return socket.getLocalPort();
		} catch (IOException e) {
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
		return -1;
	}
	
	/**
	 * build the workspace location expression
	 * @param location
	 * @return
	 */
	private String buildWorkspaceLocation(final String location) {
		// The prefix is replaced by the raw workspace root, e.g. "workspace:/lib" under root "/ws"
		// gives "/ws/lib".
		if(isWorkspaceLocation(location)){
			IPath wsl =  workspaceRoot_.getRawLocation();
			return wsl.toOSString()+stripWorkspacePrefix(location);
		}
		else return location;
	}

	/**
	 * builds name=path entries for every non-hidden subdirectory of the given location
	 * @param objectPathLocation
	 * @return
	 * @throws CoreException
	 */
	private String buildDefaultObjectPath(final String objectPathLocation)
			throws CoreException {
		StringBuffer objectPath = new StringBuffer();
		File dir = new File(objectPathLocation);
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(final File file) {
				return file.isDirectory();
			}
		};
		// listFiles returns null for a missing or non-directory path, which yields an empty
		// string. Every entry ends with the path separator, e.g. "at=/lib/at:".
		File[] children = dir.listFiles(fileFilter);
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				File currentRoot = children[i];
				if (!currentRoot.getName().startsWith(".")
						&& !currentRoot.getAbsolutePath().equals(
								dir.getAbsolutePath())) {
					objectPath.append(currentRoot.getName() + "="
							+ currentRoot.getAbsolutePath()
							+ File.pathSeparatorChar);
				}
			}
		}
		return objectPath.toString();
	}

	/**
	 * create the classpath
	 * @param atDistributionPath
	 * @param file
	 * @return
	 * @throws CoreException
	 */
	private String buildClasspath(final String atDistributionPath, final IFile file)
			throws CoreException {
		// A workspace distribution takes its classpath from that Java project. Otherwise the three
		// distribution jars come first, then the launched project's resolved non-source entries
		// (variables and containers resolved) and its output folder.
		if (isWorkspaceLocation(atDistributionPath)) {
			return extractClasspath(atDistributionPath);
		} else {
			StringBuffer classpath = new StringBuffer();
			classpath.append(atDistributionPath
					+ "/jlib/antlr.jar" + File.pathSeparatorChar);
			classpath.append(atDistributionPath
					+ "/jlib/java-getopt-1.0.13.jar" + File.pathSeparatorChar);
			classpath.append(atDistributionPath
					+ "/ambienttalk2.jar" + File.pathSeparatorChar);
			// Add the project's classpath entries and output folder
			if (file != null) {
				final IJavaProject javaP = (IJavaProject) file
						.getProject()
						.getNature("org.eclipse.jdt.core.javanature");
				if (javaP != null) {
					IClasspathEntry[] entries = javaP.getResolvedClasspath(true);
					for (int i = 0; i < entries.length; i++) {
						IClasspathEntry cpEntry = entries[i];
						if (cpEntry.getEntryKind() != IClasspathEntry.CPE_SOURCE 
								&& cpEntry.getEntryKind() != IClasspathEntry.CPE_VARIABLE) {
							cpEntry = JavaCore.getResolvedClasspathEntry(cpEntry);
							IPath path = cpEntry.getPath();
							IPath wsLocation = javaP.getCorrespondingResource()
									.getWorkspace().getRoot().getLocation();
							// workspace paths only: an external jar's path is absolute already
							if (workspaceRoot_.findMember(path) != null)
								path = wsLocation.append(path);
							final String sPath = path.toFile().getAbsolutePath()
									+ File.pathSeparatorChar;
							classpath.append(sPath);
						}
					}
					IPath wsLocation = javaP.getCorrespondingResource()
							.getWorkspace().getRoot().getLocation();
					IPath path = wsLocation
							.append(javaP.getOutputLocation());
					classpath.append(path.toFile().getAbsolutePath()
							+ File.pathSeparatorChar);
				}
			}
			return classpath.toString();
		}
	}

	/**
	 * Adds the project's resolved entries, then those of each required project, then its own
	 * output folder. Workspace paths are resolved against the workspace root location.
	 */
	private String extractClasspath(final String atDistributionProject) throws CoreException {
		StringBuffer classpath = new StringBuffer();
		IProject iatProject = getProject(atDistributionProject);
		final IJavaProject javaP = (IJavaProject) iatProject
				.getNature("org.eclipse.jdt.core.javanature");
		if (javaP != null) {
			IClasspathEntry[] entries = javaP.getResolvedClasspath(true);
			for (int i = 0; i < entries.length; i++) {
				IClasspathEntry cpEntry = entries[i];
				cpEntry = JavaCore.getResolvedClasspathEntry(cpEntry);
				IPath path = cpEntry.getPath();
				IPath wsLocation = javaP.getCorrespondingResource()
						.getWorkspace().getRoot().getLocation();
				// workspace paths only: an external jar's path is absolute already
				if (workspaceRoot_.findMember(path) != null)
					path = wsLocation.append(path);
				final String sPath = path.toFile().getAbsolutePath()
						+ File.pathSeparatorChar;
				classpath.append(sPath);
			}
			String[] requiredProjectNames = javaP.getRequiredProjectNames();
			for (int i = 0; i < requiredProjectNames.length; i++) {
				classpath.append(extractClasspath(requiredProjectNames[i]));
			}
			IPath wsLocation = javaP.getCorrespondingResource()
					.getWorkspace().getRoot().getLocation();
			IPath path = wsLocation
					.append(javaP.getOutputLocation());
			classpath.append(path.toFile().getAbsolutePath()
					+ File.pathSeparatorChar);

		}
		return classpath.toString();
	}
        
	/**
	 * Returns expanded variables for the specified attribute, or <code>null</code>
	 * if the attribute is not defined.
	 * 
	 * @param attribute attribute name
	 * @return String attribute value or <code>null</code>
	 * @throws CoreException if unable to retrieve the associated launch
	 *  configuration attribute
	 */
	private String expandVariables(final String attribute) throws CoreException {
		String exp = null;
		if (attribute != null) {
			exp = VariablesPlugin.getDefault().getStringVariableManager()
					.performStringSubstitution(attribute);
		}
		return exp;
	}
	
	/**
	 * Returns the project with the given name in the workspace
	 * @param name the name of the project
	 * @return
	 */
	private IProject getProject(final String name) {
		return workspaceRoot_.getProject(stripWorkspacePrefix(name));
	}
	
	/**
	 * Looks up the launch attribute first, then the "at.debugMode" instance preference, then null.
	 * String variables are then substituted.
	 */
	private String getAttribute(final String attributeName,
			final ILaunchConfiguration configuration) throws CoreException {
		IEclipsePreferences pr = new InstanceScope().getNode("at.debugMode");
		return expandVariables(configuration.getAttribute(attributeName, pr.get(attributeName, null)));
	}
}
