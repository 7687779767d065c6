/*
 * Starts a child JVM with JDWP suspended at launch and script debugging on, attaches through the
 * SocketAttach connector, and acts as the debugger by invoking methods in the child through
 * JDIUtils. Class-prepare requests for three debug classes lead to breakpoints on three hook
 * methods. At debuggerConnectionCallBack the test adds a line breakpoint and marks the proxy
 * connected; at registerWithClient it keeps the server thread object; at each stopHere it records
 * the frame and a variable, then steps or resumes. The second test calls JVMProxy in this same
 * JVM, with no client attached.
 */
package com.ibm.jscript.debugger.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.JSExpression;
import com.ibm.jscript.debug.JVMProxy;
import com.ibm.jscript.types.FBSGlobalObject;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.StringReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMDisconnectEvent;
import com.sun.jdi.request.BreakpointRequest;
import com.sun.jdi.request.ClassPrepareRequest;
import com.sun.jdi.request.EventRequest;

/**
 * A debug session over JDI with a second JVM on this machine that runs a page script: the
 * debugger connects at the connection callback, sends a breakpoint, stops on it, reads the stack
 * and a variable of the top frame, steps over a line and lets the script finish.
 */
public class ScriptDebugSessionTest {

    /** The debugged JVM: runs a page script with script debugging allowed. */
    public static class PageScriptMain {
        public static void main(String[] args) throws Exception {
            JSContext context = new JSContext();
            JSExpression page = context.getExpression("var total = 1;\nfunction add(n) {\n  total = total + n;\n  return total;\n}\nadd(4);\nadd(10);\n");
            page.setSourceReferenceID("page.xsp");
            System.out.println("result " + page.evaluateValue(new FBSGlobalObject(context), null, null, null).stringValue());
        }
    }

    /**
     * Gets one frame by index from the server thread, then that frame's variables as a
     * newline-joined string, and splits it into a list.
     */
    private static List<String> variables(VirtualMachine vm, ThreadReference thread, ObjectReference serverThread, int frame) {
        ObjectReference stackFrame = JDIUtils.invokeRemoteMethod(vm, thread, serverThread, Constants.M_GETSTACKFRAME, frame);
        StringReference info = (StringReference) JDIUtils.invokeRemoteMethod(vm, thread, stackFrame, Constants.M_GETVARIABLES);
        return ArrayListUtil.stringToArrayList(info.value());
    }

