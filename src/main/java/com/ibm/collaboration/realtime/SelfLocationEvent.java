/*
 * Carries the Self whose location changed, kept apart from the event source that is passed
 * separately.
 */
package com.ibm.collaboration.realtime;

import java.util.EventObject;

/**
 * The user's own location changed.
 */
public class SelfLocationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Self self;

	public SelfLocationEvent(Object source, Self self) {
		super(source);
		this.self = self;
	}

	public Self getSelf() {
		return self;
	}
}
