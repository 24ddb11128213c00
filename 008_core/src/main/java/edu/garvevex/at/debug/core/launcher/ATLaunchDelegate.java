package edu.garvevex.at.debug.core.launcher;

import edu.garvevex.at.ConnectInfo;
import edu.garvevex.at.debug.core.DebugCorePlugin;
import edu.garvevex.at.debug.core.model.ATDebugTarget;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

@SuppressWarnings("restriction")
public class ATLaunchDelegate extends LaunchConfigurationDelegate {
	

	
	/**
	 * Builds one command line of the form java [vm args] -classpath cp -D... mainClass -nojline
	 * [iat args] [debug ports] [program] and starts it. Everything before the main class name goes
	 * to the JVM; everything after it goes to the interpreter, so the order of the adds below
	 * matters.
	 */
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		List<String> commandList = new ArrayList<String>();
		
		// AmbientTalk REPL

			if (configuration.getAttribute("at.replMode", false))
				mode = "at.replMode";
		

		
		
		// AmbientTalk program path
		
		String program = getAttribute("at.debugMode.attr.atProgram", configuration);

		
		// The program may be left out only in REPL mode; abort throws, so nothing below runs.
		if (program == null && !mode.equals("at.replMode")){ 
		
			abort("Ambienttalk program unspecified.", null);
		}

