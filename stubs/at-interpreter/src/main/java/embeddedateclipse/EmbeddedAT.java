package embeddedateclipse;

import embeddedateclipse.atInterpreter.EclipseIAT;

/**
 * Stand-in for the interpreter embedded in the IDE: initializeAT runs the script the launcher
 * names last in args (eclipseController.at), which is the controller EclipseIAT.
 */
public class EmbeddedAT {

	private static EmbeddedAT default_ = new EmbeddedAT();
	private EclipseIAT interpreter_;

	public static EmbeddedAT getDefault() {
		return default_;
	}

	public void initializeAT(String[] args) {
		interpreter_ = new EclipseIAT(args);
	}

	public EclipseIAT getInterpreter() {
		return interpreter_;
	}
}
