package com.ibm.jscript.engine;

import com.ibm.jscript.JSContext;

/**
 * A script context whose subclasses choose what scripts may reach: Java classes (the Java bridge)
 * and Java bean properties. A subclass that overrides these creates the context without
 * initialising it, then calls init once it is allocated, so the overrides are in effect.
 */
public class ExtendedJSContext extends JSContext {

	public ExtendedJSContext(boolean init) {
		// Subclasses pass false and call init after construction, so their overrides of the access
		// checks are in effect.
		if (init) {
			init(this);
		}
	}

	/** Makes the context ready: its standard objects and its registry of types. */
	protected static void init(JSContext context) {
		// This is called for its effect; the returned registry is not kept here.
		context.getRegistry();
	}

	/** Whether scripts may use Java classes. */
	public boolean hasJavaBridge() {
		// Both checks default to allowed; a subclass returns false to deny.
		return true;
	}

	/** Whether scripts may read and write Java bean properties. */
	public boolean hasJavaBeanAccess() {
		return true;
	}
}
