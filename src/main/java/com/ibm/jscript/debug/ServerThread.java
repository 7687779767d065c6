/*
 * Rhino calls in through the ServerStackFrame objects made by the debugger that begin installs.
 * The frames push and pop themselves on frames, and each line they reach goes to lineReached,
 * which applies the step mode and stepDepth, the stop-at-start policy and any breakpoint
 * condition. The debugger's step methods, called while the thread waits in stopHere, set the mode
 * for the lines that follow. terminate makes stop throw once stopHere returns.
 */
package com.ibm.jscript.debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;

/**
 * A thread running a script while a debugger is connected. At each line it decides whether to
 * stop (step mode, a breakpoint, the stop-at-start policy); stopping calls stopHere, where the
 * attached debugger suspends the thread, reads the stack and variables, and sets how to go on
 * (resume, step over/into/return, terminate) before letting it run.
 */
public class ServerThread {

    private enum Mode { RUN, INTO, OVER, RETURN }

    /** Each script run (its top-level code) to its source id and text: a function shows in the script that declares it. */
    private static final Map<DebuggableScript, String[]> SCRIPTS = Collections.synchronizedMap(new WeakHashMap<DebuggableScript, String[]>());

    final String sourceId;
    final String source;
    private final JVMProxy proxy;
    private final List<ServerStackFrame> frames = new ArrayList<ServerStackFrame>();
    private Mode mode = Mode.RUN;
    private int stepDepth;
    private boolean started;
    private boolean terminated;
    boolean evaluating;

    ServerThread(JVMProxy proxy, String sourceId, String source) {
        this.proxy = proxy;
        this.sourceId = sourceId;
        this.source = source;
    }

    /**
     * Called by the engine before it runs a script: when a debugger is connected, the thread is
     * registered with it and the context reports each frame and line to the returned thread.
     */
    public static ServerThread begin(Context cx, Script script, String sourceId, String source) {
        // The source is recorded before the connection check, so a library run without a debugger
        // can still be named as the source of its functions when a page that calls them is
        // debugged; with no connection begin returns null.
        SCRIPTS.put(Context.getDebuggableView(script), new String[] { sourceId != null ? sourceId : "script", source });
        JVMProxy proxy = JVMProxy.getInstance();
        if (!JVMProxy.debuggerConnectionCallBack(proxy)) {
            return null;
        }
        proxy.getUpdates();
        final ServerThread thread = new ServerThread(proxy, sourceId != null ? sourceId : "script", source);
        DebugInspector.registerWithClient(thread);
        // Each function or script entered in this context gets a fresh ServerStackFrame bound to
        // this thread; compilation events are ignored.
        cx.setDebugger(new Debugger() {
            public void handleCompilationDone(Context c, DebuggableScript fnOrScript, String src) {
            }

            public DebugFrame getFrame(Context c, DebuggableScript fnOrScript) {
                return new ServerStackFrame(thread, fnOrScript);
            }
        }, null);
        return thread;
    }

    public void end(Context cx) {
        // Once the debugger is removed, this context no longer reports frames or lines.
        cx.setDebugger(null, null);
        DebugInspector.deregisterWithClient();
    }

    /** The source id and text of the script that declares fnOrScript (a library's function called from a page: the library), else the thread's. */
    String[] sourceOf(DebuggableScript fnOrScript) {
        // Nested functions walk up getParent to their top-level script, which is the key that
        // begin stores in SCRIPTS.
        DebuggableScript top = fnOrScript;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        String[] s = SCRIPTS.get(top);
        return s != null ? s : new String[] { sourceId, source };
    }

    void push(ServerStackFrame frame) {
        frames.add(frame);
    }

    void pop(ServerStackFrame frame) {
        frames.remove(frame);
    }

    void lineReached(ServerStackFrame frame) {
        if (evaluating) {
            return;
        }
        int depth = frames.size();
        // Step rules by frame count: after stepOver at depth 2 (stepDepth 2), lines at depth 3
        // inside a called function do not stop, and the next line at depth 2 or 1 does. After
        // stepReturn at depth 2, only depth 1 stops.
        boolean stop = mode == Mode.INTO || (mode == Mode.OVER && depth <= stepDepth) || (mode == Mode.RETURN && depth < stepDepth);
        if (!started) {
            started = true;
            // The stop-at-start policy is asked only once, on the first line that this thread
            // reaches.
            stop |= proxy.isStopAtStart();
        }
        String condition = proxy.getBreakpoint(frame.sourceId, frame.line);
        if (condition == null) {
            // the designer names a breakpoint in a file by the file's name (the last segment of <project>/<path>)
            condition = proxy.getBreakpoint(frame.sourceId.substring(frame.sourceId.lastIndexOf('/') + 1), frame.line);
        }
        // A condition is evaluated only when nothing else already stops here; an empty condition
        // stops unconditionally, and a condition that throws stops too.
        if (!stop && condition != null) {
            evaluating = true;
            try {
                stop = condition.length() == 0 || Context.toBoolean(ServerVariable.evaluate(frame.scope, condition));
            } catch (RhinoException e) {
                stop = true;
            } finally {
                evaluating = false;
            }
        }
        if (stop) {
            stop(frame);
        }
    }

    void stop(ServerStackFrame frame) {
        // The mode goes back to RUN before waiting, so it stays a step mode only if the debugger
        // calls a step method during stopHere.
        mode = Mode.RUN;
        stopHere(getStackFrameInfo());
        // Throwing at the stopped line unwinds the whole script after terminate.
        if (terminated) {
            throw new EvaluatorException("The script was ended by the debugger", frame.sourceId, frame.line);
        }
    }

    /** The stack, innermost first, six lines a frame: name, source id, container, path, line, id (0 innermost, as getStackFrame reads it). */
    String getStackFrameInfo() {
        StringBuilder b = new StringBuilder();
        for (int i = frames.size() - 1; i >= 0; i--) {
            ServerStackFrame f = frames.get(i);
            if (b.length() > 0) {
                b.append('\n');
            }
            b.append(f.getName()).append('\n').append(f.sourceId).append('\n').append(f.sourceId).append('\n').append('/')
                    .append(f.sourceId).append('\n').append(f.line).append('\n').append(frames.size() - 1 - i);
        }
        return b.toString();
    }

    /** Where the attached debugger suspends the thread; stackFrameInfo is what it reads first. */
    public void stopHere(String stackFrameInfo) {
    }

    public Object getStackFrame(int index) {
        // Index 0 is the innermost frame, which is the last one in the list; an index out of range
        // gives null.
        int i = frames.size() - 1 - index;
        return i >= 0 && i < frames.size() ? frames.get(i) : null;
    }

    public void resume() {
        mode = Mode.RUN;
    }

    public void suspend() {
        // INTO stops at the very next line reached, at whatever depth.
        mode = Mode.INTO;
    }

    public void terminate() {
        terminated = true;
    }

    public void stepOver() {
        mode = Mode.OVER;
        stepDepth = frames.size();
    }

    public void stepInto() {
        mode = Mode.INTO;
    }

    public void stepReturn() {
        mode = Mode.RETURN;
        stepDepth = frames.size();
    }
}
