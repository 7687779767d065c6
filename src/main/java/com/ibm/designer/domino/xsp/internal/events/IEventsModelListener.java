/*
 * Single callback used to report that the events model changed.
 */
package com.ibm.designer.domino.xsp.internal.events;

public interface IEventsModelListener {
	public void modelChanged();
}
