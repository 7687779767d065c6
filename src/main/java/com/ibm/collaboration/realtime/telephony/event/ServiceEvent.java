/*
 * A call event about a service: community and provider ids, service type, an address URI and a
 * reason, all as settable strings.
 */
package com.ibm.collaboration.realtime.telephony.event;

public interface ServiceEvent extends CallEvent {
	String getCommunityId();
	void setCommunityId(String communityId);
	String getProviderId();
	void setProviderId(String providerId);
	String getServiceType();
	void setServiceType(String serviceType);
	String getAddressUri();
	void setAddressUri(String addressUri);
	String getReason();
	void setReason(String reason);
}
