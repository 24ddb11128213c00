package edu.garvevex.at.debug.core.launcher;

import edu.garvevex.at.debug.core.DebugCorePlugin;
import edu.garvevex.at.debug.core.model.ATDebugTarget;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.ServerSocket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Launches an AmbientTalk program as a separate java process running edu.garvevex.at.IAT, or
 * edu.garvevex.at.IAT_DEBUGGER in debug mode. In debug mode it also attaches an ATDebugTarget to that
 * process.
 */
public class ATLaunchDelegate extends LaunchConfigurationDelegate {

	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {

		List commandList = new ArrayList();
		int requestPort = -1;
		int eventPort = -1;

		String program = configuration.getAttribute(
				"at.debugModel.ATTR_AT_PROGRAM", (String) null);
		if (program == null) {
			// abort always throws a CoreException, so no later step runs without a program
			// attribute.
			abort("Ambienttalk program unspecified.", null);
		}
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(
				new Path(program));
		if (!file.exists()) {
			java.lang.Object[] binding = new String[] { file.getFullPath()
					.toString() };
			abort(MessageFormat.format(
					"Ambienttalk program {0} does not exist.", binding), null);
		}

		// Begin building the launch command
		commandList.add("java");

		String iatVMArgs = configuration.getAttribute("vmCLArgs",
				(String) null);
		if ((iatVMArgs != null) && (iatVMArgs.length() > 0)) {
			// Each space-separated option is an argument of its own.
			for (String piece : iatVMArgs.split(" ")) {
				commandList.add(piece);
			}
		}

		String atDistributionPath = DebugCorePlugin.getFileInPlugin(
				new Path("at2distribution")).getAbsolutePath();
		if (atDistributionPath == null) {
			abort("at2 distribution folder does not exist", null);
		}

		// also we need to pass the init (filePath) to the IAT!
		commandList.add("-DAT_INIT="
				+ configuration.getAttribute("atInitVar", (String) null));

		// classpath arguments
		commandList.add("-classpath");
		// This value must directly follow "-classpath". The mode picks which interpreter jars go
		// into it.
		commandList.add(buildClasspath(atDistributionPath, configuration, mode,
				file));

		if (mode.equals("debug")) {

			String objectPathLocation = configuration.getAttribute(
					"atHomeVar", (String) null);
			String defaultAT_HOMELocation = atDistributionPath + "/atlib";
			// If atHomeVar is the distribution's own atlib folder, AT_HOME is the distribution
			// root. Otherwise AT_HOME points at atlib/at inside the distribution.
			if (objectPathLocation.equals(defaultAT_HOMELocation)) {
				commandList.add("-DAT_HOME=" + atDistributionPath);
			} else {
				commandList.add("-DAT_HOME=" + defaultAT_HOMELocation + "/at");
			}
			// The main class must follow all JVM options. Every later element goes to the
			// interpreter as a program argument.
			commandList.add("edu.garvevex.at.IAT_DEBUGGER");

		} else {
			commandList.add("-DAT_HOME=" + atDistributionPath);
			commandList.add("-DAT_LIBPATH="
					+ buildDefaultObjectPath(configuration));
			commandList.add("edu.garvevex.at.IAT");
		}

		commandList.add("-nojline");
		String iatArgs = configuration.getAttribute("iatCLArgs",
				(String) null);
		if ((iatArgs != null) && (iatArgs.length() > 0)) {
			// Each single-space-separated piece becomes its own argument. Quotes are not
			// interpreted.
			String[] pieces = iatArgs.split(" ");
			for (String piece : pieces) {
				commandList.add(piece);
			}
		}

		// The program path comes after the user's interpreter arguments.
		commandList.add(file.getLocation().toFile().getAbsolutePath());

		if (mode.equals("debug")) {
			// The same two port numbers go both to the child process and to ATDebugTarget, so both
			// sides use matching sockets.
			requestPort = findFreePort();
			eventPort = findFreePort();
			if ((requestPort == -1) || (eventPort == -1)) {
				abort("Unable to find free port for the debugger", null);
			}
			commandList.add("-debugRequestPort");
			commandList.add("" + requestPort);
			commandList.add("-debugEventPort");
			commandList.add("" + eventPort);
		}
		
		try {
			// run the IAT program on a process
			Process process = Runtime.getRuntime().exec(
					(String[]) commandList.toArray(new String[commandList
							.size()]));
			// Registers the OS process with the launch so Eclipse can track it.
			IProcess p = DebugPlugin.newProcess(launch, process, "IAT Execution");

			// initialize the IAT debug target
			if (mode.equals("debug")) {
				// The target is created only after the process has started.
				IDebugTarget target = new ATDebugTarget(launch, p, requestPort,
						eventPort, file.getName());
				launch.addDebugTarget(target);
			}

		} catch (IOException e) {
			abort("Ambienttalk interpreter could not be started.", e);
		}
	}

