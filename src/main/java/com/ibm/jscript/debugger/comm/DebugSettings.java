package com.ibm.jscript.debugger.comm;

import com.ibm.jscript.debugger.JSDebuggerPlugin;
import com.ibm.jscript.debugger.internal.editor.JSBreakpoint;
import com.ibm.jscript.debugger.internal.model.JSDebugTarget;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;

public class DebugSettings
{
	/**
	 * Its toString names are sent to the remote VM as text, so renaming a constant changes what is
	 * sent.
	 */
	public enum StopPolicy{
		/* --- Policies ---- */
		UNDEFINED,
		NONE,
		EACH,
		EACHDESIGNELEM;
		
		/* --- Utilities ---- */
		public boolean isStop(){
			// UNDEFINED and NONE both mean do not stop.
			return (this!=NONE && this!=UNDEFINED);
		}
		
		public StopPolicy asStop(boolean enable){
			return enable==true? this : NONE;
		}
		
		/**
		 * Example: map(true, true) gives EACHDESIGNELEM, map(true, false) gives EACH, and
		 * map(false, either) gives NONE.
		 */
		public static StopPolicy map(boolean newStop, boolean isEach){
			if(newStop == false){
				return NONE;
			} else {
				return isEach==true? EACHDESIGNELEM : EACH;
			}
		}
	}
	
	private VirtualMachine fVM = null;
	private ObjectReference fJVMProxy = null;
	private final JSDebugTarget fTarget;

	// cached local data
	private StopPolicy fStoppingPolicy = StopPolicy.NONE;
	private Hashtable<String, JSBreakpoint> fBreakpoints = new Hashtable<String, JSBreakpoint>();

	// change notification data
	private boolean STOPPING_POLICY_CHANGED = true;
	private boolean BREAKPOINTS_CHANGED = true;
		
	ThreadReference lastThread = null;

	public DebugSettings( VirtualMachine vm, JSDebugTarget  target)
	{
		fVM = vm;
		fTarget = target;
	}

	public void setRemoteInfo( ObjectReference remoteJVMProxy )
	{
		fJVMProxy = remoteJVMProxy;
	}
	
	/**
	 * Settings can only be pushed while a thread is suspended, because JDI method invocation needs
	 * one; changes made in between are held until then.
	 */
	public void debuggerSuspended( ThreadReference lastThread )
	{
		//Only update if we are connected and have an object on the remote vm
		if(isConnected()){
			this.lastThread = lastThread;
			//update the objects on the remote vm if settings have changed.
			if( STOPPING_POLICY_CHANGED ) 
				sendStoppingPolicy( lastThread );
			if( BREAKPOINTS_CHANGED ) 
				sendBreakpoints( lastThread );
		}
		//update our breakpoint state
		updateBreakpointState();
	}
	
	/**
	 * Mirrors isDirty into the target's BP_GETUPDATES state so that the remote VM stops to collect
	 * pending changes.
	 */
	private void updateBreakpointState(){
		//Check if our breakpoint state is the same as our cached one.
		if( fTarget.getBreakpointState(fTarget.BP_GETUPDATES) != this.isDirty() ){
			//the update breakpoint dirty value is our dirty value (i.e. if we are
			//dirty the jvm breakpoint should be dirty)
			fTarget.setBreakpointState(fTarget.BP_GETUPDATES, this.isDirty());
		}
	}
	
	
	public boolean isDirty(){
		if( STOPPING_POLICY_CHANGED || BREAKPOINTS_CHANGED)
			return true;
		else
			return false;
	}
	
	//If the thread is still suspended after setting your settings on the thread, 
	//this call attempts to update the debugger.
	private void updateIfStillSuspended(){
		try{
			if(this.isConnected() && lastThread != null && lastThread.isSuspended()){
				//the last thread is still suspended, so send the settings through it
				this.debuggerSuspended( lastThread );
			} else {
				//thread is not suspended just update the breakpoint state.
				this.updateBreakpointState();
			}
		} catch( Throwable e ){e.printStackTrace();}
	}

	public void setStoppingPolicy( StopPolicy stoppingpolicy ) 
	{
		fStoppingPolicy = stoppingpolicy;
		STOPPING_POLICY_CHANGED = true;
		updateIfStillSuspended();
	}

