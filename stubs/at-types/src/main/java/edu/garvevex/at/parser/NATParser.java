/*
 * Only brackets, string quotes and // comments are checked here, and parse returns nothing, while
 * the interpreter's parser reads the whole grammar and gives back the parsed program.
 */
package edu.garvevex.at.parser;

import edu.garvevex.at.exceptions.InterpreterException;
import edu.garvevex.at.exceptions.XParseError;

/**
 * Stand-in for the interpreter's parser: checks that brackets pair up and that strings and
 * comments are closed, and reports the first fault with its line.
 */
public class NATParser {

	private static final String OPEN = "([{";
	private static final String CLOSE = ")]}";

	public static void parse(String filename, String text) throws InterpreterException {
		StringBuilder open = new StringBuilder();
		int[] openLines = new int[text.length() + 1];
		int line = 1;
		int stringLine = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				line++;
			}
			if (stringLine != 0) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					stringLine = 0;
				}
			} else if (c == '"') {
				stringLine = line;
			} else if (c == '/' && text.startsWith("//", i)) {
				int end = text.indexOf('\n', i);
				i = (end < 0 ? text.length() : end) - 1;
			} else if (OPEN.indexOf(c) >= 0) {
				openLines[open.length()] = line;
				open.append(c);
			} else if (CLOSE.indexOf(c) >= 0) {
				int last = open.length() - 1;
				if (last < 0 || OPEN.indexOf(open.charAt(last)) != CLOSE.indexOf(c)) {
					throw new XParseError(filename + ":" + line + ": unexpected '" + c + "'", line);
				}
				open.setLength(last);
			}
		}
		if (stringLine != 0) {
			throw new XParseError(filename + ":" + stringLine + ": unterminated string", stringLine);
		}
		if (open.length() > 0) {
			int at = openLines[open.length() - 1];
			throw new XParseError(filename + ":" + at + ": '" + open.charAt(open.length() - 1) + "' is never closed", at);
		}
	}
}
