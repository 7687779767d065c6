/*
 * Runs methods on objects inside a debuggee VM, and reads locals from the top stack frame of a
 * suspended thread, through JDI. Each public invoker turns its Java arguments into target-VM
 * mirrors with vm.mirrorOf and passes them to invokeRemoteMethodInternal. That method finds the
 * method by name and signature on the object's class and runs it single-threaded. The thread is
 * locked and checked for suspension before any call, and an unsuspended thread gives null.
 * methodAndSig holds the method name at index 0 and its JDI signature at index 1, and checked JDI
 * exceptions are logged and turned into null.
 */
package com.ibm.jscript.debugger.comm;

import com.ibm.commons.util.StringUtil;
import com.ibm.jscript.debugger.JSDebuggerPlugin;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ClassNotLoadedException;
import com.sun.jdi.ClassType;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.InvalidTypeException;
import com.sun.jdi.InvocationException;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectCollectedException;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Some convenience methods for JDI
 */
public class JDIUtils {
	
	/**
	 * Used for FINE and FINEST traces of every remote invocation and for the warnings about a
	 * method or local variable that cannot be found.
	 */
	static Logger logger = JSDebuggerPlugin.getConnectionLogger(JDIUtils.class);
	/**
	 * Number of times the debugger will try to invoke a method when an
	 * ObjectCollectedException occurs
	 */
	private static int INVOKEMETHOD_RETRIES = 3;
	
	// Invoke a method, no args
	public static ObjectReference invokeRemoteMethod(VirtualMachine vm, 
			                                         ThreadReference thread, 
			                                         ObjectReference objReference,
			                                         String[] methodAndSig) {

		Value val = null;
		ObjectReference ret = null;
		List<Value> methodArgs = new ArrayList<Value>();
		
		// No retry loop wraps this call, unlike the overloads below, so an
		// ObjectCollectedException from the invocation reaches the caller; a primitive or void
		// result also yields null here.
		val = invokeRemoteMethodInternal ( vm, thread, objReference, methodAndSig, methodArgs );
		if ( val instanceof ObjectReference ) {
			ret = (ObjectReference) val;
	 	}
		
	    return ret;
	}
	
	// Invoke a method, single string arg
	public static ObjectReference invokeRemoteMethod(VirtualMachine vm, 
			                                         ThreadReference thread, 
			                                         ObjectReference objReference,
			                                         String[] methodAndSig,
			                                         String arg1) {
	
		Value val = null;
		ObjectReference ret = null;
		
		// Holds the ThreadReference's monitor for the whole invocation, so other code that
		// synchronizes on the same thread waits; invokeRemoteMethodInternal re-enters this same
		// monitor.
		synchronized(thread) {
			if ( thread.isSuspended() == false ) {
				JSDebuggerPlugin.logError(StringUtil.format("Trying to invoke method {0} but thread is not suspended", methodAndSig[0]));
				return ret;
			}
			// Makes at most INVOKEMETHOD_RETRIES (3) attempts, but only an
			// ObjectCollectedException starts another one; an attempt that returns normally, even
			// with null, reaches the break.
			for ( int x = 0 ; (val == null) && (x<INVOKEMETHOD_RETRIES) ; x++ ) {
			    try {
					List<Value> methodArgs = new ArrayList<Value>();
					// The argument list and string mirror are rebuilt on each attempt, so a retry
					// gets a fresh string in the target VM instead of one that may have been
					// collected.
					methodArgs.add ( vm.mirrorOf ( arg1 ) );
					
					val = invokeRemoteMethodInternal ( vm, thread, objReference, methodAndSig, methodArgs );
					if ( val instanceof ObjectReference ) {
						ret = (ObjectReference) val;
				 	}
					// Leaves after the first attempt that does not throw, so a null result is not
					// retried even though the loop condition tests val == null.
					break;
				}
				catch ( ObjectCollectedException oce ) {
					if ( JSDebuggerPlugin.traceEnabled() ) {
						JSDebuggerPlugin.trace("JDIUtils", "ObjectCollected Exception occurred while invoking " + methodAndSig[0] );
					}
					// Only this overload traces the collected object; the others retry silently.
					continue;
				}
			}
			
		    return ret;
		}
	}

