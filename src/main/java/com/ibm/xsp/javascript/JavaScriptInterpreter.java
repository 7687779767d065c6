/*
 * Evaluates server-side script expressions for a component and renders interpreter errors as HTML.
 * An instance binds a script context to a global object, taken from the view root when one is
 * given, and collects imported library names. Each interpret call wraps the component as the this
 * object and creates a fresh ServerSideLocalObject to resolve free names. It then evaluates with
 * the global, local, this and scope objects plus the library list. The String overloads parse
 * first and turn any failure into a logged error and the undefined value, while the JSExpression
 * overloads let InterpretException escape.
 */
package com.ibm.xsp.javascript;

import com.ibm.commons.util.StringUtil;
import com.ibm.jscript.IValue;
import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.JSExpression;
import com.ibm.jscript.parser.ParseException;
import com.ibm.jscript.types.FBSGlobalObject;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSUndefined;
import com.ibm.jscript.types.FBSUtility;
import com.ibm.xsp.component.UIViewRootEx2;
import com.ibm.xsp.extsn.ExtsnLogger;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.util.HtmlUtil;
import com.ibm.xsp.util.JavaScriptUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Map;

/**
 * JS interpreter
 */
public class JavaScriptInterpreter {

	/**
	 * Writes one indented HTML row per call-stack frame, escaping each frame's text; writes
	 * nothing when the exception carries no call stack.
	 */
	public static void encodeCallStack(PrintWriter pw, InterpretException ex) {
		InterpretException.CallStack[] callStacks = ex.getCallStack();
		if (callStacks != null) {
			for (int i = 0; i < callStacks.length; i++) {
				String s = callStacks[i].toString();
				pw.print("<span class=\"row\">&#160;&#160;&#160;at&#160;");
				pw.print(HtmlUtil.toHTMLContentString(s, true, HtmlUtil.useXHTML));
				pw.print("</span><br/>");
			}
		}
	}

	/**
	 * Writes the call stack, then the failing source as a numbered listing with the error line in
	 * red. Null or empty text adds nothing after the stack.
	 */
	public static void encodeHtmlMessage(InterpretException ex, PrintWriter pw) {
		// Call stack
		encodeCallStack(pw, ex);

		// Expression text
		String text = ex.getExpressionText();
		if (text == null) {
			return;
		}
		if (StringUtil.isNotEmpty(text)) {
			int len = text.length();
			int p = 0;
			int errorLine = ex.getErrorLine();
			pw.println("<p style=\"margin-left : 2em;\"><b>" + ResourceHandler.getString("JavaScriptInterpreter.JavaScriptcode") + "</b><br/><pre>");
			for (int line = 1; p < len; line++) {
				int start = p;
				while (p < len && (text.charAt(p) != '\n' && text.charAt(p) != '\r')) {
					p++;
				}
				String ndesc = StringUtil.toString(line);
				for (int i = 0; i < (4 - ndesc.length()); i++) {
					pw.print("&#160;");
				}
				pw.print(ndesc);
				pw.print(": ");
				if (errorLine == line) {
					pw.print("<font color=\"red\">");
				}
				pw.print(HtmlUtil.toHTMLContentString(text.substring(start, p), true, HtmlUtil.useXHTML));
				if (errorLine == line) {
					pw.print("</font>");
				}

				// Treats "\n", "\r", "\r\n" and "\n\r" each as one break, so mixed line endings
				// keep the numbering in step with errorLine.
				if (p < len) {
					if (text.charAt(p) == '\n') {
						p++;
						if (p < len && text.charAt(p) == '\r') {
							p++;
						}
					} else if (text.charAt(p) == '\r') {
						p++;
						if (p < len && text.charAt(p) == '\n') {
							p++;
						}
					}
				}
				pw.println("");
			}
			pw.println("</pre></p>");
		}
	}

	private JSContext _jsContext;
	/**
	 * Global scope shared by every evaluation of this interpreter; code passed to addScriptLibrary
	 * defines its names here.
	 */
	private FBSGlobalObject _globalObject;
	/**
	 * Names passed to every evaluation. The list stays null until the first import and keeps
	 * duplicates.
	 */
	private ArrayList<String> libraries;

	// ----------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------
	public JavaScriptInterpreter(UIViewRootEx2 viewRoot, JSContext jsContext) {
		_jsContext = jsContext;
		// Without a view root, a new global object is made from the thread's current script
		// context rather than from jsContext.
		if (viewRoot != null) {
			_globalObject = viewRoot.getGlobalObject();
		} else {
			JSContext context = JavaScriptUtil.getJSContext();
			_globalObject = new FBSGlobalObject(context);
		}
	}

	public JSContext getJSContext() {
		return _jsContext;
	}

	public void addScriptLibrary(String code) throws ParseException, InterpretException {
		if (StringUtil.isEmpty(code)) {
			return;
		}
		JSExpression expr = getJSContext().getExpression(code);
		// Runs the library code immediately against the global object, with no local, this or
		// scope object.
		expr.evaluateValue(_globalObject, null, null, null);
	}

	public void importScriptLibrary(String libName) {
		if (StringUtil.isEmpty(libName)) {
			return;
		}
		if (libraries == null) {
			libraries = new ArrayList<String>();
		}
		libraries.add(libName);
	}

	public IValue interpret(Object componentObject, String s, String copyOfId) {
		try {
			JSExpression expr = getJSContext().getExpression(s);
			// Tags the parsed expression with copyOfId as its source reference before evaluating.
			expr.setSourceReferenceID(copyOfId);
			return interpret(componentObject, expr, null);
		} catch (Exception e) {
			if (ExtsnLogger.get().isErrorEnabled()) {
				String str = ResourceHandler.getLoggingString("err.JavaScriptInterpreter.Unabletoevaluatejavascriptforcomp");
				Object[] p = new Object[] { componentObject, e.getMessage() };
				ExtsnLogger.get().error(e, str, p);
			}
			return FBSUndefined.undefinedValue;
		}
	}

	public IValue interpret(Object componentObject, JSExpression jsExpression) throws InterpretException {
		return interpret(componentObject, jsExpression, null);
	}

	public IValue interpret(Object componentObject, String s, FBSObject scopeObject) {
		try {
			return interpret(componentObject, getJSContext().getExpression(s), scopeObject);
		} catch (Exception e) {
			if (ExtsnLogger.get().isErrorEnabled()) {
				String str = ResourceHandler.getLoggingString("err.JavaScriptInterpreter.Unabletoevaluatejavascriptforcomp.1");
				Object[] p = new Object[] { componentObject, e.getMessage() };
				ExtsnLogger.get().error(e, str, p);
			}
			return FBSUndefined.undefinedValue;
		}
	}

	/**
	 * A null componentObject leaves this unset; otherwise the wrapped component is cast to
	 * FBSObject.
	 */
	public IValue interpret(Object componentObject, JSExpression e, FBSObject scopeObject) throws InterpretException {
		FBSObject thisObject = null;
		if (componentObject != null) {
			thisObject = (FBSObject) FBSUtility.wrap(getJSContext(), componentObject);
		}
		FBSObject localObject = createLocalObject(getJSContext(), componentObject);
		return e.evaluateValue(_globalObject, localObject, thisObject, scopeObject, libraries);
	}

	/**
	 * Subclasses can override this to change how free names resolve; the default needs
	 * componentObject to be a UIComponent or null.
	 */
	protected FBSObject createLocalObject(JSContext context, Object componentObject) {
		return new ServerSideLocalObject(context, componentObject);
	}

	protected final FBSObject createLocalObject(JSContext context, Object componentObject, Map nodeValueMap) {
		return null;
	}

}
