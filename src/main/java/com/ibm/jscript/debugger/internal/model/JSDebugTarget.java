/*
 * Wraps an Eclipse JDT Java debug target so a script debugger can present its own debug target
 * over the same VM. The constructor registers this object as a global debug event filter, as a
 * breakpoint listener and with a resume listener, then plants five hidden method-entry breakpoints
 * on the wrapped target. filterDebugEvents sees the events DebugPlugin passes through it and keeps
 * fThreads, a map from each Java thread to a wrapper. A thread stopping at a hidden breakpoint
 * gets a JSThread wrapper; a JSThread stopping at an ordinary Java breakpoint gets a
 * JavaSystemThread wrapper again. Script breakpoints and the stop policy are pushed into the
 * JVMConnection's DebugSettings, and terminate undoes the registrations; most IJavaDebugTarget
 * methods simply delegate.
 */
package com.ibm.jscript.debugger.internal.model;

import com.ibm.commons.util.StringUtil;
import com.ibm.jscript.debug.ResourceHandler;
import com.ibm.jscript.debugger.JSDebuggerPlugin;
import com.ibm.jscript.debugger.comm.Constants;
import com.ibm.jscript.debugger.comm.DebugSettings;
import com.ibm.jscript.debugger.comm.JVMConnection;
import com.ibm.jscript.debugger.internal.editor.JSBreakpoint;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VirtualMachine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IDebugEventFilter;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;
import org.eclipse.jdt.debug.core.IJavaHotCodeReplaceListener;
import org.eclipse.jdt.debug.core.IJavaThread;
import org.eclipse.jdt.debug.core.IJavaThreadGroup;
import org.eclipse.jdt.debug.core.IJavaType;
import org.eclipse.jdt.debug.core.IJavaValue;
import org.eclipse.jdt.debug.core.IJavaVariable;
import org.eclipse.jdt.debug.core.JDIDebugModel;
import org.eclipse.jdt.internal.debug.core.model.JDIDebugTarget;
import org.eclipse.jdt.internal.debug.core.model.JDIThread;

/**
 * Acts as its own debug target and as an event filter, so it can rewrite the event stream before
 * other listeners see it.
 */