	public void addBreakpoint( JSBreakpoint bp )
	{
		// Breakpoints are keyed by source id and line, so a second breakpoint on the same line
		// replaces the first.
		String hash = getBPHash( bp );
		fBreakpoints.put( hash, bp );

		BREAKPOINTS_CHANGED = true;
		updateIfStillSuspended();
	}
	
	public void removeBreakpoint( JSBreakpoint bp )
	{
		String hash = getBPHash( bp );
		fBreakpoints.remove( hash );

		BREAKPOINTS_CHANGED = true;
		updateIfStillSuspended();
	}

	/**
	 * Adds enabled breakpoints only; entries already cached are kept, not cleared first.
	 */
	public void updateBreakpoints( IBreakpoint[] breakpoints ) 
	{
		for( int i=0; i<breakpoints.length;i++ )
		{
			try
			{
				if( breakpoints[i].isEnabled() )
					addBreakpoint( (JSBreakpoint) breakpoints[i] );
			}
			catch( CoreException e )
			{
				e.printStackTrace();
			}
		}
		
		BREAKPOINTS_CHANGED = true;
		updateIfStillSuspended();
	}


	private String getBPHash( JSBreakpoint bp )
	{
		return bp.getSourceID() + ":" + bp.getRelativeLine();
	}


	private void sendStoppingPolicy( ThreadReference thread )
	{
		String stoppingPolicyString = fStoppingPolicy.toString();
		
		ObjectReference result = JDIUtils.invokeRemoteMethod( fVM, thread, fJVMProxy, Constants.M_SET_STOP_IN_JAVASCRIPT_MODE, stoppingPolicyString );
		
		// A non-null result from a void method is taken as a problem and logged.
		if( result != null )
			JSDebuggerPlugin.logError( "Problem setting remote preference - StoppingPolicy : " + result );
		STOPPING_POLICY_CHANGED = false;
	}

	private void sendBreakpoints( ThreadReference thread )
	{
		// remove all remote breakpoints
		JDIUtils.invokeRemoteMethod( fVM, thread, fJVMProxy, Constants.M_CLEAR_BREAKPOINTS );
		
		// check breakpoint enabled state
		IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
		// With the manager disabled, remote breakpoints stay cleared but the change still counts
		// as sent.
		if( manager != null && ! manager.isEnabled() )
		{
			BREAKPOINTS_CHANGED = false;
			return;
		}

		// send locally enabled breakpoints
		Collection<JSBreakpoint> col = fBreakpoints.values();
		Iterator<JSBreakpoint> iter = col.iterator();
		
		while( iter.hasNext() )
		{
			JSBreakpoint bp =  iter.next();
			
			Value resultV = null;
			ObjectReference result = null;
			
			try
			{
				if( bp.isEnabled() )
				{
					if(bp.isConditionEnabled()){
						String sourceID = bp.getSourceID();
						String condition = bp.getCondition();
						
						// Nulls become empty strings because the remote call takes them as string
						// arguments.
						if(sourceID == null) sourceID = "";
						if(condition == null) condition = "";
						
						String enabledCondition = Boolean.toString(bp.isConditionEnabled());
						//call the method to send a conditional breakpoint across the remote vm
						resultV = JDIUtils.invokeRemoteMethodObjectArgs( fVM, thread, fJVMProxy, Constants.M_ADD_CONDITIONAL_BREAKPOINT, sourceID, enabledCondition, condition, bp.getRelativeLine() );
					}
					else{
						//call the normal JVM proxy to add breakpoint
						resultV = JDIUtils.invokeRemoteMethod( fVM, thread, fJVMProxy, Constants.M_ADD_BREAKPOINT, bp.getSourceID(), bp.getRelativeLine() );
					}
					
					//if the result value was an object reference then set our result to that.
					if(resultV instanceof ObjectReference){
						result = (ObjectReference)resultV;
					}
				}	
			}
			catch( CoreException e )
			{
				e.printStackTrace();
				JSDebuggerPlugin.logError("Problem setting remote preference - Breakpoints : " + e.toString() );
			}
			

			if( result != null )
				JSDebuggerPlugin.logError( "Problem setting remote preference - Breakpoints : " + result );
		}
		
		// Cleared even when single breakpoints failed; those failures are only logged.
		BREAKPOINTS_CHANGED = false;
	}


	private boolean isConnected()
	{
		if( fJVMProxy != null )
			return true;
		else
			return false;
	}
}
