package com.ibm.jscript.debugger.internal.model;

import com.ibm.commons.util.StringUtil;
import com.ibm.jscript.debug.ResourceHandler;
import com.ibm.jscript.debugger.JSDebuggerPlugin;
import com.ibm.jscript.debugger.comm.DebugInspectorConnection;
import com.ibm.jscript.debugger.comm.DebugSettings;
import com.ibm.jscript.debugger.comm.JVMConnection;
import com.ibm.jscript.debugger.comm.StackFrameData;
import com.ibm.jscript.debugger.comm.StackFrameReader;
import com.ibm.jscript.debugger.internal.editor.JSBreakpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.jdt.debug.core.IJavaObject;
import org.eclipse.jdt.debug.core.IJavaThread;

// a javascript thread is associated with one java thread of the debugged
// JVM and most information is collected from this JVM/thread.
//
// JSThread doesn't create any new threads, it wraps the java thread.
// javascript stack frames come from the client connection, java stack
// frames come from the wrapped thread.
//
public class JSThread extends AbstractJavaThreadWrapper
{
  // append the java stack frames after the javascript ones
  boolean includeJava = true;

  static Logger logger = JSDebuggerPlugin.getThreadLogger(JSThread.class);

  private final ThreadState fState = new ThreadState();
  private Request fCurrentUserRequest = Request.NONE;
  private ControlState fControlState = ControlState.NONE;

  // current breakpoint events (if any)
  private final Vector<IBreakpoint> fCurrentBreakpoints = new Vector<IBreakpoint>();

  // stack frames from eclipse and client
  private final ArrayList<IStackFrame> fJSStackFrames = new ArrayList<IStackFrame>( 10);
  private final ArrayList<IStackFrame> fJavaStackFrames = new ArrayList<IStackFrame>( 10);

  // combined list: jsStackFrames + javaStackFrames
  final List<IStackFrame> allStackFrames = new ArrayList<IStackFrame>();

  // stack frames have become invalid.  when refresh is true, allow them to be
  // recreated.
  private boolean fRefreshChildren = true;

  // connectionToTargetAgent
  DebugInspectorConnection fConnection = null;

  public JSThread( JSDebugTarget target, IJavaThread thread)
  {
    super( target, thread);
    disposeStackFrames();


    // create connection object
    fConnection = new DebugInspectorConnection( this);

    // the thread may already be suspended
    if( thread.isSuspended()) {
		logger.finer("thread suspended, connecting");
    }

    // alert debugger UI that a new debug source thread has arrived.
    fireCreationEvent();
  }

  // this object should completely detach from its JVM.  it's too late to
  // deregister.
  public void nullify()
  {
// clear all object
  fCurrentBreakpoints.clear();
  fJSStackFrames.clear();
  fJavaStackFrames.clear();
  fConnection = null;
  }

  public String getName()
  {
	String nm = null;
	try {
		nm = StringUtil.format( ResourceHandler.getString("JSThread.DesignerJavascriptThread"), new Object[] { super.getName()});
	} catch( Exception e){
		nm = StringUtil.format( ResourceHandler.getString("JSThread.DesignerJavascriptThreadUnknown"), new Object[0]);
	}
    return nm;
  }

