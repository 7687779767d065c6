package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceListener;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ProviderPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.util.TeleLogger;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.EndpointUnsupportedDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.ErrorDialog;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallEventListenerAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallEventListenerActionRunnable;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.ui.preferences.PreferencesUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class CListener implements CallListener, DeviceListener {
	/**
	 * Listeners are keyed by call id with weak keys, so an entry can vanish once no one else holds
	 * that call id string. Reads and writes synchronize on the map.
	 */
	private static Map<String, CListener> _clisteners = new WeakHashMap<String, CListener>();

	private static String CNAME = CListener.class.getName();
	private static TeleLogger TLOGGER = TeleLogger.getLogger(CNAME);
	private static final long serialVersionUID = 1L;

	/**
	 * Standard logging mechanism
	 */
	final static Logger logger = Logger.getLogger(CListener.class.getPackage()
			.getName());

	/**
	 * The shared instance is built with a null call id, so it is never entered in the listener
	 * map; it is the one registered with the call manager by startListening.
	 */
	private static CListener instance = new CListener(null);

	/**
	 * Stays null until loadCallEventListenerActions runs. Every lookup below dereferences it, so
	 * events arriving before startListening would fail.
	 */
	private static ArrayList<CallEventListenerAction> callEventListenerActions = null;

	private static String MEETINGS = "meetings";
	private static String CALLWINDOW = "callWindow";

	private static List<CListenerObserver> _observers = new ArrayList<CListenerObserver>();

	private List<String> _errorsCurrentlyDisplayed;

	public static CListener getInstance() {
		return instance;
	}

	protected IncomingCallEvent lastIncomingCall;

	public CListener(String callId) {
		if (callId != null) {
			addListener(callId, this);
		}
	}

	// given an event type or a call Id, find the listener. The 
	// CallEventListenerActionRunnable associated with that list is returned.
	// There is always a valid return value. If a match can't be found, then
	// the default is returned (i.e. callWindow)

	private CallEventListenerAction getListenerAction(String type, String callId) {
		// With no type given, prefer the action whose type matches the type of the listener
		// registered for this call id, compared ignoring case.
		if (type == null || type.equals("")) {
			if (callId != null) {
				CListener cListener = getListener(callId);
				if (cListener != null) {
					for (int i = 0; i < callEventListenerActions.size(); i++) {
						CallEventListenerAction action = callEventListenerActions
								.get(i);
						if (action.getType().equalsIgnoreCase(
								((cListener).getType()))) {
							return action;
						}
					}
				}
			}
		}
		if (type == null || type.equals("")) {
			type = CListener.CALLWINDOW; // set to default type
		}
		for (int i = 0; i < callEventListenerActions.size(); i++) {
			CallEventListenerAction action = callEventListenerActions.get(i);
			if (action.getType().equalsIgnoreCase(type)) {
				return action;
			}
		}
		// The fallback assumes at least one action was loaded. With an empty list this throws
		// IndexOutOfBoundsException.
		return callEventListenerActions.get(0); // return the first entry
	}

	/**
	 * Default implementation of the getType() method
	 */
	public String getType() {
		return "";
	}

	public EndpointDescriptor getPreferredEndpoint(String callId) {
		return null; // individual CListeners override if it is important to
						// apply
						// a different value
	}

	/***************************************************************************
	 * Catches deviceEvents that may occur outside normal flow of getting a call
	 * see deviceEvent API for details
	 * 
	 * @param event
	 *            represents a device event
	 * @throws TelephonyServiceException
	 */
	public void processDeviceEvent(DeviceEvent event)
			throws TelephonyServiceException {
		if (event.getEventType().equals("deviceError")) {
			String details = event.getDetails();
			MessageDialog.openError(null, Messages.device_error_encountered,
					details);
			CallWindowHandler.showTelephonyPreferences();
		} else {
			// For most onEvents, use the default action handler
			CallEventListenerAction action = getListenerAction("", null);
			CallEventListenerActionRunnable runnable = action.getRunnable();
			runnable.processDeviceEvent(event);
		}
	}

	/***************************************************************************
	 * Processes callEvents that may occur outside the normal flow of getting a
	 * call see callEvent API for details
	 * 
	 * @param event
	 *            represents a call event
	 * @throws TelephonyServiceException
	 */
	public void processCallEvent(CallEvent event)
			throws TelephonyServiceException {

		// Determine the correct listener to deliver this event to. This always
		// starts out with a global call event.
		CListener cListener = null;
		// Incoming calls always take the global path, even when a listener already exists for
		// their call id, because the global path is where a listener gets chosen and registered.
		if (!(event instanceof IncomingCallEvent)
				&& event.getCallId() != null) {
			cListener = CListener.getListener(event.getCallId());
		}
		if (cListener == null) {
			processGlobalCallEvent(event);
		} else {
			processLocalCallEvent(event);
		}

		// After a participant leaves or a call ends, alerts are unmuted only if none of the
		// connected calls reports isConnected. This undoes the mute posted on callStarted.
		if (event.getEventType().equals(
				"participantDisconnected")
				|| event.getEventType().equals(
						"callTerminated")) {
			List<Call> calls = CallHandler.getConnectedCalls();
			boolean connectedExists = false;
			for (Call call : calls) {
				if (call.isConnected()) {
					connectedExists = true;
				}
			}
			if (!connectedExists ) {
				MessageEvent messageEvent = new MessageEvent(
						new MessageEventCode(
								"/alerts/unmuted"));
				MessageProcessor.getInstance().postMessageEvent(messageEvent);
			}
		}
	}

	/***************************************************************************
	 * Processes callEvents that may occur outside the normal flow of getting a
	 * call see callEvent API for details
	 * 
	 * @param event
	 *            represents a call event
	 * @throws TelephonyServiceException
	 */
	public void processGlobalCallEvent(CallEvent event)
			throws TelephonyServiceException {

		String eventType = event.getEventType();
		CListener cListener;

		if (eventType.equals("serviceAvailable")) {
			ServiceProviderUtil.handleProviderAvailable(
					((ServiceEvent) event).getProviderId(),
					((ServiceEvent) event).getCommunityId());
		}

		// For telephony, a serviceUnavailable with reason unavailableLogout is not reported to the
		// adapter, but all listeners still receive the event.
		if (event.getEventType().equals("serviceUnavailable")) {
			String serviceType = ((ServiceEvent) event).getServiceType();
			String communityId = ((ServiceEvent) event).getCommunityId();
			if ("typeSoftphone".equals(serviceType)) {
				if (communityId != null) {
					CommunityAdapter.softphoneServiceUnavailable(communityId,
							((ServiceEvent) event).getProviderId());
				} else {
					if (logger.isLoggable(Level.FINE))
						logger.fine("No community ID specfied for softphone service unavailable, ignoring");
				}
			} else if ("typeTelephony".equals(serviceType)) {
				if (!"unavailableLogout".equals(event
						.getReason())) {
					CommunityAdapter.telephonyServiceUnavailable(
							((ServiceEvent) event).getProviderId(),
							communityId);
				}
			}
			// allow the listeners to have a chance to process the event
			passEventToAllListeners(event);
		}

		// Softphone service became available
		if (event.getEventType().equals("serviceAvailable")
				&& "typeSoftphone"
						.equals(((ServiceEvent) event).getServiceType())) {
			String communityId = ((ServiceEvent) event).getCommunityId();
			if (communityId != null) {
				CommunityAdapter.softphoneServiceAvailable(communityId,
						((ServiceEvent) event).getProviderId());
				EndpointManager.loadSettings();
			} else {
				if (logger.isLoggable(Level.FINE))
					logger.fine("No community ID specfied for softphone service available, ignoring");
			}
			// Softphone availability stops here, so the generic serviceAvailable branch below
			// never runs for it and never passes it on to listeners.
			return;
		}

		if (event.getEventType().equals("serviceUnavailable")) {
			String serviceType = ((ServiceEvent) event).getServiceType();
			String communityId = ((ServiceEvent) event).getCommunityId();
			if ("typeAudioVideo".equals(serviceType)) {
				if (communityId != null) {
					CommunityAdapter.audioVideoServiceUnavailable(communityId);
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("No community ID specfied for audio/video service unavailable, ignoring");
					}
				}
			}
		}

		if (event.getEventType().equals("serviceAvailable")
				&& "typeAudioVideo"
						.equals(((ServiceEvent) event).getServiceType())) {
			// Setup the audio/video communication
			String communityId = ((ServiceEvent) event).getCommunityId();
			if (communityId != null) {
				CommunityAdapter.audioVideoServiceAvailable(communityId);
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("No community ID specfied for audio/video service available, ignoring");
				}
			}
			// Audio/video availability also returns early. Only telephony and other service types
			// reach the shared serviceAvailable handling.
			return;
		}

		// Don't log the talk state broadcast traffic
		if (!("participantBeginTalking".equals(eventType) || "participantEndTalking"
				.equals(eventType))) {
			if (logger.isLoggable(Level.FINE)) {
				String destination = null;
				if (event instanceof IncomingCallEvent)
					destination = ((IncomingCallEvent) event).getPlaceId();
				String data[] = { eventType, event.getParticipantId(),
						destination, event.getCallId() };
				logger.log(Level.FINE, NLS.bind(
						LogMessages.global_call_listener, data));
			}
		}

		if ("serviceAvailable".equals(eventType)) {
			// Is telephony being restarted?
			if ("typeTelephony"
					.equals(((ServiceEvent) event).getServiceType())) {
				CommunityAdapter.telephonyServiceAvailable(
						((ServiceEvent) event).getProviderId(),
						((ServiceEvent) event).getCommunityId());
			}
			// For service availability, any listener that needs to do
			// something will have
			// to deal with it
			EndpointManager.loadSettings();
			passEventToAllListeners(event);
		} else if ("providerProperties"
				.equals(eventType)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(
						Level.FINE,
						LogMessages.CListener_2
								+ ((ProviderPropertiesEvent) event)
										.getProperties().getProperty(
												"communityId")
								+ " "
								+ ((ProviderPropertiesEvent) event)
										.getProperties().getProperty(
												"ServiceProviderId"));
			}
			PreferencesUtil.refreshTelephonyConnectionSettingsPreferencePage();
		} else if ("providerPropertyChange"
				.equals(eventType)) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.CListener_5
						+ event.getDetails());
			PreferencesUtil.refreshTelephonyConnectionSettingsPreferencePage();
		} else if (eventType
				.equals("providerEndpointChange")) {
			// If there's a change in the endpoints, then reload the endpoints
			EndpointManager.requestProviderEndpoints();
		} else if (event instanceof IncomingCallEvent) {
			// Remembered on whichever instance handled the event, normally the shared one, before
			// a per-call listener is looked up or created.
			lastIncomingCall = (IncomingCallEvent) event;
			cListener = CListener.getListener(event.getCallId(),
					(IncomingCallEvent) event);
			if (cListener != null) {
				// Delegates to the per-call listener. Subclasses are expected to override this,
				// because the base method would come back through this same dispatch.
				cListener.processGlobalCallEvent(event);
			}
		} else if (eventType
				.equals("incomingCallStale")
				|| eventType.equals("callTerminated")) {
			// Stale incoming call or terminated call
			passEventToAllListeners(event);
			// Listeners receive the event first, and the call's registration is removed only after
			// that, so they can still look it up while handling the event.
			if (CListener.getListener(event.getCallId()) != null) {
				CListener.removeListener(event.getCallId());
			}
		} else if (event.getCallId() == null
				&& eventType.equals("callServiceError")) {
			if ("UNSUPPORTED_SUT_ENDPOINT".equals(event
					.getReason())) {
				handleUnsupportedSUTEndpoint(event);
			} else {
				handleServiceError(event);
			}
		} else {
			cListener = CListener.getListener(event.getCallId());
			if (cListener != null) {
				cListener.processGlobalCallEvent(event);
			}
		}
	}

	private void passEventToAllListeners(CallEvent event) {
		for (CallEventListenerAction action : callEventListenerActions) {
			CallEventListenerActionRunnable runnable = action.getRunnable();
			try {
				runnable.processGlobalCallEvent(event);
			} catch (TelephonyServiceException e) {
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/***************************************************************************
	 * Processes callEvents specific to a call session
	 * 
	 * @param event
	 *            represents a call event
	 * @throws TelephonyServiceException
	 */
	public void processLocalCallEvent(CallEvent event)
			throws TelephonyServiceException {
		String eventType = event.getEventType();
		String data[] = { event.getEventType(), event.getParticipantId(), "",
				event.getCallId() };
		if (!("participantBeginTalking".equals(eventType) || "participantEndTalking"
				.equals(eventType))) {
			// Logged at FINE without checking isLoggable first, so the message is bound even when
			// FINE is disabled.
			logger.log(Level.FINE, NLS.bind(LogMessages.local_call_listener,
					data));
		}
		// current design uses the presence of a listener to indicate the state
		// of a call and the callId is the unique way to make that connection
		CListener cListener = CListener.getListener(event.getCallId());
		// Forwards to the registered listener unless it is this object, which prevents recursing
		// into itself.
		if (cListener != null && cListener != this) {
			cListener.processLocalCallEvent(event);
		}

		// When the call has started, mute alerts if the preference is set.
		if ("callStarted".equals(eventType)) {
			if (Preferences.isMuteAlerts()) {
				MessageEvent messageEvent = new MessageEvent(
						new MessageEventCode("/alerts/muted"));
				MessageProcessor.getInstance().postMessageEvent(messageEvent);
			}
		}

		// Removal happens before the status update below, so the terminated call's listener is
		// already gone when connected calls are counted.
		if ("callTerminated".equals(eventType)) {
			// The user initiated or someone else terminated the call.
			// The listener for this callID has completed it's job and can be
			// removed
			CListener.removeListener(event.getCallId());
		}

		if ("participantConnected".equals(eventType)
				|| "participantDisconnected".equals(eventType)
				|| "callTerminated".equals(eventType)) {
			if (TelephonyUIPlugin.getDefault().getPreferenceStore()
					.getBoolean("autoSetIAM")) {
				handleSetIAMStatus();
			}
		}
	}

	/**
	 * Status 1 is set when there are no connected calls, and 5 otherwise. A null list counts as
	 * "in a call". The global status is pushed only when the local status actually changed.
	 */
	private void handleSetIAMStatus() {
		List<Call> conns = TelephonyCallHandler.getCallManager()
				.getConnectedCalls();
		PersonInternal localPerson = PeopleUtil.getLocalPerson();
		int availability = localPerson.getStatus();
		boolean changed = false;
		if (conns != null && conns.size() == 0) {
			// no connected calls: available (1)
			if (availability != PeopleUtil.STATUS_ACTIVE) {
				localPerson.setStatus(PeopleUtil.STATUS_ACTIVE);
				changed = true;
			}
		} else {
			// in a call: busy (5)
			if (availability != PeopleUtil.STATUS_IN_MEETING) {
				localPerson.setStatus(PeopleUtil.STATUS_IN_MEETING);
				changed = true;
			}
		}
		if (changed) {
			// Here we have used Community API to set the global availability
			CommunityUtil
					.setGlobalStatus(PeopleUtil.convertToRtcStatus(localPerson.getStatus()));
		}
	}

	protected void handleIncomingCallInvalid(CallEvent event) {
	}

	// front-end to adding a listener
	protected void setCallId(String callId) {
		CListener.addListener(callId, this);
	}

	protected void removeCallId(String callId) {
		CListener.removeListener(callId);
	}

	protected String getCommunityId(Address[] addresses, String providerId) {
		return null; // no community id by default
	}

	protected boolean doCallChecks(Person[] persons, String communityId) {
		return true; // no checks by default
	}

	protected void handleServiceError(CallEvent event) {
		if (event instanceof ServiceErrorEvent) {
			if (((ServiceErrorEvent) event).getSeverity().equals(
					"severe")) {

				// display if there is an error to show
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("value of suppressTelephonyServiceErrors setting:"
							+ TelephonyUIPlugin
									.getDefault()
									.getPreferenceStore()
									.getString(
											"suppressTelephonyServiceErrors"));
				}
				// have we suppressed display?
				if (TelephonyUIPlugin
						.getDefault()
						.getPreferenceStore()
						.getBoolean("suppressTelephonyServiceErrors")) {
					return;
				}

				// Lazily created on the caller's thread. The list is then shared with the
				// runnables queued on the display thread.
				if (_errorsCurrentlyDisplayed == null) {
					_errorsCurrentlyDisplayed = new ArrayList<String>();
				}

				// Shown asynchronously on the display thread. An error text that is already
				// showing is skipped, so the same error is never stacked twice. The text is
				// removed again once the dialog returns, so it can appear on a later occurrence.
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						// Errors without details are tracked under the generic unknown-error text,
						// so identical unknown errors also collapse into one dialog.
						if (event.getDetails() != null) {
							if (isServiceErrorCurrentlyDisplayed(event
									.getDetails())) {
								return;
							}
							else {
								synchronized(_errorsCurrentlyDisplayed) {
									_errorsCurrentlyDisplayed.add(event.getDetails());
								}
							}
							Shell shell = new Shell(SWT.ON_TOP);
							ErrorDialog ed = new ErrorDialog(shell, Messages.error,
									null, event.getDetails(), null);
							ed.open();
							synchronized(_errorsCurrentlyDisplayed) {
								_errorsCurrentlyDisplayed.remove(event.getDetails()); // allow displaying again
							}
						} else {
							if (isServiceErrorCurrentlyDisplayed(Errors.unknown_service_error)) {
								return;
							}
							else {
								synchronized(_errorsCurrentlyDisplayed) {
									_errorsCurrentlyDisplayed.add(Errors.unknown_service_error);
								}
							}
							MessageDialog.openError(null, Messages.error,
										Errors.unknown_service_error);
							synchronized(_errorsCurrentlyDisplayed) {
								_errorsCurrentlyDisplayed.remove(Errors.unknown_service_error); // allow displaying again								
							}
						}
					}
				});
			}
		}
	}

	private boolean isServiceErrorCurrentlyDisplayed(String errText) {
		// The size check runs outside the lock. It is only a shortcut, and the loop under the lock
		// gives the real answer.
		if (errText == null || _errorsCurrentlyDisplayed.size() <=0) {
			return false;
		}
		// synchronized so another thread can add or remove onto the list
		synchronized(_errorsCurrentlyDisplayed) {
			for (String value : _errorsCurrentlyDisplayed) {
				if (errText.equals(value)) {
					return true;
				}
			}
		}
		return false;		
	}

	/**
	 * A dialog appears only if the address URI maps to a known endpoint. Otherwise the event is
	 * dropped silently.
	 */
	protected void handleUnsupportedSUTEndpoint(CallEvent event) {
		final EndpointDescriptor invalidEndpoint = EndpointManager
				.getEndpointForAddressUri(event.getAddressUri());
		if (invalidEndpoint != null) {
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					EndpointUnsupportedDialog eud = new EndpointUnsupportedDialog(
							null, invalidEndpoint);
					eud.open();
				}
			});
		}
	}

	public IncomingCallEvent getLastIncomingCall() {
		return lastIncomingCall;
	}

	public void initializeFromCallOptions(CallOptions callOptionsFromEvent) {
		// Default action is to do nothing
	}

	public void setLastIncomingCall(IncomingCallEvent lastIncomingCall) {
		this.lastIncomingCall = lastIncomingCall;
	}

	public void invalidateIncomingCall(String callId) {
		// Throws NullPointerException when no listener is registered for the call id. If the
		// registered listener is the instance the call arrived at and it does not override this
		// method, it calls itself without end.
		CListener.getListener(callId).invalidateIncomingCall(callId);
	}

	public String generateCallId() {
		return null; // no call id by default
	}

	public static CListener getListener(String callId) {
		synchronized (_clisteners) {
			return _clisteners.get(callId);
		}
	}

	public static void addListener(String callId, CListener clistener) {
		synchronized (_clisteners) {
			// A later registration for the same call id replaces the earlier one without any
			// notice to observers.
			_clisteners.put(callId, clistener);
		}
	}

	public static void removeListener(String callId) {
		synchronized (_clisteners) {
			// Observers hear only about removals that actually removed an entry, so removing an
			// unknown call id notifies no one. They are called while the map lock is held.
			if (_clisteners.remove(callId) != null) {
				CListener.informObservers(CListenerObserver.CALL_LISTENER_REMOVED, callId);
			}
		}
	}
	/**
	 * Adds an observer.
	 * Once added, it will receive listener update events.
	 * @param observer
	 */
	public static void addObserver(CListenerObserver observer) {
		if (observer == null) return;
		// Duplicates are ignored, so each observer is notified at most once per event.
		if (_observers.contains(observer)) return;
		_observers.add(observer);
	}
	/**
	 * Removes an observer.
	 * When removed, it will no longer receive listener update events.
	 * @param observer
	 */
	public static void removeObserver(CListenerObserver observer) {
		if (_observers == null || observer == null) return;
		_observers.remove(observer);
	}
	/**
	 * Informs the observers
	 * that some action has been performed on a CListener object.
	 * @param eventType - the type of action performed.
	 * @param data - the data associated with the event, e.g.,
	 * in the case of CALL_LISTENER_REMOVED, the callId
	 */
	private static void informObservers(String eventType, Object data) {
		if (_observers == null || _observers.size() <= 0) return;
		for (CListenerObserver observer : _observers) {
			observer.listenerUpdate(eventType, data);
		}
	}

	/**
	 * Returns the registered listener if there is one. Otherwise it picks the first action's
	 * runnable that is a CListener: a meetings type when the call options carry MeetingRoomId, and
	 * any non-meetings type when they do not. The chosen listener is initialized from the options
	 * and registered under the call id. It returns null when the provider data is not CallOptions
	 * or has no properties.
	 */
	public static CListener getListener(String callId, IncomingCallEvent event) {

		CListener cListener = CListener.getListener(callId);
		if (cListener != null) {
			return cListener;
		}
		// If no listener is registered, pick one from the call event listener actions
		Object providerData = event.getProviderData();
		if (!(providerData instanceof CallOptions)) {
			if (providerData == null) {
				logger.log(Level.FINE, "In getListener() - providerData is null");
			} else {
				logger.log(Level.FINE, "In getListener() - providerData is !CallOptions");
			}
			return null;
		}
		CallOptions callOptionsFromEvent = (CallOptions) providerData;

		Properties props = callOptionsFromEvent.getProperties();
		if (props == null) {
			return null;
		}
		String meetingId = props.getProperty("MeetingRoomId");
		Iterator acts = callEventListenerActions.iterator();
		// The first match wins, so the order of the extension registry decides which listener
		// handles a call.
		while (acts.hasNext() && cListener == null) {
			CallEventListenerAction action = (CallEventListenerAction) acts
					.next();
			if ((meetingId == null && !action.getType().equals(MEETINGS))
					|| (meetingId != null && action.getType().equals(MEETINGS))) {
				CallEventListenerActionRunnable r = action.getRunnable();
				if (r instanceof CListener) {
					cListener = (CListener) r;
				}
			}
		}

		if (cListener != null) {
			cListener.initializeFromCallOptions(callOptionsFromEvent);
			CListener.addListener(callId, cListener);
		}
		return cListener;
	}

	public static void stopListening(CallManager testCallManager) {
		try {
			// Errors from the call manager are swallowed on both stop and start.
			testCallManager.removeListener(getInstance());
		} catch (TelephonyServiceException ex) {
		}
	}

	public static void startListening(CallManager testCallManager) {
		loadCallEventListenerActions();
		try {
			testCallManager.addListener(getInstance());
		} catch (TelephonyServiceException ex) {
		}
	}

	/**
	 * Loads only once. The list is assigned before it is filled, and a missing extension point
	 * leaves it empty rather than null, so the dispatch code later sees an empty list.
	 */
	public static synchronized void loadCallEventListenerActions() {
		if (callEventListenerActions != null)
			return;

		callEventListenerActions = new ArrayList<CallEventListenerAction>();
		String plugInId = TelephonyUIPlugin.getDefault().getBundle()
				.getSymbolicName();
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint ep = reg.getExtensionPoint(plugInId,
				"callEventListenerAction");
		if (ep == null) {
			return;
		}
		IExtension[] extensions = ep.getExtensions();
		if (extensions == null) {
			return;
		}

		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] ce = extensions[i]
					.getConfigurationElements();

			for (int j = 0; j < ce.length; j++) {
				CallEventListenerAction newAction = new CallEventListenerAction(
						extensions[i].getNamespaceIdentifier(), ce[j]);
				callEventListenerActions.add(newAction);
			}
		}
	}
}
