package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationError;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationHandler;
import com.ibm.collaboration.realtime.telephony.internal.CallValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AbstractCallValidator
 */
public abstract class AbstractCallValidator implements CallValidator {
	
	
	public static final String VALIDATE_CALL_METHOD = "validateCall"; //$NON-NLS-1$
	public static final String IS_VALID_METHOD = "isValid"; //$NON-NLS-1$
	
	private CallValidationHandler _callValidationHandler;
	private Map<Person, CallValidationError> _notCallablePeople = new HashMap<Person, CallValidationError>();

	/**
	 * @return the set of callable people
	 */
	public Set<Person> getCallablePeople(Person[] people) {
		// Dedupe only happens when the list is copied into a HashSet, so a person passed twice
		// appears once; order is not kept. A null array throws NullPointerException.
		List<Person> callable = new ArrayList<Person>();
		for (int i = 0; i < people.length; i++) {
			if (! _notCallablePeople.containsKey(people[i]))
				callable.add(people[i]);
		}
		return new HashSet<Person>(callable);
	}
	
	/**
	 * @return the set of not callable people
	 */
	public Set<Person> getNotCallablePeople() {
		// Returns the live key view of the map, not a copy: it reflects later additions, and
		// removing from it removes the entry and its reason.
		return _notCallablePeople.keySet();		
	}
	
	/**
	 * @return the map of not callable people with reasons
	 */
	@Override
	public Map<Person, CallValidationError> getNotCallablePeopleWithReasons () {
		// Returns the internal map itself, so callers that merge it (as the composite validator
		// does) see later changes, and can change this validator's state.
		return _notCallablePeople;
	}
	
	/**
	 * @return the validation handler
	 */
	public CallValidationHandler getCallValidationHandler() {
		return _callValidationHandler;
	}
	
	/**
	 * @param handler the handler to set
	 */
	@Override
	public void setCallValidationHandler(CallValidationHandler handler) {
		_callValidationHandler = handler;
	}
	
	/**
	 * Set property not Callable with reason
	 */
	protected void setNotCallableWithReason(Person person, CallValidationError msg) {
		// A second call for the same person replaces the earlier reason; only the last one is
		// kept.
		_notCallablePeople.put(person, msg);
	}
	
	/**
	 * Set property not Callable with reason
	 */
	protected void setNotCallableWithReason(Map<Person, CallValidationError> people) {
		// Reasons already recorded for a person in the incoming map overwrite the ones held here.
		_notCallablePeople.putAll(people);
	}
	
	/**
	 * Handle Messages Error
	 * @param error the validation error to show
	 */
	protected void handleValidationMessageError(CallValidationError error) {
		// With no handler set the error is silently dropped; the call flow goes on as if it had
		// been shown.
		if (_callValidationHandler != null)
			_callValidationHandler.handleValidationMessageError(error);
	}

	
	protected boolean handleEndpointValidationDialog(CallOptionsInternal options, Map<String, EndpointDescriptor> _endpoints) {
		// Without a handler the dialog is skipped and the result is true, so validation proceeds.
		if (_callValidationHandler != null)
			return _callValidationHandler.handleEndpointValidationDialog(options, _endpoints);
		return true;
	}
	
	/**
	 * @param notCallablePeople the people that cannot be called, with reasons
	 * @param callablePeople the people that can be called
	 * 
	 * Handle open Who is callable and Prompt for invite dialogs
	 */
	protected boolean handleNotCallablePeople(Map<Person, CallValidationError> notCallablePeople, Set<Person> callablePeople) {
		// With no handler, not-callable people are accepted without prompting and the method
		// returns true.
		if (_callValidationHandler != null)
			return _callValidationHandler.handleNotCallablePeople(notCallablePeople, callablePeople);
		return true;
	}
	
	protected void handleInviteDialog(String callType) {
		if (_callValidationHandler != null) {
			_callValidationHandler.handleInviteDialog(callType);	
		}
	}
		
	/**
	 * @param people the people that will be invited
	 * @param callType the type of call, audio or video
	 * 
	 * Handle open mixed conf phones invite dialog
	 */
	protected void handleInviteDialog(Person[] people, String callType) {
		if (_callValidationHandler != null) {
			_callValidationHandler.handleInviteDialog(people, callType);
		}
	}

	/**
	 * @param person that will be called
	 * @param callType the type of call, audio or video
	 * @return true to continue processing or false to abort
	 * 
	 * Handle the Call Anyway and Handle the don't ask again checkbox
	 */
	protected boolean handleWarningStatus(Person person, String callType) {
		// No handler means no warning prompt: the call proceeds.
		if (_callValidationHandler != null)
			return _callValidationHandler.handleWarningStatus(person, callType);
		return true;
	}
	
	/**
	 * @param endpoint that will be used if user confirms endpoint switch
	 * 
	 */
	protected boolean handleUpdateEndpoint(EndpointDescriptor endpoint) {
		// No handler means the endpoint switch counts as confirmed.
		if (_callValidationHandler != null) 
			return _callValidationHandler.handleUpdateEndpoint(endpoint);
		return true;
	}
}