  public boolean handleDebugEvent( DebugEvent event)
  {
    boolean handled = true;
    Action action = Action.NONE;
    Action eventAction = Action.NONE;

    //
    // possible problem, only one state, no possibility of multiple
    //  actions taken, remembered here.  checking of each event should coalesce
    //  any that must be acted upon and then act.  eg, when the resume and
    //  the suspend occur at once.
    //
    int detail = event.getDetail();
    int kind = event.getKind();
    switch( kind) {
      case DebugEvent.SUSPEND:
        if( getJavaThread().isSuspended()) {
          // always refresh data on suspended
          fRefreshChildren = true;
          switch( detail) {
            case DebugEvent.STEP_END:
              eventAction = handleStepEnd();
              break;
            case DebugEvent.EVALUATION:
              eventAction = Action.SUSPEND;
              break;
            case DebugEvent.BREAKPOINT:
              if( eventlogger.isLoggable(Level.FINER)) {
              eventlogger.finer( "BREAKPOINT hit: " + (event.getSource() == getJavaThread()) + ":" + event.getSource() + ":" + getJavaThread());
              }
              
              // Every breakpoint the java thread reports is checked; an unknown one marks the
              // event unhandled but does not stop the known ones from being acted on.
              IBreakpoint[] bps = getJavaThread().getBreakpoints();
              if( null != bps) {
	              for( int i=0; i<bps.length; i++) {
	            	  // Breakpoints that are neither the target's internal ones nor JSBreakpoints
	            	  // belong to others, so they are left to other handlers.
	            	  if( !this.isKnownBreakpoint( bps[ i])) {
	            		  handled = false;
	            		  continue;
	            	  }
	                  Action bpAction = handleBreakpointHit( bps[ i]);
	                  if( bpAction.hasPriority( eventAction)){ 
	                    eventAction = bpAction;
	                  }
	              }
              }
              break;
            case DebugEvent.EVALUATION_IMPLICIT:
              eventAction = Action.NONE;
              break;
            default:
              // some thread was suspended but not the the current sub thread.
              eventAction = Action.SUSPEND;
              break;
          }
        }
        break;
      case DebugEvent.TERMINATE:
        fState.set( State.TERMINATED);
        getJSDebugTarget().threadTerminated( getJavaThread());
        fireTerminateEvent();
        break;
      case DebugEvent.CREATE:
        fireCreationEvent();
        break;
      case DebugEvent.RESUME:
          if( detail == DebugEvent.EVALUATION) {
            fState.set( State.EVALUATING);
            fireResumeEvent( detail);        	  
          }
    	  break;
      default:
        break;
    }
    // Only one action survives; a suspend from any breakpoint outranks the resumes the internal
    // breakpoints ask for.
    if( eventAction.hasPriority( action))
      action = eventAction;

    doActionRequest( action);

    return handled;
  }
  protected boolean isKnownBreakpoint( IBreakpoint bp)
  {
	  JSDebugTarget target = getJSDebugTarget();
	  // Only reference identity with the target's fields counts here; listing an entry twice has
	  // no effect.
	  IBreakpoint[] known = {
			  target.BP_STOPHERE,
			  target.BP_DEREGISTERWITHCLIENT,
			  target.BP_REGISTERWITHCLIENT,
			  target.BP_DEBUGGERCONNECTIONCALLBACK,
			  target.BP_DEBUGGERCONNECTIONCALLBACK,
			  target.BP_REGISTERWITHCLIENT,
			  target.BP_GETUPDATES
	  };
	  for( IBreakpoint breakpoint : known) {
		  if( bp == breakpoint) {
			  return true;
		  }
	  }
	  if( bp instanceof JSBreakpoint) {
		  return true;
	  }
	  return false;
  }
  protected Action handleBreakpointHit( IBreakpoint breakpoint)
  {
	  if( logger.isLoggable( Level.FINE)) {
	  logger.fine( "JSThread::handleBreakpointHit: " + JSDebugTarget.traceBreakpoint( breakpoint));
	  }
    Action action = Action.NONE;
    JSDebugTarget target = getJSDebugTarget();
    try{
    // The internal breakpoints resume the java thread themselves and return NONE; only BP_STOPHERE
    // and JSBreakpoint hits ask for a suspend.
    if( breakpoint == target.BP_STOPHERE) {
      boolean javaSuspended = getJavaThread().isSuspended();
		logger.fine( "BP_STOPHERE hit while java suspended = " + javaSuspended);
          if( isSuspended()) {
        	  logger.fine( "BP_STOPHERE hit while isSuspended = true");
          } else {
	        logger.fine( "BP_STOPHERE hit, will suspend");
	        action = Action.SUSPEND;
          }
    } else
    if( breakpoint == target.BP_DEREGISTERWITHCLIENT) {
      // connection may be being terminated.  deregister from debugger
      // and wait for termination
      // on entry to this breakpoint, the BP_REGISTERWITHCLIENT breakpoint
      // is reenabled for it's return trip.
      target.setBreakpointState( target.BP_REGISTERWITHCLIENT, true);
      if( null != fConnection) fConnection.deregisterWithClient();
      fireTerminateEvent();

      // resume and wait for thread death.
      resumeSubThread();
    } else
    if( breakpoint == target.BP_DEBUGGERCONNECTIONCALLBACK) {
      // now that the java thread has dropped into the breakpoint,
      // disable it's one time use.
      target.setBreakpointState( target.BP_DEBUGGERCONNECTIONCALLBACK, false);
      // notify debugger connection
      getJSDebugTarget().debuggerConnectionCreated( getThreadReference());

      resumeSubThread();
    } else
    if( breakpoint == target.BP_REGISTERWITHCLIENT) {
      if( fConnection != null) {
        if( !fConnection.isConnected()) {
		logger.finest( "BP_REGISTERWITHCLIENT hit");
        // connect and register with the client.
        fConnection.registerWithClient( getThreadReference());
        // Disarmed after a successful register so later passes do not register twice; when already
        // connected it stays armed.
        target.setBreakpointState( target.BP_REGISTERWITHCLIENT, false);
        } else {
        	logger.fine( "BP_REGISTERWITHCLIENT hit already connected: " + this);
        }
      } else {
        logger.info( "BP_REGISTERWITHCLIENT hit when fConnection == null");
      }
      //let it go.
      resumeSubThread();
    } else
    if( breakpoint == target.BP_GETUPDATES) {
      target.setBreakpointState( target.BP_GETUPDATES, false);
	  // notify jvm agent that we are supended.
      DebugSettings settings = this.getDebugSettings();
      if( null != settings) {
    	  settings.debuggerSuspended( this.getUnderlyingThread());
      }
      fireResumeEvent();

      // let the java thread go
      resumeSubThread();
    } else
    if( breakpoint instanceof JSBreakpoint) {
      fCurrentBreakpoints.add( breakpoint);
      action = Action.SUSPEND;
    }
    }catch( Exception ex){
    	logger.severe( ex.toString());
    }

    return action;
  }
  private DebugSettings getDebugSettings()
  {
	  IDebugTarget target = this.getDebugTarget();
	  if( target instanceof JSDebugTarget){
		  JVMConnection conn = ((JSDebugTarget) target).getJVMConnection();
		  if( null != conn) {
			  DebugSettings settings = conn.debugSettings();
			  return settings;
		  }
	  }
	  return null;
  }
  protected Action handleStepEnd()
  {
    // change of state
    Action action = Action.NONE;
    // A step that ends inside the connection callback only counts as a stop if the user asked for
    // step into; any other request lets the thread run on.
    if( fControlState == ControlState.STEP_INTO_CALLBACK) {
      fControlState = ControlState.NONE;
      switch( fCurrentUserRequest) {
        case STEP_INTO:
          action = Action.SUSPEND;
          break;
        default:
          action = Action.RESUME;
          break;
      }
    } else {
      action = Action.SUSPEND;
    }

    return action;
  }