	// Invoke a method, single bool arg
	public static ObjectReference invokeRemoteMethod(VirtualMachine vm, 
			                                         ThreadReference thread, 
			                                         ObjectReference objReference,
			                                         String[] methodAndSig,
			                                         boolean arg1) {
	
		Value val = null;
		ObjectReference ret = null;
		
		synchronized(thread) {
			if ( thread.isSuspended() == false ) {
				JSDebuggerPlugin.logError("Trying to invoke method " + methodAndSig[0] + " but thread is not suspended");
				return ret;
			}
			for ( int x = 0 ; (val == null) && (x<INVOKEMETHOD_RETRIES) ; x++ ) {
			    try {
					List<Value> methodArgs = new ArrayList<Value>();
					// A boolean becomes a BooleanValue mirror, so the remote signature must take a
					// primitive boolean (Z).
					methodArgs.add ( vm.mirrorOf ( arg1 ) );
					
					val = invokeRemoteMethodInternal ( vm, thread, objReference, methodAndSig, methodArgs );
					if ( val instanceof ObjectReference ) {
						ret = (ObjectReference) val;
				 	}
					break;
				}
				catch ( ObjectCollectedException oce ) {
					continue;
				}
			}
				
		    return ret;
		}
	}

	// Invoke a method, string and int args
	public static ObjectReference invokeRemoteMethod(VirtualMachine vm, 
			                                         ThreadReference thread, 
			                                         ObjectReference objReference,
			                                         String[] methodAndSig,
			                                         String arg1,
			                                         int arg2) {
	
		Value val = null;
		ObjectReference ret = null;
		
		synchronized(thread) {
			if ( thread.isSuspended() == false ) {
				JSDebuggerPlugin.logError("Trying to invoke method " + methodAndSig[0] + " but thread is not suspended");
				return ret;
			}
			for ( int x = 0 ; (val == null) && (x<INVOKEMETHOD_RETRIES) ; x++ ) {
			    try {
					List<Value> methodArgs = new ArrayList<Value>();
					methodArgs.add ( vm.mirrorOf ( arg1 ) );
					// Mirrors are added in parameter order, which must match the order of the
					// types in methodAndSig[1].
					methodArgs.add ( vm.mirrorOf ( arg2 ) );
					
					val = invokeRemoteMethodInternal ( vm, thread, objReference, methodAndSig, methodArgs );
					if ( val instanceof ObjectReference ) {
						ret = (ObjectReference) val;
				 	}
					break;
				}
				catch ( ObjectCollectedException oce ) {
					continue;
				}
			}
				
		    return ret;
		}
	}

	// Invoke a method, single int arg
	public static ObjectReference invokeRemoteMethod(VirtualMachine vm, 
			                                         ThreadReference thread, 
			                                         ObjectReference objReference,
			                                         String[] methodAndSig,
			                                         int arg1) {
	
		Value val = null;
		ObjectReference ret = null;
		
		synchronized(thread) {
			if ( thread.isSuspended() == false ) {
				JSDebuggerPlugin.logError("Trying to invoke method " + methodAndSig[0] + " but thread is not suspended");
				return ret;
			}
			for ( int x = 0 ; (val == null) && (x<INVOKEMETHOD_RETRIES) ; x++ ) {
			    try {
					List<Value> methodArgs = new ArrayList<Value>();
					methodArgs.add ( vm.mirrorOf ( arg1 ) );
					
					val = invokeRemoteMethodInternal ( vm, thread, objReference, methodAndSig, methodArgs );
					if ( val instanceof ObjectReference ) {
						ret = (ObjectReference) val;
				 	}
					break;
				}
				catch ( ObjectCollectedException oce ) {
					continue;
				}
			}	
				
		    return ret;
		}
	}


