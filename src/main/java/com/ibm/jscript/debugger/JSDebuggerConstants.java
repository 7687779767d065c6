package com.ibm.jscript.debugger;

import org.eclipse.debug.core.model.IProcess;

public interface JSDebuggerConstants {
	
	/**
	 * Reuses the platform attribute key so process-type lookups agree with the Eclipse debug
	 * model.
	 */
	public static final String ATTR_PROCESS_TYPE				= IProcess.ATTR_PROCESS_TYPE;	//$NON-NLS-1$
	public static final String ID_DEBUG_VIEW               	= "org.eclipse.debug.ui.DebugView";
	
	/**
	 * Every model attribute and marker key below starts with this identifier, keeping them apart
	 * from other plugins' keys.
	 */
	public static final String SCRIPT_MODEL_IDENTIFIER	= "com.ibm.jscript.debugger";
	
    // java element ids
    public static final String ATTR_KEY_JAVA_ELEMENT_IDS = SCRIPT_MODEL_IDENTIFIER + ".attr_key_java_element_ids"; //$NON-NLS-1$
    public static final String ATTR_PROJ_NAME = SCRIPT_MODEL_IDENTIFIER + ".attr_project_name"; //$NON-NLS-1$
    
	// Launch configuration attribute name
	public static final String ATTR_STOP_IN_JAVASCRIPT			= SCRIPT_MODEL_IDENTIFIER + ".attr_stop_in_javascript"; //$NON-NLS-1$
	public static final String ATTR_STOP_IN_DE_ONLY				= SCRIPT_MODEL_IDENTIFIER + ".attr_stop_in_de_only"; //$NON-NLS-1$
	
	//marker ID
	public static final String BREAKPOINT_MARKER					= SCRIPT_MODEL_IDENTIFIER + ".lineBreakpoint.marker"; //$NON-NLS-1$
	
	// Common
	public static final String STEP_BY_STEP_MODE              	= SCRIPT_MODEL_IDENTIFIER + ".step_by_step_mode"; //$NON-NLS-1$
	
	// StackFrame
	public static final String SCRIPT_STACKFRAME_MARKER			= SCRIPT_MODEL_IDENTIFIER + ".ScriptStackFrameMarker"; //$NON-NLS-1$
	public static final String SCRIPT_STACKFRAME_MARKER_SOURCE	= SCRIPT_MODEL_IDENTIFIER + ".ScriptStackFrameMarker.source"; //$NON-NLS-1$

	// socket connection parameters
	public final static String JDI_SOCKETATTACH = "com.sun.jdi.SocketAttach"; //$NON-NLS-1$
	/**
	 * These keys name the arguments of the JDI socket-attach connector, so they have to match its
	 * argument names exactly.
	 */
	public final static String PORT_KEY = "port"; //$NON-NLS-1$
	public final static String HOST_KEY = "hostname"; //$NON-NLS-1$
	public final static String TIMEOUT_KEY = "timeout"; //$NON-NLS-1$
	
	// default values for Socket attaching connection
	public final static String DEFAULT_HOST = "localhost"; //$NON-NLS-1$
	/**
	 * The port is a string because connector arguments are set from text.
	 */
	public final static String DEFAULT_PORT = "8000"; //$NON-NLS-1$
	/**
	 * In milliseconds: 20000 ms is 20 seconds.
	 */
	public final static int DEFAULT_TIMEOUT = 20000; // 20 seconds
	public final static boolean DEFAULT_ALLOWTERMINATE = false; // can we terminate the process
	public final static boolean DEFAULT_ALLOWDISCONNECT = true; // can we disconnect the VM
	
	/**
	 * Image registry keys; the paths below are relative to the plugin install URL.
	 */
	public final static String VARIABLE_ICON = "VARIABLE_ICON"; //$NON-NLS-1$
	public final static String VARIABLE_CHANGED_ICON = "VARIABLE_CHANGED_ICON"; //$NON-NLS-1$

	public final static String VARIABLE_ICON_PATH = "icons/full/obj16/variable_obj.gif"; //$NON-NLS-1$
	public final static String VARIABLE_CHANGED_ICON_PATH = "icons/full/obj16/variablechanged_obj.gif"; //$NON-NLS-1$
	
	public final static String ICON_STACK_SSJS = "icons/full/obj16/stack_ssjs.png"; //$NON-NLS-1$
}
