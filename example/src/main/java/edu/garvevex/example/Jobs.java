/*
 * Plays one scripted IDE session per call of run and returns its report as text. Each call copies
 * the given file into the Java project "demo" and points the AT preferences at the distribution
 * folder. It then does one of several things: saves the file and lists its parse markers, launches
 * it in run or REPL mode and captures the output, or launches it in debug mode and drives its
 * actors through stepping, a line breakpoint or a message trace. As an event listener on the debug
 * target, it counts events so that settle can wait until the debuggee has gone quiet.
 */
package edu.garvevex.example;

import edu.garvevex.at.debug.core.DebugCorePlugin;
import edu.garvevex.at.debug.core.breakpoints.ATLineBreakpoint;
import edu.garvevex.at.debug.core.model.ATActor;
import edu.garvevex.at.debug.core.model.ATDebugTarget;
import edu.garvevex.at.debug.core.model.ATMessage;
import edu.garvevex.at.debug.core.model.ATMessagesTracer;
import edu.garvevex.at.debug.core.model.IATEventListener;
import edu.garvevex.at.debug.events.DisconnectActorEvent;
import edu.garvevex.at.debug.events.MessageAddedToActorEvent;
import edu.garvevex.at.debug.events.MessageRemovedFromActorEvent;
import edu.garvevex.at.debug.events.MessageSendFromActorEvent;
import edu.garvevex.debug.commands.utils.DebugMessage;
import edu.garvevex.debug.commands.utils.MessageId;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IStreamsProxy2;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * What a user does in the IDE with the core plug-in, one job per call, run inside the platform
 * (Host loads it from this module's bundle). Each job reports what it saw as text.
 */
public class Jobs implements IATEventListener {

	/**
	 * Emptied at the start of every run, so each call returns only its own report.
	 */
	private final StringBuilder out_ = new StringBuilder();
	/**
	 * These three counters are written by handleEvent on the target's threads under the lock on
	 * this object. Jobs reset events_ and disconnects_ before the action they want to observe.
	 */
	private long lastEvent_;
	private int events_;
	private int disconnects_;

	public String run(String dist, String[] args) throws Exception {
		out_.setLength(0);
		DebugCorePlugin.getDefault();
		String action = args[0];
		// Every action, including ui, first copies the file into the workspace and sets the
		// preferences.
		IFile file = workspaceFile(new File(args[1]), dist);
		if (action.equals("edit")) {
			edit(file, Files.readAllBytes(new File(args[1]).toPath()));
		} else if (action.equals("run") || action.equals("repl")) {
			// Only repl passes the snippet from args[2]; run passes no snippet.
			ILaunch launch = launch(file, "run", action.equals("repl") ? args[2] : null);
			// The loop below waits until the REPL output contains ">> ", for at most 500 polls of
			// 20 ms (10 seconds); for run it does not loop at all. In both cases the input is then
			// closed and the process is waited on until it ends.
			IProcess p = launch.getProcesses()[0];
			// the snippet reaches the process's input on a thread of its own: close it once answered
			for (int i = 0; i < 500 && action.equals("repl") && !p.getStreamsProxy().getOutputStreamMonitor().getContents().contains(">> "); i++) {
				Thread.sleep(20);
			}
			((IStreamsProxy2) p.getStreamsProxy()).closeInputStream();
			while (!p.isTerminated()) Thread.sleep(20);
			// Printed only after termination, when the exit value can be read.
			print("process " + p.getLabel() + " ended with exit value " + p.getExitValue() + "; it printed:");
			out_.append(p.getStreamsProxy().getOutputStreamMonitor().getContents());
			out_.append(p.getStreamsProxy().getErrorStreamMonitor().getContents());
		} else if (action.equals("debug")) {
			debug(file);
		} else if (action.equals("breakpoint")) {
			breakpoint(file, Integer.parseInt(args[2]));
		} else if (action.equals("trace")) {
			trace(file);
		} else if (action.equals("ui")) {
			// The ui job stops early with a message instead of failing when it lacks the platform
			// or a display it needs.
			if (!System.getProperty("os.name").equals("Linux") || !System.getProperty("os.arch").matches("amd64|x86_64")) {
				print("ui stopped: SWT 3.3 has Linux x86_64 natives only, this is " + System.getProperty("os.name") + " " + System.getProperty("os.arch"));
				return out_.toString();
			}
			if (System.getenv("DISPLAY") == null) {
				print("ui stopped: no display (DISPLAY is not set; run it under xvfb-run)");
				return out_.toString();
			}
			// Screenshots go to the folder named by the shots property, or to "target" when the
			// property is not set.
			new Ui(this).show(file, new File(System.getProperty("shots", "target")));
		}
		return out_.toString();
	}

	void print(String line) {
		out_.append(line).append('\n');
	}

	/** The project "demo" (a Java project with source folder src) holding the file, and the preferences set to the distribution. */
	private IFile workspaceFile(File source, String dist) throws Exception {
		// The project is set up only on the first call in this workspace; later calls reuse it and
		// just replace the file.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			IProjectDescription description = project.getDescription();
			// The Java nature is added first, then src is made the only source entry, with output
			// in bin.
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			project.setDescription(description, null);
			IFolder src = project.getFolder("src");
			src.create(true, true, null);
			IJavaProject javaProject = JavaCore.create(project);
			javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()) },
					project.getFullPath().append("bin"), null);
		}
		// The file keeps the source's plain name under src, and an existing copy is overwritten
		// without keeping history.
		IFile file = project.getFile(new Path("src").append(source.getName()));
		byte[] text = Files.readAllBytes(source.toPath());
		if (file.exists()) file.setContents(new ByteArrayInputStream(text), true, false, null);
		else file.create(new ByteArrayInputStream(text), true, null);
		String home = new File(dist).getAbsolutePath();
		// With a distribution folder "d", the init path becomes "<absolute
		// d>/atlib/at/init/init.at" and the home path becomes "<absolute d>/atlib".
		IEclipsePreferences prefs = new InstanceScope().getNode("at.debugMode");
		prefs.put("atInitPath", home + "/atlib/at/init/init.at");
		prefs.put("atHomePath", home + "/atlib");
		prefs.put("at2distribution", home);
		prefs.put(".atrr.vmArgs", "-Xms16m -Xmx64m");
		prefs.flush();
		// Waits so that builds triggered by the save finish before any launch or marker lookup.
		waitForJobs();
		return file;
	}

	private ILaunch launch(IFile file, String mode, String snippet) throws Exception {
		// A new, unsaved configuration of type "at.launchType", named after the file.
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("at.launchType").newInstance(null, file.getName());
		// a REPL configuration needs no program
		if (snippet == null) wc.setAttribute("at.debugMode.attr.atProgram", file.getFullPath().toString());
		// A REPL configuration gets the mode flag and the snippet instead of a program.
		if (snippet != null) {
			wc.setAttribute("at.replMode", true);
			wc.setAttribute("at.replMode.attr.atSnippet", snippet);
		}
		ILaunch launch = wc.launch(mode, null);
		// Lists each source container of the launch, expanding a composite container one level
		// into its members.
		ISourceContainer[] containers = ((ISourceLookupDirector) launch.getSourceLocator()).getSourceContainers();
		for (ISourceContainer c : containers) {
			for (ISourceContainer s : c.isComposite() ? c.getSourceContainers() : new ISourceContainer[] { c }) {
				print("source container: " + s.getType().getName() + " " + s.getName());
			}
		}
		return launch;
	}

	/** Saves the file with the given text and lists its parse error markers. */
	private void edit(IFile file, byte[] text) throws Exception {
		// The save is forced, and the wait that follows lets the builder add its markers before
		// they are read.
		file.setContents(new ByteArrayInputStream(text), true, false, null);
		waitForJobs();
		// Includes marker subtypes, but only markers on this file itself.
		IMarker[] markers = file.findMarkers("ambienttalk.debug.core.ATParserError", true, IResource.DEPTH_ZERO);
		print(file.getFullPath() + " saved: " + markers.length + " parse error marker(s)");
		for (IMarker m : markers) {
			print("  line " + m.getAttribute(IMarker.LINE_NUMBER, -1) + ": " + m.getAttribute(IMarker.MESSAGE, ""));
		}
	}

	private void waitForJobs() throws InterruptedException {
		// The first pause gives jobs scheduled by the preceding change time to be queued before
		// idleness is checked.
		Thread.sleep(50);
		while (!Job.getJobManager().isIdle()) Thread.sleep(20);
	}

	public void handleEvent(Object event) {
		synchronized (this) {
			// Events arrive on other threads, so the counters share this lock with settle.
			lastEvent_ = System.currentTimeMillis();
			events_++;
			if (event instanceof DisconnectActorEvent) disconnects_++;
		}
	}

	/** Waits until the debuggee has said something and then kept quiet a moment. */
	private void settle() throws InterruptedException {
		// Returns once no event has come for 400 ms, provided either at least one event was seen
		// or 100 polls (about 2 seconds) have passed. lastEvent_ starts at 0, so a quiet debuggee
		// ends the wait after those 2 seconds. Gives up after 1000 polls, about 20 seconds.
		for (int i = 0; i < 1000; i++) {
			Thread.sleep(20);
			synchronized (this) {
				if ((events_ > 0 || i > 100) && System.currentTimeMillis() - lastEvent_ > 400) return;
			}
		}
	}

	ATDebugTarget debugTarget(IFile file) throws Exception {
		// Reset so that settle waits for this session's own events.
		events_ = 0;
		ATDebugTarget target = (ATDebugTarget) launch(file, "debug", null).getDebugTarget();
		target.addEventListener(this);
		settle();
		// Reports each actor's initial state.
		for (IThread t : target.getThreads()) print(state((ATActor) t));
		return target;
	}

	/** Pauses, steps into, over, out of and resumes the actor with the most messages waiting. */
	private void debug(IFile file) throws Exception {
		ATDebugTarget target = debugTarget(file);
		ATActor actor = null;
		for (IThread t : target.getThreads()) {
			ATActor a = (ATActor) t;
			// The comparison is strict, so among actors with equally many messages the first one
			// listed is kept.
			if (actor == null || a.getCurrentMsgs().size() > actor.getCurrentMsgs().size()) actor = a;
		}
		String[] steps = { "pause", "step into", "step over", "step return", "resume" };
		for (String step : steps) {
			// Reset before each step, so that settle waits for the events caused by that step.
			events_ = 0;
			if (step.equals("pause")) actor.suspend();
			if (step.equals("step into")) actor.stepInto();
			if (step.equals("step over")) actor.stepOver();
			if (step.equals("step return")) actor.stepReturn();
			if (step.equals("resume")) actor.resume();
			settle();
			print("after " + step + ": " + state(actor));
		}
		for (IThread t : target.getThreads()) print(state((ATActor) t));
		end(target);
	}

	/** Closes the program's input: the debuggee disconnects its actors and ends. */
	void end(ATDebugTarget target) throws Exception {
		// Counts only the disconnects caused by closing the input.
		disconnects_ = 0;
		IProcess p = target.getProcess();
		((IStreamsProxy2) p.getStreamsProxy()).closeInputStream();
		while (!p.isTerminated()) Thread.sleep(20);
		// A short extra pause after the process ends, before the final counts are read.
		Thread.sleep(200);
		print("actors disconnected: " + disconnects_ + "; process ended; threads left: " + target.getThreads().length + "; target terminated: " + target.isTerminated());
		out_.append(p.getStreamsProxy().getOutputStreamMonitor().getContents());
		out_.append(p.getStreamsProxy().getErrorStreamMonitor().getContents());
	}

	static String state(ATActor a) throws Exception {
		List<String> frames = new ArrayList<String>();
		for (IStackFrame f : a.getStackFrames()) frames.add(f.getName());
		List<String> inbox = new ArrayList<String>();
		// Each message is shown as its text followed by its argument values, for example "1.
		// pong[]".
		for (ATMessage m : a.getCurrentMsgs()) inbox.add(m.toString() + Arrays.toString(m.getMessage().getArgsValue().toArray()));
		return a.getName() + (a.isSuspended() ? " suspended" : " running") + " inbox=" + inbox + " fields=" + a.getActorObject()
				+ " frames=" + frames;
	}

	/** Debugs with a line breakpoint; reports the thread it suspends and why, then removes it. */
	private void breakpoint(IFile file, int line) throws Exception {
		ATLineBreakpoint bp = new ATLineBreakpoint(file, line);
		// Registered, then disabled and re-enabled, all before the debug session starts.
		DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(bp);
		// the user turns it off and on again before any debug session
		bp.setEnabled(false);
		bp.setEnabled(true);
		final List<String> why = new ArrayList<String>();
		IDebugEventSetListener listener = new IDebugEventSetListener() {
			public void handleDebugEvents(DebugEvent[] events) {
				for (DebugEvent e : events) {
					// Only suspends caused by a breakpoint are recorded, by the name of the
					// suspended thread.
					if (e.getKind() == DebugEvent.SUSPEND && e.getDetail() == DebugEvent.BREAKPOINT) {
						try {
							why.add(((IThread) e.getSource()).getName() + " suspended by a breakpoint");
						} catch (Exception x) {
							why.add(x.toString());
						}
					}
				}
			}
		};
		DebugPlugin.getDefault().addDebugEventListener(listener);
		ATDebugTarget target = debugTarget(file);
		for (IThread t : target.getThreads()) {
			for (IBreakpoint b : t.getBreakpoints()) {
				// Each suspended thread is reported with the MESSAGE attribute of every breakpoint
				// it holds.
				print(t.getName() + " suspended at " + b.getMarker().getAttribute(IMarker.MESSAGE, ""));
			}
		}
		for (String w : why) print("debug event: " + w);
		DebugPlugin.getDefault().removeDebugEventListener(listener);
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(bp, true);
		// Counts the breakpoints still registered for the model "at.debugMode".
		print("breakpoint removed; breakpoints left: " + DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("at.debugMode").length);
		events_ = 0;
		// Only the first thread is resumed.
		target.getThreads()[0].resume();
		settle();
		for (IThread t : target.getThreads()) print(state((ATActor) t));
		end(target);
	}

	/**
	 * Debugs the program with every actor resumed, gives each message sent an id and records which
	 * message each was sent from (the one its sender was running), and writes the message tracer XML.
	 */
	private void trace(IFile file) throws Exception {
		// The tracer is named after the file.
		final ATMessagesTracer tracer = new ATMessagesTracer(file.getName());
		// Maps each message's id to the ids of the messages sent while that message was running.
		final Map<MessageId, ArrayList<MessageId>> history = new HashMap<MessageId, ArrayList<MessageId>>();
		// Per receiving actor, the ids of queued messages in arrival order.
		final Map<Integer, LinkedList<MessageId>> inboxes = new HashMap<Integer, LinkedList<MessageId>>();
		// Per actor, the id of the message it last took from its inbox.
		final Map<Integer, MessageId> running = new HashMap<Integer, MessageId>();
		// Credits each added message to the actor named by the latest send event.
		final int[] sender = new int[1];
		IATEventListener recorder = new IATEventListener() {
			public void handleEvent(Object event) {
				if (event instanceof MessageSendFromActorEvent) {
					sender[0] = ((MessageSendFromActorEvent) event).getActorId();
				} else if (event instanceof MessageAddedToActorEvent) {
					MessageAddedToActorEvent e = (MessageAddedToActorEvent) event;
					// Numbers messages 1, 2, 3 and so on in the order they are added; the same
					// number fills both counters and the text after "actorid[…]|".
					long n = tracer.getMessage().size() + 1;
					MessageId id = new MessageId(1, sender[0], n, n, e.getMsg().toString());
					DebugMessage m = new DebugMessage(id, new ArrayList<String>(), new ArrayList<Object>(Arrays.asList(e.getArgs())),
							"vmid[1]|actorid[" + sender[0] + "]|" + n);
					tracer.addDebugMessage(m);
					history.put(id, new ArrayList<MessageId>());
					// The cause is the message the sender is currently running. If the sender has
					// not yet taken any message from its inbox, the new message has no cause.
					MessageId cause = running.get(sender[0]);
					if (cause != null) history.get(cause).add(id);
					if (!inboxes.containsKey(e.getActorId())) inboxes.put(e.getActorId(), new LinkedList<MessageId>());
					inboxes.get(e.getActorId()).add(id);
				} else if (event instanceof MessageRemovedFromActorEvent) {
					int actor = ((MessageRemovedFromActorEvent) event).getActorId();
					// Takes the head of that actor's queue, matching the oldest-first removal seen
					// in the inbox.
					running.put(actor, inboxes.get(actor).poll());
				}
			}
		};
		events_ = 0;
		ATDebugTarget target = (ATDebugTarget) launch(file, "debug", null).getDebugTarget();
		target.addEventListener(this);
		target.addEventListener(recorder);
		settle();
		// Resets the event count, then resumes every actor so the program runs freely while settle
		// waits.
		events_ = 0;
		for (IThread t : target.getThreads()) t.resume();
		settle();
		// The history is handed over before the XML is written.
		tracer.addLocalHistory(history);
		tracer.writeXMLByObjectGroup();
		// For "prog.at" the report is read from prog.xml in the plug-in's tracer folder.
		File xml = new File(DebugCorePlugin.getFileInPlugin(new Path("tracer")),
				file.getName().replace(".at", ".xml"));
		print(tracer.getMessage().size() + " messages traced to " + xml.getName() + ":");
		// The XML is read as ISO-8859-1 and appended to the report.
		out_.append(new String(Files.readAllBytes(xml.toPath()), "ISO-8859-1")).append('\n');
		end(target);
	}
}
