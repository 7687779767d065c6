/*
 * Presents a JDT IJavaThread as a JS debug element by handing most thread operations (stack
 * frames, stepping, suspend and resume, monitors, evaluation) to the thread given at construction.
 * Termination goes to the owning debug target instead, so terminating through one wrapper ends the
 * whole target. Events passed to handleDebugEvent are refired with this wrapper as the source. The
 * name is read once and cached. Disconnect, out-of-synch and evaluation-in-progress queries report
 * fixed values rather than asking the wrapped thread.
 */
package com.ibm.jscript.debugger.internal.model;

import com.ibm.jscript.debug.ResourceHandler;
import com.ibm.jscript.debugger.JSDebuggerPlugin;
import com.sun.jdi.ThreadReference;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDisconnect;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.jdt.debug.core.IEvaluationRunnable;
import org.eclipse.jdt.debug.core.IJavaObject;
import org.eclipse.jdt.debug.core.IJavaThread;
import org.eclipse.jdt.debug.core.IJavaThreadGroup;
import org.eclipse.jdt.debug.core.IJavaVariable;
import org.eclipse.jdt.internal.debug.core.model.JDIThread;

/**
 * Supports the concept of a JDI ThreadReference
 * but has no underlying awareness of a stack.
 *
 */
public abstract class AbstractJavaThreadWrapper extends JSDebugElement implements IJavaThreadWrapper, IDisconnect
{
	/**
	 * The wrapped thread; it is set once, and nearly every IJavaThread method below forwards to
	 * it.
	 */
	private final IJavaThread fSubThread;
	/**
	 * A localized default that stays in place only if reading the wrapped thread's name fails in
	 * the constructor.
	 */
	private String  fName = ResourceHandler.getString("AbstractJavaThreadWrapper.Thread"); //$NON-NLS-1$
	
	static Logger logger = JSDebuggerPlugin.getThreadLogger(AbstractJavaThreadWrapper.class);

	
	public AbstractJavaThreadWrapper(JSDebugTarget target, IJavaThread subthread)
	{
		super(target);
		
		fSubThread = subthread;
		// The name is captured only here, so getName keeps returning this value even if the
		// wrapped thread is later renamed.
		try
		{
      fName = fSubThread.getName();
    } catch (DebugException e)
    {
      e.printStackTrace();
    }
	}
	
	/**
	 * Returns the wrapped Java thread.
	 */
	public IJavaThread getJavaThread() {
		return fSubThread;
	}
	
	/**
	 * Returns the JDI ThreadReference underlying the wrapped thread,
	 *  or null if it is not a JDIThread.
	 */
	protected ThreadReference getThreadReference()
	{
	  // Only a JDIThread exposes its JDI reference. For any other thread this logs at severe level
	  // and returns null, which getUnderlyingThread passes on to its callers.
	  if (fSubThread instanceof JDIThread)
	  {
	    JDIThread fSubThread2 = (JDIThread) fSubThread;
	    return fSubThread2.getUnderlyingThread();
	  }
	  logger.severe("returning null from getThreadReference"); //$NON-NLS-1$
	  return null;
	}
	
	
  /**
   * Always reports the event as handled. The refired copy keeps the kind and detail but has this
   * wrapper as its source, so listeners see the wrapper rather than the wrapped thread.
   */
  public boolean handleDebugEvent(DebugEvent event) {
    // forward to all
    refireEvent(event);
    return true;
  }
  
  
  // IJavaThread methods.....
  // Note: all of these methods use the IJavaThread passed into the constructor.
  
  public ThreadReference getUnderlyingThread(){
    return getThreadReference();
  }

  public IStackFrame[] getStackFrames() throws DebugException {
    return fSubThread.getStackFrames();
  }

  public boolean hasStackFrames() throws DebugException {
    return fSubThread.hasStackFrames();
  }

  public int getPriority() throws DebugException {
    return fSubThread.getPriority();
  }

  public IStackFrame getTopStackFrame() throws DebugException {
    return fSubThread.getTopStackFrame();
  }

