package embeddedateclipse.atInterpreter;

/**
 * Stand-in for the embedded interpreter (skeleton; filled in by the host work).
 */
public class EclipseIAT {

	public EclipseIAT(String[] args) {
	}
}
