/*
 * Sends debugger commands for one JSThread to objects in the debugged JVM. registerWithClient must
 * run first: it stores the remote object found by JDIUtils.getFirstRemoteVariable, and until that
 * is non-null most methods return null without making any remote call. Resume, suspend, terminate,
 * the three step commands and getStackFrame call that stored object. Variable, evaluate and source
 * calls go to a proxy or frame reference that the caller supplies. String replies are split into
 * lists by ArrayListUtil.stringToArrayList.
 */
package com.ibm.jscript.debugger.comm;

import com.ibm.jscript.debugger.JSDebuggerPlugin;
import com.ibm.jscript.debugger.internal.model.JSThread;
import com.sun.jdi.BooleanValue;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.StringReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugInspectorConnection
{
    static Logger logger = JSDebuggerPlugin.getConnectionLogger(DebugInspectorConnection.class);
    
	/**
	 * Taken from the thread's debug target at construction. deregisterWithClient sets it to null.
	 */
	private VirtualMachine fVM = null;
	/**
	 * A non-null value is what isConnected tests. Only registerWithClient assigns it.
	 */
	private ObjectReference fServerThread = null;

	public DebugInspectorConnection( JSThread jsThread )
	{
		logger.fine("new DebugInspectorConnection");

		fVM = jsThread.getJSDebugTarget().getVM();
	}

	/**
	 * Replaces any earlier remote object, including with null, which turns isConnected false.
	 */
	public void registerWithClient( ThreadReference thread )
	{
		ObjectReference newinstance = JDIUtils.getFirstRemoteVariable( fVM, thread );

        if (logger.isLoggable(Level.FINE)) {
            logger.fine( "registerWithClient: current=" + fServerThread + " new=" + newinstance );

        	// JDI's frame(0) throws when the thread is not suspended. The catch keeps this
        	// FINE-only logging from stopping the registration.
        	try
        	{
        		logger.fine( "registerWithClient: thread location = " + thread.frame( 0 ).location() );
        	}
        	catch (Exception e)
        	{
        		// no info
        	}
        }

		fServerThread = newinstance; 
	}

	/**
	 * Clears only the VM handle. fServerThread, and so isConnected, stay as they were.
	 */
	public void deregisterWithClient()
	{
		fVM = null;
	}

	public boolean isConnected()
	{
		if( fServerThread != null )
			return true;
		else
			return false;
	}

	/**
	 * Returns null when not connected but an empty list when the remote getVariables reply or its
	 * text is null, so callers can tell the two cases apart.
	 */
	public ArrayList<String> getVariablesInfo( ObjectReference remoteJVMProxy, ThreadReference thread )
	{
		if( ! isConnected() )
		{
			logger.fine( "getVariablesInfo not connected, returning null" );
			return null;
		}

		ArrayList<String> varlist = new ArrayList<String>();
		// The cast relies on the descriptor "()Ljava/lang/String;", which makes the reply a JDI
		// string.
		StringReference varinfo = (StringReference) JDIUtils.invokeRemoteMethod( fVM, thread, remoteJVMProxy, Constants.M_GETVARIABLES );
		
		if( varinfo == null )
			return varlist;

		String infostring = varinfo.value();

		if( infostring == null )
			return varlist;

		varlist = ArrayListUtil.stringToArrayList( infostring );

		return varlist;
	}

	public ArrayList<String> getStackFrameInfo( ThreadReference thread )
	{
		if( ! isConnected() )
		{
			logger.fine( "getStackFrameInfo not connected, returning null" );
			return null;
		}

		// Reads the value through the same helper that registerWithClient uses, without a remote
		// method call, and expects it to be a string.
		StringReference sframeinfovalue = (StringReference) JDIUtils.getFirstRemoteVariable( fVM, thread );
		
		if( sframeinfovalue == null )
		{
			logger.finer( "getStackFrameInfo no stack frame value available, returning null" );
			return null;
		}
		
        if (logger.isLoggable(Level.FINER)) {
            logger.finer( "getStackFrameInfo: " + sframeinfovalue.value() );
        }

		return ArrayListUtil.stringToArrayList( sframeinfovalue.value() );
	}

	/**
	 * Like the other control commands below, it calls a no-argument method on fServerThread and
	 * passes back whatever JDIUtils returns, or null when not connected.
	 */
	public ObjectReference resume( ThreadReference thread )
	{
		if( ! isConnected() )
		{
			logger.fine( "resume not connected, returning null" );
			return null;
		}

		return JDIUtils.invokeRemoteMethod( fVM, thread, fServerThread, Constants.M_RESUME );
	}

	public ObjectReference suspend( ThreadReference thread )
	{
		if( ! isConnected() )
		{
			logger.fine( "suspend not connected, returning null" );
			return null;
		}

		return JDIUtils.invokeRemoteMethod( fVM, thread, fServerThread, Constants.M_SUSPEND );
	}

	public ObjectReference terminate( ThreadReference thread )
	{
		if( ! isConnected() )
		{
			logger.fine( "terminate not connected, returning null" );
			return null;
		}

		return JDIUtils.invokeRemoteMethod( fVM, thread, fServerThread, Constants.M_TERMINATE );
	}

	public ObjectReference stepOver( ThreadReference thread )
	{
		if( ! isConnected() )
		{
			logger.fine( "stepOver not connected, returning null" );
			return null;
		}

		return JDIUtils.invokeRemoteMethod( fVM, thread, fServerThread, Constants.M_STEP_OVER );
	}

	public ObjectReference stepInto( ThreadReference thread )
	{
		if( ! isConnected() )
		{
			logger.fine( "stepInto not connected, returning null" );
			return null;
		}

		return JDIUtils.invokeRemoteMethod( fVM, thread, fServerThread, Constants.M_STEP_INTO );
	}

	public ObjectReference stepReturn( ThreadReference thread )
	{
		if( ! isConnected() )
		{
			logger.fine( "stepReturn not connected, returning null" );
			return null;
		}

		return JDIUtils.invokeRemoteMethod( fVM, thread, fServerThread, Constants.M_STEP_RETURN );
	}

	public ObjectReference getStackFrame( int sfIndex, ThreadReference thread )
	{
		if( ! isConnected() )
		{
			logger.fine( "getStackFrame not connected, returning null" );
			return null;
		}

		// sfIndex fills the single int parameter of "(I)Ljava/lang/Object;".
		return JDIUtils.invokeRemoteMethod( fVM, thread, fServerThread, Constants.M_GETSTACKFRAME, sfIndex );
	}

	/**
	 * Calls the given stack frame reference, for example one returned by getStackFrame, rather
	 * than fServerThread.
	 */
	public ObjectReference getSource( ObjectReference stackFrame, ThreadReference thread )
	{
		if( ! isConnected() )
		{
			logger.fine( "getSource not connected, returning null" );
			return null;
		}

		return JDIUtils.invokeRemoteMethod( fVM, thread, stackFrame, Constants.M_GETSOURCE );
	}

	public ObjectReference getVariable( ObjectReference remoteJVMProxy, int index, ThreadReference thread )
	{
		if( ! isConnected() )
		{
			logger.fine( "getVariable not connected, returning null" );
			return null;
		}

		return JDIUtils.invokeRemoteMethod( fVM, thread, remoteJVMProxy, Constants.M_GETVARIABLE, index );
	}

	/**
	 * Unlike most methods here, it does no isConnected check. All three strings go through
	 * invokeRemoteMethodStringArgs. A reply that is not a BooleanValue, and any Throwable, both
	 * yield false, so a failed call looks the same as a refused value.
	 */
	public boolean setVariableValue( ThreadReference thread, ObjectReference remoteJVMProxy, String dSet, String varName, String varValue  )
	{
		try
		{
			Value result = JDIUtils.invokeRemoteMethodStringArgs( fVM, thread, remoteJVMProxy, Constants.M_SET_VARIABLE_VALUE, dSet, varName, varValue );
	
			if( result instanceof BooleanValue )
				 return ((BooleanValue) result).booleanValue();
			else
				return false;
		}
		catch( Throwable e )
		{
			logger.severe( "error setting value: " + dSet + ":" + e.toString() );
			return false;
		}
	}

	/**
	 * Follows the same pattern as setVariableValue, including false on any non-boolean reply or
	 * Throwable.
	 */
	public boolean verifyVariableValue( ThreadReference thread, ObjectReference remoteJVMProxy, String dSet, String varName, String varValue  )
	{
		try
		{
			Value result = JDIUtils.invokeRemoteMethodStringArgs( fVM, thread, remoteJVMProxy, Constants.M_VERIFY_VARIABLE_VALUE, dSet, varName, varValue );
	
			if( result instanceof BooleanValue )
				 return ((BooleanValue) result).booleanValue();
			else
				return false;
		}
		catch( Throwable e )
		{
			logger.severe( "error verifying value: " + dSet + ":" + e.toString() );
			return false;
		}
	}

	/**
	 * The remote evaluate returns a ServerVariable reference, which comes back here as an
	 * ObjectReference.
	 */
	public ObjectReference evaluate( ObjectReference remoteJVMProxy, ThreadReference thread, String expression )
	{
		if( ! isConnected() )
		{
			logger.fine( "evaluate not connected, returning null" );
			return null;
		}

		return JDIUtils.invokeRemoteMethod( fVM, thread, remoteJVMProxy, Constants.M_EVALUATE, expression );
	}
}
