/*
 * Holds the class, method and variable names that the debugger uses to reach objects in the
 * debugged JVM through JDI. Each method is named with its standard JVM type descriptor, so a
 * remote method can be found by both name and signature. The M_ arrays go to
 * JDIUtils.invokeRemoteMethod in DebugInspectorConnection and DebugSettings.
 */
package com.ibm.jscript.debugger.comm;

public class Constants
{
	/**
	 * Class names use the dotted form, while the same classes appear in slash form, such as
	 * Lcom/ibm/jscript/debug/JVMProxy;, inside descriptors.
	 */
	public static final String JVM_PROXY                   = "com.ibm.jscript.debug.JVMProxy";
	public static final String DEBUG_INSPECTOR             = "com.ibm.jscript.debug.DebugInspector";
	public static final String SERVER_THREAD               = "com.ibm.jscript.debug.ServerThread";
	public static final String SERVER_STACKFRAME           = "com.ibm.jscript.debug.ServerStackFrame";
	public static final String SERVER_VARIABLE             = "com.ibm.jscript.debug.ServerVariable";
	/**
	 * Each M_ array holds the method name at index 0 and its descriptor at index 1. For example,
	 * M_ADD_BREAKPOINT's "(Ljava/lang/String;I)V" takes a String and an int and returns void,
	 * matching the source ID and relative line that DebugSettings passes.
	 */
	public static final String[] M_SET_CONNECTED_TRUE       = { "setConnectedTrue", "()V" };
	public static final String[] M_SET_CONNECTED_FALSE      = { "setConnectedFalse", "()V" };
	public static final String[] M_SET_STOP_IN_JAVASCRIPT_MODE  = { "setStopInJavaScriptMode", "(Ljava/lang/String;)V" };
	public static final String[] M_ADD_BREAKPOINT           = { "addBreakpoint", "(Ljava/lang/String;I)V" };
	public static final String[] M_ADD_CONDITIONAL_BREAKPOINT = { "addConditionalBreakpoint", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V" };
	public static final String[] M_CLEAR_BREAKPOINTS        = { "clearBreakpoints", "()V" };
	public static final String[] M_REMOVE_BREAKPOINT        = { "removeBreakpoint", "(Ljava/lang/String;I)V" };
	/**
	 * These index lookups take a single int and return Object, so callers pass one int such as
	 * sfIndex.
	 */
	public static final String[] M_GETSTACKFRAME            = { "getStackFrame", "(I)Ljava/lang/Object;" };
	public static final String[] M_RESUME                   = { "resume", "()V" };
	public static final String[] M_SUSPEND                  = { "suspend", "()V" };
	public static final String[] M_TERMINATE                = { "terminate", "()V" };
	public static final String[] M_STEP_OVER                = { "stepOver", "()V" };
	public static final String[] M_STEP_INTO                = { "stepInto", "()V" };
	public static final String[] M_STEP_RETURN              = { "stepReturn", "()V" };
	public static final String[] M_GETVARIABLES             = { "getVariables", "()Ljava/lang/String;" };
	public static final String[] M_GETVARIABLE              = { "getVariable", "(I)Ljava/lang/Object;" };
	public static final String[] M_GETSOURCE                = { "getSource", "()Ljava/lang/String;" };
	public static final String[] M_GETJAVAOBJECT            = { "getJavaObject", "(I)Ljava/lang/Object;" };
	/**
	 * The trailing Z marks a boolean return, which DebugInspectorConnection reads as a JDI
	 * BooleanValue.
	 */
	public static final String[] M_SET_VARIABLE_VALUE       = { "setVariableValue", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z" };
	public static final String[] M_VERIFY_VARIABLE_VALUE    = { "verifyVariableValue", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z" };
	/**
	 * The descriptor names ServerVariable as the exact return type, not Object.
	 */
	public static final String[] M_EVALUATE                 = { "evaluate", "(Ljava/lang/String;)Lcom/ibm/jscript/debug/ServerVariable;" };

	/**
	 * Each B_ array puts the declaring class name first, then the method name and the descriptor,
	 * giving three entries instead of two.
	 */
	public static final String[] B_DEBUGGERCONNECTION_CALLBACK    = { "com.ibm.jscript.debug.JVMProxy", "debuggerConnectionCallBack", "(Lcom/ibm/jscript/debug/JVMProxy;)Z" };
	public static final String[] B_GETUPDATES                     = { "com.ibm.jscript.debug.JVMProxy", "getUpdates", "()V" };
	public static final String[] B_REGISTER_WITH_CLIENT           = { "com.ibm.jscript.debug.DebugInspector", "registerWithClient", "(Lcom/ibm/jscript/debug/ServerThread;)V" };
	public static final String[] B_DEREGISTER_WITH_CLIENT         = { "com.ibm.jscript.debug.DebugInspector", "deregisterWithClient", "()V" };
	public static final String[] B_STOP_HERE                      = { "com.ibm.jscript.debug.ServerThread", "stopHere", "(Ljava/lang/String;)V" };

	public static final String V_JVMPROXY                  = "__JVMProxy";
	public static final String V_STACKFRAMEINFO            = "__StackFrameInfo";
	public static final String V_SERVERTHREAD              = "__ServerThread";
}
