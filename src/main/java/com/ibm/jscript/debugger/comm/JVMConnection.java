package com.ibm.jscript.debugger.comm;

import com.ibm.jscript.debugger.JSDebuggerPlugin;
import com.ibm.jscript.debugger.internal.model.JSDebugTarget;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VirtualMachine;

/**
 * This class handles the setup and tear down related to a particular
 * JVM connection instance.  The remote proxy is told whether the
 * debugger is connected or not.
 */
public class JVMConnection {
	
	private VirtualMachine   fVM        = null;
	private ObjectReference  fJVMProxy  = null;
	private DebugSettings    fDebugSettings = null;
	
	public JVMConnection(VirtualMachine vm,JSDebugTarget target) {
		fVM = vm;
		fDebugSettings = new DebugSettings(fVM, target);
	}
	
	public DebugSettings debugSettings() {
		return fDebugSettings;
	}
	
	/**
	 * Connect -- takes the first visible variable of the top frame as the
	 * remote proxy and marks it as connected.
	 */	
	public void connect(ThreadReference thread) {
		
	    // The thread must be suspended at the frame whose first local is the proxy. Otherwise
	    // fJVMProxy is null and later calls on it fail.
	    fJVMProxy = JDIUtils.getFirstRemoteVariable( fVM, thread );

		ObjectReference objRef =
	        JDIUtils.invokeRemoteMethod( fVM, thread, fJVMProxy, Constants.M_SET_CONNECTED_TRUE );
		// The connected setter returns null on success. Any returned object is treated as a
		// reported error.
		if (objRef!=null) {
			JSDebuggerPlugin.logError("CONNECT ERROR: " + objRef);
		}
		
		fDebugSettings.setRemoteInfo(fJVMProxy);
		fDebugSettings.debuggerSuspended( thread );
	}
	
	public void disconnect(ThreadReference thread) {
		
		ObjectReference objRef =
	        JDIUtils.invokeRemoteMethod( fVM,
	        		                     thread, 
	        		                     fJVMProxy, 
	        		                     Constants.M_SET_CONNECTED_FALSE );
		if (objRef!=null) {
			JSDebuggerPlugin.logError("DISCONNECT ERROR: " + objRef);
		}

		// After disconnect, this instance cannot be reused. connect would call JDIUtils with a
		// null VM.
		fJVMProxy = null;
		fVM = null;
	}
	
	
}
