/*
 * Contract for building default SUT endpoint conditions from a host condition and endpoint
 * descriptors, reporting the outcome as a boolean.
 */
package com.ibm.collaboration.realtime.telephony.sti.condition;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.sti.preferences.SUTEndpointCondition;

import java.util.List;

public interface IConditionFactory {
	public boolean createDefaultConditions(SUTEndpointCondition hostCondition,
										   List<EndpointDescriptor> descriptors);
}
