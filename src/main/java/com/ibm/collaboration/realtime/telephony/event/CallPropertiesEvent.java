/*
 * A call event carrying the call's properties, read and replaced as one Properties set.
 */
package com.ibm.collaboration.realtime.telephony.event;

import java.util.Properties;

public interface CallPropertiesEvent extends CallEvent {
	Properties getProperties();
	void setProperties(Properties properties);
}
