/*
 * Receives navigation before it happens, where doit can cancel it, and after.
 */
package com.ibm.collaboration.realtime.browser;

/** Listens to navigation. */
public interface LocationListener {
	void changing(LocationEvent event);

	void changed(LocationEvent event);
}
