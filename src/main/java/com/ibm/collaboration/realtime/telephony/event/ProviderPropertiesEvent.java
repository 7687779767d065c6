/*
 * A call event carrying a provider's Properties and an untyped List of capabilities, each replaced
 * whole.
 */
package com.ibm.collaboration.realtime.telephony.event;

import java.util.List;
import java.util.Properties;

public interface ProviderPropertiesEvent extends CallEvent {
	Properties getProperties();
	void setProperties(Properties properties);
	List getCapabilities();
	void setCapabilities(List capabilities);
}
