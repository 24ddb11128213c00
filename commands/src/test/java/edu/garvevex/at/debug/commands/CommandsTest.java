/*
 * Tests that each command calls the matching controller method with its own arguments, that
 * message ids sort and compare by their comparator, that messages sharing an id are equal and
 * merge, and that the command registry grows as commands are added. The registry is one shared
 * manager, so its test checks counts relative to what it already held.
 */
package edu.garvevex.at.debug.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import edu.garvevex.at.debug.interfaces.CommandSymbiosisInterface;
import edu.garvevex.debug.commands.CommandManager;
import edu.garvevex.debug.commands.utils.DebugMessage;
import edu.garvevex.debug.commands.utils.MessageId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class CommandsTest {

	/** Records each call the commands make, as text. */
	static class Recorder implements CommandSymbiosisInterface {
		List<String> calls = new ArrayList<String>();
		public void pauseActor(int actorId) { calls.add("pause " + actorId); }
		public void resumeActor(int actorId) { calls.add("resume " + actorId); }
		public void stepInto(int actorId) { calls.add("stepInto " + actorId); }
		public void stepOver(int actorId) { calls.add("stepOver " + actorId); }
		public void stepReturn(int actorId) { calls.add("stepReturn " + actorId); }
		/**
		 * A null VM filter prints as "null", which lets the expected list tell the unfiltered
		 * breakpoint from the one limited to VM 101.
		 */
		public void setBreakpoint(String filename, int lineNumber, Collection<Long> vms) { calls.add("set " + filename + ":" + lineNumber + " " + vms); }
		public void clearBreakpoint(String filename, int lineNumber) { calls.add("clear " + filename + ":" + lineNumber); }
		public void evaluate(String request) { calls.add("evaluate " + request); }
	}

	@Test
	public void eachCommandReachesTheControllerCallForItsActor() {
		Recorder controller = new Recorder();
		SetBreakpointCommand filtered = new SetBreakpointCommand("/p/a.at", 4);
		filtered.setActiveOnVMs(Arrays.asList(101L));
		DebugCommand[] commands = { new PauseCommand(1), new ResumeCommand(2), new StepIntoCommand(3),
				new StepOverCommand(4), new StepReturnCommand(5), new SetBreakpointCommand("/p/a.at", 3), filtered,
				new ClearBreakpointCommand("/p/a.at", 3), new DebugCommand("setvar 0 x 5") };
		for (DebugCommand command : commands) {
			command.executeCommand(controller);
		}
		assertEquals(Arrays.asList("pause 1", "resume 2", "stepInto 3", "stepOver 4", "stepReturn 5",
				"set /p/a.at:3 null", "set /p/a.at:4 [101]", "clear /p/a.at:3", "evaluate setvar 0 x 5"), controller.calls);
	}

	@Test
	public void messageIdsOrderByLockThenVmActorAndNumber() {
		MessageId late = new MessageId(1, 1, 1, 9, "late");
		MessageId otherVm = new MessageId(2, 1, 1, 3, "b");
		MessageId sameVm = new MessageId(1, 2, 0, 3, "a");
		// late has lock 9, so it sorts last; the other two share lock 3, and VM 1 before VM 2 puts
		// sameVm first despite its higher actor id.
		TreeSet<MessageId> ids = new TreeSet<MessageId>(Arrays.asList(late, otherVm, sameVm));
		assertEquals(Arrays.asList(sameVm, otherVm, late), new ArrayList<MessageId>(ids));
		// Equal despite another description, because equality comes only from compareTo.
		assertEquals(new MessageId(1, 2, 0, 3, "other description"), sameVm);
		// Both hash to 1*31 + 2*17 + 0 + 3 = 68.
		assertEquals(sameVm.hashCode(), new MessageId(1, 2, 0, 3, null).hashCode());
		assertFalse(sameVm.equals(new MessageId(1, 2, 1, 3, "a")));
	}

	@Test
	public void debugMessagesAreEqualByIdAndMergeKeepsWhatTheOtherLacks() {
		MessageId id = new MessageId(1, 2, 3, 4, "foo");
		DebugMessage sent = new DebugMessage(id, new ArrayList<String>(), new ArrayList<Object>(), "vmid[1]|actorid[2]|7");
		DebugMessage received = new DebugMessage(id, "/p/a.at", 12, "(x)", "vmid[1]|actorid[3]|8");
		assertEquals(sent, received);
		// Message number 4 instead of 3 makes them unequal even though file and line match.
		assertFalse(sent.equals(new DebugMessage(new MessageId(1, 2, 4, 4, "foo"), "/p/a.at", 12, "", "r")));

		sent.merge(received);
		assertEquals(12, sent.getLocation());
		assertEquals("/p/a.at", sent.getFileName());
		assertEquals("vmid[1]|actorid[2]|7", sent.getSenderId());
		assertEquals("vmid[1]|actorid[3]|8", sent.getReceiverId());
		received.merge(new DebugMessage(id, null, 0, null, null));
		assertEquals(12, received.getLocation());
		assertEquals("/p/a.at", received.getFileName());
	}

	@Test
	public void theRegistryListsTheCommandsRegisteredSoFar() {
		DebugCommand pause = new PauseCommand(1);
		CommandManager.getManager().addDebugCommand(pause);
		// Taken before the second add, so its length plus one is the expected count afterwards.
		DebugCommand[] registered = CommandManager.getManager().getDebugCommand();
		CommandManager.getManager().addDebugCommand(new ResumeCommand(1));
		assertSame(CommandManager.getManager(), CommandManager.getManager());
		assertEquals(pause, registered[registered.length - 1]);
		assertEquals(registered.length + 1, CommandManager.getManager().getDebugCommand().length);
	}
}
