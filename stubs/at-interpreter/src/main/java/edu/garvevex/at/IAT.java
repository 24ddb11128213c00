/*
 * Unlike a full interpreter, which has a real parser, this stub matches each source line on its
 * own against a few regular expressions, so every statement must fit on one line. Its expressions
 * handle only whole numbers as long, texts, booleans, names, + - * / and parentheses.
 */
package edu.garvevex.at;

import edu.garvevex.at.exceptions.InterpreterException;
import edu.garvevex.at.parser.NATParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the language's interpreter program (iat), as the launcher starts it. It loads the
 * program's text: top-level definitions and statements run in the default actor; each
 * "def name := actor: { ... }" makes an actor with its fields and methods; "receiver<-selector(args)"
 * puts a message in the receiver's inbox, which the receiver runs as a turn; system.println prints.
 * Lines typed on stdin are evaluated in the default actor and answered with ">> value".
 * With bootstrap.at before the program it is the debuggee: it waits on a loopback port (announced
 * in a file of DISCOVERY_DIR) for the debugger's controller, reports actors, inboxes, fields and
 * sends as lines, holds each new actor paused, and obeys pause/resume/step/breakpoint commands.
 */
public class IAT {

	/** The folder where a debuggee announces its port; the embedded controller looks there. */
	public static final File DISCOVERY_DIR = new File(System.getProperty("java.io.tmpdir"), "at-debuggees");

	private static final Pattern ACTOR = Pattern.compile("^def\\s+(\\w+)\\s*:=\\s*actor:\\s*\\{");
	private static final Pattern METHOD = Pattern.compile("^def\\s+(\\w+)\\s*\\(([^)]*)\\)\\s*\\{");
	private static final Pattern DEF = Pattern.compile("^def\\s+(\\w+)\\s*:=\\s*(.*?);?$");
	private static final Pattern ASSIGN = Pattern.compile("^(\\w+)\\s*:=\\s*(.*?);?$");
	private static final Pattern SEND = Pattern.compile("^(\\w+)\\s*<-\\s*(\\w+)\\s*\\((.*)\\)\\s*;?$");
	private static final Pattern PRINT = Pattern.compile("^system\\.println\\((.*)\\)\\s*;?$");

	/** A line of code and where it stands; a body is the lines between its braces. */
	static class Stmt {
		int line;
		String text;
		ActorDef actor;
	}

	static class ActorDef {
		String name;
		int line;
		List<Stmt> fields = new ArrayList<Stmt>();
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		Map<String, List<Stmt>> methods = new HashMap<String, List<Stmt>>();
	}

	/** A running actor: its fields, inbox and whether the debugger holds it. */
	static class Actor {
		int id;
		ActorDef def;
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		LinkedList<Object[]> inbox = new LinkedList<Object[]>();
		boolean paused;
	}

	/** A far reference to an actor, as a value. */
	static class Ref {
		final Actor actor;
		Ref(Actor a) { actor = a; }
		public String toString() { return "@" + actor.id; }
	}

	private final String file_;
	private final List<Stmt> topLevel_ = new ArrayList<Stmt>();
	private final List<Actor> actors_ = new ArrayList<Actor>();
	private final Set<Integer> breakpoints_ = new HashSet<Integer>();
	private final boolean debug_;
	private PrintWriter out_;
	private List<String> buffer_;
	private int pc_ = 0;
	private int resumedAt_ = -1;

	IAT(String file, String text, boolean debug) {
		file_ = file;
		debug_ = debug;
		Actor main = new Actor();
		main.id = 1;
		actors_.add(main);
		if (text != null) {
			load(text.split("\n", -1));
		}
	}

	/** Splits the text into top-level statements and actor definitions, following the braces. */
	private void load(String[] lines) {
		ActorDef actor = null;
		List<Stmt> method = null;
		int depth = 0;
		for (int i = 0; i < lines.length; i++) {
			String text = lines[i].replaceAll("//.*$", "").trim();
			Stmt s = new Stmt();
			s.line = i + 1;
			s.text = text;
			s.actor = actor;
			Matcher m;
			if (depth == 0 && (m = ACTOR.matcher(text)).find()) {
				actor = new ActorDef();
				actor.name = m.group(1);
				actor.line = i + 1;
				s.actor = actor;
				topLevel_.add(s);
			} else if (actor != null && depth == 1 && (m = METHOD.matcher(text)).find()) {
				method = new ArrayList<Stmt>();
				actor.methods.put(m.group(1), method);
				List<String> params = new ArrayList<String>();
				for (String p : m.group(2).split(",")) {
					if (p.trim().length() > 0) params.add(p.trim());
				}
				actor.params.put(m.group(1), params);
			} else if (text.length() > 0 && !text.startsWith("}")) {
				if (method != null) method.add(s);
				else if (actor != null) actor.fields.add(s);
				else if (depth == 0) topLevel_.add(s);
			}
			depth += count(text, '{') - count(text, '}');
			if (depth <= 1) method = null;
			if (depth == 0) actor = null;
		}
	}