  protected void doActionRequest( Action action)
  {
	  if(eventlogger.isLoggable(Level.FINE)) {
	  eventlogger.fine( "doActionRequest " + action);
	  }
    try{
      switch( action) {
        case SUSPEND:
          setSuspended();
          break;
        case STEP_INTO:
           logger.finest( "getJavaThread().stepInto");
          getJavaThread().stepInto();
          break;
        case STEP_OVER:
           logger.finest( "getJavaThread().stepOver");
          getJavaThread().stepOver();
          break;
        case STEP_RETURN:
           logger.finest( "getJavaThread().stepReturn");
          getJavaThread().stepReturn();
          break;
        case USER_RESUME:
          // If the resume fails the thread is shown as suspended again, so the UI does not show it
          // running while it is still stopped.
          try{
            resume();
          } catch( DebugException ex) {
            setSuspended();
          }
          break;
        case RESUME:
          resumeSubThread();
          break;
        case NONE:
        default:
          break;
      }
    } catch( DebugException ex) {
      // the java thread could not be controlled; report it and show the
      // thread as suspended
		JSDebuggerPlugin.logError( ex);
      setSuspended();
    }

  }

  protected void setRunning()
  {
	  logger.fine( "JSThread::setRunning");
    fCurrentBreakpoints.clear();
  }
  protected void setSuspended()
  {
	  logger.fine( "JSThread::setSuspended");
    // determine which kind of suspended event has been hit
    if( fCurrentBreakpoints.size() > 0) {
      setSuspended( DebugEvent.BREAKPOINT);
    } else
    if( isStepping()) {
      setSuspended( DebugEvent.STEP_END);
    } else
    if( fCurrentUserRequest == Request.SUSPEND) {
      setSuspended( DebugEvent.CLIENT_REQUEST);
    } else {
      // otherwise report it as a breakpoint
      setSuspended( DebugEvent.BREAKPOINT);
    }
  }
    protected void setSuspended( int detail)
    {
	  logger.fine( "JSThread::setSuspended: " + detail);
      // State is set before events are fired so listeners that query it already see SUSPENDED.
      setSuspendState();
      fireSuspendEvent( detail);
      fireChangeEvent( DebugEvent.STATE);
      fireChangeEvent();
      try {
	      IStackFrame topStackFrame = getTopStackFrame();
	 	  if( logger.isLoggable( Level.FINE)) {
	    	  logger.fine( "JSThread::setSuspended topStackFrame " + topStackFrame);
	      }
	      if( topStackFrame instanceof JSStackFrame) {
		      JSStackFrame jsStackFrame = (JSStackFrame)topStackFrame;
		      jsStackFrame.fireChangeEvent( DebugEvent.STATE);
	      } else {
	    	  logger.warning( "top frame is not JSStackFrame: " + topStackFrame);
	      }
      } catch( DebugException ex){
    	  logger.log( Level.SEVERE, "exception attempting to fire event in setSuspended", ex);
      }
    }
  protected void setSuspendState()
  {
	  logger.fine( "JSThread::setSuspendState");
    fState.set( State.SUSPENDED);
    // clear the requests, now that they have been satisfied.
    fCurrentUserRequest = Request.NONE;
    fControlState = ControlState.NONE;
  }
  protected void resumeSubThread()
  {
	  logger.fine( "JSThread::resumeSubThread");
    try {
    	logger.finest( "getJavaThread().resume");
      // let thread go
      getJavaThread().resume();
    } catch( DebugException ex) {
		JSDebuggerPlugin.logError( ex);
    }
  }

