/*
 * Exercises the debug target with events as the interpreter would send them, without a running
 * platform. A subclassed DebugPlugin supplies a mocked breakpoint manager and collects every fired
 * debug event. A controller records each command as a string, in call order. setUp leaves the
 * target with two actors, 1 and 3. Each test feeds events or thread commands and then checks actor
 * state, recorded commands and fired events. Debug events arrive asynchronously, so fired polls
 * for them instead of checking once.
 */
package edu.garvevex.at.debug.core.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import edu.garvevex.at.actors.natives.NATRemoteFarRef;
import edu.garvevex.at.debug.core.DebugCorePlugin;
import edu.garvevex.at.debug.core.breakpoints.ATLineBreakpoint;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IProcess;
import org.junit.Before;
import org.junit.Test;

/**
 * The debug model over events as the interpreter sends them, with commands recorded where the
 * controller would carry them. The debug plug-in stands alone, with an empty breakpoint manager.
 */
public class ATDebugTargetTest {

	/**
	 * Tests compare this whole list, so the order and exact text of each recorded command matter.
	 */
	private List<String> commands = new ArrayList<String>();
	/**
	 * Appended to from the event dispatch thread and read by fired, so both sides lock on the
	 * list.
	 */
	private List<DebugEvent> debugEvents = new ArrayList<DebugEvent>();
	private ATDebugTarget target;

	@Before
	public void setUp() throws Exception {
		final IBreakpointManager breakpoints = mock(IBreakpointManager.class);
		// The query for "at.debugMode" breakpoints returns an empty array.
		when(breakpoints.getBreakpoints("at.debugMode")).thenReturn(new IBreakpoint[0]);
		// This subclass hands out the mock manager, and the listener added to it records every
		// debug event fired through this plug-in.
		new DebugPlugin() {
			public IBreakpointManager getBreakpointManager() {
				return breakpoints;
			}
		}.addDebugEventListener(new IDebugEventSetListener() {
			public void handleDebugEvents(DebugEvent[] events) {
				synchronized (debugEvents) {
					debugEvents.addAll(Arrays.asList(events));
				}
			}
		});
		new DebugCorePlugin();
		// Each command becomes its name followed by the actor id, or by "file:line" for
		// breakpoints. Evaluate requests are recorded exactly as sent.
		DebugCorePlugin.setEclipseController(new CommandSymbiosisInterface() {
			public void pauseActor(int actorId) { commands.add("pause " + actorId); }
			public void resumeActor(int actorId) { commands.add("resume " + actorId); }
			public void stepInto(int actorId) { commands.add("stepInto " + actorId); }
			public void stepOver(int actorId) { commands.add("stepOver " + actorId); }
			public void stepReturn(int actorId) { commands.add("stepReturn " + actorId); }
			public void setBreakpoint(String filename, int line, Collection<Long> vms) { commands.add("set " + filename + ":" + line); }
			public void clearBreakpoint(String filename, int line) { commands.add("clear " + filename + ":" + line); }
			public void evaluate(String request) { commands.add(request); }
		});
		// The launch and process are bare mocks.
		target = new ATDebugTarget(mock(ILaunch.class), mock(IProcess.class), "iat:101", null);
		// As the first test asserts, the flag marks actor 1 as "(default)", and the 5 given for
		// actor 3 appears as "(line:5)" in its name.
		target.handleEvent(new LocalActorsEvent(1, 0, true));
		target.handleEvent(new LocalActorsEvent(3, 5, false));
	}

	/**
	 * Wraps each raw value in NATNative, so args(1, 2) makes a message that prints as "foo(1, 2)".
	 */
	private static ATObject[] args(Object... values) {
		ATObject[] args = new ATObject[values.length];
		for (int i = 0; i < values.length; i++) args[i] = new NATNative(values[i]);
		return args;
	}