	// Invoke a method, 2 string args
	public static ObjectReference invokeRemoteMethod(VirtualMachine vm, 
			                                         ThreadReference thread, 
			                                         ObjectReference objReference,
			                                         String[] methodAndSig,
			                                         String arg1,
			                                         String arg2) {
	
		Value val = null;
		ObjectReference ret = null;
		
		synchronized(thread) {
			if ( thread.isSuspended() == false ) {
				JSDebuggerPlugin.logError("Trying to invoke method " + methodAndSig[0] + " but thread is not suspended");
				return ret;
			}
			for ( int x = 0 ; (val == null) && (x<INVOKEMETHOD_RETRIES) ; x++ ) {
			    try {
					List<Value> methodArgs = new ArrayList<Value>();
					methodArgs.add ( vm.mirrorOf ( arg1 ) );
					methodArgs.add ( vm.mirrorOf ( arg2 ) );
					
					val = invokeRemoteMethodInternal ( vm, thread, objReference, methodAndSig, methodArgs );
					if ( val instanceof ObjectReference ) {
						ret = (ObjectReference) val;
				 	}
					break;
				}
				catch ( ObjectCollectedException oce ) {
					continue;
				}
			}	
		    // Reached with null after three collected exceptions in a row, or after a non-object
		    // result.
		    return ret;
		}
	}


	// Invoke a method, string, int, bool
	public static ObjectReference invokeRemoteMethod(VirtualMachine vm, 
			                                         ThreadReference thread, 
			                                         ObjectReference objReference,
			                                         String[] methodAndSig,
			                                         String arg1,
			                                         int arg2,
			                                         boolean arg3) {
	
		Value val = null;
		ObjectReference ret = null;
		
		synchronized(thread) {
			if ( thread.isSuspended() == false ) {
				JSDebuggerPlugin.logError("Trying to invoke method " + methodAndSig[0] + " but thread is not suspended");
				return ret;
			}
			for ( int x = 0 ; (val == null) && (x<INVOKEMETHOD_RETRIES) ; x++ ) {
			    try {
					List<Value> methodArgs = new ArrayList<Value>();
					methodArgs.add ( vm.mirrorOf ( arg1 ) );
					methodArgs.add ( vm.mirrorOf ( arg2 ) );
					// Three mirrors in order: a string, an int and a boolean, matching a signature
					// such as (Ljava/lang/String;IZ).
					methodArgs.add ( vm.mirrorOf ( arg3 ) );
					
					val = invokeRemoteMethodInternal ( vm, thread, objReference, methodAndSig, methodArgs );
					if ( val instanceof ObjectReference ) {
						ret = (ObjectReference) val;
				 	}
					break;
				}
				catch ( ObjectCollectedException oce ) {
					continue;
				}
			}

			// As in the other overloads, the result is dropped unless it is an ObjectReference.
			return ret;
		}

	}

	// Invoke a method, N String args
	public static Value invokeRemoteMethodStringArgs(VirtualMachine vm, 
			                                         ThreadReference thread, 
			                                         ObjectReference objReference,
			                                         String[] methodAndSig,
			                                         String ... argStrings
			                                         ) {
		
		// Returns before locking, because synchronized on a null thread would throw
		// NullPointerException.
		if(thread==null) return null;
		
		Value val = null;
		
		synchronized(thread) {
			if ( thread.isSuspended() == false ) {
				JSDebuggerPlugin.logError("Trying to invoke method " + methodAndSig[0] + " but thread is not suspended");
				return val;
			}
			// val is never assigned inside this loop, so the val == null test always holds and
			// only the retry count ends it.
			for ( int x = 0 ; (val == null) && (x<INVOKEMETHOD_RETRIES) ; x++ ) {
			    try {
					List<Value> methodArgs = new ArrayList<Value>();
					
					for (String arg : argStrings) {
						methodArgs.add ( vm.mirrorOf ( arg ) );
					}
					// Returns the raw Value, so primitive results such as an IntegerValue reach
					// the caller, unlike the overloads that keep only ObjectReference results.
					return invokeRemoteMethodInternal ( vm, thread, objReference, methodAndSig, methodArgs );
				}
				catch ( ObjectCollectedException oce ) {
					continue;
				}
			}	
			// Reached only after three ObjectCollectedExceptions; val is still null.
			return val;
		}
	}
	
