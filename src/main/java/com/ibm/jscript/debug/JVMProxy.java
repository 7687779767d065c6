package com.ibm.jscript.debug;

import java.util.HashMap;
import java.util.Map;

/**
 * The script debugger's handle on this JVM. A debugger attached over JDWP stops at
 * debuggerConnectionCallBack, takes the proxy from its argument and calls its methods there
 * (connect, the stopping policy, breakpoints); scripts run with debugging only while connected.
 */
public class JVMProxy {

    /**
     * There is one proxy per JVM, and begin always asks this instance, so a debugger must
     * configure it.
     */
    private static final JVMProxy instance = new JVMProxy();

    private volatile boolean connected;
    /**
     * Both fields are volatile so that a change made on one thread is seen by script threads
     * without taking a lock.
     */
    private volatile String stopMode = "NONE";
    /** "sourceId:line" to the condition ("" for none). */
    private final Map<String, String> breakpoints = new HashMap<String, String>();

    public static JVMProxy getInstance() {
        return instance;
    }

    /** Where an attached debugger stops to connect; says whether one is connected. */
    public static boolean debuggerConnectionCallBack(JVMProxy proxy) {
        // This only reads the flag; any connecting is done by the debugger while the thread is
        // stopped in this call.
        return proxy.connected;
    }

    public void setConnectedTrue() {
        connected = true;
    }

    public void setConnectedFalse() {
        connected = false;
        // Disconnecting drops all breakpoints, so a new connection starts with none.
        clearBreakpoints();
    }

    public boolean isConnected() {
        return connected;
    }

    /** NONE, EACH (stop at the start of each script) or EACHDESIGNELEM. */
    public void setStopInJavaScriptMode(String mode) {
        stopMode = mode;
    }

    public boolean isStopAtStart() {
        // Any other mode, NONE and null included, never stops at the start.
        return "EACH".equals(stopMode) || "EACHDESIGNELEM".equals(stopMode);
    }

    public synchronized void addBreakpoint(String sourceId, int line) {
        // The key joins id and line, so "a.js" and 12 give "a.js:12"; adding again on that line
        // replaces the condition.
        breakpoints.put(sourceId + ":" + line, "");
    }

    public synchronized void addConditionalBreakpoint(String sourceId, String enabled, String condition, int line) {
        // A disabled or null condition is stored as "", which stops every time, rather than as no
        // breakpoint.
        breakpoints.put(sourceId + ":" + line, Boolean.parseBoolean(enabled) && condition != null ? condition : "");
    }

    public synchronized void removeBreakpoint(String sourceId, int line) {
        breakpoints.remove(sourceId + ":" + line);
    }

    public synchronized void clearBreakpoints() {
        breakpoints.clear();
    }

    /** The condition of the breakpoint on that line ("" for none), null when there is none. */
    public synchronized String getBreakpoint(String sourceId, int line) {
        // All map access is synchronized because the HashMap is shared by the debugger and script
        // threads.
        return breakpoints.get(sourceId + ":" + line);
    }

    /** Where a debugger with changed settings stops to send them. */
    public void getUpdates() {
    }
}
