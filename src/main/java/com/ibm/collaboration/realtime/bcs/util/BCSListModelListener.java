package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.model.BCSListModelEvent;

import java.util.EventListener;

/**
 * Interface definition that specifies methods to listen for changes to a BCS
 * model list.
 */
public interface BCSListModelListener extends EventListener
{
	/**
	 * Called with the event describing the list change.
	 */
	public void listChanged(BCSListModelEvent event);
}
