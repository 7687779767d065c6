/*
 * Callbacks through which validators involve the user: endpoint validation, invite and warning
 * dialogs, handling uncallable people, and showing a CallValidationError; it also supplies the
 * validators list.
 */
package com.ibm.collaboration.realtime.telephony.internal;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface CallValidationHandler {
	boolean handleEndpointValidationDialog(CallOptionsInternal options, Map<String, EndpointDescriptor> endpoints);
	void handleInviteDialog(String callType);
	void handleInviteDialog(Person[] people, String callType);
	/**
	 * Receives each uncallable person mapped to the CallValidationError that explains why,
	 * alongside the set of people who can be called.
	 */
	boolean handleNotCallablePeople(Map<Person, CallValidationError> notCallablePeople, Set<Person> callablePeople);
	boolean handleWarningStatus(Person person, String callType);
	boolean handleUpdateEndpoint(EndpointDescriptor endpoint);
	void handleValidationMessageError(CallValidationError error);
	List<CallValidator> getCallValidators();
}
