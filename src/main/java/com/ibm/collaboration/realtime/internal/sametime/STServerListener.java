package com.ibm.collaboration.realtime.internal.sametime;

import com.lotus.sametime.awareness.AttributeEvent;

/**
 * Internal listener to serve server attributes notifications
 */
public interface STServerListener {

	/**
	* An attribute has changed.
	*/
	public void attrChanged(AttributeEvent event);

	/**
	 * An attribute has been removed.
	 */
	public void attrRemoved(AttributeEvent event);
}
