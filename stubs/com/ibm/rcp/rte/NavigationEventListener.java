/* Stand-in for the client platform's rich-text editor (outside code that cannot be had): called members only. */
package com.ibm.rcp.rte;

/** Told before the editor follows a link. */
public interface NavigationEventListener {
	void navigate(NavigationEvent event);
}