		IFile file = null;

		
		// At program must exists in the workspace if the analyzed mode is not the REPL
		if(program!=null){
			// The attribute holds a workspace-relative path. getFile does not check existence,
			// hence the explicit exists test.
			file = (IFile) ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(program));
			if(!file.exists()){
				abort(MessageFormat.format("Ambienttalk program {0} does not exist.",new String[] { file.getFullPath().toString()}),null);
			}
		}
		
		commandList.add("java");
		
		// VM arguments
		String iatVMArgs = getAttribute(".atrr.vmArgs", configuration);
		if (iatVMArgs != null && iatVMArgs.length() > 0)
			for (String piece : iatVMArgs.split(" "))
				commandList.add(piece);
		// AT DISTRIBUTION JAR
        String atDistributionJarPath = getAttribute("at2distribution", configuration); //$NON-NLS-1$
        if (atDistributionJarPath == null) {
            abort("at2 distribution jar file does not exist", null);
        }
		commandList.add("-classpath");
		// AmbientTalk jar files classpath
		String atHomePath = getAttribute("atHomePath", configuration); //$NON-NLS-1$
		// Resolved inside this plugin, independent of the launch configuration.
		String atDistributionPath = DebugCorePlugin.getFileInPlugin(new
                Path("at2distribution")).getAbsolutePath(); //$NON-NLS-1$
		commandList.add(buildClasspath(atDistributionPath,atDistributionJarPath, mode,file)); //$NON-NLS-1$
		// run the IAT
		
		// AT_INIT and AT_LIB Path depends on the execution mode type (debugger or regular).
		if (mode.equals("debug")) { //$NON-NLS-1$
		
			commandList.add("-DAT_INIT=" + atHomePath + "/at/init/init.at"); //$NON-NLS-1$ //$NON-NLS-2$
			commandList.add("-DAT_LIBPATH=" + buildDefaultObjectPath(atHomePath)); //$NON-NLS-1$
			
			String defaultAT_HOMELocation = atDistributionPath + "/atlib";
			if ( atHomePath.equals(defaultAT_HOMELocation) ) {
				commandList.add("-DAT_HOME=" + defaultAT_HOMELocation); //$NON-NLS-1$
			} else {				
				commandList.add("-DAT_HOME=" + atHomePath); //$NON-NLS-1$
			}
			commandList.add("-Xdebug"); //$NON-NLS-1$
			commandList.add("edu.garvevex.at.IAT_DEBUGGER"); //$NON-NLS-1$
			
		} else {
			commandList.add("-DAT_INIT=" + getAttribute("atInitPath", configuration)); //$NON-NLS-1$ //$NON-NLS-2$
			commandList.add("-DAT_HOME=" + atHomePath); //$NON-NLS-1$
			commandList.add("-DAT_LIBPATH=" + buildDefaultObjectPath(atHomePath)); //$NON-NLS-1$
			commandList.add("-Xdebug"); //$NON-NLS-1$
			commandList.add("edu.garvevex.at.IAT"); //$NON-NLS-1$
		}
		// using JLine or not
		commandList.add("-nojline"); //$NON-NLS-1$
		
		// IAT arguments
		String iatArgs = getAttribute(".attr.iatArgs", configuration); //$NON-NLS-1$
		if (iatArgs != null && iatArgs.length() > 0) {
			// Split on single spaces only, with no quoting, so one argument cannot itself contain
			// a space.
			String [] pieces = iatArgs.split(" ");//$NON-NLS-1$
			for (String piece : pieces) {
				commandList.add(piece);
			}
		}
		

		// -1 means no port was allocated. Outside debug mode these stay -1, which also shows in
		// the process label.
		int requestPort = -1;
		int eventPort = -1;
		int debugServerPort=-1;
		
		// analyze de execution mode options
		if (mode.equals("debug")) { //$NON-NLS-1$
			
			// Each port is only known to be free at the moment it is probed. Nothing reserves it
			// until the interpreter or the listener binds it.
			requestPort = findFreePort();
			eventPort = findFreePort();
			// get a random port for connecting to the interpreter for both event/request communication
			debugServerPort = findFreePort();
			
			if (requestPort == -1 || eventPort ==-1) {
				abort("Unable to find free port for the debugger", null); //$NON-NLS-1$
			}
			
			commandList.add("-debugRequestPort"); //$NON-NLS-1$
			commandList.add(requestPort+""); //$NON-NLS-1$
			commandList.add("-debugEventPort"); //$NON-NLS-1$
			commandList.add(eventPort+""); //$NON-NLS-1$
			commandList.add("-debugServerIP"); //$NON-NLS-1$
			commandList.add("localhost"); //$NON-NLS-1$
			commandList.add("-debugServerPORT");// port in which the debugger should send information regarding the execution profile //$NON-NLS-1$
			commandList.add(debugServerPort+""); //$NON-NLS-1$
		}
		
		
		// The program goes last, as an absolute file-system path.
		if(program!=null)
			commandList.add(file.getLocation().toFile().getAbsolutePath());
		
			try {
				// exec with an array starts no shell, so each list element is passed as exactly
				// one argument.
				Process process = Runtime.getRuntime().exec(commandList.toArray(new String[commandList.size()]));
				
				int processId = DebugCorePlugin.getDefault().getProcessId();
				// This label also identifies the process for writeOnProcessId below, so both uses
				// must share this exact string.
				String labelProcessId = "iat:"+processId+" debug port [" + debugServerPort + "]";
				IProcess p = DebugPlugin.newProcess(launch, process , labelProcessId);
			
				if (mode.equals("debug")) { //$NON-NLS-1$
					// resume, suspend...
					launchListener(launch, p, debugServerPort,file.getName());
				}else if(mode.equals("at.replMode")){
					 // write the text on the process
					 String textToEvaluate = configuration.getAttribute("at.replMode.attr.atSnippet", (String) null); //$NON-NLS-1$
					 DebugCorePlugin.getDefault().writeOnProcessId(textToEvaluate, labelProcessId);
				}				
			} catch (IOException e) {
				// A failed exec fails the launch, with no process attached.
				abort("Ambienttalk interpreter could not be started.", e);
			}		
		}

	/**
	 * Accepts incoming interpreter connections on the debug server port and
	 * registers a debug target for each of them until the launch terminates.
	 */
	private void launchListener(final ILaunch launch, final IProcess p, final int debugServerPort, final String fileName){
		new Thread("Incomming connections to AT Debugger " + "[" + debugServerPort + "]") { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			public void run() {
				
				// open server socket to see VUB_AT_DEBUG PORT
				ServerSocket serverSock =null;
				try {
					// 2 way communication to the interpreter
					// Control commands (request/response pattern)
					serverSock = new ServerSocket(debugServerPort, 50, InetAddress.getByName("localhost")); //$NON-NLS-1$
				
					// Termination is checked only between connections. accept blocks, so the
					// thread waits there until another interpreter connects or the socket fails.
					while( !launch.isTerminated() ){
						
						
						Socket sock = serverSock.accept();
						
						
						// Deserialization is limited to ConnectInfo and its field types; any other
						// class in the stream ends this connection with InvalidClassException.
						ObjectInputStream in = new ObjectInputStream(sock.getInputStream()) {
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
								if (!isConnectInfoClass(desc.getName())) {
									throw new InvalidClassException(desc.getName(), "Unexpected class in connection info"); //$NON-NLS-1$
								}
								return super.resolveClass(desc);
							}
						};
						// Exactly one object is read per connection, and then the socket is
						// closed.
						ConnectInfo info = (ConnectInfo) in.readObject();
						
						IDebugTarget target = new ATDebugTarget(launch, p, info.requestPort, info.eventPort, "JAJAJAJAJA", "IAT at ["+info.IP+"]" );  //$NON-NLS-1$//$NON-NLS-2$
						launch.addDebugTarget(target);
						
						
						DebugCorePlugin.getDefault().addDebugTarget((ATDebugTarget)target);
	
						// close connection from interpreter
						sock.close();
				
					}
					serverSock.close();
				
				} catch (Exception e) {
					// Any failure ends the listener thread; the rethrown exception goes to that
					// thread, not to the launch.
					throw new RuntimeException(e);
				} finally{
					try {
						if (serverSock!=null) {
							// allow reuse of the address in future times...
							serverSock.setReuseAddress(true);
							serverSock.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			}
	}.start();	
	}

	/**
	 * Tells whether the given class name belongs to the connection info
	 * sent by the interpreter or to one of its field types.
	 */
	private static boolean isConnectInfoClass(String name) {
		// Accepts ConnectInfo, String, and the declared type of each non-primitive serialized
		// field of ConnectInfo.
		if (name.equals(ConnectInfo.class.getName()) || name.equals(String.class.getName())) {
			return true;
		}
		// lookup returns null for a non-serializable class, and then only the two names above
		// pass.
		ObjectStreamClass osc = ObjectStreamClass.lookup(ConnectInfo.class);
		if (osc != null) {
			for (ObjectStreamField f : osc.getFields()) {
				Class<?> t = f.getType();
				if (!t.isPrimitive() && t.getName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Throws an exception with a new status containing the given
	 * message and optional exception.
	 * 
	 * @param message error message
	 * @param e underlying exception
	 */
	private void abort(String message, Throwable e) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, DebugCorePlugin.getDefault().getDescriptor().getUniqueIdentifier(), 0, message, e));
	}	

	/**
	 * Returns a free port number on localhost, or -1 if unable to find a free port.
	 * 
	 * @return a free port number on localhost, or -1 if unable to find a free port
	 */
	public static int findFreePort() {
		ServerSocket socket= null;
		try {
			// Port 0 lets the operating system pick any free ephemeral port.
			socket= new ServerSocket(0);
			// The finally block still closes the socket before this value reaches the caller.
			return socket.getLocalPort();
		} catch (IOException e) {
		}
		finally {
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
	 * Builds an object path of "name=path" entries, one for each
	 * non-hidden subdirectory of the given location.
	 */
	private String buildDefaultObjectPath(String objectPathLocation) throws CoreException{
		
		StringBuffer objectPath = new StringBuffer();
		
		File dir = new File(objectPathLocation);
		
		FileFilter fileFilter = new FileFilter(){
			public boolean accept(File file){
				return file.isDirectory();
			}
		};
		
		// listFiles returns null when the location is missing, is not a directory, or cannot be
		// read; the result is then an empty string.
		File[] children = dir.listFiles(fileFilter);
		
		if(children != null){
			for (int i = 0; i < children.length;i++){
				File currentRoot = children[i];
				if(!currentRoot.getName().startsWith(".") && !currentRoot.getAbsolutePath().equals(dir.getAbsolutePath())){
					// Every entry ends with the separator. For example, a home /h with
					// subdirectories at and lib gives "at=/h/at:lib=/h/lib:" on Unix, in listFiles
					// order.
					objectPath.append(currentRoot.getName() + "="+ currentRoot.getAbsolutePath()+ File.pathSeparatorChar);
				}
			}
		}
		
		return objectPath.toString();
	}
	
	/**
	 * Returns a classpath that includes AmbientTalk and the classfiles assigned
	 * to the underlying Java project in the eclipse Workspace (if there is one)
	 * 
	 * The Classpath is mainly used by the VM on Java interoperability
	 * operations.
	 * 
	 * @param atDistributionPath
	 *            path to the AmbientTalk distribution
	 * @param atDistributionJarPath
	 *            path to the iat distribution jar
	 * @param mode
	 *            the launch mode
	 * @param file
	 *            the AmbientTalk program, or null
	 * @return the classpath as a sequence of jar files
	 */
	private String buildClasspath(String atDistributionPath, String atDistributionJarPath, String mode, IFile file) throws CoreException {
		StringBuffer classpath = new StringBuffer();
		// Every entry, including the last, ends with the path separator.
		classpath.append(atDistributionPath + "/jlib/antlr.jar" + File.pathSeparatorChar);//$NON-NLS-1$
		classpath.append(atDistributionPath + "/jlib/java-getopt-1.0.13.jar" + File.pathSeparatorChar);//$NON-NLS-1$
		classpath.append(atDistributionPath + "/jlib/jakarta-regexp-1.5.jar" + File.pathSeparatorChar);//$NON-NLS-1$
		if (mode.equals("debug")) {//$NON-NLS-1$
			String AT_DIST_JARS_PATH = atDistributionPath+ "/debug";//$NON-NLS-1$
			classpath.append(AT_DIST_JARS_PATH + "/at-interpreter.jar" + File.pathSeparatorChar);//$NON-NLS-1$
			classpath.append(AT_DIST_JARS_PATH + "/at-atlib.jar" + File.pathSeparatorChar);//$NON-NLS-1$
			classpath.append(AT_DIST_JARS_PATH + "/at-parser.jar" + File.pathSeparatorChar);//$NON-NLS-1$
			classpath.append(AT_DIST_JARS_PATH + "/at-iat.jar" + File.pathSeparatorChar);//$NON-NLS-1$
		} else {
			// the interpreter of the distribution the configuration names
			classpath.append(atDistributionJarPath + File.pathSeparatorChar);
		}
		
		if (file!=null) {
			IJavaProject javaP = (IJavaProject) file.getProject().getNature("org.eclipse.jdt.core.javanature");//$NON-NLS-1$
			
			if (javaP != null) {
				IClasspathEntry[] entries = javaP.getResolvedClasspath(true);
				for (int i = 0; i < entries.length; i++) {
					IClasspathEntry cpEntry = entries[i];
					// Source entries are skipped; every other resolved entry (variables and
					// containers resolved) is added.
					if(cpEntry.getEntryKind() != IClasspathEntry.CPE_SOURCE && cpEntry.getEntryKind() != IClasspathEntry.CPE_VARIABLE){
						// Resolve the entry and make its path absolute
						cpEntry = JavaCore.getResolvedClasspathEntry(cpEntry);
						IPath path = cpEntry.getPath();
						IPath wsLocation = javaP.getCorrespondingResource().getWorkspace().getRoot().getLocation();
						// A workspace entry path is workspace-relative. For example, workspace
						// /ws and entry /p/lib/a.jar give /ws/p/lib/a.jar; an external jar's path
						// is absolute already.
						if (javaP.getCorrespondingResource().getWorkspace().getRoot().findMember(path) != null)
							path = wsLocation.append(path);
						String sPath = path.toFile().getAbsolutePath() + File.pathSeparatorChar;
						classpath.append(sPath);
					}
				}
				// Add the project's output folder to the classpath
				IPath wsLocation = javaP.getCorrespondingResource().getWorkspace().getRoot().getLocation();
				// The output location is workspace-relative too. For example, /p/bin becomes
				// /ws/p/bin.
				IPath path = wsLocation.append(javaP.getOutputLocation());
				classpath.append(path.toFile().getAbsolutePath() + File.pathSeparatorChar);
			}
		}
		return classpath.toString();
	}
	/**
	 * 
	 * @param attributeName The name of the attribute
	 * @param configuration Launch configuration content
	 * @return The attribute value or null if the attribute was not previously declared
	 * @throws CoreException
	 */
	private String getAttribute(String attributeName, ILaunchConfiguration configuration) throws CoreException {
		// Falls back to the instance preference of the same name under node "at.debugMode"; null
		// when neither defines it.
		IEclipsePreferences pr = new InstanceScope().getNode("at.debugMode");
		return configuration.getAttribute(attributeName , pr.get(attributeName, null));
	}
	

}
