package com.ibm.jscript;

import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptStackElement;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;

import com.ibm.jscript.debug.ServerThread;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSValue;

/**
 * A parsed script, ready to run against a global object, a local object (the names the page
 * gives), an optional "this" and an optional innermost scope. Its value is the value of its
 * top-level return, else of the last statement run.
 */
public class JSExpression {

    private final JSContext context;
    private final String text;
    private final Script script;
    private String sourceReferenceID;

    JSExpression(JSContext context, String text, Script script) {
        this.context = context;
        this.text = text;
        this.script = script;
    }

    public String getExpressionString() {
        return text;
    }

    public String getSourceReferenceId() {
        return sourceReferenceID;
    }

    public void setSourceReferenceID(String sourceReferenceID) {
        this.sourceReferenceID = sourceReferenceID;
    }

    /** Runs the script with the names of resolver (as its global object). */
    public FBSValue evaluateValue(FBSObject resolver, FBSObject thisObject) throws InterpretException {
        return evaluateValue(resolver, null, thisObject, null, null);
    }

    public FBSValue evaluateValue(FBSObject global, FBSObject local, FBSObject thisObject, FBSObject scope)
            throws InterpretException {
        return evaluateValue(global, local, thisObject, scope, null);
    }

    /**
     * Runs the script. Top-level declarations go to the global object when there is no local
     * object, else to a variable object of this run only. The library names are only kept by
     * contexts that keep libraries (see JSContext.hasJSLibrary), so none reach this point.
     */
    public FBSValue evaluateValue(FBSObject global, FBSObject local, FBSObject thisObject, FBSObject scope,
            List<String> libraries) throws InterpretException {
        // Each enter is paired with the Context.exit in the outer finally, so a failed run still
        // leaves the thread's context count balanced.
        Context cx = RhinoBridge.enter();
        // Debugging starts before the try so the finally always ends what was begun.
        ServerThread debugged = JSContext.isDebugAllowed() ? ServerThread.begin(cx, script, sourceReferenceID, text) : null;
        try {
            // The standard objects are the global's prototype, so built-ins are found only after
            // the global object's own names.
            Scriptable top = RhinoBridge.scope(global, null, context.getStandardObjects(cx));
            Scriptable s = top;
            if (local != null) {
                s = RhinoBridge.scope(local, s, null);
            }
            if (scope != null) {
                s = RhinoBridge.scope(scope, s, null);
            }
            // Top-level declarations go to a fresh object of this run, so they reach neither the
            // local object nor the innermost scope. Its null prototype keeps inherited names such
            // as toString from hiding the names of the outer scopes.
            if (local != null || scope != null) {
                Scriptable vars = cx.newObject(s);
                vars.setPrototype(null);
                vars.setParentScope(s);
                s = vars;
            }
            // With no "this", the innermost scope (the variable object when there is one) is used.
            Scriptable thisObj = thisObject != null ? (Scriptable) RhinoBridge.toRhino(thisObject, s) : s;
            // Nested evaluations stack their executions; the inner finally restores the previous
            // one before the context is exited.
            RhinoBridge.Execution exec = RhinoBridge.begin(local, s);
            try {
                // The cast holds only for interpreted scripts, which are Functions; a top-level
                // return gives the value here.
                Object r = ((Function) script).call(cx, s, thisObj, new Object[0]);
                return RhinoBridge.fromRhino(context, r);
            } finally {
                RhinoBridge.end(exec);
            }
        } catch (WrappedException e) {
            Throwable t = e.getWrappedException();
            InterpretException ie = t instanceof InterpretException ? (InterpretException) t : new InterpretException(t);
            throw locate(ie, e);
        } catch (RhinoException e) {
            throw locate(new InterpretException(e, e.details()), e);
        } finally {
            if (debugged != null) {
                debugged.end(cx);
            }
            Context.exit();
        }
    }

    /** Runs the code of a library: its declarations go to the library's object. */
    public void evaluateLibrary(JSContext.ILibrary library, FBSObject local) throws InterpretException {
        evaluateValue(library.getLibraryObject(), null, null, null, null);
    }

    /**
     * An exception that already has its text keeps the location set by the innermost evaluation.
     * Frames are named by the source reference when one is set, else by Rhino's file name.
     */
    private InterpretException locate(InterpretException ie, RhinoException e) {
        if (ie.getExpressionText() == null) {
            ScriptStackElement[] stack = e.getScriptStack();
            InterpretException.CallStack[] cs = new InterpretException.CallStack[stack.length];
            for (int i = 0; i < stack.length; i++) {
                cs[i] = new InterpretException.CallStack(stack[i].functionName,
                        sourceReferenceID != null ? sourceReferenceID : stack[i].fileName, stack[i].lineNumber);
            }
            ie.setLocation(text, e.lineNumber(), cs);
        }
        return ie;
    }
}