	/**
	 * Accepts a mix of String and Integer arguments and mirrors each by its runtime type; an
	 * Integer is unboxed and mirrored as an int, so the remote parameter must be a primitive int
	 * (I).
	 */
	public static Value invokeRemoteMethodObjectArgs(VirtualMachine vm, 
            ThreadReference thread, 
            ObjectReference objReference,
            String[] methodAndSig,
            Object ... args
            ) {

		if(thread==null) return null;
		
		Value val = null;
		
		synchronized(thread) {
			if ( thread.isSuspended() == false ) {
				JSDebuggerPlugin.logError("Trying to invoke method " + methodAndSig[0] + " but thread is not suspended");
				return val;
			}
			for ( int x = 0 ; (val == null) && (x<INVOKEMETHOD_RETRIES) ; x++ ) {
				try {
					List<Value> methodArgs = new ArrayList<Value>();
					
					for (Object arg : args) {
						if(arg instanceof String) {
							methodArgs.add ( vm.mirrorOf ( (String)arg ) );
						} else if(arg instanceof Integer) {
							methodArgs.add ( vm.mirrorOf ( (Integer)arg ) );
						} else {
							// Any other type aborts the whole call, because the retry loop does
							// not catch IllegalArgumentException; a null element fails at
							// getClass() with a NullPointerException.
							throw new IllegalArgumentException(arg.getClass().getName());
						}
					}
					return invokeRemoteMethodInternal ( vm, thread, objReference, methodAndSig, methodArgs );
				}
				catch ( ObjectCollectedException oce ) {
					continue;
				}
			}	
			
			return val;
		}
	}

	
	/**
	 * generalized method invoker
	 */
	private static Value invokeRemoteMethodInternal(
			VirtualMachine vm, 
            ThreadReference thread, 
            ObjectReference objReference,
            String[] methodAndSig,
            List /*Value*/ methodArgs ) {

		// Checked again here because the no-argument overload calls this without its own null or
		// suspension check.
		if(thread==null) return null;
		
		Value ret = null;
		synchronized(thread) {
			if ( thread.isSuspended() == false ) {
				JSDebuggerPlugin.logError("Trying to invoke method " + methodAndSig[0] + " but thread is not suspended");
				return ret;
			}
			//-----------------
			// get the method to invoke
			ClassType classType = (ClassType) objReference.type();
			// concreteMethodByName also searches superclasses for a non-abstract match of both
			// name and signature; objReference must be non-null and a class instance, because
			// type() and the ClassType cast come before any check.
			Method method = classType.concreteMethodByName(methodAndSig[0], methodAndSig[1]);
		    try {
		    	// The isLoggable guards keep the message from being formatted when the level is
		    	// off.
		    	if(logger.isLoggable(Level.FINE)) {
		    		String msg = StringUtil.format("INVOKE REMOTE object:{0}, thread:{1}, method:{2}",objReference,thread,method);
		    		logger.fine(msg);
		    	}
		    	if(logger.isLoggable(Level.FINEST)) {
		    		logger.finest("---args:"+methodArgs);
		    	}
		    	// Checked after the FINE trace, so that trace shows method:null when the lookup
		    	// fails.
		    	if(method==null) {
		    		logger.severe("unable to find method: " + methodAndSig[0]);
		    		return ret; 
		    	}
		        // INVOKE_SINGLE_THREADED resumes only this thread for the call, leaving other
		        // suspended threads suspended; the thread is suspended again when the method
		        // returns.
		        ret = objReference.invokeMethod(thread, 
		        		                        method,
		        		                        methodArgs,
		        		                        ObjectReference.INVOKE_SINGLE_THREADED);
		    }
		    catch (InvalidTypeException itx) {
		        // Each checked failure is only logged and ret stays null; ObjectCollectedException
		        // is unchecked and not caught here, so it reaches the callers' retry loops.
		        JSDebuggerPlugin.logError(itx);
		    }
		    catch (ClassNotLoadedException cnlex) {
		    	JSDebuggerPlugin.logError(cnlex);
		    }
		    catch (IncompatibleThreadStateException inc) {
		    	JSDebuggerPlugin.logError(inc);
		    }
		    catch (InvocationException inv ) {
		    	// InvocationException means the remote method itself threw; the remote exception
		    	// object is logged inside it.
		    	JSDebuggerPlugin.logError(inv);
		    }
			return ret;
		}
	}

