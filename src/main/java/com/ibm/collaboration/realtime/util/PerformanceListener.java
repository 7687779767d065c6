package com.ibm.collaboration.realtime.util;

/**
 * Receives performance logging events
 *
 */
public interface PerformanceListener {
	/**
	 * Filters the incoming events based on the logging level
	 * @param event The operation/event to be logged or filtered out
	 */
	public void handlePerformanceEvent(PerformanceEvent event);
}
