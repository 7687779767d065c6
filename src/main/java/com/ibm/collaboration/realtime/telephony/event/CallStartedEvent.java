/*
 * A call event carrying a raw, untyped List of addresses, got and set as a whole.
 */
package com.ibm.collaboration.realtime.telephony.event;

import java.util.List;

public interface CallStartedEvent extends CallEvent {
	List getAddresses();
	void setAddresses(List addresses);
}
