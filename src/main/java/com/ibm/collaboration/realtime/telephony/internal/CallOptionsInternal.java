/*
 * Extends the public CallOptions with what the core fills in before placing a call. This covers
 * the callees as Person objects, the call manager, the community id, the endpoint, the expected
 * addresses and the service provider id. It also adds telephone-call and meeting flags.
 */
package com.ibm.collaboration.realtime.telephony.internal;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;

import java.util.List;

public interface CallOptionsInternal extends CallOptions {
	Person[] getCallees();
	void setCallees(Person[] callees);
	CallManager getCallManager();
	String getCommunityId();
	void setCommunityId(String communityId);
	EndpointDescriptor getEndpointDescriptor();
	void setEndpointDescriptor(EndpointDescriptor endpoint);
	/** The addresses the call was started to, as the call window lists them before they join. */
	com.ibm.collaboration.realtime.telephony.Address[] getExpectedAddresses();
	/**
	 * Expected addresses are set as an untyped List but read back as an Address array.
	 */
	void setExpectedAddresses(List addresses);
	String getServiceProviderId();
	void setServiceProviderId(String providerId);
	boolean isMeeting();
	/**
	 * Only the telephone-call flag has a setter; isMeeting is read-only here.
	 */
	boolean isTelephoneCall();
	void setTelephoneCall(boolean telephoneCall);
}