	private static int count(String text, char c) {
		int n = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == c) n++;
		}
		return n;
	}

	// ------------------------------------------------------------------
	// Running
	// ------------------------------------------------------------------

	/** Runs the top level from where it stopped, then every actor's turns; false if a breakpoint holds it. */
	synchronized boolean run() throws InterpreterException {
		Actor main = actors_.get(0);
		while (pc_ < topLevel_.size()) {
			Stmt s = topLevel_.get(pc_);
			if (debug_ && breakpoints_.contains(s.line) && resumedAt_ != pc_) {
				main.paused = true;
				reportPause(main);
				emit("hit\t" + file_ + "\t" + (s.line - 1));
				return false;
			}
			pc_++;
			if (s.actor != null && s.line == s.actor.line) {
				Actor a = new Actor();
				a.id = actors_.size() + 1;
				a.def = s.actor;
				actors_.add(a);
				main.fields.put(s.actor.name, new Ref(a));
				emit("actor\t" + a.id + "\t" + s.line + "\tfalse");
				Map<String, Object> env = env(a, null);
				for (Stmt f : s.actor.fields) {
					exec(a, f.text, env);
				}
				if (debug_) {
					a.paused = true;
					reportPause(a);
				}
			} else {
				exec(main, s.text, env(main, null));
			}
		}
		schedule();
		return true;
	}

	/** Runs a turn of every actor that is not held, until no inbox holds work. */
	private void schedule() throws InterpreterException {
		boolean worked = true;
		while (worked) {
			worked = false;
			for (Actor a : new ArrayList<Actor>(actors_)) {
				if (!a.paused && !a.inbox.isEmpty()) {
					turn(a);
					worked = true;
				}
			}
		}
	}

	/** Takes the oldest message out of the inbox and runs its method; returns the receivers of its sends. */
	private List<Actor> turn(Actor a) throws InterpreterException {
		Object[] msg = a.inbox.removeFirst();
		emit("removed\t" + a.id);
		String selector = (String) msg[0];
		List<Stmt> body = a.def == null ? null : a.def.methods.get(selector);
		if (body == null) {
			throw new InterpreterException("actor " + a.id + " does not understand " + selector);
		}
		Map<String, Object> env = env(a, null);
		List<String> params = a.def.params.get(selector);
		for (int i = 0; i < params.size() && i + 1 < msg.length; i++) {
			env.put(params.get(i), msg[i + 1]);
		}
		List<Actor> receivers = new ArrayList<Actor>();
		for (Stmt s : body) {
			Actor r = exec(a, s.text, env);
			if (r != null) receivers.add(r);
		}
		return receivers;
	}

	private Map<String, Object> env(Actor a, Map<String, Object> locals) {
		Map<String, Object> env = new HashMap<String, Object>(actors_.get(0).fields);
		env.putAll(a.fields);
		if (locals != null) env.putAll(locals);
		return env;
	}

	/** Runs one statement in the actor; returns the receiver when it is a send. */
	private Actor exec(Actor a, String text, Map<String, Object> env) throws InterpreterException {
		Matcher m;
		if ((m = SEND.matcher(text)).find()) {
			Object to = env.get(m.group(1));
			if (!(to instanceof Ref)) {
				throw new InterpreterException(m.group(1) + " is not a far reference");
			}
			Actor r = ((Ref) to).actor;
			List<Object> msg = new ArrayList<Object>();
			msg.add(m.group(2));
			StringBuilder args = new StringBuilder();
			for (String arg : splitArgs(m.group(3))) {
				Object v = eval(arg, env);
				msg.add(v);
				args.append('\t').append(show(v));
			}
			emit("send\t" + a.id + "\t" + m.group(2) + args);
			r.inbox.add(msg.toArray());
			emit("added\t" + r.id + "\t" + m.group(2) + args);
			return r;
		} else if ((m = PRINT.matcher(text)).find()) {
			Object v = eval(m.group(1), env);
			System.out.println(v instanceof String ? v : show(v));
		} else if ((m = DEF.matcher(text)).find() || (m = ASSIGN.matcher(text)).find()) {
			Object v = eval(m.group(2), env);
			env.put(m.group(1), v);
			Map<String, Object> owner = a.fields.containsKey(m.group(1)) || text.startsWith("def") ? a.fields
					: actors_.get(0).fields;
			owner.put(m.group(1), v);
		} else if (text.length() > 0) {
			eval(text.replaceAll(";$", ""), env);
		}
		return null;
	}

	private static List<String> splitArgs(String text) {
		List<String> args = new ArrayList<String>();
		int depth = 0;
		boolean string = false;
		StringBuilder arg = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '"') string = !string;
			if (!string && c == '(') depth++;
			if (!string && c == ')') depth--;
			if (!string && depth == 0 && c == ',') {
				args.add(arg.toString().trim());
				arg.setLength(0);
			} else {
				arg.append(c);
			}
		}
		if (arg.toString().trim().length() > 0) args.add(arg.toString().trim());
		return args;
	}

	// ------------------------------------------------------------------
	// Expressions: numbers, texts, names, far references, + - * / and parentheses
	// ------------------------------------------------------------------

	private String src_;
	private int pos_;

	Object eval(String text, Map<String, Object> env) throws InterpreterException {
		String src = src_;
		int pos = pos_;
		src_ = text;
		pos_ = 0;
		try {
			Object v = sum(env);
			skip();
			if (pos_ < src_.length()) throw new InterpreterException("unexpected '" + src_.substring(pos_) + "' in " + text);
			return v;
		} finally {
			src_ = src;
			pos_ = pos;
		}
	}

	private Object sum(Map<String, Object> env) throws InterpreterException {
		Object v = product(env);
		while (peek('+') || peek('-')) {
			char op = src_.charAt(pos_++);
			Object w = product(env);
			if (op == '+' && (v instanceof String || w instanceof String)) v = text(v) + text(w);
			else v = arith(op, v, w);
		}
		return v;
	}

	private Object product(Map<String, Object> env) throws InterpreterException {
		Object v = atom(env);
		while (peek('*') || peek('/')) {
			char op = src_.charAt(pos_++);
			v = arith(op, v, atom(env));
		}
		return v;
	}

	private Object atom(Map<String, Object> env) throws InterpreterException {
		skip();
		if (pos_ >= src_.length()) throw new InterpreterException("expression expected in " + src_);
		char c = src_.charAt(pos_);
		if (c == '(') {
			pos_++;
			Object v = sum(env);
			if (!peek(')')) throw new InterpreterException("')' expected in " + src_);
			pos_++;
			return v;
		}
		if (c == '"') {
			int end = src_.indexOf('"', pos_ + 1);
			if (end < 0) throw new InterpreterException("unterminated text in " + src_);
			String s = src_.substring(pos_ + 1, end);
			pos_ = end + 1;
			return s;
		}
		int start = pos_;
		while (pos_ < src_.length() && (Character.isLetterOrDigit(src_.charAt(pos_)) || src_.charAt(pos_) == '_' || src_.charAt(pos_) == '.')) pos_++;
		String word = src_.substring(start, pos_);
		if (word.length() == 0) throw new InterpreterException("unexpected '" + c + "' in " + src_);
		if (Character.isDigit(word.charAt(0))) return Long.valueOf(word);
		if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
		if (!env.containsKey(word)) throw new InterpreterException("Undefined variable access: " + word);
		return env.get(word);
	}

	private boolean peek(char c) {
		skip();
		return pos_ < src_.length() && src_.charAt(pos_) == c;
	}

	private void skip() {
		while (pos_ < src_.length() && Character.isWhitespace(src_.charAt(pos_))) pos_++;
	}

	private Object arith(char op, Object v, Object w) throws InterpreterException {
		if (!(v instanceof Long) || !(w instanceof Long)) throw new InterpreterException("numbers expected for " + op + " in " + src_);
		long a = (Long) v, b = (Long) w;
		switch (op) {
		case '+': return a + b;
		case '-': return a - b;
		case '*': return a * b;
		default:
			if (b == 0) throw new InterpreterException("division by zero in " + src_);
			return a / b;
		}
	}

	private static String text(Object v) {
		return v instanceof String ? (String) v : String.valueOf(v);
	}

	/** A value on the wire: a number or boolean as is, a text quoted, a far reference as @id. */
	static String show(Object v) {
		return v instanceof String ? "\"" + v + "\"" : String.valueOf(v);
	}

	// ------------------------------------------------------------------
	// The debuggee: events out, commands in
	// ------------------------------------------------------------------

	private void emit(String event) {
		if (buffer_ != null) buffer_.add(event);
		else if (out_ != null) out_.println(event);
	}

	/** The actor's fields, then the fields of each actor a field refers to. */
	private void reportPause(Actor a) {
		StringBuilder fields = new StringBuilder();
		for (Map.Entry<String, Object> f : a.fields.entrySet()) {
			fields.append('\t').append(f.getKey()).append('=').append(show(f.getValue()));
		}
		emit("pause\t" + a.id + fields);
		for (Map.Entry<String, Object> f : a.fields.entrySet()) {
			if (f.getValue() instanceof Ref) {
				Actor r = ((Ref) f.getValue()).actor;
				StringBuilder rf = new StringBuilder();
				for (Map.Entry<String, Object> g : r.fields.entrySet()) {
					rf.append('\t').append(g.getKey()).append('=').append(show(g.getValue()));
				}
				emit("field\t" + a.id + "\t" + f.getKey() + "\t" + r.id + rf);
			}
		}
	}

	/** Obeys one command line of the controller. */
	synchronized void command(String line) throws InterpreterException {
		String[] c = line.split(" ", 3);
		if (c[0].equals("start")) {
			emit("actor\t1\t0\ttrue");
			run();
			return;
		}
		if (c[0].equals("break") || c[0].equals("clear")) {
			if (new File(c[2]).getAbsoluteFile().equals(new File(file_).getAbsoluteFile())) {
				if (c[0].equals("break")) breakpoints_.add(Integer.valueOf(c[1]));
				else breakpoints_.remove(Integer.valueOf(c[1]));
			}
			return;
		}
		if (c[0].equals("setvar")) {
			Actor a = actors_.get(Integer.parseInt(c[1]) - 1);
			String[] nv = c[2].split(" ", 2);
			a.fields.put(nv[0], eval(nv[1], env(a, null)));
			reportPause(a);
			return;
		}
		Actor a = actors_.get(Integer.parseInt(c[1]) - 1);
		if (c[0].equals("pause")) {
			a.paused = true;
			reportPause(a);
		} else if (c[0].equals("resume")) {
			a.paused = false;
			emit("resume\t" + a.id);
			if (a.id == 1 && pc_ < topLevel_.size()) {
				resumedAt_ = pc_;
				run();
			}
			schedule();
		} else if (c[0].startsWith("step")) {
			buffer_ = new ArrayList<String>();
			List<Actor> receivers = new ArrayList<Actor>();
			do {
				if (!a.inbox.isEmpty()) receivers.addAll(turn(a));
			} while (c[0].equals("stepReturn") && !a.inbox.isEmpty());
			List<String> events = buffer_;
			buffer_ = null;
			reportPause(a);
			for (String e : events) emit(e);
			if (c[0].equals("stepInto")) {
				for (Actor r : receivers) {
					r.paused = true;
					reportPause(r);
				}
			}
			schedule();
		}
	}

	/**
	 * Usage: IAT [-nojline] [-l setting] [bootstrap.at] [program.at]; see the class comment.
	 */
	public static void main(String[] args) throws Exception {
		List<String> files = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-l") || args[i].equals("-e")) i++;
			else if (!args[i].startsWith("-")) files.add(args[i]);
		}
		boolean debug = files.size() > 1 && new File(files.get(files.size() - 2)).getName().equals("bootstrap.at");
		String file = files.isEmpty() ? null : files.get(files.size() - 1);
		String text = file == null ? null : new String(Files.readAllBytes(new File(file).toPath()));
		if (text != null) {
			try {
				NATParser.parse(file, text);
			} catch (InterpreterException e) {
				System.err.println(e.getMessage());
				System.exit(1);
			}
		}
		final IAT iat = new IAT(file, text, debug);
		if (debug) {
			iat.debuggee();
		} else {
			try {
				iat.run();
			} catch (InterpreterException e) {
				System.err.println(e.getMessage());
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			try {
				synchronized (iat) {
					Actor main = iat.actors_.get(0);
					Map<String, Object> env = iat.env(main, null);
					if (SEND.matcher(line.trim()).find() || DEF.matcher(line.trim()).find()) {
						iat.exec(main, line.trim(), env);
						iat.schedule();
						System.out.println(">> nil");
					} else {
						System.out.println(">> " + show(iat.eval(line.trim(), env)));
					}
				}
			} catch (InterpreterException e) {
				System.out.println(">> error: " + e.getMessage());
			}
		}
		if (debug) {
			synchronized (iat) {
				for (Actor a : iat.actors_) {
					iat.emit("disconnect\t" + a.id);
				}
				iat.out_.flush();
			}
		}
		System.exit(0);
	}

	/** Announces a loopback port and serves the controller that connects to it, on a thread of its own. */
	private void debuggee() throws IOException {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		DISCOVERY_DIR.mkdirs();
		final File announce = new File(DISCOVERY_DIR, server.getLocalPort() + ".port");
		FileWriter w = new FileWriter(announce);
		w.write(file_);
		w.close();
		announce.deleteOnExit();
		Thread t = new Thread("debuggee") {
			public void run() {
				try {
					Socket s = server.accept();
					announce.delete();
					synchronized (IAT.this) {
						out_ = new PrintWriter(s.getOutputStream(), true);
					}
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					String line;
					while ((line = in.readLine()) != null) {
						try {
							command(line);
						} catch (InterpreterException e) {
							System.err.println(e.getMessage());
						}
					}
				} catch (IOException e) {
					System.err.println(e);
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