public class JSDebugTarget extends JSDebugElement implements
												IJavaDebugTarget,
												IDebugEventFilter
{
	/**
	 * General tracing goes to logger, while wrapper lookup, swaps and breakpoint checks go to
	 * threadlogger.
	 */
	static Logger logger          = JSDebuggerPlugin.getLogger(JSDebugTarget.class);
	static Logger threadlogger    = JSDebuggerPlugin.getThreadLogger(JSDebugTarget.class);
	/**
	 * Set by createScriptBreakpoints and compared by identity in isJSHiddenBreakpoint; a field
	 * stays null if its creation, or an earlier one, failed.
	 */
	public IBreakpoint BP_STOPHERE, BP_DEBUGGERCONNECTIONCALLBACK, BP_REGISTERWITHCLIENT, BP_DEREGISTERWITHCLIENT, BP_GETUPDATES;
	protected IJavaDebugTarget  fSubDebugTarget;
	/**
	 * Keyed by the Java thread, valued by its current wrapper; insertion order fixes the order
	 * getThreads returns, and the map is locked on itself when read or changed.
	 */
	protected LinkedHashMap<IJavaThread, IJavaThreadWrapper> fThreads = new LinkedHashMap<IJavaThread, IJavaThreadWrapper>(20);
	/**
	 * Workspace root, used as the marker resource for the hidden breakpoints.
	 */
	protected IResource    fResource           = null;
	protected ILaunch      fLaunch             = null;
	protected IProcess     fProcess            = null;
	/**
	 * Kept here so debuggerConnectionCreated can push the same policy again when a connection is
	 * made.
	 */
	protected DebugSettings.StopPolicy   fStopPolicy         = DebugSettings.StopPolicy.NONE;
	private JVMConnection fJVMConnection = null;
	private VirtualMachine fVM = null;
	private String		   fVMLabel			 = null;
	/**
	 * True from the end of construction until cleanUp; drives canTerminate, isTerminated and
	 * isAvailable.
	 */
	private boolean		   CONNECTED_STATE   	 = false;
	/**
	 * Listens only for RESUME events; registered in the constructor and removed in cleanUp.
	 */
	IDebugEventSetListener listener              = new SSJSEventListener();
	
	/**
	 * Registration order matters: the filter and resume listener go in first, the hidden
	 * breakpoints are created next, the breakpoint listener is added after that, and the target is
	 * marked connected last. isAvailable stays false until that final step, so breakpoint
	 * callbacks that arrive earlier are ignored.
	 */
	public JSDebugTarget(IJavaDebugTarget debugTarget, ILaunch launch, IProcess process, VirtualMachine vm) {
		// Passes no parent, then makes this target its own debug target.
		super(null);
		setJSDebugTarget(this);
		// The VM comes from the wrapped target, which must be a JDIDebugTarget or this cast throws
		// ClassCastException.
		fVM = ((JDIDebugTarget)debugTarget).getVM();		
		fJVMConnection = new JVMConnection(fVM, this);
		
		fSubDebugTarget = debugTarget;
		fLaunch         = launch;
		fProcess        = process;
		fResource       = ResourcesPlugin.getWorkspace().getRoot();
		
		DebugPlugin.getDefault().addDebugEventFilter(this);
		DebugPlugin.getDefault().addDebugEventListener(listener);
		
		// The boolean result is not checked here; after a failure the remaining hidden breakpoint
		// fields stay null.
		createScriptBreakpoints();
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
		
		// Set launch connected state.
		CONNECTED_STATE = true;
	}

	public IJavaDebugTarget getJavaDebugTarget() {
		return fSubDebugTarget;
	}

	public void setVMLabel(String vmLabel) {
		fVMLabel = vmLabel;
	}
	
	/**
	 * Creates the five hidden breakpoints in a fixed order and returns false at the first one that
	 * cannot be created. Example: if the register breakpoint fails, the deregister, stop-here and
	 * get-updates fields are never assigned. Only BP_GETUPDATES is disabled after creation.
	 */
	private boolean createScriptBreakpoints() {
		String[] specs;
		
		specs = Constants.B_DEBUGGERCONNECTION_CALLBACK;
		BP_DEBUGGERCONNECTIONCALLBACK = createHiddenBP(specs);
		if (BP_DEBUGGERCONNECTIONCALLBACK == null)
			return false;
		
		specs = Constants.B_REGISTER_WITH_CLIENT;
		BP_REGISTERWITHCLIENT = createHiddenBP(specs);
		if (BP_REGISTERWITHCLIENT == null)
			return false;
		
		specs = Constants.B_DEREGISTER_WITH_CLIENT;
		BP_DEREGISTERWITHCLIENT = createHiddenBP(specs);
		if (BP_DEREGISTERWITHCLIENT == null)
			return false;
		
		specs = Constants.B_STOP_HERE;
		BP_STOPHERE = createHiddenBP(specs);
		if (BP_STOPHERE == null) {
			return false;
		}
		
		specs = Constants.B_GETUPDATES;
		BP_GETUPDATES = createHiddenBP(specs);
		if (BP_GETUPDATES == null) {
			return false;
		}
		else { // start disabled
			setBreakpointState(BP_GETUPDATES, false);
		}
		
		return true;
	}
	
	/**
	 * Each removal catches its own exceptions, so a failure on one breakpoint does not stop the
	 * others from being removed.
	 */
	private void removeScriptBreakpoints() {
		removeHiddenBP(BP_DEBUGGERCONNECTIONCALLBACK);
		removeHiddenBP(BP_REGISTERWITHCLIENT);
		removeHiddenBP(BP_DEREGISTERWITHCLIENT);
		removeHiddenBP(BP_STOPHERE);
		removeHiddenBP(BP_GETUPDATES);
	}
		
	/**
	 * Creates a non-persisted method entry breakpoint from
	 * { type name, method name, method signature }.
	 */
	private IBreakpoint createHiddenBP( String[] breakInfo) {
		IBreakpoint BP = null;
		try {
			
			// Arguments after the signature are line number -1, character range -1..-1, hit count
			// 0 and register=false. Because register is false, the breakpoint is not added to the
			// breakpoint manager and does not appear to the user.
			BP = JDIDebugModel.createMethodEntryBreakpoint(fResource, 
															  breakInfo[0],
															  breakInfo[1],
															  breakInfo[2], -1, -1, -1, 0, false, null);
			// Not persisted, so the marker is not restored in a later workspace session.
			BP.setPersisted(false);
			// Since the manager does not know this breakpoint, the wrapped target would not
			// install it on its own; this call installs it directly.
			fSubDebugTarget.breakpointAdded(BP);
		}
		catch (Exception e) {
			// Any failure, including a short breakInfo array, turns into a null result for the
			// caller to test.
			BP = null;
		}
		return BP;
	}
	
	/**
	 * Removes the breakpoint from the manager without deleting its marker (second argument false),
	 * then uninstalls it from the wrapped target.
	 */
	private void removeHiddenBP( IBreakpoint BP) {
		try {
			IBreakpointManager bpmgr = DebugPlugin.getDefault().getBreakpointManager();
			bpmgr.removeBreakpoint(BP, false);
			fSubDebugTarget.breakpointRemoved(BP, null);
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * A CoreException is printed and the breakpoint keeps its previous enabled state.
	 */
	public void setBreakpointState(IBreakpoint BP, boolean state) {
		try {
			if (threadlogger.isLoggable(Level.FINE))
				threadlogger.fine("set breakpoint: "+state+":"+traceBreakpoint(BP));
			BP.setEnabled(state);
		}
		catch (CoreException e) {
	    	e.printStackTrace();
		}		
	}
	
	/**
	 * Returns false both for a disabled breakpoint and when isEnabled throws, so callers cannot
	 * tell the two apart.
	 */
	public boolean getBreakpointState(IBreakpoint BP) {
		boolean state = false;		
		try {
			if (threadlogger.isLoggable(Level.FINE))
				threadlogger.fine("get breakpoint: "+traceBreakpoint(BP));
			state = BP.isEnabled();
		}
		catch (CoreException e) {
	    	e.printStackTrace();
		}				
		return state;			    
	}
	
	public VirtualMachine getVM() { return fVM; }
	
	/**
	 * Only uninstalls the breakpoint from the wrapped target; the breakpoint manager is not
	 * touched.
	 */
	public void clearBreakpoint(IBreakpoint bp) {
		fSubDebugTarget.breakpointRemoved(bp, null);
	}

	/**
	 * Returns true as soon as any entry is identical to one of the five hidden breakpoints; a null
	 * or empty array gives false.
	 */
	public boolean isJSHiddenBreakpoint(IBreakpoint [] bps) {
		if (bps != null) {
			for (int i = 0; i < bps.length; i++) {
				IBreakpoint bp = bps[i];
				if (bp == BP_DEBUGGERCONNECTIONCALLBACK
						|| bp == BP_DEREGISTERWITHCLIENT
						|| bp == BP_REGISTERWITHCLIENT
						|| bp == BP_GETUPDATES
						|| bp == BP_STOPHERE) {
					if (threadlogger.isLoggable(Level.FINEST))
						threadlogger.finest("hidden bkpt: "+traceBreakpoint(bp));
					return true;
				}
				else {
					if (threadlogger.isLoggable(Level.FINEST))
						threadlogger.finest("not hidden bkpt: "+traceBreakpoint(bp));
				}
			}
		}
		return false;
	}
	
	/**
	 * Example: SUSPEND with detail BREAKPOINT on a user Java breakpoint gives true; the same event
	 * on BP_STOPHERE gives false; a SUSPEND after a step (detail STEP_END) gives false.
	 */
	protected boolean isStoppedAtUnknownJavaBreakpoint(DebugEvent event, IBreakpoint[] bps) {
    	if (isJSHiddenBreakpoint(bps))
    		return false;
    	if (event.getKind() == DebugEvent.SUSPEND && event.getDetail() == DebugEvent.BREAKPOINT) {
			return true;
		}
		else {
			return false;
		}		
	}
	
	public ILaunch getLaunch() { return fLaunch; }
	
	public IDebugElement getSubElement() { return fSubDebugTarget; }
	
	public IDebugTarget getDebugTarget() { return this; }
	
	/**
	 * Routes thread events through their wrapper threads and drops the events
	 * that the wrappers or this target consume.
	 */
	@SuppressWarnings("unchecked")
	public DebugEvent[] filterDebugEvents(DebugEvent[] events) {
		
		if (logger.isLoggable(Level.FINER))
			logger.finer("JSDebugTarget.filterEvents  IN: "+events);
		if (logger.isLoggable(Level.FINEST)) {
			// generate and trace events
			for (DebugEvent event : events) {
				logger.finest("----" + event);
			}
		}		
		
		// Collects the events to keep in a new list, so kept events stay in their original order.
		int numEvents = events.length;
		ArrayList<DebugEvent> filteredEvents = new ArrayList<DebugEvent>();
		for (int i = 0; i < numEvents; i++) {
			
			Object source = events[i].getSource();
			
			threadlogger.finest("filter ["+i+"]:"+events[i]);
			
			// Events from the wrapped target are handled by handleDebugEvent, which re-fires them,
			// so the original is dropped here.
			if (source == fSubDebugTarget) {
				handleDebugEvent(events[i]);
				// Don't forward events generated by the Java debug target itself.
				continue;
			}

			if (source instanceof IJavaThread) 
			{	
				IJavaThread jthread     = (IJavaThread) source;
				IJavaThreadWrapper WrapperThread = null;
				
				// Raw JDI thread events are the only ones that reach the wrapper's
				// handleDebugEvent below; on SUSPEND, DebugSettings is also told which VM thread
				// stopped.
				if ( source instanceof JDIThread) {					
					if (events[i].getKind() == DebugEvent.SUSPEND) {							
						JDIThread javathread = (JDIThread) source;
						getJVMConnection().debugSettings().debuggerSuspended(javathread.getUnderlyingThread());
					}
					// Looks up the wrapper, creating a JavaSystemThread on first sight of the
					// thread.
					WrapperThread = getWrapperThread(jthread);
					threadlogger.finest("wrapper lookup: "+WrapperThread);
				}
				else if (source instanceof JavaSystemThread) {
					WrapperThread = (IJavaThreadWrapper) source;
					threadlogger.finest("wrapper from source: "+WrapperThread);
				}
				else if (source instanceof JSThread && events[i].getKind() == DebugEvent.TERMINATE) {
					JSThreadISComplete((JSThread) source);
				}
				
				if (WrapperThread != null) {
					if (WrapperThread instanceof JavaSystemThread) {
						threadlogger.finest("wrapper is JavaSystemThread");
						
						// The thread is stopped at a hidden breakpoint, so its wrapper becomes a
						// JSThread and a STATE change is fired for the target.
						if (isJSHiddenBreakpoint(jthread.getBreakpoints())) {
							removeThread(WrapperThread);
							WrapperThread = new JSThread(this, jthread);
							threadlogger.fine("replacing JavaSystemThread: "+WrapperThread);
							synchronized(fThreads) {
								// put replaces the wrapper held for this Java thread and keeps its
								// position in the map's insertion order.
								fThreads.put(jthread, WrapperThread);
							}
							fireChangeEvent(DebugEvent.STATE);
						}
						else
							threadlogger.finest("wrapper not at hidden bkpt");
					}
					else if (WrapperThread instanceof JSThread) {
						threadlogger.finest("wrapper is JSThread");
						
						// A JSThread stopped at an ordinary Java breakpoint goes back to being a
						// JavaSystemThread, using the same replace-and-fire steps as above.
						if (isStoppedAtUnknownJavaBreakpoint(events[i], jthread.getBreakpoints())) {
							threadlogger.fine("replacing JSThread: "+WrapperThread);
							
							removeThread(WrapperThread);
							WrapperThread = new JavaSystemThread(this, jthread);

							threadlogger.fine("created thread: "+WrapperThread);
							synchronized(fThreads) {
								fThreads.put(jthread, WrapperThread);
							}
							fireChangeEvent(DebugEvent.STATE);
						}
						else
							threadlogger.finest("wrapper is not at java bkpt");
					}
					else
						threadlogger.finest("wrapper is not JavaSystemThread: "+WrapperThread);
					
					// don't include an event the wrapper has consumed
					if (source instanceof JDIThread && WrapperThread.handleDebugEvent(events[i]))							
						continue;
				}
				else
					threadlogger.finest("wrapper is null");
			}
			// Reached by every event not consumed above, including events from non-thread sources.
			filteredEvents.add(events[i]);
		}			
		
		// ...finally, return filtered set of events.
		DebugEvent[] returnEvents = filteredEvents.toArray(new DebugEvent[filteredEvents.size()]);
		if (logger.isLoggable(Level.FINER))
			logger.finer("JSDebugTarget.filterEvents OUT: "+events);	
		return returnEvents;		
		
	}
	
	/**
	 * A whole-target SUSPEND or RESUME is passed on to each JSThread wrapper; JavaSystemThread
	 * wrappers are skipped. TERMINATE runs terminate and only logs a failure. Every event,
	 * whatever its kind, is then re-fired.
	 */
	public void handleDebugEvent(DebugEvent event) {
		
		if (JSDebuggerPlugin.traceEnabled()) {
			JSDebuggerPlugin.trace("JSDebugTarget", "handleDebugEvent() - EventKind = " + event.getKind());
		}
		
		switch(event.getKind()) {
			case DebugEvent.SUSPEND :
				synchronized(fThreads) {
					Iterator<IJavaThreadWrapper> i = fThreads.values().iterator();
					while(i.hasNext()) {
						IJavaThreadWrapper t = i.next();
						if(t instanceof JSThread) {
							((JSThread)t).setDebugTargetSuspended();
						}
					}		
				}
				break;
			case DebugEvent.RESUME :
				synchronized(fThreads) {
					Iterator<IJavaThreadWrapper> i = fThreads.values().iterator();
					while(i.hasNext()) {
						IJavaThreadWrapper t = i.next();
						if(t instanceof JSThread) {
							((JSThread)t).setDebugTargetResumed();
						}
					}	
				}
				break;
			case DebugEvent.TERMINATE :				
				try {
					// Runs inside the filter callback; cleanUp removes this filter and clears
					// fThreads, so later events are no longer routed through wrappers.
					terminate();
				} 
				catch (Exception exc) {
					JSDebuggerPlugin.logError(exc);
				}
				break;
		}	
		
		refireEvent(event);
	}
	
	/**
	 * Lazily creates and stores a JavaSystemThread for an unknown thread, so the first event from
	 * any Java thread registers it.
	 */
	protected IJavaThreadWrapper getWrapperThread(IJavaThread thread) {
        synchronized (fThreads) {
			IJavaThreadWrapper t = fThreads.get(thread);
			if (t == null) {
				if (threadlogger.isLoggable(Level.FINEST))
					threadlogger.finest("create wrapper thread for: " + thread);
				t = new JavaSystemThread(this, thread);
				fThreads.put(thread, t);
			}	
			return t;
        }
	}
	
	/**
	 * Removes the map entry whose key equals the given thread, with the map locked.
	 */
	protected void removeThread(IThread thread) {
		synchronized(fThreads) {
			fThreads.remove(thread);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void threadTerminated(IThread thread) {
        removeThread(thread);            
	}
	
	public IProcess getProcess() {
		return fProcess;
	}
	
	/**
	 * True while any wrapper is held; after cleanUp it is false until getThreads rebuilds the map.
	 */
	public boolean hasThreads() throws DebugException {
		synchronized(fThreads) {
			return !fThreads.isEmpty();
		}
	}		
	
	/**
	 * With an empty map, for example before any thread event or after cleanUp, the map is rebuilt
	 * with one JavaSystemThread per thread of the wrapped target. Example: a wrapped target with
	 * three threads and an empty map yields three new entries and an array of three. Every thread
	 * of the wrapped target must be an IJavaThread or the cast throws.
	 */
	public IThread[] getThreads() throws DebugException {
		synchronized(fThreads) {
		    if (fThreads.size() == 0) {
		        // recreate threads
                IThread[] ts = fSubDebugTarget.getThreads();
                int len = ts.length;
                for (int i = 0; i < len; i++) {
                    IJavaThread thread = (IJavaThread) ts[i];
                    JavaSystemThread t = new JavaSystemThread(this, thread);
                    fThreads.put(thread, t);
                }
		    }

            IThread[] threads = new IThread[fThreads.size()];
            
		    Iterator<IJavaThreadWrapper> i = fThreads.values().iterator();
            int index = 0;
            while (i.hasNext()) {
                // The wrappers are returned in map order, which is the order they were inserted.
                threads[index++] = (IThread) i.next();
            }
			if (logger.isLoggable(Level.FINEST))
				logger.finest("getThreads: " + threads.length);
		
			return threads;
		}
	}
	
    /**
     * Because the entry is removed before it is put back, the new JavaSystemThread moves to the
     * end of the order. Example: with map order A, B, C and B a finished JSThread, the order
     * becomes A, C, B. The old wrapper is nullified while the lock is still held.
     */
    public void JSThreadISComplete(JSThread thread) {
        synchronized (fThreads) {
				IJavaThread jt = thread.getJavaThread();
				fThreads.remove(jt);
				JavaSystemThread t = new JavaSystemThread(this, jt);
				fThreads.put(jt, t);
				thread.nullify();
        }
    }
	
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return fSubDebugTarget.supportsBreakpoint(breakpoint);
	}
	                                    
	/**
	 * Chooses the connected or not-connected resource string and fills in fVMLabel, which stays
	 * null unless setVMLabel has been called.
	 */
	public String getName() throws DebugException {
		if (isAvailable()) {
			return StringUtil.format(ResourceHandler.getString("JSDebugTarget.Connectedto01"), new Object[] { fVMLabel }); //$NON-NLS-1$
		}
		else {
			return StringUtil.format(ResourceHandler.getString("JSDebugTarget.NotConnectedto01"), new Object[] { fVMLabel }); //$NON-NLS-1$
		}
	}
	
	/**
	 * Termination is offered only while the target is connected.
	 */
	public boolean canTerminate() {
		return CONNECTED_STATE;
	}
	
	/**
	 * @see IDebugTarget#isTerminated()
	 */
	public boolean isTerminated() {
		return !CONNECTED_STATE;
	}
	
	/**
	 * @see IDebugElement#terminate()
	 */
	public void terminate() throws DebugException {
		// cleanUp runs before disconnect, so suspended threads are resumed through the
		// still-attached Java target; the terminate event is fired last.
		cleanUp();
		fSubDebugTarget.disconnect();
		fireTerminateEvent();
	}
	
	/**
	 * Resumes every suspended thread that allows it and logs any failure without stopping the
	 * loop. It then marks the target disconnected, unregisters the filter and both listeners,
	 * removes the hidden breakpoints and empties the thread map.
	 */
	private void cleanUp() {
		if(fThreads != null) {
			Iterator<IJavaThread> threads = fThreads.keySet().iterator();
			while(threads.hasNext()) {
				IJavaThread thread = threads.next();
				try {
					// If the thread is suspended, resumes execution to the core VM machine.
					if(thread.isSuspended() && thread.canResume() ) {
						threadlogger.info("resuming thread: " + thread);
					    thread.resume();
					}
				}
				catch( Exception ex ) {
					JSDebuggerPlugin.logError( ex );						
				}
			}       
		}
		
		// Clearing the flag first makes isAvailable false, so breakpoint callbacks arriving during
		// the rest of cleanup are ignored.
		CONNECTED_STATE = false;
		DebugPlugin.getDefault().removeDebugEventFilter(this);
		DebugPlugin.getDefault().removeDebugEventListener(listener);
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
		removeScriptBreakpoints();
		
		synchronized(fThreads) {
			fThreads.clear();
		}
	}
	
	/**
	 * Run-control queries and commands act on the whole wrapped Java target rather than on single
	 * wrappers.
	 */
	public boolean canResume() {
		return fSubDebugTarget.canResume();
	}
	
	public boolean canSuspend() {
		return fSubDebugTarget.canSuspend();
	}
	
	public boolean isSuspended() {
		return fSubDebugTarget.isSuspended();
	}
	
	public void resume() throws DebugException {
		fSubDebugTarget.resume();
	}
	
	public void suspend() throws DebugException {
		fSubDebugTarget.suspend();	
	}
	
	/**
	 * Returns the breakpoints the manager holds for the model identifier
	 * "com.ibm.jscript.debugger", which debuggerConnectionCreated sends on in one batch.
	 */
	private IBreakpoint[] getJavaScriptBreakpoints() {
		return DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("com.ibm.jscript.debugger");
	}

	/**
	 * Only JSBreakpoint instances are forwarded, and only while the target is available; other
	 * breakpoint types are ignored here.
	 */
	public void breakpointAdded(IBreakpoint breakpoint) {
		if (isAvailable()) {
		    if (breakpoint instanceof JSBreakpoint) {
		        JSBreakpoint jsbp = (JSBreakpoint) breakpoint;
		        fJVMConnection.debugSettings().addBreakpoint(jsbp);
		    }
		}
	}
	
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	    if (isAvailable()) {
	        if (breakpoint instanceof JSBreakpoint) {
	            JSBreakpoint jsbp = (JSBreakpoint) breakpoint;
	            fJVMConnection.debugSettings().removeBreakpoint(jsbp);
	        }
	    }
	}
	
	/**
	 * The enabled state decides the action: an enabled script breakpoint is added to DebugSettings
	 * and a disabled one is removed.
	 */
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	    if (isAvailable()) {
		    if (breakpoint instanceof JSBreakpoint) {
		        JSBreakpoint jsbp = (JSBreakpoint) breakpoint;
		        if (isEnabled(jsbp)) {
			        fJVMConnection.debugSettings().addBreakpoint(jsbp);
		        }
		        else { 
		            fJVMConnection.debugSettings().removeBreakpoint(jsbp);
		        }
		    }    
	    }
	}
	
	/**
	 * A breakpoint whose state cannot be read is treated as disabled, so breakpointChanged removes
	 * it.
	 */
	private boolean isEnabled(JSBreakpoint breakpoint) {
		try {
			return breakpoint.isEnabled();
		} catch (CoreException e) {
			return false;
		}            
	}

    /**
     * Disconnect is not offered, yet a disconnect request still runs terminate; isDisconnected is
     * always false, so availability depends only on CONNECTED_STATE.
     */
    public boolean canDisconnect() {
        return false;
    }

    public void disconnect() throws DebugException {
        terminate();
    }
    
    public boolean isDisconnected() {
        return false;
    }

	/**
	 * Memory-block support and retrieval are both answered by the wrapped target.
	 */
	public boolean supportsStorageRetrieval() {
		return fSubDebugTarget.supportsStorageRetrieval();
	}
	
	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		return fSubDebugTarget.getMemoryBlock(startAddress, length);
	}

    /**
     * An IJavaDebugTarget adapter is answered by the wrapped target, not by this object; every
     * other adapter type goes to the superclass.
     */
    public Object getAdapter(Class adapter) {
    	if (adapter == IJavaDebugTarget.class)
    		return fSubDebugTarget.getAdapter(adapter);
    	return super.getAdapter(adapter);
    }
	
	/**
	 * No VM name or version is reported; both getters return null.
	 */
	public String getVMName() throws DebugException {
		return null;
	}

	public String getVersion() throws DebugException {
		return null;
	}

	/**
	 * Forced return and instance retrieval are reported as unsupported rather than delegated.
	 */
	public boolean supportsForceReturn() {
		return false;
	}

	public boolean supportsInstanceRetrieval() {
		return false;
	}
	
    /**
     * Available exactly while CONNECTED_STATE is true, because isDisconnected is always false.
     */
    public boolean isAvailable() {
    	return !isTerminated() && !isDisconnected();
    }	
    
	/**
	 * Describes a breakpoint for tracing, using the first non-null of the marker's message, JDT
	 * method name and JDT type name attributes. It returns "???" when none is set or when reading
	 * an attribute throws.
	 */
	public static String traceBreakpoint(IBreakpoint bp) {
		String desc = "???";
		IMarker marker = bp.getMarker();
		Object obj = null;
				try {
					obj = marker.getAttribute("message"); //$NON-NLS-1$
					if (obj == null)
						obj = marker.getAttribute("org.eclipse.jdt.debug.core.methodName"); //$NON-NLS-1$

					if (obj == null)
						obj = marker.getAttribute("org.eclipse.jdt.debug.core.typeName"); //$NON-NLS-1$

				} catch (CoreException e) {
					System.out.println(e.toString());
				}
		if (obj != null)
			desc = obj.toString();				
		return desc;
	}

	/**
	 * Stored for later reconnections and sent to DebugSettings immediately.
	 */
	public void setStoppingPolicy(DebugSettings.StopPolicy policy) {
		fStopPolicy = policy;			
		fJVMConnection.debugSettings().setStoppingPolicy(fStopPolicy);
	}
	
	public JVMConnection getJVMConnection() {
		return fJVMConnection;	    
	}
	
	public DebugSettings.StopPolicy getStoppingPolicy() {
	    return fStopPolicy;
	}
	
	public VirtualMachine getVirtualMachine() {
	    return fVM;
	}
	
    /**
     * Sends the current script breakpoints and stop policy into DebugSettings before connecting on
     * the given thread, so the connection starts with up-to-date settings.
     */
    public void debuggerConnectionCreated(ThreadReference threadRef) {
        fJVMConnection.debugSettings().updateBreakpoints(getJavaScriptBreakpoints());
        fJVMConnection.debugSettings().setStoppingPolicy(fStopPolicy);
        fJVMConnection.connect(threadRef);    
    }
    
	// private class definitions
	
	static class SSJSEventListener implements IDebugEventSetListener {

		/**
		 * Only RESUME events are acted on; all other kinds are ignored.
		 */
		public void handleDebugEvents(DebugEvent[] events) {
			for (DebugEvent e : events) {
				if (e.getKind() == DebugEvent.RESUME) {
					clearJavaIP( e);
				}
			}
		}
		
		private void clearJavaIP( DebugEvent e) {
			// Resumes caused by an expression evaluation are skipped, and only JavaSystemThread
			// sources are handled.
			if (!e.isEvaluation()) {			
				Object source = e.getSource();
				if (source instanceof JavaSystemThread) {
					JavaSystemThread jst = (JavaSystemThread) source;
					IJavaThread jthread = jst.getJavaThread();
						Job job = new ClearThreadDecorationsJob(this, "clear Java source selection", jthread);  //$NON-NLS-1$
						// Marked as a system job so it is not shown in progress views, and
						// scheduled to run later instead of on the event-dispatch thread.
						job.setSystem(true);
						job.schedule();
				}
			}
		}
	}

	/**
	 * From here on, the IJavaDebugTarget methods forward to the wrapped target through
	 * getJavaDebugTarget unless noted.
	 */
	public void addHotCodeReplaceListener(IJavaHotCodeReplaceListener listener) {
		getJavaDebugTarget().addHotCodeReplaceListener(listener);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#findVariable(java.lang.String)
	 */
	public IJavaVariable findVariable(String varName) throws DebugException {
		return getJavaDebugTarget().findVariable(varName);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#getAllThreadGroups()
	 */
	public IJavaThreadGroup[] getAllThreadGroups() throws DebugException {
		return getJavaDebugTarget().getAllThreadGroups();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#getDefaultStratum()
	 */
	public String getDefaultStratum() {
		return getJavaDebugTarget().getDefaultStratum();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#getJavaTypes(java.lang.String)
	 */
	public IJavaType[] getJavaTypes(String name) throws DebugException {
		return getJavaDebugTarget().getJavaTypes(name);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#getRequestTimeout()
	 */
	public int getRequestTimeout() {
		return getJavaDebugTarget().getRequestTimeout();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#getRootThreadGroups()
	 */
	public IJavaThreadGroup[] getRootThreadGroups() throws DebugException {
		return getJavaDebugTarget().getRootThreadGroups();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#getStepFilters()
	 */
	public String[] getStepFilters() {
		return getJavaDebugTarget().getStepFilters();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#isFilterConstructors()
	 */
	public boolean isFilterConstructors() {
		return getJavaDebugTarget().isFilterConstructors();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#isFilterStaticInitializers()
	 */
	public boolean isFilterStaticInitializers() {
		return getJavaDebugTarget().isFilterStaticInitializers();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#isFilterSynthetics()
	 */
	public boolean isFilterSynthetics() {
		return getJavaDebugTarget().isFilterSynthetics();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#isOutOfSynch()
	 */
	public boolean isOutOfSynch() throws DebugException {
		return getJavaDebugTarget().isOutOfSynch();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#isPerformingHotCodeReplace()
	 */
	public boolean isPerformingHotCodeReplace() {
		return getJavaDebugTarget().isPerformingHotCodeReplace();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#mayBeOutOfSynch()
	 */
	public boolean mayBeOutOfSynch() throws DebugException {
		return getJavaDebugTarget().mayBeOutOfSynch();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#newValue(boolean)
	 */
	public IJavaValue newValue(boolean value) {
		// Values are created by the wrapped target, so they belong to its VM.
		return getJavaDebugTarget().newValue(value);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#newValue(byte)
	 */
	public IJavaValue newValue(byte value) {
		return getJavaDebugTarget().newValue(value);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#newValue(char)
	 */
	public IJavaValue newValue(char value) {
		return getJavaDebugTarget().newValue(value);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#newValue(double)
	 */
	public IJavaValue newValue(double value) {
		return getJavaDebugTarget().newValue(value);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#newValue(float)
	 */
	public IJavaValue newValue(float value) {
		return getJavaDebugTarget().newValue(value);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#newValue(int)
	 */
	public IJavaValue newValue(int value) {
		return getJavaDebugTarget().newValue(value);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#newValue(long)
	 */
	public IJavaValue newValue(long value) {
		return getJavaDebugTarget().newValue(value);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#newValue(short)
	 */
	public IJavaValue newValue(short value) {
		return getJavaDebugTarget().newValue(value);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#newValue(java.lang.String)
	 */
	public IJavaValue newValue(String value) {
		return getJavaDebugTarget().newValue(value);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#nullValue()
	 */
	public IJavaValue nullValue() {
		return getJavaDebugTarget().nullValue();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#refreshState()
	 */
	public void refreshState() throws DebugException {
		getJavaDebugTarget().refreshState();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#removeHotCodeReplaceListener(org.eclipse.jdt.debug.core.IJavaHotCodeReplaceListener)
	 */
	public void removeHotCodeReplaceListener(IJavaHotCodeReplaceListener listener) {
		getJavaDebugTarget().removeHotCodeReplaceListener(listener);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#sendCommand(byte, byte, byte[])
	 */
	public byte[] sendCommand(byte set, byte code, byte[] data) throws DebugException {
		// Raw JDWP command bytes are passed to the wrapped target without being checked or
		// changed.
		return getJavaDebugTarget().sendCommand(set, code, data);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#setDefaultStratum(java.lang.String)
	 */
	public void setDefaultStratum(String stratum) {
		getJavaDebugTarget().setDefaultStratum(stratum);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#setFilterConstructors(boolean)
	 */
	public void setFilterConstructors(boolean filtered) {
		getJavaDebugTarget().setFilterConstructors(filtered);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#setFilterStaticInitializers(boolean)
	 */
	public void setFilterStaticInitializers(boolean filtered) {
		getJavaDebugTarget().setFilterStaticInitializers(filtered);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#setFilterSynthetics(boolean)
	 */
	public void setFilterSynthetics(boolean filtered) {
		getJavaDebugTarget().setFilterSynthetics(filtered);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#setRequestTimeout(int)
	 */
	public void setRequestTimeout(int timeout) {
		getJavaDebugTarget().setRequestTimeout(timeout);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#setStepFilters(java.lang.String[])
	 */
	public void setStepFilters(String[] filters) {
		getJavaDebugTarget().setStepFilters(filters);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#supportsAccessWatchpoints()
	 */
	public boolean supportsAccessWatchpoints() {
		return getJavaDebugTarget().supportsAccessWatchpoints();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#supportsHotCodeReplace()
	 */
	public boolean supportsHotCodeReplace() {
		return getJavaDebugTarget().supportsHotCodeReplace();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#supportsInstanceBreakpoints()
	 */
	public boolean supportsInstanceBreakpoints() {
		return getJavaDebugTarget().supportsInstanceBreakpoints();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#supportsModificationWatchpoints()
	 */
	public boolean supportsModificationWatchpoints() {
		return getJavaDebugTarget().supportsModificationWatchpoints();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#supportsMonitorInformation()
	 */
	public boolean supportsMonitorInformation() {
		return getJavaDebugTarget().supportsMonitorInformation();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#supportsRequestTimeout()
	 */
	public boolean supportsRequestTimeout() {
		return getJavaDebugTarget().supportsRequestTimeout();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#voidValue()
	 */
	public IJavaValue voidValue() {
		return getJavaDebugTarget().voidValue();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#isStepFiltersEnabled()
	 */
	public boolean isStepFiltersEnabled() {
		return getJavaDebugTarget().isStepFiltersEnabled();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#setStepFiltersEnabled(boolean)
	 */
	public void setStepFiltersEnabled(boolean enabled) {
		getJavaDebugTarget().setStepFiltersEnabled(enabled);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#supportsSelectiveGarbageCollection()
	 */
	public boolean supportsSelectiveGarbageCollection() {
		// Reported as unsupported instead of delegated, unlike the other support queries.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#supportsStepFilters()
	 */
	public boolean supportsStepFilters() {
		return getJavaDebugTarget().supportsStepFilters();
	}
    
	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#isFilterGetters()
	 */
	public boolean isFilterGetters() {
		// The getter, setter and step-through filter flags are read and written only on the
		// wrapped target; this class keeps no copy of them.
		return getJavaDebugTarget().isFilterGetters();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#isFilterSetters()
	 */
	public boolean isFilterSetters() {
		return getJavaDebugTarget().isFilterSetters();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#isStepThruFilters()
	 */
	public boolean isStepThruFilters() {
		return getJavaDebugTarget().isStepThruFilters();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#setFilterGetters(boolean)
	 */
	public void setFilterGetters(boolean filter) {
		getJavaDebugTarget().setFilterGetters(filter);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#setFilterSetters(boolean)
	 */
	public void setFilterSetters(boolean filter) {
		getJavaDebugTarget().setFilterSetters(filter);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaDebugTarget#setStepThruFilters(boolean)
	 */
	public void setStepThruFilters(boolean stepThruFilter) {
		getJavaDebugTarget().setStepThruFilters(stepThruFilter);
	}

}