  public void setDebugTargetSuspended()
  {
    // this should be suspended, by all definitions, and expecting updates
    // from the client.
	  logger.fine( "JSThread::setDebugTargetSuspended");
    // Once terminated, calls from the target are ignored so a dead thread never looks suspended or
    // running again.
    if( !isTerminated()) {
      fRefreshChildren = true;
      setSuspendState();
    }
  }
  
  public void setDebugTargetResumed()
  {
    // this should be resumed, by all definitions, and not expecting updates
    // from the client.
	  logger.fine( "JSThread::setDebugTargetResumed");
    if( !isTerminated()) {
        fCurrentUserRequest = Request.RUN;
        fState.set( State.RUNNING);
        setRunning();
        disposeStackFrames();
      }
  }

	// context
	public boolean hasStackFrames() throws DebugException
	{
	  if( includeJava) {
	    if( fJSStackFrames.size() > 0 || fJavaStackFrames.size() > 0) {
	      return true;
	    } else {
	      return false;
	    }
	  } else {
	    if( fJSStackFrames.size() > 0) {
	      return true;
	    } else {
	      return false;
	    }
	  }
	}
	public IStackFrame[] getStackFrames() throws DebugException
	{
	  // A terminated thread always reports no frames, even if the caches still hold some.
	  if( fState.get() == State.TERMINATED) {
	    return new IStackFrame[0];
	  }

	  // returns a list of stack frames identifying client and jvm stack elements.
	  List<IStackFrame> list = computeStackFrames();
	  if( list == null) {
	    return new IStackFrame[0];
	  }

	  return list.toArray( new IStackFrame[list.size()]);
	}
	public IStackFrame getTopStackFrame() throws DebugException
	{
	  List<IStackFrame> frames = computeStackFrames();
	  if( frames == null || frames.isEmpty()) {
	    return null;
	  }

	  return frames.get( 0);
	}

	public IBreakpoint[] getBreakpoints()
	{
	  return fCurrentBreakpoints.toArray( new IBreakpoint[fCurrentBreakpoints.size()]);
	}