	/**
	 * Builds "name=absolutePath" entries, each followed by the path separator. For example,
	 * folders a and b under /lib give "a=/lib/a:b=/lib/b:" on Unix. Folders whose names start with
	 * "." are skipped. If listFiles returns null, the result is "".
	 */
	private String buildDefaultObjectPath(ILaunchConfiguration configuration)
			throws CoreException {
		String objectPathLocation = configuration.getAttribute(
				"atHomeVar", (String) null);
		StringBuffer objectPath = new StringBuffer();
		File dir = new File(objectPathLocation);
		// Filter out all non-folders
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		};
		// Dummy rule: just add all subfolders
		File[] children = dir.listFiles(fileFilter);
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				File currentRoot = children[i];
				if (!(currentRoot.getName().startsWith(".") || currentRoot
						.getAbsolutePath().equals(dir.getAbsolutePath()))) {
					objectPath.append(currentRoot.getName()
							+ "="
							+ currentRoot.getAbsolutePath()
							+ java.io.File.pathSeparatorChar);
				}
			}
		}
		return objectPath.toString();
	}

	private void abort(String message, Throwable e) throws CoreException {
		// Reports failure as an ERROR status under this plugin's id with code 0.
		throw new CoreException(new Status(IStatus.ERROR, DebugCorePlugin
				.getDefault().getDescriptor().getUniqueIdentifier(),
				0, message, e));
	}

	// finds a free port to start the debugger, or -1 if none is available
	public static int findFreePort() {
		ServerSocket socket = null;
		try {
			// Port 0 lets the OS pick a free port. The finally block closes the socket after the
			// port number is read, which frees the port for the child process to bind.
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

	// first use the jars provided on the ATDistribution, then use the current
	// classpath of the selected java project that may contain ambienttalk
	// primitives
	private String buildClasspath(String atHomePath,
			ILaunchConfiguration configuration, String mode, IFile file)
			throws CoreException {

		// Entry order is the three jlib jars, then the interpreter jars, then project entries,
		// then the project output folder. Every entry ends with a separator.
		StringBuffer classpath = new StringBuffer();

		classpath.append(atHomePath + "/jlib/antlr.jar"
				+ java.io.File.pathSeparatorChar);
		classpath.append(atHomePath + "/jlib/java-getopt-1.0.13.jar"
				+ java.io.File.pathSeparatorChar);
		classpath.append(atHomePath + "/jlib/jakarta-regexp-1.5.jar"
				+ java.io.File.pathSeparatorChar);

		String AT_DIST_JARS_PATH = atHomePath;

		if (mode.equals("debug")) {
			// Debug mode takes the interpreter jars from the debug subfolder.
			AT_DIST_JARS_PATH = atHomePath + "/debug";
			classpath.append(AT_DIST_JARS_PATH + "/at-interpreter.jar"
					+ java.io.File.pathSeparatorChar);
			classpath.append(AT_DIST_JARS_PATH + "/at-atlib.jar"
					+ java.io.File.pathSeparatorChar);
			classpath.append(AT_DIST_JARS_PATH + "/at-parser.jar"
					+ java.io.File.pathSeparatorChar);
			classpath.append(AT_DIST_JARS_PATH + "/at-iat.jar"
					+ java.io.File.pathSeparatorChar);

		} else {

			IEclipsePreferences prefs = new InstanceScope()
					.getNode("at.debugModel");
			// Run mode uses the single path stored in the "at2distribution" preference instead of
			// the four jars.
			classpath.append(prefs.get("at2distribution", null)
					+ java.io.File.pathSeparatorChar);
		}

		// get all the jars on the project where the model will be running

		IJavaProject javaP = (IJavaProject) file.getProject().getNature(
				JavaCore.NATURE_ID);
		if (javaP != null) {

			// Retrieve project's classpath
			IClasspathEntry[] entries = javaP.getResolvedClasspath(true);

			for (int i = 0; i < entries.length; i++) {
				IClasspathEntry cpEntry = entries[i];

				// Source entries are skipped; variables and containers are resolved already.
				if (cpEntry.getEntryKind() == IClasspathEntry.CPE_SOURCE
						|| cpEntry.getEntryKind() == IClasspathEntry.CPE_VARIABLE)
					continue;

				// Resolve the classpath entry to support variable entries
				cpEntry = JavaCore.getResolvedClasspathEntry(cpEntry);

				IPath path = cpEntry.getPath();
				IPath wsLocation = javaP.getCorrespondingResource()
						.getWorkspace().getRoot().getLocation();

				// Append the absolute path of the classpath entry to the
				// classpath: workspace paths only, an external jar's path is absolute already
				if (javaP.getCorrespondingResource().getWorkspace().getRoot().findMember(path) != null)
					path = wsLocation.append(path);
				String sPath = path.toFile().getAbsolutePath()
						+ java.io.File.pathSeparatorChar;

				classpath.append(sPath);
			}

			// Append the location of project's "output" folder to the classpath
			IPath wsLocation = javaP.getCorrespondingResource().getWorkspace()
					.getRoot().getLocation();
			// The output location is workspace-relative too, so it gets the same prefix.
			IPath path = wsLocation.append(javaP.getOutputLocation());
			classpath.append(path.toFile().getAbsolutePath()
					+ java.io.File.pathSeparatorChar);

		}

		return classpath.toString();

	}

}
