package com.ibm.jscript.debugger.internal.model;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.jdt.debug.core.IJavaObject;
import org.eclipse.jdt.debug.core.IJavaThread;

/**
 * JS model element that is not a thread itself; it only delegates some of its calls
 * to an underlying thread.
 * It is used on JDT threads that represent system threads.
 */
public class JavaSystemThread extends AbstractJavaThreadWrapper {

	
	public JSDebugTarget jsDebugTarget = null;
	
	public JavaSystemThread(JSDebugTarget jsDebugTarget, IJavaThread thread) {
		super(jsDebugTarget, thread);
		this.jsDebugTarget = jsDebugTarget;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jdt.debug.core.IJavaThread#isSystemThread()
	 */
	public boolean isSystemThread() throws DebugException {
		//JavaSystem threads, are system threads
		return getJavaThread().isSystemThread();
	}
	
    public String getModelIdentifier() {
        return getJavaThread().getModelIdentifier();
    }

	/**
	 * Always reports the event as handled. Termination is passed to the target before the
	 * terminate event fires, so the target can drop this thread first.
	 */
	public boolean handleDebugEvent(DebugEvent event) {
		boolean handled = true;
		//forward event from the underline thread
		int detail= event.getDetail();
        int kind= event.getKind();	
        if (kind == DebugEvent.TERMINATE ) {	
            getJSDebugTarget().threadTerminated(getJavaThread());
            fireTerminateEvent();
            return handled;
        }
        // A suspend at a breakpoint that the target reports as a hidden JS breakpoint is not
        // forwarded, so the view does not show that stop.
        if ((kind == DebugEvent.SUSPEND) && (detail == DebugEvent.BREAKPOINT) && (jsDebugTarget.isJSHiddenBreakpoint(getJavaThread().getBreakpoints()))) {
			//if the suspend events only due to JS debugging operation, don't forward
			return handled;
		}
		//refire the event of the real underline thread. This make the event look coming from this object
		//better hide the underline thread, if possible
		refireEvent(event);
		return handled;
	}

	public int getFrameCount() throws DebugException {
		return getJavaThread().getFrameCount();
	}

	public boolean isDaemon() throws DebugException {
		return getJavaThread().isDaemon();
	}

	public IJavaObject getThreadObject() throws DebugException {
		return getJavaThread().getThreadObject();
	}
	
}
