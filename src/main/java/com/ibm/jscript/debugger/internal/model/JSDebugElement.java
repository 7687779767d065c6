package com.ibm.jscript.debugger.internal.model;

import com.ibm.jscript.debugger.JSDebuggerPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;

/**
 * The base JS debug element -- has a debug target
 * and defines some helper methods.
 *
 */
@SuppressWarnings("nls")
public abstract class JSDebugElement extends PlatformObject implements IDebugElement {

	/**
	 * Must match the id this plug-in registers for its debug model, or presentations and
	 * breakpoints will not associate with these elements.
	 */
	private static final String MODEL_ID = "com.ibm.jscript.debugger";
	
	/** logger for event logging */
	static Logger eventlogger = JSDebuggerPlugin.getEventsLogger(JSDebugElement.class);
	
	private JSDebugTarget  fJSDebugTarget;
	
	/**
	 * Creates an element belonging to the given debug target.
	 *
	 * @param target - JSDebugTarget
	 */
	public JSDebugElement(JSDebugTarget target)
	{
		fJSDebugTarget = target;
	}

	/**
	 * Returns the identifier of the debug model which this element is a part of
	 * 
	 * @return the identifier of the debug model which this element is a part of
	 * 
	 */
	public String getModelIdentifier() {
		return MODEL_ID;
	}

	/**
	 * Returns the debug target this object is associated with.
	 * In this case we just return the JS target.
	 * 
	 * @return debugTarget
	 */
	public IDebugTarget getDebugTarget()
	{
		return getJSDebugTarget();
	}
	
	/**
	 * Get the underlying JS debug target implementation.
	 * 
	 * @return underlying target implementation
	 */
	public JSDebugTarget getJSDebugTarget()
	{
		return fJSDebugTarget;
	}
	
	/**
	 * Sets the underlying debug target implementation.
	 * 
	 * @param debugTarget - the debug target implementation
	 */
	public void setJSDebugTarget(JSDebugTarget debugTarget)
	{
		fJSDebugTarget = debugTarget;
	}
	
	
	/**
	 * Helper getter to access the java debug target
	 * from the JS debug target
	 * @return java debug target
	 */
	public IJavaDebugTarget getJavaDebugTarget() {
		// Throws NullPointerException if no target was given or it was cleared through
		// setJSDebugTarget.
		return fJSDebugTarget.getJavaDebugTarget();
	}

	
	/**
	 * @see IDebugElement#getLaunch()
	 */
	public ILaunch getLaunch() {
		return getDebugTarget().getLaunch();
	}
	
	/**
	 * Convenience method to get the debug plugin
	 * 
	 * @return debug plugin
	 */
	protected DebugPlugin getDebugPlugin() {
		return DebugPlugin.getDefault();
	}	
	
	/**
	 * Fires the given debug event.
	 * 
	 * @param event the event to fire
	 */
	protected void fireEvent(DebugEvent event) {
		// The check avoids building the message string when fine logging is off.
		if (eventlogger.isLoggable(Level.FINE))
    {
			eventlogger.fine(this + " FIRE " + event);
    }
		fireEventSet(new DebugEvent[] {event});
	}
	
	/**
	 * Fires a set of debug events
	 * 
	 * @param events the set of events to fire
	 */
	protected void fireEventSet(DebugEvent[] events) {
		// Events go to the global DebugPlugin dispatcher, so every registered debug event listener
		// receives them.
		getDebugPlugin().fireDebugEventSet(events);
	}
	
	/**
	 * Convenience method to fire a creation event
	 */
	protected void fireCreationEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.CREATE));
	}
	
	/**
	 * Fires a resume event with unspecified detail
	 * 
	 * @see #fireResumeEvent(int)
	 */
	protected void fireResumeEvent() {
		// Detail 0 means no specific detail.
		fireResumeEvent(0);
	}	
	
	/**
	 * Convenience method to fire a resume event
	 * 
	 * @param detail details of the resume
	 */
	protected void fireResumeEvent(int detail) {
		fireEvent(new DebugEvent(this, DebugEvent.RESUME, detail));
	}
	
	/**
	 * Convenience method to fire a suspend event
	 * 
	 * @param detail details of the suspend
	 */
	protected void fireSuspendEvent(int detail) {
		fireEvent(new DebugEvent(this, DebugEvent.SUSPEND, detail));
	}
	
	/**
	 * Fires the specified debug event for a TERMINATE
	 */
	protected void fireTerminateEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
	}

	/**
	 * Fires the specified debug event for a CHANGE
	 */
	protected void fireChangeEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.CHANGE));
	}

	/**
	 * Fires the specified debug event for a CHANGE
	 */
	protected void fireChangeEvent(int id) {
		fireEvent(new DebugEvent(this, DebugEvent.CHANGE, id));
	}

	/**
	 * Refires the given debug event with this element as its source,
	 * keeping its kind and detail.
	 * 
	 * @param event debug event to refire
	 */
	protected void refireEvent(DebugEvent event) {
		// A new event is built so this element, not the original sender, becomes the source; kind
		// and detail are copied, other event data is not.
		fireEvent(new DebugEvent(this, event.getKind(), event.getDetail()));
	}
}
