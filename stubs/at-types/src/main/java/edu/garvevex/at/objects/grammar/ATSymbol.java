package edu.garvevex.at.objects.grammar;

import edu.garvevex.at.objects.natives.NATObject;

/**
 * Stand-in for the interpreter's symbol: a name.
 */
public class ATSymbol extends NATObject {

	private static final long serialVersionUID = 1L;

	private final String name_;

	public ATSymbol(String name) {
		name_ = name;
	}

	public String toString() {
		return name_;
	}
}
