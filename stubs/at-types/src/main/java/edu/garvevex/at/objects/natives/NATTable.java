package edu.garvevex.at.objects.natives;

import edu.garvevex.at.objects.ATObject;

/**
 * Stand-in for the interpreter's table: its elements.
 */
public class NATTable extends NATObject {

	private static final long serialVersionUID = 1L;

	public final ATObject[] elements_;

	public NATTable(ATObject[] elements) {
		elements_ = elements;
	}

	public boolean isTable() {
		return true;
	}

	public NATTable asTable() {
		return this;
	}

	public String toString() {
		StringBuilder text = new StringBuilder("[");
		for (int i = 0; i < elements_.length; i++) {
			text.append(i == 0 ? "" : ", ").append(elements_[i]);
		}
		return text.append("]").toString();
	}
}