	protected List<IStackFrame> computeStackFrames() throws DebugException
	{
	  int i, last;
	  // After nullify there is no connection; the cached JS frames are returned as they are,
	  // without the java frames.
	  if( fConnection == null) {
	    if( fJSStackFrames.size() == 0) {
	      logger.fine( "computeStackFrames() called after nullify");
	    } else {
	   	logger.fine( "computeStackFrames() called while fConnection==null");
	    }
	    return fJSStackFrames;
	  }
	  synchronized( fJSStackFrames) {
	  if( fRefreshChildren) {
	    ArrayList list = fConnection.getStackFrameInfo( getUnderlyingThread());
		if( logger.isLoggable( Level.FINE)) {
		logger.fine( "JSThread::computeStackFrames: " + list);
		}
	    // the front end may have updated the stack, but the debugger
	    // won't know that until the next thread suspended event
	    if( list == null) return null;

	    StackFrameReader srf = new StackFrameReader( list);

	    StackFrameData sfd = null;
	    IStackFrame frame = null;
	    // The client reader lists frames top first, so index 0 is the top; both lists are walked
	    // from the bottom so the unchanged lower part of the stack keeps its frame objects.
	    last = srf.size() - 1; // stack runs from 0 at top to size-1 at bottom
	    int startIndex = fJSStackFrames.size() - 1;
	    i = startIndex;
	    // walk both stacks from the bottom, reusing frames that still match
	    for( int sfdIndex = last; sfdIndex >= 0; i--, sfdIndex--) {
	      try{
	        sfd = srf.get( sfdIndex);
	        frame = i >= 0 ? fJSStackFrames.get( i) : null;
          if( frame instanceof JSStackFrame) {
            JSStackFrame jsf = (JSStackFrame)frame;
            // A frame matching by name and source is only updated with its new line and uid, so
            // views holding it keep the same object across suspends.
            if( jsf.equals( sfd.name, sfd.sourceID)) {
              jsf.initialize( sfd.line, sfd.uid);
              continue;
            } else {
              jsf.nullify();
            }
            }
	        // A mismatching cached frame is nullified above, then swapped for a new frame at the
	        // same index.
	        if( i >= 0) {
	            // remove old element
	            frame = fJSStackFrames.remove( i);
	        } else {
	          // add missing elements at the top
	          i = 0;
	        }
	        
	        JSStackFrame jsStackFrame = new JSStackFrame( this, sfd.name, sfd.sourceID, sfd.sourceContainer, sfd.sourcePath, sfd.line, sfd.uid);
	        // add new element
	        fJSStackFrames.add( i, jsStackFrame);
	      } catch( Exception ex) {
	    	  logger.severe( ex.toString());
	      }
	    }
	    // remove extra elements 
	    for( ; i>=0; i--) {
	      frame = fJSStackFrames.get( i);
	      if( frame instanceof JSStackFrame) {
	        JSStackFrame jsf = (JSStackFrame)frame;
	        jsf.nullify();
	      }
	      fJSStackFrames.remove( i);
	    }
		// The cache stays valid until a suspend event, setDebugTargetSuspended or
		// disposeStackFrames sets the refresh flag again.
		fRefreshChildren = false;
	    fJavaStackFrames.clear();
	    IStackFrame[] frames = getJavaThread().getStackFrames();
	    for(IStackFrame stackFrame: frames) {
	      fJavaStackFrames.add( stackFrame);
	    }
	  }
	  }
	  // The same allStackFrames list is cleared and refilled on every call, so a caller holding an
	  // earlier result sees it change.
	  if( includeJava) {
	    allStackFrames.clear();
	    allStackFrames.addAll( fJSStackFrames);
	    allStackFrames.addAll( fJavaStackFrames);
	    return allStackFrames;
	  } else {
	    return fJSStackFrames;
	  }
	}
	public void disposeStackFrames()
	{
	  if( null != fJSStackFrames) fJSStackFrames.clear();
	  if( null != fJavaStackFrames) fJavaStackFrames.clear();
	  fRefreshChildren = true;
	}

	//Steppable operations
	public boolean canResume()
	{
	  return isSuspended();
	}
	public boolean canSuspend()
	{
	  return !isSuspended();
	}
	public boolean isSuspended()
	{
	  if( fState.get() == State.SUSPENDED) {
	    return true;
	  } else {
	    return false;
	  }
	}
	public void resume() throws DebugException
	{
	  fCurrentUserRequest = Request.RUN;
	  fState.set( State.RUNNING);
	  // invalidate frames so they will be re-created
	  disposeStackFrames();
	  // halt the target debug listener and remove "suspended" line
	  fConnection.resume( getUnderlyingThread());
	  // inform the stack frames of a resume happening
	  fireResumeEvent();
	  resumeSubThread();
	}
	public void suspend() throws DebugException
	{
	  fCurrentUserRequest = Request.SUSPEND;
	  fConnection.suspend( getUnderlyingThread());
	  // The client is told to suspend first; the java thread is then let go so it can reach the
	  // client's stop point.
	  resumeSubThread();
	}