	/**
	 * Given a local variable name, get the remote object reference
	 * from the top stack frame.
	 * 
	 * NOTE: Return null if not found.
	 */
    public static ObjectReference getRemoteVariable2(
            VirtualMachine vm,
            ThreadReference thread, 
            String varName) 
    {
		ObjectReference remoteObject = null;
		synchronized(thread) {
			// Reading frames needs a suspended thread, which is why the check comes first; without
			// it frame(0) would throw IncompatibleThreadStateException.
			if ( thread.isSuspended() == false )
			{
				JSDebuggerPlugin.logError("Trying to get remote variable " + varName + " but thread is not suspended");
				return remoteObject;
			}
			
		    try
		    {
		        // Only the top frame is searched, so the variable must be in scope at the current
		        // suspension point.
		        StackFrame stack  = thread.frame(0); // TODO: support multiple frames
		        // Returns null when no visible local has this name; AbsentInformationException
		        // means the class has no local-variable debug information.
		        LocalVariable var = stack.visibleVariableByName(varName);
		        if ( var != null )
		        {
			        Value val = stack.getValue(var);
	                // A null local gives null, but a primitive local would fail this cast with
	                // ClassCastException.
	                remoteObject = (ObjectReference) val;
		        }
		        else {
		        	logger.warning("unable to find local variable: " + varName);
		        }
		    }
	        catch (IncompatibleThreadStateException inc) {
	        	JSDebuggerPlugin.logError(inc);
	        }
	        catch (AbsentInformationException aie) {
	        	JSDebuggerPlugin.logError(aie);
	        }
		    return remoteObject;
		}
	}	
    
    /**
     * Takes whatever local comes first in the top frame's visibleVariables() list, with no name
     * check, and casts it as an object reference.
     */
    public static ObjectReference getFirstRemoteVariable(
    		VirtualMachine vm,
            ThreadReference thread) {
    	
		ObjectReference remoteObject = null;
		synchronized(thread) {
			if ( thread.isSuspended() == false )
			{
				JSDebuggerPlugin.logError("Trying to get a remote variable but thread is not suspended");
				return remoteObject;
			}
			
		    try
		    {
		        StackFrame stack  = thread.frame(0); // TODO: support multiple frames
		        LocalVariable var = null;
		        List vars = stack.visibleVariables();
		        // The whole variable list is logged only at FINEST, to show which local came
		        // first.
		        if ( logger.isLoggable(Level.FINEST) ) {
		        	logger.finest("getFirstRemoteVariable: " + thread.name() + " : " + stack.toString() );
		        	for (Object s : vars) {
		        		LocalVariable v = (LocalVariable) s;
			        	logger.finest("var list [" + stack.location() + "] local variable: " + v.name() + ":" + v.typeName() );
		        	}
		        }
		        // An empty variable list leaves remoteObject null without any warning.
		        if ( vars.size() > 0 ) {
			        var = (LocalVariable) vars.get(0);
			        if ( var != null ) {
				        Value val = stack.getValue(var);
			            remoteObject = (ObjectReference) val;
			            // The class is looked up only when the first variable holds a reference;
			            // the string is built before the call, even if finest logging is off.
			            logger.finest("getFirstRemoteVariable remoteVar = " + remoteObject + ":" + (remoteObject != null ? remoteObject.getClass() : null) );
			        } 
			        else {
			        	logger.warning("unable to get local variable index (0)");
			        }
		        }
		    }
	        catch (IncompatibleThreadStateException inc) {
	        	JSDebuggerPlugin.logError(inc);
	        }
	        catch (AbsentInformationException aie) {
	        	JSDebuggerPlugin.logError(aie);
	        }
		    // Null when the thread is not suspended, the frame has no locals, debug information is
		    // missing or the first local holds null.
		    return remoteObject;
		}
	}
}
