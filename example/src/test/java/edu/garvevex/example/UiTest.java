package edu.garvevex.example;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.junit.Test;

/**
 * The ui job on demo.at, in a JVM of its own (the host installs the UI bundles only when its first
 * job is ui). It needs a display and the Linux x86_64 SWT natives; without them it is skipped.
 */
public class UiTest {

	private static void assertHas(String report, String expected) {
		assertTrue("expected " + expected + " in:\n" + report, report.contains(expected));
	}

	@Test
	public void theTabsWriteWhatTheyReadAndTheMessageViewShowsTheSelectedActor() throws Exception {
		assumeTrue("needs a display", System.getenv("DISPLAY") != null);
		assumeTrue("SWT 3.3 has Linux x86_64 natives only", System.getProperty("os.name").equals("Linux")
				&& System.getProperty("os.arch").matches("amd64|x86_64"));
		String report = Host.run("ui", "demo.at");
		// the launch tabs read a saved configuration and write the same attributes, the ones the launcher reads
		String home = new File(System.getProperty("at.dist")).getAbsolutePath() + "/atlib";
		assertHas(report, "tabs applied: {.atrr.vmArgs=-Xmx64m, .attr.iatArgs=-l all=FATAL, at.debugMode.attr.atProgram=/demo/src/demo.at, atHomePath="
				+ home + ", atInitPath=" + home + "/at/init/init.at}");
		assertHas(report, "init file typed: /elsewhere/init.at");
		assertHas(report, "init file default: " + home + "/init/init.at");
		assertHas(report, "tabs applied from an empty configuration: {}");
		assertHas(report, "message view, actor id: 3 (line:10), Inbox: [tick = ] [tick = ] [tick = ]");
		assertHas(report, "message view, actor id: 3 (line:10), Behavior: [count = 0]");
		for (String shot : new String[] { "messageview", "preferences", "launchdialog" }) {
			assertTrue(shot, new File(System.getProperty("shots"), shot + ".png").length() > 0);
		}
		assertHas(report, "message view closed; actor updated");
		assertHas(report, "actors disconnected: 3; process ended");
	}
}
