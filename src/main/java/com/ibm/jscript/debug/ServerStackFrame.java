/*
 * Acts as Rhino's DebugFrame for one call of a script or function on a debugged thread. onEnter
 * keeps the activation scope and pushes the frame; onLineChange records the line and lets
 * ServerThread decide whether to stop; onExit pops the frame. While the thread is stopped, a
 * debugger reads the variables, the source and expression values through the public getters, which
 * all use the saved scope.
 */
package com.ibm.jscript.debug;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;

/**
 * A running script or function of a debugged thread: its scope holds the variables a debugger
 * reads and sets, and each new line it reaches asks the thread whether to stop.
 */
public class ServerStackFrame implements DebugFrame {

    private final ServerThread thread;
    private final DebuggableScript script;
    private final List<ServerVariable> variables = new ArrayList<ServerVariable>();
    /** The id and text of the script that declares this frame's code. */
    final String sourceId;
    private final String source;
    Scriptable scope;
    int line;

    ServerStackFrame(ServerThread thread, DebuggableScript script) {
        this.thread = thread;
        this.script = script;
        String[] declared = thread.sourceOf(script);
        sourceId = declared[0];
        source = declared[1];
    }

    String getName() {
        String name = script.getFunctionName();
        // Top-level code has no function name, so it is shown under its source id.
        return name != null && name.length() > 0 ? name : sourceId;
    }

    public void onEnter(Context cx, Scriptable activation, Scriptable thisObj, Object[] args) {
        scope = activation;
        thread.push(this);
    }

    public void onLineChange(Context cx, int lineNumber) {
        // The line is stored first because lineReached reads it for the breakpoint lookup and the
        // stack listing.
        line = lineNumber;
        thread.lineReached(this);
    }

    public void onExceptionThrown(Context cx, Throwable ex) {
    }

    public void onExit(Context cx, boolean byThrow, Object resultOrException) {
        // The frame is popped on normal and thrown exits alike, so the thread's stack keeps
        // matching Rhino's.
        thread.pop(this);
    }

    public void onDebuggerStatement(Context cx) {
        thread.stop(this);
    }

    public String getVariables() {
        return scope != null ? ServerVariable.list(scope, variables) : "";
    }

    public Object getVariable(int index) {
        // getVariable and getJavaObject index the same list that is handed to ServerVariable.list;
        // an index outside it gives null.
        return index >= 0 && index < variables.size() ? variables.get(index) : null;
    }

    public Object getJavaObject(int index) {
        ServerVariable v = (ServerVariable) getVariable(index);
        return v != null ? v.fJavaObject : null;
    }

    public String getSource() {
        return source;
    }

    /**
     * The value of an expression in this frame, as a holder whose entry 0 (its id) is the value, as
     * a frame holds its variables; null when the expression fails.
     */
    public ServerVariable evaluate(String expression) {
        // The flag makes lineReached ignore lines that the expression itself runs, so an
        // evaluation never stops at a breakpoint; finally clears it even when evaluation fails.
        thread.evaluating = true;
        try {
            Object value = ServerVariable.evaluate(scope, expression);
            ServerVariable result = new ServerVariable(expression, value, 0);
            result.children.add(new ServerVariable(expression, value, 0));
            return result;
        } catch (RhinoException e) {
            return null;
        } finally {
            thread.evaluating = false;
        }
    }
}
