package com.ibm.jscript.debug;

/**
 * Where an attached debugger learns of the script threads: a thread that starts a script while
 * the debugger is connected registers here, and deregisters when the script ends.
 */
public class DebugInspector {

    /**
     * The body is empty; the call and its argument are what an attached debugger sees.
     */
    public static void registerWithClient(ServerThread thread) {
    }

    public static void deregisterWithClient() {
    }
}
