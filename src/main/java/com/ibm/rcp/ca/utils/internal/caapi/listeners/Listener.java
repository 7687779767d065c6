package com.ibm.rcp.ca.utils.internal.caapi.listeners;

import java.util.EventListener;

/**
 * <p>Listener interface definition.</p>
 */
public interface Listener extends EventListener {

	/**
	 * <p>Called when an event of interest occurs.</p>
	 * 
	 */
	void handleEvent(Event event);

	/**
	 * <p>Called when the listener added to the event notifier is subsequently removed.</p>
	 * 
	 * 
	 */
	void removed(); 

}
