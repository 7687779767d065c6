/* Stand-in for the client platform's composite-application runtime (outside code that cannot be had): called members only. */
package com.ibm.rcp.portal.app.ui.service;

/** Told of the composite-application UI events (page and application opened, closed, failed). */
public interface CompositeApplicationUIAdapterListener {
	void event(CompositeApplicationUIEvent event);
}
