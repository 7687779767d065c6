package com.ibm.jscript.macro;

import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.parser.ParseException;
import com.ibm.jscript.types.FBSObject;

/**
 * Expands a text template holding script macros: "&lt;%= expression %&gt;" is replaced by the
 * value of the expression, "&lt;% statements %&gt;" runs (and may loop over or skip the text between
 * macros), all other text is copied. Scripts see the object given to setThis as "this".
 */
public class MacroProcessor {

	/**
	 * This is the name of the output array, so template code using it would clash with it.
	 */
	private static final String OUT = "__macroOut"; //$NON-NLS-1$

	private final JSContext context;
	private FBSObject thisObject;

	public MacroProcessor(JSContext context) {
		this.context = context;
	}

	public void setThis(FBSObject thisObject) {
		this.thisObject = thisObject;
	}

	public String process(String template) throws InterpretException {
		String script = toScript(template);
		try {
			// The script ends in .call(this), so the object given here is "this" inside every
			// macro.
			return context.getExpression(script).evaluateValue(null, thisObject).stringValue();
		} catch (ParseException e) {
			throw new InterpretException(e, "Macro error: {0}", e.getMessage()); //$NON-NLS-1$
		}
	}

	/** The script that writes the expanded text. */
	static String toScript(String template) throws InterpretException {
		StringBuilder b = new StringBuilder();
		// For example, "a<%= x %>b" becomes (function(){var
		// __macroOut=[];__macroOut.push("a");__macroOut.push(String( x
		// ));\n__macroOut.push("b");return __macroOut.join('');}).call(this).
		b.append("(function(){var ").append(OUT).append("=[];"); //$NON-NLS-1$ //$NON-NLS-2$
		int pos = 0;
		while (pos < template.length()) {
			int start = template.indexOf("<%", pos); //$NON-NLS-1$
			if (start < 0) {
				appendText(b, template.substring(pos));
				break;
			}
			appendText(b, template.substring(pos, start));
			int end = template.indexOf("%>", start + 2); //$NON-NLS-1$
			if (end < 0) {
				// An unclosed macro is an error at its start offset; a stray "%>" outside a macro
				// is copied as text.
				throw new InterpretException(null, "Macro not closed at offset {0}", start); //$NON-NLS-1$
			}
			// "<%=" is checked here, after "<%" has matched, since it also starts with "<%".
			if (template.startsWith("<%=", start)) { //$NON-NLS-1$
				b.append(OUT).append(".push(String(").append(template, start + 3, end).append("));\n"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				// Statements are pasted as they are; the added semicolon lets code span macros, as
				// in "<% for (...) { %>" text "<% } %>".
				b.append(template, start + 2, end).append(";\n"); //$NON-NLS-1$
			}
			pos = end + 2;
		}
		b.append("return ").append(OUT).append(".join('');}).call(this)"); //$NON-NLS-1$ //$NON-NLS-2$
		return b.toString();
	}

	private static void appendText(StringBuilder b, String text) {
		if (text.isEmpty()) {
			return;
		}
		b.append(OUT).append(".push(\""); //$NON-NLS-1$
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			// Escaping keeps the copied text a valid string literal across quotes, backslashes and
			// line breaks.
			case '"':
				b.append("\\\""); //$NON-NLS-1$
				break;
			case '\\':
				b.append("\\\\"); //$NON-NLS-1$
				break;
			case '\n':
				b.append("\\n"); //$NON-NLS-1$
				break;
			case '\r':
				b.append("\\r"); //$NON-NLS-1$
				break;
			default:
				b.append(c);
			}
		}
		b.append("\");"); //$NON-NLS-1$
	}
}