	//Steppable operations
	public boolean isStepping()
	{
	  if( fState.get() == State.STEPPING) {
	    return true;
	  } else {
	    return false;
	  }
	}
	public boolean canStepInto()
	{
	  return isSuspended();
	}
	public void stepInto() throws DebugException
	{
		if(!canStepInto()) {
			return;
		}
	  fCurrentUserRequest = Request.STEP_INTO;
	  fState.set( State.STEPPING);
	  // Every step sets state and request before the client call, and the java thread is resumed
	  // last so the step can run.
	  fConnection.stepInto( getUnderlyingThread());
	  fireResumeEvent( DebugEvent.STEP_INTO);
	  resumeSubThread();
	}
	public boolean canStepOver()
	{
	  return isSuspended();
	}
	public void stepOver() throws DebugException
	{
		if(!canStepOver()) {
			return;
		}
	  fCurrentUserRequest = Request.STEP_OVER;
	  fState.set( State.STEPPING);
	  fConnection.stepOver( getUnderlyingThread());
	  fireResumeEvent( DebugEvent.STEP_OVER);
	  resumeSubThread();
	}
	public boolean canStepReturn()
	{
	  return isSuspended();
	}
	public void stepReturn() throws DebugException
	{
		if(!canStepReturn()) {
			return;
		}
	  fCurrentUserRequest = Request.STEP_RETURN;
	  fState.set( State.STEPPING);
	  fConnection.stepReturn( getUnderlyingThread());
	  fireResumeEvent( DebugEvent.STEP_RETURN);
	  resumeSubThread();
	}

  public DebugInspectorConnection getConnection() {
    return fConnection;
  }

  public Object getAdapter( Class adapter)
  {
    if( adapter == JSThread.class) {
      return this;
    }
    IJavaThread jdiThread = getJavaThread();
    return jdiThread.getAdapter( adapter);
  }

  //
  // package private
  //
  enum Request
  {
    NONE,
    STEP_INTO,
    STEP_OVER,
    STEP_RETURN,
    RUN,
    SUSPEND
  }
	enum Action
	{
	  NONE,
	  RESUME,
	  USER_RESUME,
	  STEP_RETURN,
	  STEP_OVER,
	  STEP_INTO,
	  SUSPEND;

	  /**
	   * Priority follows declaration order: a later constant wins over an earlier one, so SUSPEND
	   * beats every step and resume action and NONE never wins.
	   */
	  public boolean hasPriority( Action action)
	  {
	    if( this.ordinal() > action.ordinal())
	      return true;
	    else
	      return false;
	  }
	}
	enum State
	{
	  RUNNING, STEPPING, SUSPENDED, TERMINATED, EVALUATING
	}
	enum ControlState
	{
	  NONE, STEP_INTO_CALLBACK
	}
	public boolean canStepWithFilters() {
		return true;
	}
	public void stepWithFilters() throws DebugException {
		stepInto();
	}
	public boolean isSystemThread() throws DebugException {
		return getJavaThread().isSystemThread();
	}
	public int getFrameCount() throws DebugException {
		// Counts only the cached frames; it does not refresh them like getStackFrames does.
		if( includeJava) {
			return fJSStackFrames.size( ) + fJavaStackFrames.size( ); 
		} else {
			return fJSStackFrames.size( ); 
		}
	}
	public boolean isDaemon() throws DebugException {
		return getJavaThread().isDaemon();
	}
	public IJavaObject getThreadObject() throws DebugException {
		return getJavaThread().getThreadObject();
	}

	private class ThreadState
	{
	  private State state = State.RUNNING;

	  State get()
	  {
	    return state;
	  }
	  /**
	   * Every state change fires a STATE change event, including repeated sets of the same state.
	   */
	  void set( State state)
	  {
	    if( logger.isLoggable( Level.FINER)) {
	      boolean isStepping = getJavaThread().isStepping();
	      boolean isSuspended = getJavaThread().isSuspended();
	      boolean isTerminated = getJavaThread().isTerminated();
	      String modifiers = StringUtil.format( "- sub step [{0}] susp [{1}] term [{2}]", new Object[] { isStepping, isSuspended, isTerminated});
		logger.finer( "setting JSThreadState: " + state + modifiers);
	    }
	    this.state = state;
	    fireChangeEvent( DebugEvent.STATE);
	  }
	}
}
