package com.ibm.xsp.vbparser;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a property value into its value-binding parts. A value that is one expression
 * (<code>#{...}</code> or <code>${...}</code>) or plain text is answered as that String; a value that
 * mixes text and expressions is answered as the array of its parts, in order. Quoted strings inside
 * an expression may hold braces.
 */
public class ValueBindingParser {

	private ValueBindingParser() {
	}

	public static Object parse(String text) throws ParseException {
		if (text == null) {
			return null;
		}
		List<String> parts = new ArrayList<String>();
		int len = text.length();
		int start = 0;
		int i = 0;
		while (i < len) {
			char c = text.charAt(i);
			// A backslash just before "#{" or "${" makes it plain text; the backslash stays in
			// that text.
			if ((c == '#' || c == '$') && i + 1 < len && text.charAt(i + 1) == '{' && !(i > 0 && text.charAt(i - 1) == '\\')) {
				if (i > start) {
					parts.add(text.substring(start, i));
				}
				int end = endOfExpression(text, i + 2);
				// The closing brace right after the opening one means "#{}", which is rejected.
				if (end == i + 2) {
					throw new ParseException("Empty expression at column " + (i + 1)); // $NON-NLS-1$
				}
				// An expression part keeps its "#{" and "}". For example, "a #{x} b" gives "a ",
				// "#{x}" and " b".
				parts.add(text.substring(i, end + 1));
				i = end + 1;
				start = i;
				continue;
			}
			i++;
		}
		// Trailing text is added. An empty value gives one empty part, so "" is answered as "".
		if (start < len || parts.isEmpty()) {
			parts.add(text.substring(start));
		}
		if (parts.size() == 1) {
			// Callers tell a single part from mixed text by the type: a String, not a String[].
			return parts.get(0);
		}
		return parts.toArray(new String[parts.size()]);
	}

	// index of the brace closing the expression whose body starts at 'from'
	private static int endOfExpression(String text, int from) throws ParseException {
		int depth = 0;
		char quote = 0;
		for (int i = from; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				// Inside quotes a backslash skips the next character, so \" does not close a "..."
				// literal.
				if (c == '\\') {
					i++;
				} else if (c == quote) {
					quote = 0;
				}
				continue;
			}
			if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '{') {
				depth++;
			} else if (c == '}') {
				// Braces opened inside the expression must close before the one that ends it.
				if (depth == 0) {
					return i;
				}
				depth--;
			}
		}
		if (quote != 0) {
			// from - 2 points back at the "#{" or "${", so the message shows the whole expression.
			throw new TokenMgrError("String literal not closed: " + text.substring(from - 2)); // $NON-NLS-1$
		}
		throw new ParseException("Expression not closed: " + text.substring(from - 2)); // $NON-NLS-1$
	}
}
