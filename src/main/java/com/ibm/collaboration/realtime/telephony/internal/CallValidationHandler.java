package com.ibm.collaboration.realtime.telephony.internal;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;

import java.util.Map;

public interface CallValidationHandler {
	void handleEndpointValidationDialog(CallOptionsInternal options, Map<String, EndpointDescriptor> endpoints);
	void handleInviteDialog(String message);
	void handleUpdateEndpoint(EndpointDescriptor endpoint);
	void handleValidationMessageError(CallValidationError error);
}