	/** Events are dispatched by a job: waits for one of this kind and detail. */
	private boolean fired(int kind, int detail) throws InterruptedException {
		// Up to 100 polls 50 ms apart, about 5 seconds, before reporting that no such event came.
		for (int i = 0; i < 100; i++) {
			synchronized (debugEvents) {
				for (DebugEvent event : debugEvents) {
					if (event.getKind() == kind && event.getDetail() == detail) return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void anActorFollowsEachEventThatNamesIt() throws Exception {
		assertEquals(2, target.getThreads().length);
		ATActor actor = target.getActor(3);
		assertEquals("actor id: 3 (line:5)", actor.getName());
		assertEquals("actor id: 1 (default)", target.getActor(1).getName());

		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("count", new NATNative(2));
		fields.put("peer", new NATRemoteFarRef("o7", "<far ref:<obj 7>>"));
		// The pause carries the actor's fields, which afterwards are read back through
		// getActorObject.
		target.handleEvent(new PauseActorEvent(3, fields));
		assertTrue(actor.isSuspended());
		assertFalse(target.getActor(1).isSuspended());
		assertTrue(fired(DebugEvent.SUSPEND, DebugEvent.CLIENT_REQUEST));

		Map<String, Object> peer = new HashMap<String, Object>();
		peer.put("name", new NATNative("bob"));
		// Only "peer" is replaced, by the very map passed in; "count" keeps its earlier value 2.
		target.handleEvent(new FieldUpdateEvent(3, "peer", "o7", peer));
		assertSame(peer, actor.getActorObject().get("peer"));
		assertEquals("2", actor.getActorObject().get("count").toString());

		target.handleEvent(new MessageAddedToActorEvent(3, new ATSymbol("ping"), args(1)));
		target.handleEvent(new MessageAddedToActorEvent(3, new ATSymbol("pong"), args()));
		// The removal takes the oldest message, so after ping then pong only pong remains, listed
		// as "1. pong".
		target.handleEvent(new MessageRemovedFromActorEvent(3));
		assertEquals("[1. pong]", actor.getCurrentMsgs().toString());
		assertTrue(actor.canStepInto());

		// Two sends in order foo then bar give two frames, with the later one, bar, on top.
		target.handleEvent(new MessageSendFromActorEvent(3, new ATSymbol("foo"), args(1, 2)));
		target.handleEvent(new MessageSendFromActorEvent(3, new ATSymbol("bar"), args()));
		assertEquals(2, actor.getStackFrames().length);
		assertEquals("bar()", actor.getTopStackFrame().getName());
		assertEquals("foo(1, 2)", actor.getStackFrames()[1].getName());

		// Resuming clears both the frames and the inbox.
		target.handleEvent(new ResumeActorEvent(3));
		assertFalse(actor.isSuspended());
		assertEquals(0, actor.getStackFrames().length);
		assertTrue(actor.getCurrentMsgs().isEmpty());

		// Disconnecting ends only actor 3: its object is emptied, a TERMINATE event fires, and
		// actor 1 remains the target's only thread.
		target.handleEvent(new DisconnectActorEvent(3));
		assertTrue(actor.isTerminated());
		assertTrue(actor.getActorObject().isEmpty());
		assertTrue(fired(DebugEvent.TERMINATE, DebugEvent.UNSPECIFIED));
		assertArrayEquals(new Object[] { target.getActor(1) }, target.getThreads());
	}

	@Test
	public void threadControlBecomesTheCommandForThatActor() throws Exception {
		ATActor actor = target.getActor(3);
		actor.suspend();
		actor.resume();
		actor.stepInto();
		actor.stepOver();
		actor.stepReturn();
		target.getActor(1).suspend();
		// Each thread command reaches the controller as one command carrying that actor's id, in
		// the order issued.
		assertEquals(Arrays.asList("pause 3", "resume 3", "stepInto 3", "stepOver 3", "stepReturn 3", "pause 1"), commands);
		assertTrue(target.canPush());
	}

	@Test
	public void aVariableChangeSendsItsSetvarRequest() throws Exception {
		ATActor actor = target.getActor(3);
		// The frame is built with id 4, which is the number the setvar request carries, followed
		// by the variable name and the new expression.
		ATVariable variable = new ATVariable(new ATStackFrame(actor, "foo()", 4), "x", "1");
		variable.setValue("x + 1");
		assertEquals(Arrays.asList("setvar 4 x x + 1"), commands);
		assertTrue(fired(DebugEvent.CHANGE, DebugEvent.CONTENT));
	}

	@Test
	public void aBreakpointSuspendsTheThreadOnlyForItsOwnLine() throws Exception {
		// Actor 1 is disconnected first, leaving actor 3 as the only thread.
		target.handleEvent(new DisconnectActorEvent(1));
		IMarker marker = mock(IMarker.class);
		when(marker.exists()).thenReturn(true);
		when(marker.getAttribute(IBreakpoint.ENABLED, false)).thenReturn(true);
		when(marker.getAttribute(IMarker.LINE_NUMBER, -1)).thenReturn(10);
		when(marker.getAttribute("filename", "unknown")).thenReturn("/w/p/prog.at");
		ATLineBreakpoint breakpoint = new ATLineBreakpoint();
		breakpoint.setMarker(marker);
		breakpoint.install(target);
		// Installing sends one set command with the file and the marker's line.
		assertEquals(Arrays.asList("set /w/p/prog.at:10"), commands);

		ATActor actor = target.getActor(3);
		target.handleEvent("suspended breakpoint /w/p/prog.at 4");
		assertFalse(actor.isSuspended());
		target.handleEvent("suspended breakpoint /w/p/prog.at 9");
		assertTrue(actor.isSuspended());
		assertTrue(fired(DebugEvent.SUSPEND, DebugEvent.BREAKPOINT));
		assertArrayEquals(new IBreakpoint[] { breakpoint }, actor.getBreakpoints());

		breakpoint.remove(target);
		// Removal adds the clear command as the second recorded entry, after the earlier set.
		assertEquals("clear /w/p/prog.at:10", commands.get(1));
	}
}
