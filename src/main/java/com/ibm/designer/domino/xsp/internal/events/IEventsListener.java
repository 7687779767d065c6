/*
 * Callbacks for the events editor: a new element or event, and refreshes of server options, the
 * events panel and server or client script.
 */
package com.ibm.designer.domino.xsp.internal.events;

public interface IEventsListener {
	public void newElement();
	public void newEvent();
	public void updateServerOptions();
	public void updateEventsPanel();
	
	public void updateServerScript();
	public void updateClientScript();
}
