/*
 * The script named by the last argument is kept only for the error message and is never evaluated
 * here, while the embedded interpreter this class imitates runs that script. In its place, a
 * daemon thread claims a ".port" file in IAT.DISCOVERY_DIR by renaming it, connects to that
 * loopback port and waits for the debug target that appeared after construction. It then sends the
 * queued commands and "start", and turns each tab-separated line it reads into a plug-in event.
 */
package embeddedateclipse.atInterpreter;

import edu.garvevex.at.IAT;
import edu.garvevex.at.actors.natives.NATRemoteFarRef;
import edu.garvevex.at.debug.events.DebugEventMsg;
import edu.garvevex.at.debug.events.DisconnectActorEvent;
import edu.garvevex.at.debug.events.FieldUpdateEvent;
import edu.garvevex.at.debug.events.LocalActorsEvent;
import edu.garvevex.at.debug.events.MessageAddedToActorEvent;
import edu.garvevex.at.debug.events.MessageRemovedFromActorEvent;
import edu.garvevex.at.debug.events.MessageSendFromActorEvent;
import edu.garvevex.at.debug.events.PauseActorEvent;
import edu.garvevex.at.debug.events.ResumeActorEvent;
import edu.garvevex.at.debug.interfaces.CommandSymbiosisInterface;
import edu.garvevex.at.objects.ATObject;
import edu.garvevex.at.objects.grammar.ATSymbol;
import edu.garvevex.at.objects.natives.NATNative;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the embedded interpreter running the debugger's eclipseController.at: like the
 * language's Java symbiosis, the controller registers itself as the CommandSymbiosisInterface of
 * the core plug-in (reached by name at run time), finds the debuggee the launcher started (the
 * loopback port it announced in IAT.DISCOVERY_DIR), sends it the commands and hands its events
 * back to the plug-in; a breakpoint hit goes to this launch's debug target as the string
 * "suspended breakpoint &lt;file&gt; &lt;zeroBasedLine&gt;".
 */
public class EclipseIAT implements CommandSymbiosisInterface {

	private static final String PLUGIN = "edu.garvevex.at.debug.core.DebugCorePlugin";

	private final String script_;
	private final List<String> pending_ = new ArrayList<String>();
	private PrintWriter out_;
	private Object plugin_;
	private Object target_;
	private Long vmId_;

	public EclipseIAT(String[] args) {
		script_ = args[args.length - 1];
		try {
			plugin_ = Class.forName(PLUGIN).getMethod("getDefault").invoke(null);
			plugin_.getClass().getMethod("registerController", CommandSymbiosisInterface.class).invoke(plugin_, this);
			final List<?> before = new ArrayList<Object>(runningTargets());
			Thread t = new Thread("eclipseController") {
				public void run() {
					serve(before);
				}
			};
			t.setDaemon(true);
			t.start();
		} catch (Exception e) {
			throw new IllegalStateException("cannot run " + script_, e);
		}
	}

	private List<?> runningTargets() throws Exception {
		return (List<?>) plugin_.getClass().getMethod("getRunningTargets").invoke(plugin_);
	}