    @Test
    public void sessionStopsOnBreakpointReadsVariableAndSteps() throws Exception {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // suspend=y holds the child until vm.resume(). Port 0 lets the agent pick a free port,
        // which it prints on its first output line. Merging stderr keeps that line and the
        // "result" line on one stream.
        Process p = new ProcessBuilder(java, "-Dcom.ibm.jscript.debug=true",
                "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:0", "-cp",
                System.getProperty("java.class.path"), PageScriptMain.class.getName()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String port = out.readLine().replaceAll(".*:\\s*", "");
        AttachingConnector socket = null;
        // If no connector has this name, socket stays null and defaultArguments throws
        // NullPointerException.
        for (AttachingConnector c : Bootstrap.virtualMachineManager().attachingConnectors()) {
            if (c.name().equals("com.sun.jdi.SocketAttach")) {
                socket = c;
            }
        }
        Map<String, Connector.Argument> arguments = socket.defaultArguments();
        arguments.get("hostname").setValue("127.0.0.1");
        arguments.get("port").setValue(port);
        VirtualMachine vm = socket.attach(arguments);
        List<String> stops = new ArrayList<String>();
        try {
            // The requests are made before resume, so the loading of these classes is not missed.
            for (String type : new String[] { "JVMProxy", "DebugInspector", "ServerThread" }) {
                ClassPrepareRequest prepare = vm.eventRequestManager().createClassPrepareRequest();
                prepare.addClassFilter("com.ibm.jscript.debug." + type);
                prepare.enable();
            }
            vm.resume();
            ObjectReference serverThread = null;
            boolean running = true;
            while (running) {
                // Waits up to 60 seconds; a null set means the child sent nothing in that time,
                // and the assertion fails.
                EventSet set = vm.eventQueue().remove(60000);
                assertTrue("no event from the debugged JVM", set != null);
                for (Event e : set) {
                    if (e instanceof ClassPrepareEvent) {
                        for (String m : new String[] { "debuggerConnectionCallBack", "registerWithClient", "stopHere" }) {
                            for (com.sun.jdi.Method method : ((ClassPrepareEvent) e).referenceType().methodsByName(m)) {
                                // Breakpoint on the method's first location. Only the calling
                                // thread is suspended, and invokeRemoteMethod runs the remote
                                // calls on that suspended thread.
                                BreakpointRequest bp = vm.eventRequestManager().createBreakpointRequest(method.location());
                                bp.setSuspendPolicy(EventRequest.SUSPEND_EVENT_THREAD);
                                bp.enable();
                            }
                        }
                    } else if (e instanceof BreakpointEvent) {
                        ThreadReference thread = ((BreakpointEvent) e).thread();
                        String method = ((BreakpointEvent) e).location().method().name();
                        if (method.equals("debuggerConnectionCallBack")) {
                            // The hook's first visible variable is the proxy. The line breakpoint
                            // is sent before the proxy is marked connected.
                            ObjectReference proxy = JDIUtils.getFirstRemoteVariable(vm, thread);
                            JDIUtils.invokeRemoteMethod(vm, thread, proxy, Constants.M_ADD_BREAKPOINT, "page.xsp", 3);
                            JDIUtils.invokeRemoteMethod(vm, thread, proxy, Constants.M_SET_CONNECTED_TRUE);
                        } else if (method.equals("registerWithClient")) {
                            serverThread = JDIUtils.getFirstRemoteVariable(vm, thread);
                        } else {
                            // At stopHere, the first variable is the stack as a newline-joined
                            // string, six entries per frame.
                            StackFrameReader frames = new StackFrameReader(ArrayListUtil.stringToArrayList(
                                    ((StringReference) JDIUtils.getFirstRemoteVariable(vm, thread)).value()));
                            List<String> vars = variables(vm, thread, serverThread, 0);
                            // entries of five: kind, name, type, value, id
                            stops.add(frames.get(0).name + "@" + frames.get(0).line + " " + vars.get(1) + "=" + vars.get(3)
                                    + " depth " + frames.size());
                            // The first stop steps over; later stops resume. That gives add@3 with
                            // n=4, then add@4 after the step, then add@3 with n=10 from the second
                            // call; depth 2 is add's frame plus the page's.
                            JDIUtils.invokeRemoteMethod(vm, thread, serverThread, stops.size() == 1 ? Constants.M_STEP_OVER : Constants.M_RESUME);
                        }
                    } else if (e instanceof VMDeathEvent || e instanceof VMDisconnectEvent) {
                        running = false;
                    }
                }
                // After the VM dies or disconnects there is nothing left to resume.
                if (running) {
                    set.resume();
                }
            }
            // The next output line after the port line is the script's own result.
            assertEquals("result 15", out.readLine());
        } finally {
            p.destroy();
        }
        assertEquals("[add@3 n=4 depth 2, add@4 n=4 depth 2, add@3 n=10 depth 2]", stops.toString());
    }

    /** A condition on line 1 is evaluated once (its own line 1 is no stop); one that fails stops, the script goes on. */
    @Test
    public void breakpointConditionsOnTheFirstLineAndFailingOnesLetTheScriptRun() throws Exception {
        JVMProxy proxy = JVMProxy.getInstance();
        // Set after getInstance, and cleared in the finally block along with the connection, so
        // later tests see debugging off.
        System.setProperty("com.ibm.jscript.debug", "true");
        proxy.setConnectedTrue();
        proxy.addConditionalBreakpoint("first.xsp", "true", "total > 100", 1);
        proxy.addConditionalBreakpoint("first.xsp", "true", "missing > 0", 2);
        try {
            JSContext context = new JSContext();
            JSExpression page = context.getExpression("var total = 1;\ntotal + 1");
            page.setSourceReferenceID("first.xsp");
            assertEquals("2", page.evaluateValue(new FBSGlobalObject(context), null, null, null).stringValue());
        } finally {
            proxy.setConnectedFalse();
            System.clearProperty("com.ibm.jscript.debug");
        }
    }
}
