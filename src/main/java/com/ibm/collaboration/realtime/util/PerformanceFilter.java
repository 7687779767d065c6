package com.ibm.collaboration.realtime.util;

import java.util.logging.Level;

/**
 * Filter for performance logging
 *
 */
public interface PerformanceFilter {
	/**
	 * Looks at the operation label and determines how much detail is to be
	 * logged for that operation.  If the log level is: <br>
	 * <b>FINEST</b> - all start and stop events, including their stack dump
	 * are recorded.<br>
	 * <b>FINER</b> - all start and stop events are recorded but no stack dump
	 * should be recorded<br>
	 * <b>FINE</b> - only stop events are recorded along with elapsed time
	 * and average elapsed time to date<br>
	 * <b>INFO</b> - as per fine but logged at info level
	 * Any other levels mean that no logging is done.
	 * @param label The label for an operation being measured
	 * @return The java.util.logging.Level value
	 */
	public Level getLogLevel(String label);
}