	/** Connects to the debuggee, waits for this launch's target, starts the program and relays events. */
	private void serve(List<?> before) {
		try {
			Socket socket = null;
			for (int i = 0; socket == null && i < 300; i++) {
				File[] ports = IAT.DISCOVERY_DIR.listFiles();
				for (int j = 0; ports != null && socket == null && j < ports.length; j++) {
					File claimed = new File(ports[j].getPath() + ".claimed");
					if (ports[j].getName().endsWith(".port") && ports[j].renameTo(claimed)) {
						try {
							int port = Integer.parseInt(claimed.getName().replace(".port.claimed", ""));
							socket = new Socket(InetAddress.getLoopbackAddress(), port);
						} catch (Exception e) {
							// a debuggee that is gone
						}
						claimed.delete();
					}
				}
				if (socket == null) Thread.sleep(100);
			}
			if (socket == null) throw new IllegalStateException("no debuggee announced itself in " + IAT.DISCOVERY_DIR);
			while (target_ == null) {
				for (Object t : runningTargets()) {
					if (!before.contains(t)) target_ = t;
				}
				if (target_ == null) Thread.sleep(20);
			}
			vmId_ = (Long) target_.getClass().getMethod("getVmID").invoke(target_);
			synchronized (this) {
				out_ = new PrintWriter(socket.getOutputStream(), true);
				for (String c : pending_) out_.println(c);
				out_.println("start");
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				String[] e = line.split("\t");
				if (e[0].equals("hit")) {
					target_.getClass().getMethod("handleEvent", Object.class).invoke(target_, "suspended breakpoint " + e[1] + " " + e[2]);
				} else {
					plugin_.getClass().getMethod("handleEvent", DebugEventMsg.class).invoke(plugin_, event(e));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The event object a line of the debuggee stands for. */
	private static DebugEventMsg event(String[] e) {
		int id = Integer.parseInt(e[1]);
		if (e[0].equals("actor")) return new LocalActorsEvent(id, Integer.parseInt(e[2]), Boolean.parseBoolean(e[3]));
		if (e[0].equals("pause")) return new PauseActorEvent(id, fields(e, 2));
		if (e[0].equals("field")) return new FieldUpdateEvent(id, e[2], e[3], fields(e, 4));
		if (e[0].equals("added")) return new MessageAddedToActorEvent(id, new ATSymbol(e[2]), values(e));
		if (e[0].equals("send")) return new MessageSendFromActorEvent(id, new ATSymbol(e[2]), values(e));
		if (e[0].equals("removed")) return new MessageRemovedFromActorEvent(id);
		if (e[0].equals("resume")) return new ResumeActorEvent(id);
		return new DisconnectActorEvent(id);
	}

	private static Map<String, Object> fields(String[] e, int from) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		for (int i = from; i < e.length; i++) {
			int eq = e[i].indexOf('=');
			fields.put(e[i].substring(0, eq), value(e[i].substring(eq + 1)));
		}
		return fields;
	}

	private static ATObject[] values(String[] e) {
		List<ATObject> args = new ArrayList<ATObject>();
		for (String v : Arrays.copyOfRange(e, 3, e.length)) args.add(value(v));
		return args.toArray(new ATObject[args.size()]);
	}

	private static ATObject value(String v) {
		if (v.startsWith("@")) return new NATRemoteFarRef(v.substring(1), "<far ref to actor " + v.substring(1) + ">");
		if (v.startsWith("\"")) return new NATNative(v.substring(1, v.length() - 1));
		if (v.equals("true") || v.equals("false")) return new NATNative(Boolean.valueOf(v));
		return new NATNative(Long.valueOf(v));
	}

	/** Sends now, or once the debuggee is reached. */
	private synchronized void send(String command) {
		if (out_ != null) out_.println(command);
		else pending_.add(command);
	}

	public void pauseActor(int actorId) {
		send("pause " + actorId);
	}

	public void resumeActor(int actorId) {
		send("resume " + actorId);
	}

	public void stepInto(int actorId) {
		send("stepInto " + actorId);
	}

	public void stepOver(int actorId) {
		send("stepOver " + actorId);
	}

	public void stepReturn(int actorId) {
		send("stepReturn " + actorId);
	}

	/** A breakpoint filtered to other VMs does not reach this one's debuggee. */
	public void setBreakpoint(String filename, int lineNumber, Collection<Long> activeOnVMs) {
		if (activeOnVMs == null || vmId_ == null || activeOnVMs.contains(vmId_)) send("break " + lineNumber + " " + filename);
	}

	public void clearBreakpoint(String filename, int lineNumber) {
		send("clear " + lineNumber + " " + filename);
	}

	public void evaluate(String request) {
		send(request);
	}
}