  public String getName() throws DebugException {
    return fName;
  }

  public IBreakpoint[] getBreakpoints() {
    return fSubThread.getBreakpoints();
  }

  public Object getAdapter(Class adapter) {
    return fSubThread.getAdapter(adapter);
  }

  public boolean canResume() {
    return fSubThread.canResume();
  }

  public boolean canSuspend() {
    return fSubThread.canSuspend();
  }

  public boolean isSuspended() {
    return fSubThread.isSuspended();
  }

  public void resume() throws DebugException {
    fSubThread.resume();
  }

  public void suspend() throws DebugException {
    fSubThread.suspend();
  }

  public boolean isSystemThread() throws DebugException {
    return fSubThread.isSystemThread();
  }

  public boolean canStepInto() {
    return fSubThread.canStepInto();
  }

  public boolean canStepOver() {
    return fSubThread.canStepOver();
  }

  public boolean canStepReturn() {
    return fSubThread.canStepReturn();
  }

  public boolean isStepping() {
    return fSubThread.isStepping();
  }

  public void stepInto() throws DebugException {
    fSubThread.stepInto();
  }

  public void stepOver() throws DebugException {
    fSubThread.stepOver();
  }

  public void stepReturn() throws DebugException {
    fSubThread.stepReturn();
  }

  /**
   * Termination questions go to the debug target, not to the wrapped thread.
   */
  public boolean canTerminate() {
    return getDebugTarget().canTerminate();
  }


  public boolean isTerminated() {
      return getDebugTarget().isTerminated();
  }


  /**
   * A DebugException from the target is swallowed and only traced when tracing is enabled, so
   * callers never see a failed terminate.
   */
  public void terminate() throws DebugException {
      try {
          getDebugTarget().terminate();
      } catch (DebugException e) {
          if (JSDebuggerPlugin.traceEnabled()) { JSDebuggerPlugin.trace(e); }
      }
  }

  public boolean isOutOfSynch() throws DebugException
  {
    return false;
  }

  public boolean mayBeOutOfSynch() throws DebugException
  {
    return false;
  }

  public boolean isPerformingEvaluation()
  {
    return false;
  }

  public String getThreadGroupName() throws DebugException {
    return fSubThread.getThreadGroupName();
  }

  public IJavaVariable findVariable(String expression) throws DebugException {
    return fSubThread.findVariable(expression);
  }

  public void runEvaluation(IEvaluationRunnable evaluation, IProgressMonitor monitor, int evaluationDetail, boolean hitBreakpoints) throws DebugException {
    fSubThread.runEvaluation(evaluation, monitor, evaluationDetail, hitBreakpoints);
  }

  public void queueRunnable(Runnable runnable) {
    fSubThread.queueRunnable(runnable);
  }

  public void terminateEvaluation() throws DebugException {
    fSubThread.terminateEvaluation();
  }

  public boolean canTerminateEvaluation() {
    return fSubThread.canTerminateEvaluation();
  }

  public IJavaObject getContendedMonitor() throws DebugException {
    return fSubThread.getContendedMonitor();
  }

  public IJavaObject[] getOwnedMonitors() throws DebugException {
    return fSubThread.getOwnedMonitors();
  }

  public boolean hasOwnedMonitors() throws DebugException {
    return fSubThread.hasOwnedMonitors();
  }

  public void stop(IJavaObject exception) throws DebugException {
    fSubThread.stop(exception);
  }

  public boolean canStepWithFilters() {
      return true;
  }

  public void stepWithFilters() throws DebugException {
      // steps over instead of a filtered step
      fSubThread.stepOver();
  }

  public IJavaThreadGroup getThreadGroup() throws DebugException {
    return fSubThread.getThreadGroup();
  }

  /**
   * Disconnect is not supported: this returns false, disconnect does nothing and isDisconnected is
   * always false.
   */
  public boolean canDisconnect() {
    return false;
  }

  public void disconnect() throws DebugException {
  }

  public boolean isDisconnected() {
    return false;
  }
  
}
