/*
 * Each test runs one job through Host.run with a job name, a program file and an optional
 * argument, and gets back the job's whole printed report as one string. The tests check that
 * report only by substring, through assertHas, or by splitting it, never line by line. The edit
 * test writes target/edited.at before each of its two runs, so the second run sees the rewritten
 * file.
 */
package edu.garvevex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The core plug-in's jobs, each done through the host on demo.at (two actors, messages between
 * them); the platform boots once, on the first job.
 */
public class HostTest {

	/**
	 * The failure message carries the full report, so a missing line shows what the job printed
	 * instead.
	 */
	private static void assertHas(String report, String expected) {
		assertTrue("expected " + expected + " in:\n" + report, report.contains(expected));
	}

	@Test
	public void runPrintsWhatTheProgramComputesAndLooksUpSourcesInItsFolder() throws Exception {
		String report = Host.run("run", "demo.at");
		assertHas(report, "ended with exit value 0");
		assertHas(report, "printer: hello #6");
		assertHas(report, "source container: Workspace Folder src");
	}

	@Test
	public void replAnswersTheSnippet() throws Exception {
		assertHas(Host.run("repl", "demo.at", "\"n=\" + (1 + 2) * 3"), ">> \"n=9\"");
	}

	@Test
	public void debugShowsActorsAsThreadsAndObeysPauseStepAndResume() throws Exception {
		String report = Host.run("debug", "demo.at");
		assertHas(report, "actor id: 3 (line:10) suspended inbox=[0. tick[1], 1. tick[2], 2. tick[3]] fields={count=0}");
		// The count is a running sum of the ticks: step into handles tick[1] (0+1=1), step over
		// tick[2] (1+2=3), step return tick[3] (3+3=6).
		assertHas(report, "after step into: actor id: 3 (line:10) suspended inbox=[1. tick[2], 2. tick[3]] fields={count=1} frames=[show(\"hello\", 1)]");
		assertHas(report, "after step over: actor id: 3 (line:10) suspended inbox=[2. tick[3]] fields={count=3}");
		assertHas(report, "after step return: actor id: 3 (line:10) suspended inbox=[] fields={count=6}");
		assertHas(report, "after resume: actor id: 3 (line:10) running");
		// the messages the stepped actor sent wait in the held printer's inbox
		assertHas(report, "actor id: 2 (line:3) suspended inbox=[0. show[\"direct\", 0], 1. show[\"hello\", 1], 2. show[\"hello\", 3], 3. show[\"hello\", 6]]");
		// the actors disconnect when the process ends
		assertHas(report, "actors disconnected: 3; process ended; threads left: 0; target terminated: true");
	}

	@Test
	public void aLineBreakpointSuspendsTheDefaultActorUntilRemoved() throws Exception {
		// The third argument is the breakpoint's line, reported back as "line: 2".
		String report = Host.run("breakpoint", "demo.at", "2");
		assertHas(report, "actor id: 1 (default) suspended at Line Breakpoint: demo.at [line: 2]");
		assertHas(report, "debug event: actor id: 1 (default) suspended by a breakpoint");
		assertHas(report, "breakpoints left: 0");
		// resumed, the program goes on past the line
		assertHas(report, "actor id: 3 (line:10) suspended inbox=[0. tick[1]");
	}

	@Test
	public void savingSetsAndClearsTheParseErrorMarker() throws Exception {
		File file = new File("target/edited.at");
		// The file starts as a copy of bad.at so that the first save raises a marker; overwriting
		// it with demo.at must then clear it.
		Files.write(file.toPath(), Files.readAllBytes(new File("bad.at").toPath()));
		String report = Host.run("edit", file.getPath());
		assertHas(report, "1 parse error marker(s)");
		assertHas(report, "line 2: ");
		Files.write(file.toPath(), Files.readAllBytes(new File("demo.at").toPath()));
		assertHas(Host.run("edit", file.getPath()), "edited.at saved: 0 parse error marker(s)");
	}

	@Test
	public void theTracerGroupsEachMessageWithTheMessagesItCaused() throws Exception {
		String report = Host.run("trace", "demo.at");
		assertHas(report, "7 messages traced to demo.xml");
		// Text before the first tag becomes element 0, so five pieces mean four traced groups.
		String[] tasks = report.split("<ObjectGroupTask>");
		assertEquals(5, tasks.length);
		// tick(1) from the default actor (1), then the show it made the counter (3) send
		assertTrue(tasks[1], tasks[1].matches("(?s).*messageId=\"1\".*<Content>tick</Content>.*actorId=\"3\" messageId=\"5\".*<Content>show</Content>.*"));
	}
}
