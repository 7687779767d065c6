/*
 * Turns client call requests (start, end, transfer, merge, mute, conference) into requests on an
 * STIService, and turns server and phone-grid callbacks back into CallEvents for the listener
 * manager. A static map holds one STIService per logged-in community. handleCommunityLogin creates
 * and inits each one; handleServiceAvailable adopts the first that becomes available and builds
 * the device and rule managers; handleServiceUnavailable tears that state down and reattaches to
 * any other available service. Call state is shared with SUTCallManager, SUTUserManager and
 * SUTPhoneGridListenerImpl, and clearCallData resets all of them together. _participantsAdded and
 * _pendingConnectedEvents hold back participantConnected events until the matching
 * participantAdded has been dispatched, and capabilities start from a default list, are changed by
 * the server configuration and are then re-evaluated per call.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.multimedia.phonegrid.CallInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.exception.InvalidOperationException;
import com.ibm.collaboration.realtime.telephony.exception.ServiceUnavailableException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnknownAddressException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.service.AbstractCallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sti.Activator;
import com.ibm.collaboration.realtime.telephony.sti.STIService;
import com.ibm.collaboration.realtime.telephony.sti.STIServiceRemote;
import com.ibm.collaboration.realtime.telephony.sti.event.CallInfoEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantImpl;
import com.ibm.collaboration.realtime.telephony.sti.preferences.SUTEndpointConditionFactory;
import com.ibm.collaboration.realtime.telephony.sti.strings.Errors;
import com.ibm.collaboration.realtime.telephony.sti.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindowHelper;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.preferences.PreferencesUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.lotus.sametime.core.comparch.STSession;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.osgi.framework.Bundle;

/**
 * Abstract base class. The softphone and auto-answer hooks near the end do nothing here and are
 * meant for subclasses, and the three PhoneGridListener callbacks forward unchanged to the SUT
 * phone grid listener.
 */
public abstract class STICallServiceProvider extends AbstractCallServiceProvider implements CallServiceProvider, PhoneGridListener
{
	private static final String CNAME = STICallServiceProvider.class.getName();
	/**
	 * Assigned only by the constructor, and only when SUT is enabled, so getInstance returns null
	 * otherwise and handleShutdown then does nothing. Being volatile, the assignment is visible to
	 * other threads.
	 */
	private static volatile STICallServiceProvider instance = null;
	private static final Logger _logger = Logger.getLogger(CNAME);

	/**
	 * Both managers wrap the current STIService. handleServiceAvailable creates them and
	 * handleServiceUnavailable sets them back to null, which is why getEndpoints, saveRules and
	 * setPreferredEndpoint test them for null.
	 */
	private STIDeviceManager _stiDeviceManager;
	private STIRuleManager _stiRuleManager;
	/**
	 * Final, and non-null only when SUT was enabled at construction; most call methods use these
	 * three without a null check, so they assume that case.
	 */
	private final SUTUserManager _sutUserManager;
	private final SUTCallManager _sutCallManager;
	private final SUTPhoneGridListenerImpl _sutPhoneGridListener;
	/**
	 * Guards initialize and destroy so the SUT UI activities are shown or hidden once per
	 * transition.
	 */
	private boolean _initialized;
	/**
	 * Static map from community id to the STIService created at login for it, shared by every
	 * instance; login, logout and the unavailable handler change or copy it under the
	 * STICallServiceProvider.class lock.
	 */
	private static HashMap<String, STIService> _serviceMap = new HashMap<String, STIService>();
	private String _serviceVersion;
	/**
	 * The service adopted by the first serviceAvailable event. It is null again after
	 * serviceUnavailable, and getStiService throws while it is null.
	 */
	private STIService _stiService;
	/**
	 * Set by handleConferenceServiceProperties and cleared on serviceUnavailable. When present,
	 * startCall sends the String-valued call options to it before starting a conference.
	 */
	private String _conferencingServiceId;
	private boolean _serviceAvailable;
	/**
	 * When true, muteCall and unmuteCall act on the whole conference, and a muted guest loses the
	 * muteParticipant capability.
	 */
	private boolean _conferenceMuteLock;
	private MatchTimeConditionJob _timeConditionJob;
	/**
	 * Returned by getMaximumUsers. The configuration value sti-MaximumConferenceParticipants
	 * replaces it when that value parses to zero or more.
	 */
	private int _maximumConferenceParticipants = 6;
	/**
	 * participantConnected events waiting for their participantAdded, keyed by participant id
	 * only. A later pending event for the same id therefore replaces an earlier one, even one for
	 * another call.
	 */
	private final Hashtable<String, CallEvent> _pendingConnectedEvents = new Hashtable<String, CallEvent>();
	// maps client callIds to a Vector of the lower case ids of added participants
	private final Hashtable<String, Vector<String>> _participantsAdded = new Hashtable<String, Vector<String>>();
	/**
	 * Makes handleCallInfoEvent act only on the first call list after each serviceAvailable; it is
	 * reset on serviceUnavailable.
	 */
	private boolean _initialCallInfoReceived;
	/**
	 * The community whose service handleCommunityLogout is terminating. handleServiceUnavailable
	 * compares against it to tell a logout from a lost connection, then clears it.
	 */
	private String _loggingOutCommunityId;
	private final HashMap _setNamedDeviceRequests = new HashMap();
	private int _defaultRNATimeout;
	/**
	 * Set by saveRules when named device lists must be created first. handleNamedDeviceListSet
	 * saves the rules and clears it once no list requests are outstanding; both methods read and
	 * write it under the lock on the next line.
	 */
	private boolean _saveRulesAfterDeviceListCreation;
	private Object _saveRulesAfterDeviceListCreationLock = new Object();
	/**
	 * Makes handlePreferredTargetRetrieved run its startup steps only for the first preferred
	 * target after each serviceAvailable.
	 */
	private boolean _initialPreferredTargetReceived;
	/**
	 * Configuration properties from the last serviceAvailable event, exposed through
	 * getConfiguration.
	 */
	private Properties _configuration;
	private boolean _mobileRulesSupported;

	private static final String SUT_ACTVITY_ID = "com.ibm.sametime.sut.ui"; //$NON-NLS-1$
	private static final String SUT_CORE_ACTVITY_ID = "com.ibm.sametime.sut.ui.core"; //$NON-NLS-1$
	private static final String SUT_CALLHISTORY_ACTVITY_ID = "com.ibm.sametime.sut.ui.callhistory"; //$NON-NLS-1$
	private static final String SUT_PHONEBOOK_ACTVITY_ID = "com.ibm.sametime.sut.ui.phonebook"; //$NON-NLS-1$
	private static final String SUT_PREFERENCE_ID = "com.ibm.sametime.sut.ui.preferences.ConditionsPreferencePage"; //$NON-NLS-1$

	private static final List<String> DEFAULT_CAPABILITIES = Arrays.asList(new String[]
	{ "telephony", "redirectIncomingCall", "alternateCall", "connectIncomingCall", "getEndpoints",
	//$NON-NLS-9$//$NON-NLS-10$//$NON-NLS-11$//$NON-NLS-12$//$NON-NLS-13$//$NON-NLS-14$//$NON-NLS-15$//$NON-NLS-16$//$NON-NLS-17$//$NON-NLS-18$//$NON-NLS-19$//$NON-NLS-20$//$NON-NLS-21$//$NON-NLS-22$
			"mergeCalls", "pauseCall", "saveEndpoints", "setPreferredEndpoint", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"transferCall", "transferToDevice", "conferenceCall", "addParticipant", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"addParticipantModeratorOnly", "rejectIncomingCall", "lockCall", "muteCall", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"leaveCall", "endpointRingNoAnswerTimeout", "removeParticipant", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"silenceParticipant", "muteParticipant", "canConsult", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"offlineRules", "3pccHoldResume", "executeCommand" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	});

	/**
	 * Working copy of the defaults. resetSupportedCapabilities rebuilds it from
	 * DEFAULT_CAPABILITIES plus the server's sti-Capabilities list each time a configuration
	 * arrives.
	 */
	private List<String> _supportedCapabilities = new ArrayList<String>(DEFAULT_CAPABILITIES);
	
	/**
	 * Threshold for isSSC: at or above this version the server marks single step calls in
	 * CallData, and below it a participant count is used instead.
	 */
	private static final String TAS_VERSION_8_5_2 = "8.5.2"; //$NON-NLS-1$;
	/**
	 * Parsed from sti-TASVersion in handleServiceAvailableConfig; null until a configuration has
	 * been received.
	 */
	private TASVersion _tasVersion;

	public static STICallServiceProvider getInstance()
	{
		return instance;
	}

	/**
	 * Protected, so only subclasses are instantiated. When SUT is disabled, no managers are built
	 * and the singleton is not registered.
	 */
	protected STICallServiceProvider()
	{
		if (PlatformUtil.isSutEnabled()) 
		{
			// Installs the SUT condition factory and phone number matcher globally before any call
			// handling runs; the match length comes from the plugin's settings.
			EndpointManager.setEndpointCondtionFactory(new SUTEndpointConditionFactory());		
			int sutMatchLength = Activator.getDefault().getSUTMatchLength();
			TelephonyCoreUtil.setPhoneNumberMatcher(new SUTPhoneNumberMatcher(sutMatchLength));
			_sutUserManager = createSUTUserManager();
			_sutCallManager = createSUTCallManager();
			// Created after the user and call managers because createSUTPhoneGridListenerImpl
			// passes both fields to the listener; reversing the order would hand it nulls.
			_sutPhoneGridListener = createSUTPhoneGridListenerImpl();		
			instance = this;
		}
		else
		{
			_sutUserManager = null;
			_sutCallManager = null;
			_sutPhoneGridListener = null;
		}
	}

	/**
	 * Only handleCommunityLogin calls this, and only when the map has no service for that
	 * community yet.
	 */
	private STIService createSTIService(STSession session, String localUserId)
	{
		return STIServiceRemote.getInstance(session, localUserId);
	}

	/**
	 * Protected factories let subclasses substitute managers; handleServiceAvailable calls both
	 * with the newly adopted service.
	 */
	protected STIDeviceManager createSTIDeviceManager(STIService sti)
	{
		return new STIDeviceManager(sti);
	}

	protected STIRuleManager createSTIRuleManager(STIService sti)
	{
		return new STIRuleManager(sti);
	}

    protected SUTUserManager createSUTUserManager()
	{
		return new SUTUserManager();
	}

	protected SUTCallManager createSUTCallManager()
	{
		return new SUTCallManager();
	}
	
	protected SUTPhoneGridListenerImpl createSUTPhoneGridListenerImpl()
	{
		return new SUTPhoneGridListenerImpl(_sutCallManager, _sutUserManager);
	}

	/**
	 * Guards every server request. Between a serviceUnavailable event and the next
	 * serviceAvailable the field is null, and callers get ServiceUnavailableException.
	 */
	STIService getStiService() throws TelephonyServiceException
	{
		if (_stiService == null)
			throw new ServiceUnavailableException(Errors.stiServiceUnavailable);
		return _stiService;
	}

	public STIDeviceManager getSTIDeviceManager()
	{
		return _stiDeviceManager;
	}
	
	STIRuleManager getSTIRuleManager()
	{
		return _stiRuleManager;
	}

	protected SUTUserManager getSUTUserManager()
	{
		return _sutUserManager;
	}

	protected SUTCallManager getSUTCallManager()
	{
		return _sutCallManager;
	}

	/**
	 * Incoming calls are answered through connectIncomingCall instead; this entry point always
	 * throws.
	 */
	@Override
	public CallId acceptIncomingCall(String extCallId) throws TelephonyServiceException
	{
		throw new UnsupportedCapabilityException(
				com.ibm.collaboration.realtime.telephony.core.strings.Errors.unsupported_capability);
	}

	/**
	 * Sends no server request; it only raises participantModeratorAdded to local listeners for the
	 * given participant.
	 */
	public void addModerator(CallId extCallId, String participantId) throws TelephonyServiceException
	{
		CallEvent callEvent = CallEventFactory.getInstance().createCallEvent();
		callEvent.setCallId(extCallId.getId());
		callEvent.setParticipantId(participantId);
		callEvent.setEventType("participantModeratorAdded"); //$NON-NLS-1$
		dispatchEvent(callEvent);
	}

	/**
	 * Returns quietly when validateAddresses fails, because that method has already reported the
	 * bad address as a service error event.
	 */
	public void addParticipants(CallId extCallId, List participants) throws TelephonyServiceException
	{
		if (!validateAddresses(participants))
			return;
		final CallData providerData = (CallData) extCallId.getProviderData();
		// A conference that the server has not yet given a call id. Guests can only be invited
		// now, and they are stored in the CallData for the conference start; guests whose invite
		// fails are left out of that list.
		if (providerData.getCallId() == null && providerData.isConferenceCall())
		{
			// The conference has not been created yet, so only invite the
			// participants and remember them for the conference start
			final ArrayList addedAddresses = new ArrayList(participants.size());
			for (Iterator it = participants.iterator(); it.hasNext();)
			{
				final Address address = (Address) it.next();
				if (inviteParticipant(extCallId, address, 3, false, null, null))
					addedAddresses.add(address);
			}
			providerData.addParticipants(addedAddresses);
		}
		else
		{
			// An existing call is expanded one address at a time. addParticipant chooses between
			// starting a server call, dialling into a conference and a PBX conference.
			for (Iterator it = participants.iterator(); it.hasNext();)
			{
				final Address address = (Address) it.next();
				addParticipant(extCallId, address, false);
			}
		}
	}

	/**
	 * Both CallIds must carry CallData with server call ids; the server is asked to alternate
	 * between the two calls.
	 */
	public void alternateCall(CallId extCallId, CallId extOldCallId) throws TelephonyServiceException
	{
		CallData callData = (CallData) extCallId.getProviderData();
		CallData oldCallData = (CallData) extOldCallId.getProviderData();

		getStiService().alternateCall(callData.getCallId(), oldCallData.getCallId());
	}

	public void connectCall(CallId extCallId, CallOptions options) throws TelephonyServiceException
	{
		throw new UnsupportedCapabilityException(
				com.ibm.collaboration.realtime.telephony.core.strings.Errors.unsupported_capability);
	}

	@Override
	public CallId connectIncomingCall(String extCallId, CallOptions options) throws TelephonyServiceException
	{
		// The client call id must already be registered by handleIncomingCall. The CallId found
		// here is used for the rest of the method and returned to the caller.
		CallId callId = _sutCallManager.getCallIdFromClientCallID(extCallId);

		// When the subclass auto-answers on the softphone, other softphone calls are held first.
		// This call is marked for auto-answer only while the try block runs, and the finally
		// removes the mark even if answering fails.
		boolean lockSoftphoneToPauseSoftPhone = shouldAutoAnswerSoftphoneCall(callId.getId(), options, null, false);
		if (lockSoftphoneToPauseSoftPhone)
		{
			pauseOtherSoftphoneCalls(callId);
			addAutoAnswerCallId(callId);
		} // if soft phone call is answered from a different device than softphone then pause the soft phone call
		try
		{
			// The options carry the chosen device in addressUri and the original
			// IncomingCallEvent. The address is mapped to one of the user's SUT devices; a null
			// result sends nothing to the server.
			String addressUri = options.getProperties().getProperty("addressUri"); //$NON-NLS-1$
			String sutAddressUri = _stiDeviceManager.getSutAddressUri(addressUri);

			IncomingCallEvent incomingCallEvent = (IncomingCallEvent) options.getProperties().get(
					"incomingCallEvent"); //$NON-NLS-1$
			if (sutAddressUri != null && incomingCallEvent.getEventType().equals("incomingCall")) //$NON-NLS-1$
			{
				// Direct answering is used only for the unified number, and only when the server
				// advertised answerUnifiedNumber; any other device gets the call deflected to it.
				if (isCapabilitySupported("answerUnifiedNumber") && sutAddressUri.equals(_sutUserManager.getUnifiedNumber())) //$NON-NLS-1$
				{
					CallData callData = _sutCallManager.getCallData(incomingCallEvent);
					getStiService().answerCall(callData.getCallId());
				}
				else
					deflectCall(incomingCallEvent, sutAddressUri);
			}
		}
		finally
		{
			if (lockSoftphoneToPauseSoftPhone)
				removeAutoAnswerCallId(callId);
		}

		// Runs 1.5 seconds later on a job thread and publishes the local user, then the caller, as
		// participants. The same event object is changed and dispatched a second time for the
		// caller, marked as initiator and, when the caller moderates the conference, as moderator.
		Job job = new Job("connectIncomingCall add participants job") //$NON-NLS-1$
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				// Add the local user and, if known, the caller as participants of the call
				ParticipantAddedEvent callEvent = CallEventFactory.getInstance().createParticipantAddedEvent();
				callEvent.setCallId(extCallId);
				callEvent.setParticipantId(_sutUserManager.getSUTLocalUserId());
				callEvent.setCommunityId(_sutUserManager.getCommunityId());
				callEvent.setDisplayName(STIUtil.getDisplayName(_sutUserManager.getSUTLocalUserId(),
						_sutUserManager.getCommunityId()));
				dispatchEvent(callEvent);
				String initiator = null;
				IncomingCallData incomingCallData = _sutCallManager.getIncomingCallData(extCallId);
				if (incomingCallData != null)
					initiator = incomingCallData.getCallerId();
				if (initiator != null)
				{
					String initiatorCommunityId = TelephonyCoreUtil.getCallCommunityId(extCallId);
					callEvent.setParticipantId(initiator);
					callEvent.setCommunityId(initiatorCommunityId);
					callEvent.setDisplayName(STIUtil.getDisplayName(initiator, initiatorCommunityId));
					callEvent.setIsInitiator(true);
					CallData callData = _sutCallManager.getCallData(incomingCallData.getIncomingCallEvent());
					if (callData != null)
						if (callData.getConferenceModerator() != null && initiator.equals(callData.getConferenceModerator()))
							callEvent.setIsModerator(true);
					dispatchEvent(callEvent);
				}

				return Status.OK_STATUS;
			}
		};
		// schedule it after 1.5 seconds
		job.schedule(1500);

		return callId;
	}

	/**
	 * Hides the SUT UI activities once; a second destroy, or one before initialize, does nothing.
	 */
	public void destroy() throws TelephonyServiceException
	{
		if (_initialized)
		{
			_initialized = false;
			setSutUiHidden(true);
		}
	}

	/**
	 * For a conference the local user has joined, the moderator destroys it on the server, and any
	 * local user then leaves the phone-grid call. A conference not yet joined has its server call
	 * dropped.
	 */
	public void endCall(CallId extCallId) throws TelephonyServiceException
	{
		CallData callData = (CallData) extCallId.getProviderData();
		final String clientCallId = extCallId.getId();

		if (callData.isConferenceCall())
		{
			if (callData.hasParticipantJoined(_sutUserManager.getSUTLocalUserId()))
			{
				if (callData.isLocalConferenceModerator(extCallId))
					getStiService().destroyConference(callData.getConferenceId());
				_sutPhoneGridListener.leaveTcspiCall(clientCallId);
			}
			else
			{
				if (callData.getCallId() == null)
				{
					// the conference call invite has not been answered yet,
					// so the end is only marked as pending
					callData.setPendingEndCall(true);
					// Returning here skips clearCallData and the callTerminated event, so the call
					// stays registered.
					return;
				}
				getStiService().dropCall(callData.getCallId());
			}
		}
		else
		{
			// An ordinary call without a server call id was never placed on the server, so only
			// the local cleanup below runs.
			if (callData.getCallId() != null)
				getStiService().dropCall(callData.getCallId());
		}

		// Local state for the client call id is cleared before callTerminated is dispatched. The
		// server call id, if there is one, is handed to addDroppedCallId; both steps run only when
		// no server request above threw.
		clearCallData(clientCallId);
		if (null != callData.getCallId())
			_sutCallManager.addDroppedCallId(callData.getCallId());

		CallEvent callEvent = CallEventFactory.getInstance().createCallEvent();
		callEvent.setEventType("callTerminated"); //$NON-NLS-1$
		callEvent.setCallId(clientCallId);
		dispatchEvent(callEvent);
	}

	/**
	 * Only deleteCallHistory is acted on. Every command returns null, and commandData, extCallId
	 * and participantData are not used.
	 */
	public Object executeCommand(String command, Object commandData, CallId extCallId, String participantData)
			throws TelephonyServiceException
	{
		if (command != null)
		{
			if ("deleteCallHistory".equals(command)) //$NON-NLS-1$
				getStiService().deleteCallHistory();
		}
		return null;
	}

	/**
	 * Before the service has first been available, or after it went away, there is no device
	 * manager and the list is empty.
	 */
	public List getEndpoints() throws TelephonyServiceException
	{
		if (_stiDeviceManager == null) 
		{
			return Collections.EMPTY_LIST;
		}
		return _stiDeviceManager.getEndpoints();		
	}
	
	/**
	 * Returns null, not an empty list, when there is no device manager.
	 */
	public List<EndpointDescriptor> getObsoleteEndpoints(List<EndpointDescriptor> endpoints)
		throws TelephonyServiceException 
	{
		if (_stiDeviceManager == null)
		{
			return null;
		}

		return _stiDeviceManager.getObsoleteEndpoints(endpoints);
	}

	public int getMaximumUsers() throws TelephonyServiceException
	{
		return _maximumConferenceParticipants;
	}

	/**
	 * Collects the other calls that can be merged into extCallId by filtering every known call
	 * through a series of rules. A null id or an unmergeable call yields an empty list, and the
	 * mergeCalls capability is reported only when this list is non-empty.
	 */
	public List<CallId> getMergeableCalls(CallId extCallId) throws TelephonyServiceException
	{
		List<CallId> mergeableCalls = new ArrayList<CallId>();

		if (extCallId == null)
			return mergeableCalls;

		Call thisCall = CallHandler.getCall(extCallId.getId());
		if (!isThisCallMergable(thisCall))
			return mergeableCalls;

		Enumeration callIds = _sutCallManager.getCallIds();
		while (callIds.hasMoreElements())
		{
			CallId otherCallId = (CallId) callIds.nextElement();
			if (otherCallId == null || extCallId.equals(otherCallId))
				continue;

			Call otherCall = CallHandler.getCall(otherCallId.getId());
			if (otherCall == null)
				continue;

			if (!isThisCallMergable(otherCall))
				continue;

			// Skipped pairs: two simple calls that each have a held party, a single step call
			// paired with a simple call while the local user is held, two single step calls, calls
			// on different devices, and pairs whose later call fails the sequence check.
			if (bothSimpleAndPaused(thisCall, otherCall))
				continue;

			if (isSingleStepAndSimpleWithSelfPaused(thisCall, otherCall))
				continue;

			if (isSSC(thisCall) && isSSC(otherCall))
				continue;

			if (!isSameDeviceUsed(extCallId.getId(), otherCallId.getId()))
				continue;

			if (!isValidCallSequenceAndDevice(thisCall, otherCall))
				continue;

			// a simple call stops collecting once a single step call is found
			if (isSimpleCall(thisCall) && isSSC(otherCall))
				return mergeableCalls;

			mergeableCalls.add(otherCallId);
		}

		return mergeableCalls;
	}

	/**
	 * Backs the addParticipant capability. A floor conference can always grow and a call with a
	 * single participant never can. Otherwise the call is expandable only when no other call on
	 * the same device passes the sequence check; the first such call found returns false.
	 */
	private boolean isCallExpandable(CallId extCallId)
	{
		if (extCallId == null)
			return false;

		Call thisCall = CallHandler.getCall(extCallId.getId());
		if (isFloorConference(thisCall))
			return true;

		if (!hasMoreThanOneParticipant(thisCall))
			return false; // a call with a single participant cannot be expanded

		Enumeration callIds = _sutCallManager.getCallIds();
		while (callIds.hasMoreElements())
		{
			CallId otherCallId = (CallId) callIds.nextElement();
			if (otherCallId == null || extCallId.equals(otherCallId))
				continue;

			Call otherCall = CallHandler.getCall(otherCallId.getId());
			if (otherCall == null)
				continue;

			if (isFloorConference(thisCall))
				continue;

			if (!hasMoreThanOneParticipant(thisCall))
				continue;

			if (!isSameDeviceUsed(extCallId.getId(), otherCallId.getId()))
				continue;

			if (!isValidCallSequenceAndDevice(thisCall, otherCall))
				continue;

			return false;
		}

		return true;
	}

	/**
	 * A call is mergeable when it is not a floor conference, has at least two participants, is not
	 * a simple call with both parties held, and is not a held single step call.
	 */
	private boolean isThisCallMergable(Call thisCall)
	{
		if (isFloorConference(thisCall))
			return false;

		if (!hasMoreThanOneParticipant(thisCall))
			return false; // a call with a single participant cannot be merged

		if (isSimpleAndBothPartiesPaused(thisCall))
			return false; // If this is a simple call and both participants are
		// held

		if (isSSC(thisCall) && thisCall.isPaused())
			return false; // If your consult call is paused, you can't merge

		return true;
	}

	/**
	 * Used only for simple calls, so each participant list has exactly two entries and get(0) and
	 * get(1) both exist. A failure to read participants counts as a match, which excludes the pair
	 * from merging.
	 */
	private static boolean bothSimpleAndPaused(Call thisCall, Call otherCall)
	{
		boolean bothSimpleAndPaused = false;
		{
			List otherParticipantsList = null;
			List thisCallParticipantsList = null;

			if ((isSimpleCall(thisCall)) && (isSimpleCall(otherCall)))
			{
				try
				{
					thisCallParticipantsList = thisCall.getParticipants();
					otherParticipantsList = otherCall.getParticipants();
				}
				catch (TelephonyServiceException e)
				{
					// We can't get the participants from the call for some
					// reason.
					return true;
				}

				// Example: this call has its remote party held and the other call has the local
				// user held, so one participant of each is paused and the result is true.
				bothSimpleAndPaused = (((Participant) thisCallParticipantsList.get(0)).isPaused()
						|| ((Participant) thisCallParticipantsList.get(1)).isPaused())
						&& (((Participant) otherParticipantsList.get(0)).isPaused() || ((Participant) otherParticipantsList
								.get(1)).isPaused());
			}
		}

		return bothSimpleAndPaused;
	}

	/**
	 * Applies only when one call is a single step call and the other a simple call, in either
	 * order. The result is true when a party of the simple call is held and the single step call's
	 * local participant is held or missing; a lookup failure also gives true.
	 */
	private boolean isSingleStepAndSimpleWithSelfPaused(Call thisCall, Call otherCall)
	{
		Participant localParticipant = null; // the local user
		Call singleStepCall = null;
		Call simpleCall = null;
		boolean isSingleStepAndSimpleWithSelfHeld = false;

		// one call must be a single step call and the other a simple call
		if (isSSC(thisCall) && isSimpleCall(otherCall))
		{
			singleStepCall = thisCall;
			simpleCall = otherCall;
		}
		else if (isSSC(otherCall) && isSimpleCall(thisCall))
		{
			singleStepCall = otherCall;
			simpleCall = thisCall;
		}
		else
			return false;

		List participants = null;
		localParticipant = null;

		try
		{
			localParticipant = singleStepCall.getLocalParticipant();
			participants = simpleCall.getParticipants();

			isSingleStepAndSimpleWithSelfHeld = (((Participant) participants.get(0)).isPaused() || ((Participant) participants
					.get(1)).isPaused())
					&& (localParticipant == null || localParticipant.isPaused());

		}
		catch (TelephonyServiceException e1)
		{
			// If a TelephonyServiceException is thrown, we can't get the
			// participants from the call for some reason.
			// At this point the call must be invalid, so we can't merge it.
			isSingleStepAndSimpleWithSelfHeld = true;
		}

		return isSingleStepAndSimpleWithSelfHeld;
	}

	/**
	 * True for a simple call whose two parties are both held, and also when its participants
	 * cannot be read; any other call gives false.
	 */
	private static boolean isSimpleAndBothPartiesPaused(Call call)
	{
		if (!isSimpleCall(call))
			return false;

		List participants = null;
		try
		{
			participants = call.getParticipants();
			if (!(((Participant) participants.get(0)).isPaused() && ((Participant) participants.get(1)).isPaused()))
				return false;
		}
		catch (TelephonyServiceException e)
		{
			return true;
		}
		return true;
	}

	/**
	 * This method checks a call to make sure of the following: 1) The call is
	 * on the same device 2) Both calls were established for the same phone
	 * number as dialed
	 * 
	 * @param call1
	 * @param call2
	 * @return true if the following is true
	 */
	private boolean isValidCallSequenceAndDevice(Call call1, Call call2)
	{
		Call laterCall = null, earlierCall = null;

		// Orders the calls by start time; with equal start times, call2 is treated as the later
		// one.
		if (call1.getStartTime().after(call2.getStartTime()))
		{
			laterCall = call1;
			earlierCall = call2;
		}
		else
		{
			laterCall = call2;
			earlierCall = call1;
		}     	

		// The later call must pass isMyCall, must still be on the number it started on, and must
		// not have started before the time the earlier call's CallData reports for its address
		// URI.
		if (!_sutCallManager.isMyCall(laterCall.getId()))
			return false;

		CallData laterCallData = (CallData) laterCall.getProviderData();
		if (!TelephonyCoreUtil.isSamePhoneNumber(laterCallData.getAddressUri(), laterCallData.getStartAddressUri()))
			return false;

		if (laterCall.getStartTime().before(((CallData) earlierCall.getProviderData()).getAddressUriStartTime()))
			return false;

		return true;
	}

	/**
	 * Simple check to see if the same device number is used in both calls
	 * 
	 * @param call1ID
	 * @param call2ID
	 * @return true if same device is used for both calls
	 */
	private boolean isSameDeviceUsed(String call1ID, String call2ID)
	{
		String call1AddressUri = _sutCallManager.getAddressUriForCallId(call1ID);
		String call2AddressUri = _sutCallManager.getAddressUriForCallId(call2ID);

		// Both URIs must be known, so a call without a recorded device address never counts as
		// being on the same device.
		if (call1AddressUri != null && call2AddressUri != null
				&& TelephonyCoreUtil.isSamePhoneNumber(call1AddressUri, call2AddressUri))
			return true;

		return false;
	}

	/**
	 * _tasVersion is only set in handleServiceAvailableConfig, so before a configuration has been
	 * received the rule for older servers is used.
	 */
	private boolean isSSC(Call call)
	{
		// Example: a configured 8.5.3 is at or above the threshold, so the server's single step
		// flag in CallData is used. Before any configuration, or for 8.5.1, the participant count
		// rule below applies.
		if (_tasVersion != null && _tasVersion.isNewerOrEqualTo(TAS_VERSION_8_5_2))
		{
			CallData callData = (CallData) call.getProviderData();
			return callData.isSSC();
		}
		else // older versions of TAS
		{
			try
			{
				// Example for the count rule: a non-conference call with three participants counts
				// as single step, while one with two does not.
				return !call.isConferenceCall() && (call.getParticipants().size() > 2);
			}
			catch (TelephonyServiceException e)
			{
				// Error getting participants. At this point the call must be
				// invalid, so return false.
				return false;
			}
		}
	}

	/**
	 * A conference that is not a single step call. On older servers this means any conference,
	 * because the count rule only matches non-conference calls.
	 */
	private boolean isFloorConference(Call callID)
	{
		if (callID.isConferenceCall() && !isSSC(callID))
			return true;
		return false;
	}

	/**
	 * A call is simple with exactly two participants; a lookup failure reads as not simple.
	 */
	private static boolean isSimpleCall(Call call)
	{
		try
		{
			return call.getParticipants().size() == 2;
		}
		catch (TelephonyServiceException e)
		{
			return false;
		}
	}

	/**
	 * True for two or more participants; a lookup failure reads as false, which blocks merging and
	 * expansion.
	 */
	private static boolean hasMoreThanOneParticipant(Call call)
	{
		try
		{
			return call.getParticipants().size() > 1;
		}
		catch (TelephonyServiceException e)
		{
			return false;
		}
	}

	public double getParticipantVolume(CallId extCallId, String participantId) throws TelephonyServiceException
	{
		throw new UnsupportedCapabilityException(
				com.ibm.collaboration.realtime.telephony.core.strings.Errors.unsupported_capability);
	}

	/**
	 * Read from the bundle's Bundle-Version header and cached. When the plugin has no bundle it
	 * stays null and is looked up again on the next call.
	 */
	public String getServiceVersion() throws TelephonyServiceException
	{
		if (_serviceVersion == null)
		{
			Bundle bundle = Activator.getDefault().getBundle();
			if (bundle != null)
			{
				// Example attribute string:
				// Bundle-Version: 1.0.9.qualifier
				Dictionary headers = bundle.getHeaders();
				_serviceVersion = (String) headers.get("Bundle-Version"); //$NON-NLS-1$
			}
		}
		return _serviceVersion;
	}

	/**
	 * Marks the provider initialized only when SUT is enabled, so with SUT disabled every call
	 * repeats the check and changes nothing. When enabled, it shows the SUT UI activities and
	 * points the call routing preference page at the SUT conditions page.
	 */
	public void initialize() throws TelephonyServiceException
	{
		if (!_initialized)
		{
			if (PlatformUtil.isSutEnabled()) {
			  _initialized = true;
			  setSutUiHidden(false);
			  PreferencesUtil.setCallRoutingPreferencePageId(SUT_PREFERENCE_ID);
			}
		}
	}

	/**
	 * Starts from every supported capability, then re-evaluates the call-dependent ones for this
	 * call and adds or removes each. Example: on a non-conference call, muteCall and
	 * muteParticipant are removed while leaveCall stays.
	 */
	public Set<String> getSupportedCapabilities(CallId callId) throws TelephonyServiceException
	{
		Set<String> capabilities = new HashSet<String>();
		capabilities.addAll(_supportedCapabilities);

		String[] contextSensitiveCapability = new String[]
		{ "muteParticipant", //$NON-NLS-1$
				"muteCall", //$NON-NLS-1$
				"leaveCall", //$NON-NLS-1$
				"transferCall", //$NON-NLS-1$
				"transferToDevice", //$NON-NLS-1$
				"addParticipant", //$NON-NLS-1$
				"addParticipantModeratorOnly", //$NON-NLS-1$
				"canConsult" //$NON-NLS-1$
		};

		for (int i = 0; i < contextSensitiveCapability.length; i++)
		{
			if (isCapabilitySupported(contextSensitiveCapability[i], callId))
				capabilities.add(contextSensitiveCapability[i]);
			else
				capabilities.remove(contextSensitiveCapability[i]);
		}

		return capabilities;
	}

	/**
	 * A capability missing from the supported list is always false. Known call-dependent
	 * capabilities are decided from the call's CallData and state, and all others fall back to the
	 * one-argument check. callID must not be null, because its provider data is read first.
	 */
	public boolean isCapabilitySupported(String capability, CallId callID) throws TelephonyServiceException
	{
		boolean capabilitySupported = false;

		if (_supportedCapabilities.contains(capability))
		{
			CallData callData = (CallData) callID.getProviderData();
			if ("muteParticipant".equals(capability)) //$NON-NLS-1$
			{
				// if not a conference call then you cannot mute a participant
				if (callData.isConferenceCall())
				{
					// Conference Moderator can always mute
					if (callData.isLocalConferenceModerator(callID))
						capabilitySupported = true;
					// For conference guests only mute themselves if not muted
					// and mute lock is set
					else
					{
						Call call = CallHandler.getCall(callID.getId());
						if (call.isMuted() && _conferenceMuteLock)
							capabilitySupported = false;
						else
							capabilitySupported = true;
					}
				}
				else
					// no capability on non-conference call
					capabilitySupported = false;
			}
			else if ("muteCall".equals(capability)) //$NON-NLS-1$
			{ // only support muting for whole conference
				capabilitySupported = callData.isConferenceCall();
			}
			else if ("pauseCall".equals(capability)) //$NON-NLS-1$
			{
				if (callData != null && callData.getSoftphoneCallId() != null)
					capabilitySupported = true;
			}
			else if ("leaveCall".equals(capability)) //$NON-NLS-1$
			{
				// can't leave a conference call if moderator,
				// but can leave a conference call if non-moderator
				if (callData.isConferenceCall())
					capabilitySupported = !callData.isLocalConferenceModerator(callID);
				else
					capabilitySupported = true;
			}
			else if ("transferCall".equals(capability)) // can't transfer a call that has been expanded//$NON-NLS-1$
			{
				// Example: recorded participants local, caller and one added party give a count of
				// 3, so transfer is refused. A plain two-party call gives 2 and is allowed unless
				// it is a conference or holds a conference device.
				Vector participants = _participantsAdded.get(callID.getId());
				int participantCountToCheckXferAllowed = 0;
				if (participants != null)
					participantCountToCheckXferAllowed = participants.size();
				if (callData.isConferenceCall() || callData.hasConferenceDevice() || participantCountToCheckXferAllowed > 2)
					capabilitySupported = false;
				else
					capabilitySupported = true;
			}
			else if ("transferToDevice".equals(capability)) //can transfer to a different device if the call is: not a consultation call; not held; not a conference or a joined conference//$NON-NLS-1$
			{
				// Returns directly instead of setting the flag. Example: a held call, or one
				// sharing its device address with another call, cannot be moved to another device.
				if (!isConsultationCall(callID) && !callData.isHeld() &&
					 (!callData.isConferenceCall() || callData.hasLocalUserJoined()))
					return true;
				else
					return false;
			}
			else if ("addParticipantModeratorOnly".equals(capability)) //$NON-NLS-1$
			{ 
				// Refused whenever any other known call is a conference, so at most one conference
				// at a time is offered this capability.
				if (!isThereAnotherConferenceCall(callID.getId()) && isConferenceCall(callID))
					capabilitySupported = true;
				else
					capabilitySupported = false;
			}
			else if ("addParticipant".equals(capability)) { //$NON-NLS-1$
				capabilitySupported = isCallExpandable(callID);
			}
			else if ("canConsult".equals(capability)) { //$NON-NLS-1$
				capabilitySupported = true;
			}
			else if ("mergeCalls".equals(capability)) { //$NON-NLS-1$
				// no merge if no merge candidates
				if (getMergeableCalls(callID).isEmpty())
					capabilitySupported = false;
				else
					capabilitySupported = true;
			}
			else if ("answerCall".equals(capability)) { //$NON-NLS-1$
				// allow call to be accepted if the call is to the same UUN
				Call call = CallHandler.getCall(callID.getId());
				// Example: a call ringing on the unified number may be answered when
				// answerUnifiedNumber is supported and no call on that number is active; an active
				// call on the unified number blocks it.
				if (call != null) {
					EndpointDescriptor endpoint = call.getEndpoint();
					if (endpoint != null) {
						String addressUri = endpoint.getAddressUri();
						String sutAddressUri = _stiDeviceManager.getSutAddressUri(addressUri);

						// The SUT address may be null when the endpoint is not one of the user's
						// devices, in which case the capability is not supported.
						if (isCapabilitySupported("answerUnifiedNumber") && sutAddressUri != null && //$NON-NLS-1$
								sutAddressUri.equals(_sutUserManager.getUnifiedNumber()))
						{
							capabilitySupported = true;
			
							// don't allow answering a unified call if there is an
							// active call to the same UUN
							CallData activeCallData = _sutCallManager.getActiveCallDataForAddressUri(sutAddressUri);
							if (activeCallData != null)
								capabilitySupported = false;
			
						}
					}
				}
			}
			else
				capabilitySupported = isCapabilitySupported(capability);
		}

		return capabilitySupported;
	}

	public boolean isServiceAvailable()
	{
		return _serviceAvailable;
	}

	/**
	 * A joined conference is left without ending it for the others: the moderator still destroys
	 * it, while a guest asks the server to hang up only the local user. Anything else goes through
	 * endCall.
	 */
	public void leaveCall(CallId extCallId) throws TelephonyServiceException
	{
		CallData callData = (CallData) extCallId.getProviderData();
		if (callData.isConferenceCall() && callData.hasParticipantJoined(_sutUserManager.getSUTLocalUserId()))
		{
			if (callData.isLocalConferenceModerator(extCallId))
				getStiService().destroyConference(callData.getConferenceId());
			else
			{
				ParticipantImpl localParticipant = new ParticipantImpl("", _sutUserManager.getSUTLocalUserId()); //$NON-NLS-1$
				getStiService().hangupConferenceUsers(callData.getConferenceId(),
						new com.ibm.collaboration.realtime.telephony.sti.participant.Participant[] { localParticipant });
			}
		}
		else
			endCall(extCallId);

		// Afterwards the softphone leg is ended, unless another call shares the softphone address.
		if (!isSoftphoneConsultationCall(extCallId))
			endSoftphoneCall(extCallId);
	}

	/**
	 * Only conferences can be locked; other calls are ignored without error.
	 */
	public void lockCall(CallId extCallId) throws TelephonyServiceException
	{
		CallData callData = (CallData) extCallId.getProviderData();
		if (callData.isConferenceCall())
			getStiService().lockConference(callData.getConferenceId());
	}

	/**
	 * Invites every other participant of the call to the newly added participant, on that
	 * participant's behalf, with order 1. Failed invites are ignored, so one unreachable
	 * participant does not stop the expansion.
	 */
	private void sendExpansionInvites(CallId callId, CallData callData,
			com.ibm.collaboration.realtime.telephony.sti.participant.Participant participant)
	{
		String[] participantIds = callData.getAllParticipantIds();
		for (int i = 0; i < participantIds.length; i++)
		{
			if (!participantIds[i].equals(participant.getUserId()))
			{
				Address address = CallFactory.getInstance().createAddress();
				address.setParticipantId(participantIds[i]);
				try
				{
					inviteParticipant(callId, address, 1, false, participant.getAddressUri(), participant.getUserId());
				}
				catch (TelephonyServiceException e)
				{
					// ignore it
				}
			}
		}
	}

	/**
	 * Both CallData objects first take in each other's state, and the other call is flagged as
	 * expanding. Each online remote party is then invited on behalf of the other. The server merge
	 * is requested only when CallHandler still knows both calls.
	 */
	public void mergeCalls(CallId extCallId, CallId extOtherCallId) throws TelephonyServiceException
	{
		if (_logger.isLoggable(Level.FINE))
		{
			String logMsg = NLS.bind("Merge calls ({0} {1}) ({2}{3})", new Object[] //$NON-NLS-1$
			{ extCallId.getId(), extCallId.getProviderData(), extOtherCallId.getId(), extOtherCallId.getProviderData() });
			_logger.fine(logMsg);
		}

		CallData callData = (CallData) extCallId.getProviderData();
		CallData otherCallData = (CallData) extOtherCallId.getProviderData();
		callData.handleMergeCalls(otherCallData);
		otherCallData.handleMergeCalls(callData);
		otherCallData.setIsExpansionInProgress(true);

		Call call = CallHandler.getCall(extCallId.getId());
		Call otherCall = CallHandler.getCall(extOtherCallId.getId());
		if (call != null && otherCall != null)
		{
			String participantId = _sutPhoneGridListener.getIdofOtherPartcipant(extCallId);
			String otherParticipantId = _sutPhoneGridListener.getIdofOtherPartcipant(extOtherCallId);
			String addressUri = null;
			String otherAddressUri = null;
			if (participantId != null)
				addressUri = _sutCallManager.getCalleeAddressUri(extCallId.getId());
			if (otherParticipantId != null)
				otherAddressUri = _sutCallManager.getCalleeAddressUri(extOtherCallId.getId());

			Address address = CallFactory.getInstance().createAddress();
			address.setParticipantId(participantId);
			address.setAddressUri(addressUri);
			Address otherAddress = CallFactory.getInstance().createAddress();
			otherAddress.setParticipantId(otherParticipantId);
			otherAddress.setAddressUri(otherAddressUri);

			// each remote participant gets an invite on behalf of the other one
			if (!address.isOffline())
				inviteParticipant(extCallId, address, 1, call.isVideoCall(), otherAddressUri, otherParticipantId);
			if (!otherAddress.isOffline())
				inviteParticipant(extOtherCallId, otherAddress, 1, otherCall.isVideoCall(), addressUri, participantId);

			// The other call's server id is passed first and this call's second.
			getStiService().mergeCalls(otherCallData.getCallId(), callData.getCallId());
		}
	}

	/**
	 * With the mute lock, the server mutes the whole conference; otherwise the call's joined
	 * participants are muted one by one. Non-conference calls are ignored.
	 */
	public void muteCall(CallId extCallId) throws TelephonyServiceException
	{
		CallData callData = (CallData) extCallId.getProviderData();
		if (callData.isConferenceCall())
		{
			if (_conferenceMuteLock)
				getStiService().muteConferenceCall(callData.getConferenceId());
			else
				getStiService().muteConferenceUsers(callData.getConferenceId(), callData.getJoinedParticipants(true));
		}
	}

	/**
	 * Conference only; createParticipant looks up the participant's address and external flag from
	 * the live call.
	 */
	public void muteParticipant(CallId extCallId, String participantId) throws TelephonyServiceException
	{
		CallData callData = (CallData) extCallId.getProviderData();
		if (callData.isConferenceCall())
		{
			getStiService().muteConferenceUsers(callData.getConferenceId(),
					new com.ibm.collaboration.realtime.telephony.sti.participant.Participant[]
					{ createParticipant(extCallId.getId(), participantId) });
		}
	}

	/**
	 * Holds the call on the server. A CallData without a server call id is only logged, and a null
	 * CallData is ignored.
	 */
	public void pauseCall(CallId extCallId) throws TelephonyServiceException
	{
		CallData callData = (CallData) extCallId.getProviderData();
		if (callData != null)
		{
			String callId = callData.getCallId();
			if (callId != null)
				getStiService().holdCall(callId);
			else if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, "CallData had null callId: client callId=" + extCallId.getId() //$NON-NLS-1$
						+ " callData=" + callData.toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Before deflecting, the caller is invited on behalf of the redirect target and, if the target
	 * is online, the target on behalf of the caller. A failed invite stops the redirect without
	 * deflecting, and a null id or address does nothing.
	 */
	public void redirectIncomingCall(String extCallId, Address address) throws TelephonyServiceException
	{
		if (extCallId != null)
		{
			CallId callId = _sutCallManager.getCallIdFromClientCallID(extCallId);
			CallData callData = (CallData) callId.getProviderData();
			if (address != null)
			{
				// invite the caller on behalf of the redirect target
				Address callerAddress = CallFactory.getInstance().createAddress();
				String callerId = _sutPhoneGridListener.getIdofOtherPartcipant(callId);
				callerAddress.setParticipantId(callerId);
				callerAddress.setAddressUri(callData.getAddressUriForParticipantId(callerId));
				String participantId = address.getParticipantId();
				if (!inviteParticipant(callId, callerAddress, 1, false, address.getAddressUri(), participantId))
					return;

				if (!address.isOffline())
				{
					String otherId = _sutPhoneGridListener.getIdofOtherPartcipant(callId);
					String otherAddressUri = null;
					if (otherId != null)
						otherAddressUri = callData.getAddressUriForParticipantId(otherId);
					if (!inviteParticipant(callId, address, 1, false, otherAddressUri, otherId))
						return;
				}

				getStiService().deflect(callData.getCallId(), address.getAddressUri());
			}
		}
	}

	/**
	 * Drops the server call for a registered client call id; a null id is ignored.
	 */
	public void rejectIncomingCall(String extCallId) throws TelephonyServiceException
	{
		if (extCallId != null)
		{
			CallData callData = (CallData) _sutCallManager.getCallIdFromClientCallID(extCallId).getProviderData();
			getStiService().dropCall(callData.getCallId());
		}
	}

	public void removeModerator(CallId extCallId, String participantId) throws TelephonyServiceException
	{
		throw new UnsupportedCapabilityException(
				com.ibm.collaboration.realtime.telephony.core.strings.Errors.unsupported_capability);
	}

	/**
	 * In a conference, only participants who have joined can be hung up, and others raise an
	 * exception. Outside a conference, only removing the local user does anything, and that ends
	 * the whole call.
	 */
	public void removeParticipant(CallId extCallId, String participantId) throws TelephonyServiceException
	{
		CallData callData = (CallData) extCallId.getProviderData();
		if (callData.isConferenceCall())
		{
			if (!callData.hasParticipantJoined(participantId))
				throw new TelephonyServiceException(
						com.ibm.collaboration.realtime.telephony.core.strings.Errors.unable_to_remove_participant_not_joined);
			getStiService().hangupConferenceUsers(callData.getConferenceId(),
					new com.ibm.collaboration.realtime.telephony.sti.participant.Participant[]
					{ createParticipant(extCallId.getId(), participantId) });
		}
		else if (_sutUserManager.getSUTLocalUserId().equals(participantId))
			endCall(extCallId);
	}

	/**
	 * Stops at the first participant whose removal throws; earlier ones stay removed.
	 */
	public void removeParticipants(CallId extCallId, List participantIds) throws TelephonyServiceException
	{
		for (Iterator it = participantIds.iterator(); it.hasNext();)
		{
			removeParticipant(extCallId, (String) it.next());
		}
	}

	/**
	 * When another call is active on the device, the server alternates from it to this call, after
	 * stopping the active softphone call's video if it has any. With no active call, the held call
	 * is retrieved.
	 */
	public void resumeCall(CallId extCallId) throws TelephonyServiceException
	{
		CallData callData = (CallData) extCallId.getProviderData();
		CallData activeCallData = _sutCallManager.getActiveCallData(extCallId.getId());
		if (_logger.isLoggable(Level.FINE))
		{
			String logMsg = NLS.bind("Resume call id {0}, paused call data {1}, active call data {2}", new Object[] //$NON-NLS-1$
			{ extCallId, callData, activeCallData });
			_logger.fine(logMsg);
		}

		if (activeCallData != null)
		{
			if (activeCallData.hasVideo())
				stopVideo(getActiveSoftphoneCall());
			getStiService().alternateCall(activeCallData.getCallId(), callData.getCallId());
		}
		else
			getStiService().retrieveCall(callData.getCallId());
	}

	/**
	 * Ignored while the service is unavailable, because the device manager is then null.
	 */
	public void saveEndpoints(List endpoints) throws TelephonyServiceException
	{
		if (isServiceAvailable())
			_stiDeviceManager.saveEndpoints(endpoints);
		else if (_logger.isLoggable(Level.FINE))
			_logger.fine("Ignoring saveEndpoints because SUT service is not available"); //$NON-NLS-1$
	}

	public void setCallProperty(CallId extCallId, String name, String value) throws TelephonyServiceException
	{
	}

	public void setParticipantProperty(CallId extCallId, String participantId, String name, String value)
			throws TelephonyServiceException
	{
		throw new UnsupportedCapabilityException(
				com.ibm.collaboration.realtime.telephony.core.strings.Errors.unsupported_capability);
	}

	public void setParticipantsProperty(CallId extCallId, List participantIds, String name, String value)
			throws TelephonyServiceException
	{
		throw new UnsupportedCapabilityException(
				com.ibm.collaboration.realtime.telephony.core.strings.Errors.unsupported_capability);
	}

	public void setParticipantVolume(CallId extCallId, String participantId, double volume)
			throws TelephonyServiceException
	{
		throw new UnsupportedCapabilityException(
				com.ibm.collaboration.realtime.telephony.core.strings.Errors.unsupported_capability);
	}

	/**
	 * For a telephone endpoint, the device manager's result decides the rules: result 1
	 * deactivates the server rules and clears the current rule set, result 2 sends the rules for
	 * the current location, and anything else leaves the rules alone. A null or non-telephone
	 * endpoint clears the manual flag and activates the current location's rules.
	 */
	public void setPreferredEndpoint(EndpointDescriptor endpoint, EndpointDescriptor otherEndpoint, boolean changedManually)
			throws TelephonyServiceException
	{
		if (_stiRuleManager == null || _stiDeviceManager == null)
			throw new TelephonyServiceException(Errors.stiServiceUnavailable);

		if (endpoint != null && endpoint.isTelephone())
		{
			_stiRuleManager.setPreferredEndointChangedManually(changedManually);
			int result = _stiDeviceManager.setPreferredEndpoint(endpoint, otherEndpoint, changedManually);
			if (result == 1)
			{
				getStiService().deactivateRules();
				_stiRuleManager.clearCurrentRuleSet();
			}
			if (result == 2)
				setRulesForLocation();
		}
		else
		{
			_stiRuleManager.setPreferredEndointChangedManually(false);
			_stiRuleManager.activateCurrentLocationRules();
		}
	}

	/**
	 * Starts an outgoing call. More than two participants become a server conference; otherwise
	 * each address goes through addParticipant, and the first remote one creates the server call
	 * request. The CallId is registered under the place id before any request is sent, and it is
	 * marked as this client's call only if nothing threw.
	 */
	@Override
	public CallId startCall(List addresses, CallOptions options) throws TelephonyServiceException
	{
		if (_logger.isLoggable(Level.FINE))
		{
			String logMsg = NLS.bind(LogMessages.startCall, STIUtil.getDetails(addresses), STIUtil.getDetails(options));
			_logger.fine(logMsg);
		}
		// Refuses the call, with a warning dialog, when the preferred telephone already has two
		// calls or a held call.
		validateStartCallAllowed();
		if (!validateAddresses(addresses))
			throw new UnknownAddressException(
					com.ibm.collaboration.realtime.telephony.core.strings.Errors.invalid_address_uri);

		STIService stiService = getStiService();
		CallData callData = new CallData();
		String placeId = STIUtil.getPlaceId(options);
		CallId callId = new CallId(placeId, callData);
		callId.setIsTelephoneCall(true);
		_sutCallManager.addCallId(placeId, callId);

		// Uses the SUT device that matches the requested address, or the preferred device when
		// none matches.
		String sutAddressUri = _stiDeviceManager.getSutAddressUri(options.getProperties().getProperty("addressUri")); //$NON-NLS-1$
		if (sutAddressUri == null)
			sutAddressUri = _stiDeviceManager.getPreferredAddressUri();
		callData.setAddressUri(sutAddressUri);

		int numberOfParticipants = STIUtil.getNumberOfParticipants(options);
		// Example: three participants, the local user and two guests, take the conference route;
		// two participants, or a count of -1 from the options, take the simple call route.
		if (numberOfParticipants != -1 && numberOfParticipants > 2)
		{
			if (_conferencingServiceId != null)
			{
				// Only String-valued options are forwarded to the conferencing service.
				Properties conferenceProperties = stringOnly(options.getProperties());
				stiService.setConferencingProperties(_conferencingServiceId, conferenceProperties);
			}
			startConferenceCall(numberOfParticipants, addresses, callData, callId);
		}
		else
		{
			// Auto-answer takes precedence. Otherwise a call placed from the softphone takes over
			// the active softphone call's softphone leg and mute state, unmuteParticipant is
			// called for the local user, and the active call's video is stopped.
			boolean autoAnswer = shouldAutoAnswerSoftphoneCall(callId.getId(), null, addresses, true);
			if (autoAnswer)
				addAutoAnswerCallId(callId);
			else if (isSoftphoneAddressUri(sutAddressUri))
			{
				// reuse the softphone call of the active softphone call
				CallId activeSoftphoneCall = getActiveSoftphoneCall();
				if (activeSoftphoneCall != null)
				{
					CallData activeCallData = (CallData) activeSoftphoneCall.getProviderData();
					callData.setSoftphoneCallId(activeCallData.getSoftphoneCallId());
					callData.setIsMuted(activeCallData.isMuted());
					unmuteParticipant(callId, getSUTUserManager().getLocalUserId());
					if (activeCallData.hasVideo())
						stopVideo(activeSoftphoneCall);
				}
			}
			try
			{
				for (Iterator it = addresses.iterator(); it.hasNext();)
				{
					Address address = (Address) it.next();
					addParticipant(callId, address, options.isVideoCall());
				}
				// no call request means the call was not started
				if (callData.getCallRequestId() == null)
					dispatchEventsForDeclinedCall(callId.getId(), options.isVideoCall());
			}
			finally
			{
				if (autoAnswer)
					removeAutoAnswerCallId(callId);
			}
		}
		_sutCallManager.addMyCallId(callId.getId());
		return callId;
	}

	/**
	 * Checks the open call windows against the preferred telephone; nothing is checked when no
	 * preferred telephone is set.
	 */
	private void validateStartCallAllowed() throws TelephonyServiceException
	{
		String preferredTelephone = TelephonyUtil.getPreferredTelephone(getServiceProviderId(),
				_sutUserManager.getCommunityId());
		if (preferredTelephone != null && preferredTelephone.length() > 0)
		{
			Hashtable callWindows = CallWindowHandler.getAllOpenCallWindows();
			if (callWindows != null)
			{
				int callsOnPreferredTelephone = 0;
				for (ICallWindow callWindow : (Collection<ICallWindow>) callWindows.values())
				{
					if (callWindow.getHelper().isCallTerminated())
						continue;
					// Example: one open, unheld call on the preferred phone makes the counter 1
					// and passes; a second such window makes it 2 and fails. A single window whose
					// local participant is held fails at once, and terminated windows are skipped
					// without counting.
					EndpointDescriptor endpoint = callWindow.getCall().getEndpoint();
					ParticipantInternal localParticipant = callWindow.getHelper().getLocalParticipant();
					// a second call or a call on hold on the preferred telephone is not allowed
					if (endpoint != null
							&& TelephonyCoreUtil.isSamePhoneNumber(endpoint.getAddressUri(), preferredTelephone)
							&& (++callsOnPreferredTelephone >= 2 || localParticipant != null && localParticipant.isPaused()))
					{
						// The dialog is posted to the display thread while the exception is thrown
						// immediately, so startCall stops before any call data is created.
						DisplayLoop.getDisplay().asyncExec(new Runnable()
						{
							@Override
							public void run()
							{
								MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
										Messages.unsupported_on_hold_title, Messages.unsupported_on_hold_message);
							}
						});
						throw new InvalidOperationException(Messages.unsupported_on_hold_message);
					}
				}
			}
		}
	}

	/**
	 * Used when no call request was made. Video calls get callEndVideo after one second, then
	 * every call gets callEnding and callTerminated after 1.5 seconds, so the video event is
	 * scheduled first.
	 */
	private void dispatchEventsForDeclinedCall(final String callId, boolean isVideoCall)
	{
		if (isVideoCall)
		{
			Job videoJob = new Job("Sending EVENT_CALL_END_VIDEO for declined VIDEO call") //$NON-NLS-1$
			{
				protected IStatus run(IProgressMonitor monitor)
				{
					CallEvent callEvent = CallEventFactory.getInstance().createCallEvent();
					callEvent.setEventType("callEndVideo"); //$NON-NLS-1$
					callEvent.setCallId(callId);
					dispatchEvent(callEvent);
					return Status.OK_STATUS;
				}
			};
			videoJob.schedule(1000);
		}

		Job endJob = new Job("Sending EVENT_CALL_ENDING and EVENT_CALL_TERMINATED for declined call") //$NON-NLS-1$
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				CallEvent endingEvent = CallEventFactory.getInstance().createCallEvent();
				endingEvent.setEventType("callEnding"); //$NON-NLS-1$
				endingEvent.setCallId(callId);
				dispatchEvent(endingEvent);
				CallEvent terminatedEvent = CallEventFactory.getInstance().createCallEvent();
				terminatedEvent.setEventType("callTerminated"); //$NON-NLS-1$
				terminatedEvent.setCallId(callId);
				dispatchEvent(terminatedEvent);
				return Status.OK_STATUS;
			}
		};
		endJob.schedule(1500);
	}

	/**
	 * Transfers either to one of the local user's own devices through transferONS, with the same
	 * auto-answer bracketing as connectIncomingCall, or to another person, who is invited on the
	 * other party's behalf before the server transfer. A null call id does nothing.
	 */
	public void transferCall(CallId extCallId, Address address) throws TelephonyServiceException
	{
		if (extCallId == null)
			return;

		CallData callData = (CallData) extCallId.getProviderData();
		if (address.getParticipantId().equals(_sutUserManager.getSUTLocalUserId()))
		{
			// transfer to one of the local user's devices
			address.setAddressUri(_stiDeviceManager.getSutAddressUri(address.getAddressUri()));
			boolean autoAnswer = shouldAutoAnswerSoftphoneCall(extCallId.getId(), null,
					Arrays.asList(new Address[] { address }), false);
			if (autoAnswer)
			{
				pauseOtherSoftphoneCalls(extCallId);
				addAutoAnswerCallId(extCallId);
			}
			try
			{
				// CallData records the converted target device address before the server request
				// is sent.
				String addressUri = TelephonyCoreUtil.convertPhoneNumberToAddressUri(address.getAddressUri());
				callData.setAddressUri(addressUri);
				getStiService().transferONS(callData.getCallId(), addressUri);
			}
			finally
			{
				if (autoAnswer)
					removeAutoAnswerCallId(extCallId);
			}
		}
		else
		{
			// For another person, the target number is resolved through STIUtil for the community
			// before the invites. Nothing is sent when CallHandler no longer knows the call.
			Call call = CallHandler.getCall(extCallId.getId());
			if (call != null)
			{
				address.setAddressUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(STIUtil.getTelephoneNumber(address,
						_sutUserManager.getCommunityId())));
				String otherAddressUri = null;
				if (!address.isOffline())
				{
					String otherId = _sutPhoneGridListener.getIdofOtherPartcipant(extCallId);
					if (otherId != null)
						otherAddressUri = callData.getAddressUriForParticipantId(otherId);
					inviteParticipant(extCallId, address, 1, call.isVideoCall(), otherAddressUri, otherId);
				}
				// When the target is a directory person rather than a bare phone number, the
				// remaining party is also invited on the target's behalf, so both sides receive an
				// invite.
				if (!PeopleUtil.getPerson(address.getParticipantId(), address.getCommunityId()).isTelephoneNumber())
				{
					String participantId = address.getParticipantId();
					String addressUri = address.getAddressUri();
					String otherId = _sutPhoneGridListener.getIdofOtherPartcipant(extCallId);
					Address otherAddress = CallFactory.getInstance().createAddress();
					otherAddress.setParticipantId(otherId);
					otherAddress.setAddressUri(callData.getAddressUriForParticipantId(otherId));
					inviteParticipant(extCallId, otherAddress, 1, call.isVideoCall(), addressUri, participantId);
				}
				getStiService().transferCall(callData.getCallId(), address.getAddressUri());
			}
		}
	}

	/**
	 * Conference only, like lockCall.
	 */
	public void unlockCall(CallId extCallId) throws TelephonyServiceException
	{
		CallData callData = (CallData) extCallId.getProviderData();
		if (callData.isConferenceCall())
			getStiService().unlockConference(callData.getConferenceId());
	}

	/**
	 * With the mute lock, the server unmutes the whole conference. Otherwise only participants
	 * flagged as muted by the moderator are sent, so participants who muted themselves stay muted.
	 */
	public void unmuteCall(CallId extCallId) throws TelephonyServiceException
	{
		CallData callData = (CallData) extCallId.getProviderData();
		if (callData.isConferenceCall())
		{
			if (_conferenceMuteLock)
				getStiService().unmuteConferenceCall(callData.getConferenceId());
			else
			{
				// unmute the participants muted by the moderator
				List mutedParticipants = new ArrayList();
				for (Object o : CallFactory.getInstance().createCallManager().getCall(extCallId.getId()).getParticipants())
				{
					if (o instanceof Participant)
					{
						Participant participant = (Participant) o;
						if (participant.isMutedByModerator())
							mutedParticipants.add(new ParticipantImpl("", participant.getId())); //$NON-NLS-1$
					}
				}
				getStiService().unmuteConferenceUsers(callData.getConferenceId(),
						(com.ibm.collaboration.realtime.telephony.sti.participant.Participant[]) mutedParticipants
								.toArray(new com.ibm.collaboration.realtime.telephony.sti.participant.Participant[0]));
			}
		}
	}

	public void unmuteParticipant(CallId extCallId, String participantId) throws TelephonyServiceException
	{
		CallData callData = (CallData) extCallId.getProviderData();
		if (callData.isConferenceCall())
		{
			getStiService().unmuteConferenceUsers(callData.getConferenceId(),
					new com.ibm.collaboration.realtime.telephony.sti.participant.Participant[]
					{ createParticipant(extCallId.getId(), participantId) });
		}
	}

	/**
	 * conferenceCallIncoming, error and telephonyInviteIncoming pass their arguments unchanged to
	 * the SUT phone grid listener.
	 */
	public void conferenceCallIncoming(CallInvite invite)
	{
		_sutPhoneGridListener.conferenceCallIncoming(invite);
	}

	public void error(int errorCode, String details, int id)
	{
		_sutPhoneGridListener.error(errorCode, details, id);
	}

	public TelephonyInvite telephonyInviteIncoming(String caller, String message, String uid, String calleeId,
			String callerName, int mode, String sipCallerId, int callType, String originalCaller, String topic, String placeId,
			String callerId)
	{
		return _sutPhoneGridListener.telephonyInviteIncoming(caller, message, uid, calleeId, callerName, mode, sipCallerId,
				callType, originalCaller, topic, placeId, callerId);
	}

	public void telephonyInviteCancelled(String inviteId)
	{
	}

	/**
	 * Used as the fallback of the per-call check and by isOfflineRulesAllowed.
	 */
	public boolean isCapabilitySupported(String capability) {
		// only if we have a connection to SUT send endpointRingNoAnswerTimeout capability to the ui
		if ("endpointRingNoAnswerTimeout".equals(capability) && !_serviceAvailable) //$NON-NLS-1$
			return false;
		return _supportedCapabilities.contains(capability);
	}

	/**
	 * Central event path. participantConnected events go through handleParticipantConnected and
	 * participant property changes stop here. Incoming calls are completed by handleIncomingCall,
	 * and participantAdded events get a community and display name before listeners see them.
	 * After dispatch the participant bookkeeping is updated, and any exception is logged rather
	 * than thrown.
	 */
	protected void dispatchEvent(CallEvent callEvent)
	{
		String eventType = callEvent.getEventType();

		try
		{ // catch exceptions since this is a callback
			if ("participantConnected".equals(eventType)) //$NON-NLS-1$
			{
				handleParticipantConnected(callEvent);
				return;
			}
			// participant property change events are not dispatched
			if ("participantPropertyChange".equals(eventType)) //$NON-NLS-1$
			{
				if (!handleParticipantPropertyChange(callEvent))
					return;
				return;
			}

			// incomingCallAccepted events are also IncomingCallEvents, but they pass through
			// without running handleIncomingCall again.
			if (callEvent instanceof IncomingCallEvent && !"incomingCallAccepted".equals(eventType)) //$NON-NLS-1$
			{
				handleIncomingCall((IncomingCallEvent) callEvent);
			}

			if ("callTransferred".equals(eventType)) //$NON-NLS-1$
			{
				// For transfers to a device, the device manager replaces a queue address with the
				// softphone address, as handleIncomingCall does for the called address.
				if ("callTransferredToDevice".equals(callEvent.getReason())) //$NON-NLS-1$
				{
					callEvent.setAddressUri(_stiDeviceManager.replaceQueueWithSoftphone(callEvent.getAddressUri()));
				}
			}

			// fill in the community and display name of added participants
			if ("participantAdded".equals(eventType)) //$NON-NLS-1$
			{
				ParticipantAddedEvent participantEvent = (ParticipantAddedEvent) callEvent;
				if (participantEvent.getCommunityId() == null && _sutUserManager.getCommunityId() != null)
					participantEvent.setCommunityId(_sutUserManager.getCommunityId());
				String displayName = participantEvent.getDisplayName();
				// Example: a participantAdded whose display name is a bare phone number and which
				// has no address URI uses that number to look up a display name; a real name is
				// kept as it is.
				if (displayName == null || TelephonyCoreUtil.isPhoneNumber(displayName))
				{
					String phoneNumber = participantEvent.getAddressUri();
					if (phoneNumber == null && displayName != null)
						phoneNumber = displayName;
					participantEvent.setDisplayName(TelephonyCoreUtil.getParticipantDisplayName(
							participantEvent.getParticipantId(), participantEvent.getCommunityId(), phoneNumber));
				}
			}

			if (_logger.isLoggable(Level.FINE))
			{
				String logMsg = NLS.bind(LogMessages.dispatchCallEvent, STIUtil.getDetails(callEvent));
				_logger.fine(logMsg);
			}

			// Listeners see the event before the bookkeeping below, so handleParticipantAdded
			// records the id and releases a held participantConnected only after participantAdded
			// has gone out.
			_listenerManager.dispatchEvent(callEvent);

			// handle additional tasks
			if ("participantAdded".equals(eventType)) //$NON-NLS-1$
				handleParticipantAdded(callEvent);
			if ("participantRemoved".equals(eventType)) //$NON-NLS-1$
				handleParticipantRemoved(callEvent);
			else if ("participantDisconnected".equals(eventType)) //$NON-NLS-1$
			{
				// When the local user disconnects, the phone-grid call for this client call id is
				// left.
				if (callEvent.getParticipantId().equals(_sutUserManager.getLocalUserId()))
				{
					final String callId = callEvent.getCallId();
					if (callId != null)
						_sutPhoneGridListener.leaveTcspiCall(callId);
				}
			}
		}
		catch (Exception e)
		{
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, LogMessages.dispatchEventError, e);
		}
	}

	/**
	 * Creates one STIService per community, only for hosts accepted by isValidSutHost and only
	 * when the community's protocol session is an STSession. The map check and insert happen under
	 * the class lock, so concurrent logins for one community create a single service.
	 */
	public void handleCommunityLogin(final String communityId)
	{
		if (_logger.isLoggable(Level.FINE))
			_logger.fine(LogMessages.loginEventReceived + communityId);

		if (!isValidSutHost(CommunityUtil.getCommunityHost(communityId)))
			return;

		Object protocolSession = CommunityUtil.getProtocolSession(communityId);
		if (protocolSession instanceof STSession)
		{
			STIService stiService = null;
			synchronized (STICallServiceProvider.class)
			{
				if (_serviceMap.containsKey(communityId))
				{
					if (_logger.isLoggable(Level.FINE))
						_logger.fine(NLS.bind("Already have STIService for {0}", communityId)); //$NON-NLS-1$
					return;
				}
				// get the protocol session and create a STIService
				String serverUid = CommunityUtil.getLocalUserId(CommunityUtil.getCommunity(communityId));
				stiService = createSTIService(((STSession) protocolSession), serverUid);
				_serviceMap.put(communityId, stiService);
			}
			stiService.addServiceListener(new STIConnectionListener(communityId, stiService, getInstance()));
			// init is called after the listener has been added
			Properties initProperties = new Properties();
			// Boolean.getBoolean reads a JVM system property, so the active-service binding type
			// is requested only when that property is set to true.
			if (Boolean.getBoolean("sti.channelbindingtype.activeservice") == true) //$NON-NLS-1$
			{
				initProperties.setProperty("STIChannelBindingType", "ActiveService"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			String sutVersion = STIUtil.getSutVersion(); 
			if (sutVersion != null)
				initProperties.setProperty("SutVersion", sutVersion); //$NON-NLS-1$
							
			String bluePluginId = "com.ibm.collaboration.realtime.telephony.sti.blue"; //$NON-NLS-1$
			// When the optional blue plugin bundle is installed, its symbolic name is passed to
			// init.
			if (Platform.getBundle(bluePluginId) != null) {
				initProperties.setProperty("BluePlugin", Platform.getBundle(bluePluginId).getSymbolicName()); //$NON-NLS-1$			
			}							
			stiService.init(initProperties);
			if (_logger.isLoggable(Level.FINE))
				_logger.fine(NLS.bind("Initialized STIService {0} for {1}", stiService, communityId)); //$NON-NLS-1$

			// Schedule job to register the SUT capabilities after a short delay
			Job job = new Job("Register SUT capability job") //$NON-NLS-1$
			{
				protected IStatus run(IProgressMonitor monitor)
				{
					// Add a capability that indicates SUT is available
					CapabilityUtil.registerCapability("com.ibm.st.capSti", Boolean.TRUE.toString(), //$NON-NLS-1$
							"com.ibm.collaboration.realtime.telephony.sti", communityId); //$NON-NLS-1$

					// Add a capability that contains the SUT version information
					String sutVersion = STIUtil.getSutVersion();
					if (sutVersion != null)
						CapabilityUtil.registerCapability("com.ibm.st.cap.sutVersion", sutVersion, //$NON-NLS-1$
								"com.ibm.collaboration.realtime.telephony.sti", communityId); //$NON-NLS-1$

					if (_logger.isLoggable(Level.FINE))
						_logger.fine(NLS.bind("Registered SUT capabilities for {0}, version {1}", communityId, sutVersion)); //$NON-NLS-1$

					return org.eclipse.core.runtime.Status.OK_STATUS;
				}
			};
			// The capabilities are registered 2.5 seconds later, and the job reads the SUT version
			// again instead of using the value captured above.
			job.schedule(2500);
		}
		else
		{
			if (_logger.isLoggable(Level.WARNING))
			{
				_logger.warning(MessageFormat
						.format(LogMessages.cannotGetSTSession, new Object[]
						{ communityId }));
			}
		}
	}

	/**
	 * Logging out of a community that is not the current SUT community only drops its service from
	 * the map, without term. For the current community, call windows are closed, each manager logs
	 * out, and the service is removed and terminated.
	 */
	public void handleCommunityLogout(final String communityId)
	{
		if (_logger.isLoggable(Level.FINE))
		{
			String logMsg = NLS.bind("handleCommunityLogout {0}", communityId); //$NON-NLS-1$
			_logger.fine(logMsg);
		}

		if (communityId == null || _sutUserManager == null || !communityId.equals(_sutUserManager.getCommunityId()))
		{
			synchronized (STICallServiceProvider.class)
			{
				_serviceMap.remove(communityId);
			}
			return;
		}

		disconnectCallWindows();

		// logout everything but the service
		if (_stiDeviceManager != null)
		{
			_stiDeviceManager.handleCommunityLogout();
		}

		if (_stiRuleManager != null)
		{
			_stiRuleManager.handleCommunityLogout();
		}

		if (_sutUserManager != null)
		{
			_sutUserManager.handleCommunityLogout();
		}

		if (_sutCallManager != null)
		{
			_sutCallManager.handleCommunityLogout();
		}

		// remove the service from the map
		STIService stiService = null;
		synchronized (STICallServiceProvider.class)
		{
			stiService = _serviceMap.remove(communityId);
			if (_logger.isLoggable(Level.FINE))
			{
				String logMsg = NLS.bind("Removing service {0} for {1}", stiService, communityId); //$NON-NLS-1$
				_logger.fine(logMsg);
			}
			if (stiService != null)
			{
				// By setting _loggingOutCommunityId, we can determine if a
				// service unavailable
				// event is for the logout and not an unexpected disconnection.
				_loggingOutCommunityId = communityId;
				try
				{
					// Any Throwable from term is logged as a warning and not rethrown.
					stiService.term();
				}
				catch (Throwable t)
				{
					_logger.log(Level.WARNING, t.getMessage(), t);
				}
			}
		}
	}

	/**
	 * Synchronized so two serviceAvailable callbacks cannot both adopt a service. The first one
	 * adopts the community's service from the map, builds the managers, applies the configuration,
	 * requests the device list, starts the time condition job, registers the availability
	 * capabilities and sends provider properties. The UI learns of availability later, in
	 * handlePreferredTargetRetrieved.
	 */
	public synchronized void handleServiceAvailable(String communityId, ServiceEvent event)
	{
		if (_logger.isLoggable(Level.FINE))
			_logger.fine(LogMessages.serviceAvailableReceived + communityId);

		// Only the first service available event is processed; later ones are ignored
		if (!_serviceAvailable)
		{
			// A community missing from the map, for example one already removed by logout, leaves
			// the provider unavailable, so a later event can still be adopted.
			_stiService = _serviceMap.get(communityId);
			if (_stiService == null)
			{
				if (_logger.isLoggable(Level.WARNING))
				{
					String msg = MessageFormat
							.format(
									"Unable to process service available for community {0} because service map doesn't contain STIService, logging out community id {1}", //$NON-NLS-1$
									new Object[]
									{ communityId, _loggingOutCommunityId });
					_logger.warning(msg);
				}
				return;
			}

			_serviceAvailable = true;

			_stiDeviceManager = createSTIDeviceManager(_stiService);
			_stiRuleManager = createSTIRuleManager(_stiService);

			_sutPhoneGridListener.setUserManager(_sutUserManager);
			_sutPhoneGridListener.setCallManager(_sutCallManager);

			// Applied before dispatchProviderPropertiesEvent below, which sends the capability
			// list and participant limit that the configuration sets.
			_configuration = event.getConfiguration();
			if (_configuration != null)
				handleServiceAvailableConfig(_configuration, communityId);

			// ask for the device list
			_stiService.getDeviceList();

			_timeConditionJob = MatchTimeConditionJob.getInstance();
			_timeConditionJob.schedule(1000);
			CapabilityUtil.registerCapability("com.ibm.st.capStiAvailable", Boolean.TRUE.toString(), //$NON-NLS-1$
					"com.ibm.collaboration.realtime.telephony.sti", communityId); //$NON-NLS-1$

			// Register the Unified Number in the capability service
			if (_configuration != null)
			{
			    // The unified number comes from sti-ONS and is registered as an empty string when
			    // it is missing.
			    CapabilityUtil.registerCapability("com.ibm.st.capStiUnifiedNumber", //$NON-NLS-1$
			    	_configuration.getProperty("sti-ONS", ""), "com.ibm.collaboration.realtime.telephony.sti", communityId); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			
			// capture the communityID to track it during logout
			Activator.getDefault().setLastSUTCommunityId(communityId);

			// send the provider properties and capabilities to the client
			Properties props = new Properties();
			dispatchProviderPropertiesEvent(props);
		}

	}

	/**
	 * Handles a lost or ended service, but only for the current SUT community. The UI gets a
	 * serviceUnavailable event, per-service state and managers are reset, other communities'
	 * available services get a new listener, and an error event is raised when none remains and
	 * this was not a logout.
	 */
	public void handleServiceUnavailable(final String communityId, ServiceEvent event)
	{
		int reasonCode = event.getReasonCode();
		if (_logger.isLoggable(Level.WARNING) && reasonCode != 0)
		{
			_logger.warning(MessageFormat.format(LogMessages.stiServiceUnavailable, new Object[]
			{ Integer.toHexString(reasonCode), event.getReason() }));
		}

		boolean loggingOut = false;

		// A match means handleCommunityLogout caused this event. The marker is cleared so that a
		// later unexpected drop is reported normally.
		if (communityId != null && communityId.equals(_loggingOutCommunityId))
		{
			_loggingOutCommunityId = null;
			loggingOut = true;
		}

		String currentCommunityId = _sutUserManager.getCommunityId();
		if (currentCommunityId != null && currentCommunityId.equals(communityId))
		{
			com.ibm.collaboration.realtime.telephony.event.ServiceEvent eventToSend = createServiceAvailabilityEvent(
					"typeTelephony", currentCommunityId, false); //$NON-NLS-1$

			if (!loggingOut)
			{
				eventToSend.setReason(event.getReason());
				disconnectCallWindows();

				// Close any call windows open for this TAS's call IDs
				Enumeration callIDs = _sutCallManager.getCallIds();
				List<ICallWindow> callWindowsToClose = new ArrayList<ICallWindow>();
				while (callIDs.hasMoreElements())
				{
					CallId callId = (CallId) callIDs.nextElement();
					callWindowsToClose.add(CallWindowHandler.getCallWindow(callId.getId()));
				}
				try 
				{
					TelephonyUtil.disconnectCallWindows(_sutUserManager.getCommunityId(), callWindowsToClose);
				}
				catch ( NullPointerException e )
				{
					_logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			else
			{
				eventToSend.setReason("unavailableLogout"); //$NON-NLS-1$
			}

			// These flags are reset so that getStiService throws from now on and the first-event
			// handlers run again after the next serviceAvailable.
			_serviceAvailable = false;
			_conferencingServiceId = null;
			_initialPreferredTargetReceived = false;
			_initialCallInfoReceived = false;
			_stiService = null;

			_sutUserManager.handleServiceUnavailable();
			_sutCallManager.handleServiceUnavailable();
			_sutPhoneGridListener.handleServiceUnavailable();

			// send a serviceUnavailable event
			dispatchEvent(eventToSend);

			_stiDeviceManager = null;
			_stiRuleManager = null;

			if (_timeConditionJob != null)
			{
				_timeConditionJob.cancel();
				_timeConditionJob = null;
			}

			if (loggingOut)
			{
				com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.handleCommunityLogout(communityId);
			}

			// Establish a connection with any STI services which haven't gone
			// away
			boolean otherServiceAvailable = false;
			// The map is cloned under the class lock and walked outside it, so logins and logouts
			// on other threads are not held up by the listener calls.
			HashMap services = null;
			synchronized (STICallServiceProvider.class)
			{
				services = (HashMap) _serviceMap.clone();
			}
			Iterator it = services.keySet().iterator();
			while (it.hasNext())
			{
				String commId = (String) it.next();
				STIService stiService = (STIService) services.get(commId);
				if (stiService.isServiceAvailable())
				{
					otherServiceAvailable = true;
					stiService.addServiceListener(new STIConnectionListener(commId, stiService, getInstance()));
				}
			}

			// raise error if no other sut service is available and we did not log out
			if (!otherServiceAvailable && !loggingOut)
			{
				// Severity moderate; the reason is copied from the server's unavailable event.
				ServiceErrorEvent errorEvent = CallEventFactory.getInstance().createServiceErrorEvent();
				errorEvent.setDetails(Errors.stiServiceUnavailable);
				errorEvent.setReason(event.getReason());
				errorEvent.setSeverity("moderate"); //$NON-NLS-1$
				dispatchEvent(errorEvent);
			}

			// The availability capability is set to false rather than removed, while the unified
			// number capability is removed.
			CapabilityUtil.registerCapability("com.ibm.st.capStiAvailable", Boolean.FALSE.toString(), //$NON-NLS-1$
					"com.ibm.collaboration.realtime.telephony.sti", communityId); //$NON-NLS-1$
			CapabilityUtil.unregisterCapability("com.ibm.st.capStiUnifiedNumber", communityId); //$NON-NLS-1$
		}
	}

	/**
	 * Static shutdown entry point: destroys the registered instance, if any, and ignores its
	 * exceptions.
	 */
	public static void handleShutdown()
	{
		if (getInstance() != null)
		{
			try
			{
				getInstance().destroy();
			}
			catch (TelephonyServiceException e)
			{
				// ignore it
			}
		}
	}

	/**
	 * Ignored while the service is unavailable. The given properties are modified before
	 * forwarding: static conferences imply PasscodeEnabled, and static conferences without dynamic
	 * ones also imply PasscodeRequired. Example: static true and dynamic false set both flags,
	 * while static false leaves both untouched.
	 */
	public void handleConferenceServiceProperties(String serviceIdToBeUsed, Properties properties)
	{
		if (!_serviceAvailable)
			return;
		_conferencingServiceId = serviceIdToBeUsed;

		if (Boolean.valueOf(properties.getProperty("StaticConferenceEnabled"))) //$NON-NLS-1$
		{
			properties.setProperty("PasscodeEnabled", Boolean.TRUE.toString()); //$NON-NLS-1$
			if (!Boolean.valueOf(properties.getProperty("DynamicConferencesEnabled"))) //$NON-NLS-1$
				properties.setProperty("PasscodeRequired", Boolean.TRUE.toString()); //$NON-NLS-1$
		}

		// A missing STIConferenceMuteLock value reads as false.
		_conferenceMuteLock = Boolean.valueOf(
				properties.getProperty("STIConferenceMuteLock")).booleanValue();//$NON-NLS-1$

		dispatchProviderPropertiesEvent(properties);
	}

	/**
	 * Sends the incoming call to another device: the voicemail address goes through deflect and
	 * any other device through deflectONS. Any failure is logged and not rethrown, so
	 * connectIncomingCall goes on to schedule its participant job.
	 */
	private void deflectCall(final IncomingCallEvent callEvent, String number)
	{
		if (number == null)
		{
			if (_logger.isLoggable(Level.SEVERE))
			{
				_logger.severe(LogMessages.deflectCallMissingParams);
			}
			return;
		}

		String sutAddressUri;
		CallData callData = _sutCallManager.getCallData(callEvent);
		if (callData != null)
		{
			try
			{
				sutAddressUri = TelephonyCoreUtil.convertPhoneNumberToAddressUri(number);
				// CallData keeps the number as given, while the server receives the converted
				// address URI.
				callData.setAddressUri(number);

				if (sutAddressUri.equals(_stiDeviceManager.getVoicemailTelUri()))
					getStiService().deflect(callData.getCallId(), sutAddressUri);
				else
					getStiService().deflectONS(callData.getCallId(), sutAddressUri);

			}
			catch (Throwable e)
			{
				if (_logger.isLoggable(Level.SEVERE))
					_logger.log(Level.SEVERE, LogMessages.deflectCallError, e);
			}
		}
	}

	/**
	 * Publishes participantAdded and participantConnecting for the address, then, for a remote
	 * participant, invites them and resolves their number. With no server call or request yet it
	 * starts the server call from the call's device; otherwise it dials them into the conference
	 * or runs a PBX conference. For the local user, only the call's local user id is recorded.
	 */
	private void addParticipant(CallId callId, Address address, boolean video) throws TelephonyServiceException
	{
		if (_logger.isLoggable(Level.FINE))
		{
			String logMsg = NLS.bind("Add Participant callId:{0} address:{1} isVideo:{2})", //$NON-NLS-1$
					(new Object[]
					{ callId, address, Boolean.valueOf(video) }));
			_logger.fine(logMsg);
		}

		// create participant added event
		final String participantId = address.getParticipantId();
		String normalizedPhoneNumber = null;

		ParticipantAddedEvent messageEvent = CallEventFactory.getInstance().createParticipantAddedEvent();
		messageEvent.setEventType("participantAdded"); //$NON-NLS-1$
		messageEvent.setCallId(callId.getId());
		messageEvent.setParticipantId(participantId);
		messageEvent.setCommunityId(address.getCommunityId());
		messageEvent.setAddressUri(address.getAddressUri());
		// When the name equals the id, a display name is looked up instead of showing the raw id.
		if (address.getParticipantId().equals(address.getParticipantName()))
			messageEvent.setDisplayName(STIUtil.getDisplayName(address.getParticipantId(), address.getCommunityId()));
		else
			messageEvent.setDisplayName(address.getParticipantName());
		if (_sutUserManager.isLocalUser(address))
			messageEvent.setIsInitiator(true);
		dispatchEvent(messageEvent);

		// fire and forget the participant connecting event
		CallEvent callEvent2 = CallEventFactory.getInstance().createCallEvent();
		callEvent2.setEventType("participantConnecting"); //$NON-NLS-1$
		callEvent2.setCallId(callId.getId());
		callEvent2.setParticipantId(participantId);
		callEvent2.setAddressUri(address.getAddressUri());
		dispatchEvent(callEvent2);

		// Check if the participant is the local user
		if (!_sutUserManager.isLocalUser(address))
		{
			// A remote address without a participant id is only logged, after the two events above
			// have already been dispatched.
			if (participantId == null)
			{
				if (_logger.isLoggable(Level.WARNING))
				{
					_logger.warning(LogMessages.cannotAddParticipant);
				}
				return;
			}

			// Only online participants are invited. For an offline one, the number comes straight
			// from STIUtil and no invite is sent.
			if (!address.isOffline())
			{
				if (_logger.isLoggable(Level.FINEST))
					_logger.log(Level.FINEST, "this address {0} is seen as online", new Object[]
					{ participantId });
				final String addressUri2 = null;
				// order 1 for simple call
				int order = 1;

				// when the local user is among the added participants, the
				// order is the number of added participants minus one
				Vector participants = _participantsAdded.get(callId.getId());
				// Example: recorded participants local, a and b contain the local user, so the
				// order is 2; with no recorded list, the order stays 1.
				if (participants != null && participants.contains(_sutUserManager.getLocalUserId()))
				{
					order = participants.size() - 1;
				}
				
				// A failed invite ends this method before any server request.
				if (!inviteParticipant(callId, address, order, video, addressUri2, null))
					return;
				if (_logger.isLoggable(Level.FINEST))
					_logger.log(Level.FINEST, "this address {0} accepted call", new Object[]
					{ participantId });

				// look up the phone number of the participant
				if (normalizedPhoneNumber == null)
				{
					// Number lookup order: the directory number from STIUtil, then the address
					// URI. When both are empty and no server call exists yet, the call is ended
					// locally.
					normalizedPhoneNumber = STIUtil.getTelephoneNumber(address, _sutUserManager.getCommunityId());
					if (normalizedPhoneNumber == null || normalizedPhoneNumber.equals("")) //$NON-NLS-1$
						normalizedPhoneNumber = address.getAddressUri();
					if (normalizedPhoneNumber == null || normalizedPhoneNumber.equals("")) //$NON-NLS-1$
					{
						if (_logger.isLoggable(Level.WARNING))
						{
							String error = MessageFormat.format(LogMessages.cannotGetPhoneNumberForUser, new Object[]
							{ PeopleUtil.getPerson(participantId, _sutUserManager.getCommunityId()).getContactId() });
							_logger.warning(error);
						}
						// abort if there will not be a call to drop since there
						// is no external number
						if (((CallData) callId.getProviderData()).getCallId() == null)
							endCall(callId);
						return;
					}
				}
			}
			else
			{
				// get the phone number of the offline participant
				normalizedPhoneNumber = STIUtil.getTelephoneNumber(address, _sutUserManager.getCommunityId());
			}
			      
			      TelephonyUtil.displayEmergencyNumberWarning(normalizedPhoneNumber);
					
				// The converted address URI is stored as the call's callee and mapped to the
				// participant id in CallData.
				final String normalizedUrl = TelephonyCoreUtil.convertPhoneNumberToAddressUri(normalizedPhoneNumber);
			 

				_sutCallManager.addCalleeAddressUri(callId.getId(), normalizedUrl);
			CallData callData = (CallData) callId.getProviderData();
			callData.addParticipantId(normalizedUrl, participantId);

			// No server call id and no pending request means this is the first remote participant.
			// The server call is started from the call's device, and the stored request id sends
			// later participants to the other branch.
			if (callData.getCallId() == null && callData.getCallRequestId() == null)
			{
				String preferredAddressUri;
				preferredAddressUri = callData.getAddressUri();

				callData.setStartPreferredAddressUri(preferredAddressUri);
				Integer callRequestId = getStiService().startCall(
						TelephonyCoreUtil.convertPhoneNumberToAddressUri(normalizedUrl), preferredAddressUri);
				callData.setCallRequestId(callRequestId);
			}
			else
			{
				// Expansion: a conference dials the participant into itself, while any other call
				// first sends expansion invites and then asks the server for a PBX conference.
				boolean isExternal = ((Person) PeopleUtil.getPerson(address.getParticipantId(), address.getCommunityId()))
						.isExternal();
				ParticipantImpl participant = new ParticipantImpl(
						TelephonyCoreUtil.convertPhoneNumberToAddressUri(normalizedUrl), address.getParticipantId(),
						isExternal);
				if (callData.isConferenceCall()) {
					getStiService().dialConferenceUsers(
							callData.getConferenceId(),
							new com.ibm.collaboration.realtime.telephony.sti.participant.Participant[] { participant });
				    } else {
					sendExpansionInvites(callId, callData, participant);
					callData.setIsExpansionInProgress(true);
					getStiService().pbxConference(callData.getCallId(), participant);
				    }
			}
		}
		else
		{
			if (_logger.isLoggable(Level.FINEST))
				_logger.log(Level.FINEST, "this address {0} is seen as local user ", new Object[]
				{ participantId });
			_sutUserManager.setCallLocalUserId(participantId);
		}
	}

	/**
	 * For every known call, ends its softphone leg unless another call shares the softphone
	 * address, and sends callTerminated to any window that is active, connected or ringing. The
	 * event carries the local participant id when known and, for non-computer endpoints, the
	 * serviceTerminated reason.
	 */
	private void disconnectCallWindows()
	{
		Enumeration callIDs = _sutCallManager.getCallIds();
		while (callIDs.hasMoreElements())
		{
			CallId extCallId = (CallId) callIDs.nextElement();
			if (!isSoftphoneConsultationCall(extCallId))
				endSoftphoneCall(extCallId);
			
			ICallWindow callWindow = CallWindowHandler.getCallWindow(extCallId.getId());
			if (callWindow != null
					&& (CallHandler.isCallActive(callWindow.getCallID()) || callWindow.isConnected() || callWindow
							.isIncomingCall()))
			{
				// fire a callTerminated event to the call window
				CallEvent terminateEvent = CallEventFactory.getInstance().createCallEvent();
				terminateEvent.setEventType("callTerminated"); //$NON-NLS-1$
				terminateEvent.setCallId(callWindow.getCallID());

				ICallWindowHelper helper = callWindow.getHelper();
				if (helper != null)
				{
					ParticipantInternal localParticipant = helper.getLocalParticipant();
					if (localParticipant != null)
					{
						terminateEvent.setParticipantId(localParticipant.getId());
					}
				}
				EndpointDescriptor endpoint = callWindow.getCall().getEndpoint();
				if (endpoint != null && !endpoint.isComputer())
				{
					// Indicates that the call was terminated because the service ended.
					terminateEvent.setReason("serviceTerminated"); //$NON-NLS-1$
				}

				dispatchEvent(terminateEvent);
			}
		}
	}

	/**
	 * Applies the server configuration: user settings, dial prefix (default 9), ring-no-answer
	 * timeout, conference size, mobile rules flag, server version and capability list. A
	 * non-numeric timeout or size makes Integer.parseInt throw out of this method before the later
	 * settings are applied.
	 */
	private void handleServiceAvailableConfig(Properties config, String communityId)
	{
		_sutUserManager.handleServiceAvailable(communityId, config);
		STIUtil.setDialPrefix(config.getProperty("sti-GNFPrefixReplacement", "9")); //$NON-NLS-1$ //$NON-NLS-2$
		if (_logger.isLoggable(Level.FINE))
			_logger.fine(MessageFormat.format(LogMessages.dialPrefixReceived, new Object[]
			{ STIUtil.getDialPrefix() }));

		String defaultRNATimeout = config.getProperty("sti-DefaultRNATimeout"); //$NON-NLS-1$
		if (defaultRNATimeout != null && defaultRNATimeout.length() > 0)
		{
			_defaultRNATimeout = Integer.parseInt(defaultRNATimeout);
			if (_logger.isLoggable(Level.FINE))
				_logger.fine(MessageFormat.format(LogMessages.defaultRNATimeoutReceived, new Object[]
				{ defaultRNATimeout }));
			// Only a positive timeout is passed on; zero or a negative value keeps the current
			// default.
			if (_defaultRNATimeout > 0)
				TelephonyCoreUtil.setDefaultRingNoAnswerSeconds(_defaultRNATimeout);
		}

		String maximumConferenceParticipants = config.getProperty("sti-MaximumConferenceParticipants"); //$NON-NLS-1$
		if (maximumConferenceParticipants != null && maximumConferenceParticipants.length() > 0)
		{
			if (_logger.isLoggable(Level.FINE))
				_logger.fine(MessageFormat.format(LogMessages.maximumConferenceUsersReceived, new Object[]
				{ maximumConferenceParticipants }));
			int count = Integer.parseInt(maximumConferenceParticipants);
			if (count >= 0)
				_maximumConferenceParticipants = count;
		}
		
		// Only the exact string true enables mobile rules; any other value, or none, disables
		// them.
		_mobileRulesSupported = "true".equals(config.getProperty("sti-MobileRulesSupported")); //$NON-NLS-1$ //$NON-NLS-2$
		
		_tasVersion = new TASVersion(config.getProperty("sti-TASVersion")); //$NON-NLS-1$
		resetSupportedCapabilities(config.getProperty("sti-Capabilities")); //$NON-NLS-1$
 }

	/**
	 * @param callEvent
	 * @return false if the participant of the event was already added to the call
	 */
	private boolean handleParticipantPropertyChange(CallEvent callEvent)
	{
		Vector participants = _participantsAdded.get(callEvent.getCallId());
		if (participants != null && participants.contains(callEvent.getParticipantId())) 
			return false;
		else 
			return true;
	}

	/**
	 * Connected events are passed on only for participants already recorded for the call; others
	 * wait in _pendingConnectedEvents. The first time the local user connects to an incoming call,
	 * this also accepts the call in the UI and first publishes the missing participants, so their
	 * connected events can pass.
	 */
	private void handleParticipantConnected(CallEvent callEvent) throws TelephonyServiceException
	{
		Vector participants = _participantsAdded.get(callEvent.getCallId());
		if (participants == null)
		{
			participants = new Vector();
			_participantsAdded.put(callEvent.getCallId(), participants);
		}
		// When the local user connects, the device address is recorded for the call; the
		// same-device and softphone checks read that value.
		if (_sutUserManager.getLocalUserId().equals(callEvent.getParticipantId()))
		{
			if (callEvent.getAddressUri() != null)
				_sutCallManager.addCallAddressUri(callEvent.getCallId(), callEvent.getAddressUri());
			IncomingCallData callData = _sutCallManager.getIncomingCallData(callEvent.getCallId());
			// The local-connected flag makes the acceptance and participant publication below run
			// once per incoming call.
			if (callData != null && !callData.isLocalUserConnected())
			{
				callData.setLocalUserConnected(true);
				IncomingCallEvent incomingEvent = callData.getIncomingCallEvent();
				// A softphone answer does not produce incomingCallAccepted here; for any other
				// device, the original incoming event is reused as that acceptance.
				if (incomingEvent != null && !isSoftphoneAddressUri(callEvent.getAddressUri()))
				{
					incomingEvent.setEventType("incomingCallAccepted"); //$NON-NLS-1$
					incomingEvent.setParticipantId(_sutUserManager.getLocalUserId());
					incomingEvent.setAddressUri(callEvent.getAddressUri());
					_listenerManager.dispatchEvent(incomingEvent);
				}
				CallData providerData = _sutCallManager.getCallData(incomingEvent);
				// Conference: every participant not yet recorded is published, with the owner as
				// moderator. Those who have joined, plus the moderator, are marked connected at
				// once, which drops any pending connected event for them.
				if (incomingEvent.isConferenceCall())
				{
					String owner = providerData.getConferenceModerator();
					String[] participantIds = providerData.getConferenceParticipants();
					String communityId = TelephonyCoreUtil.getCallCommunityId(callEvent.getCallId());
					for (int i = 0; i < participantIds.length; i++)
					{
						if (!participants.contains(participantIds[i].toLowerCase()))
						{
							boolean isModerator = participantIds[i].equalsIgnoreCase(owner);
							ParticipantAddedEvent participantAddedEvent = CallEventFactory.getInstance()
									.createParticipantAddedEvent();
							participantAddedEvent.setCallId(callEvent.getCallId());
							participantAddedEvent.setParticipantId(participantIds[i]);
							participantAddedEvent.setCommunityId(communityId);
							participantAddedEvent.setIsModerator(isModerator);
							participantAddedEvent.setDisplayName(STIUtil.getDisplayName(participantIds[i], communityId));
							_listenerManager.dispatchEvent(participantAddedEvent);
							String participant = participantIds[i].toLowerCase();
							if (!participants.contains(participant))
								participants.add(participant);
							if (isModerator)
							{
								CallEvent moderatorEvent = CallEventFactory.getInstance().createCallEvent();
								moderatorEvent.setEventType("participantModeratorAdded"); //$NON-NLS-1$
								moderatorEvent.setCallId(callEvent.getCallId());
								moderatorEvent.setParticipantId(participantIds[i]);
								_listenerManager.dispatchEvent(moderatorEvent);
							}

							if (providerData.hasParticipantJoined(participantIds[i]) || isModerator)
							{
								CallEvent connect = CallEventFactory.getInstance().createCallEvent();
								connect.setEventType("participantConnected"); //$NON-NLS-1$
								connect.setCallId(callEvent.getCallId());
								connect.setParticipantId(participantIds[i]);
								_listenerManager.dispatchEvent(connect);
								_pendingConnectedEvents.remove(participantIds[i]);
							}
						}
					}
				}
				else
				{
					// Two-party call: the caller, then the local user, are published if not yet
					// recorded. The caller's name comes first from what CallData knows for the
					// caller's address.
					String callerId = callData.getCallerId();
					if (!participants.contains(callerId.toLowerCase()))
					{
						String communityId = TelephonyCoreUtil.getCallCommunityId(callEvent.getCallId());
						ParticipantAddedEvent callerAddedEvent = CallEventFactory.getInstance().createParticipantAddedEvent();
						callerAddedEvent.setCallId(callEvent.getCallId());
						callerAddedEvent.setAddressUri(callData.getCallerAddressUri());
						callerAddedEvent.setParticipantId(callerId);
						String displayName = providerData.getDisplayName(callData.getCallerAddressUri());
						if (displayName == null)
							displayName = STIUtil.getDisplayName(callerId, communityId);
						callerAddedEvent.setDisplayName(displayName);
						callerAddedEvent.setCommunityId(communityId);
						_listenerManager.dispatchEvent(callerAddedEvent);
						participants.add(callerId.toLowerCase());
					}
					String localUserId = _sutUserManager.getLocalUserId();
					if (!participants.contains(localUserId.toLowerCase()))
					{
						String communityId = _sutUserManager.getCommunityId();
						ParticipantAddedEvent participantAddedEvent = CallEventFactory.getInstance()
								.createParticipantAddedEvent();
						participantAddedEvent.setCallId(callEvent.getCallId());
						participantAddedEvent.setAddressUri(callData.getCallerAddressUri());
						participantAddedEvent.setParticipantId(localUserId);
						participantAddedEvent.setDisplayName(STIUtil.getDisplayName(localUserId, communityId));
						participantAddedEvent.setCommunityId(communityId);
						_listenerManager.dispatchEvent(participantAddedEvent);
						participants.add(localUserId.toLowerCase());
					}
				}
			}
		}
		// Ids are compared in lower case. Example: participant User1 recorded as user1 matches, so
		// the event goes out now; an unrecorded id is held until its participantAdded arrives.
		if (participants.contains(callEvent.getParticipantId().toLowerCase()))
		{
			_listenerManager.dispatchEvent(callEvent);
		}
		else
		{
			_pendingConnectedEvents.put(callEvent.getParticipantId(), callEvent);
		}
	}

	/**
	 * Records the participant in lower case for the call and releases a held participantConnected
	 * for the same participant, but only if it belongs to the same call.
	 */
	private void handleParticipantAdded(CallEvent callEvent) throws TelephonyServiceException
	{
		Vector participants = _participantsAdded.get(callEvent.getCallId());
		if (participants == null)
		{
			participants = new Vector();
			_participantsAdded.put(callEvent.getCallId(), participants);
		}
		String lowercaseId = callEvent.getParticipantId().toLowerCase();
		if (!participants.contains(lowercaseId))
			participants.add(lowercaseId);
		
		CallEvent connectEvent = _pendingConnectedEvents.get(callEvent.getParticipantId());
		if (connectEvent != null && connectEvent.getCallId().equals(callEvent.getCallId()))
		{
			_pendingConnectedEvents.remove(callEvent.getParticipantId());
			_listenerManager.dispatchEvent(connectEvent);
		}
	}

	/**
	 * Removing a participant or call that was never recorded does nothing.
	 */
	private void handleParticipantRemoved(CallEvent callEvent)
	{
		Vector participants = _participantsAdded.get(callEvent.getCallId());
		if (participants != null)
		{
			String lowercaseId = callEvent.getParticipantId().toLowerCase();
			if (participants.contains(lowercaseId))
				participants.remove(lowercaseId);
		}
	}

	/**
	 * Completes an incoming call event before it reaches listeners. It resolves place id, caller
	 * id, video flag and display name from earlier incoming call data when present, and registers
	 * IncomingCallData and a CallId under the place id. The event's provider data is replaced with
	 * CallOptions carrying the provider properties.
	 */
	private void handleIncomingCall(IncomingCallEvent callEvent)
	{
		// Set the caller id, caller name and place id on the incoming event
		// before the call UI shows the call window.
		String placeId = callEvent.getCallId();
		String callerId = null;
		boolean isVideoCall = false;

		// Looked up by the event's address URI; stored data supplies the place id, caller and
		// video flag.
		IncomingCallData incomingCallData = _sutCallManager.getIncomingCallData(callEvent.getAddressUri());
		if (incomingCallData != null)
		{
			placeId = incomingCallData.getPlaceId();
			callerId = incomingCallData.getCallerId();
			isVideoCall = incomingCallData.isVideoCall();
		}

		if (placeId == null)
		{
			// if the place id is still null, make up one by using a random
			// number.
			placeId = String.valueOf(Math.abs(new Random().nextLong()));
		}

		// Without stored data, the event's participant id is used. When that id is a phone number
		// or null, is not a UUID and is not a conference participant, the participant id CallData
		// has for the address URI replaces it.
		if (callerId == null)
		{
			callerId = callEvent.getParticipantId();
			// must not have a phone number for the id. Attempt to grab a
			// contactId from the call data.

			if ((callEvent.getConferenceParticipantIds() == null || !callEvent.getConferenceParticipantIds().contains(callerId))
					&& !(TelephonyCoreUtil.isUUID(callerId))
					&& ((TelephonyCoreUtil.isPhoneNumber(callerId)) || (callerId == null)))
			{
				callerId = _sutCallManager.getCallData(callEvent).getParticipantId(callEvent.getAddressUri());
			}
		}

		// New data is created when none existed; existing data is removed and added again under
		// the resolved place id.
		if (incomingCallData == null)
		{
			incomingCallData = new IncomingCallData(callerId, null, placeId, callEvent.getAddressUri(), isVideoCall);
		}
		else
		{
			_sutCallManager.removeIncomingCall(incomingCallData);
		}

		incomingCallData.setIncomingCallEvent(callEvent);
		_sutCallManager.addIncomingCall(placeId, incomingCallData);

		// For a two-party call, CallData learns the caller for the calling address.
		if (callerId != null && !callEvent.isConferenceCall())
		{
			CallData data = _sutCallManager.getCallData(callEvent);
			data.addParticipantId(callEvent.getAddressUri(), callerId);
		}

		String displayName = incomingCallData.getCallerName();
		if (displayName == null)
		{
			if (callerId != null)
			{
				String communityid = callEvent.getCommunityId();
				displayName = TelephonyCoreUtil.getParticipantDisplayName(callerId, communityid, callEvent
						.getAddressUri());
			}
			else
			{
				// Fall back to using the address URI.
				Person p = TelephonyUtil.getPersonFromPhoneNumber(callEvent.getAddressUri(), false);
				if (p != null)
				{
					callerId = p.getContactId();
					displayName = p.getDisplayName();
				}
				else
				{
					// Fall back to using the phone number from the address URI
					displayName = TelephonyUtil.extractPhoneNumber(callEvent.getAddressUri());
				}
			}
		}
		// When no better name than the id was found and the id is not an external-number contact,
		// the person's display name is refreshed from the people service.
		if ((displayName == null || displayName.equals(callerId)) && !TelephonyCoreUtil.isExternalNumberContactId(callerId))
		{
			// Try to update the person's display name from the people service.
			String communityId = callEvent.getCommunityId();
			TelephonyCoreUtil.updatePersonDisplayName(PeopleUtil.getPerson(callerId, communityId));
		}

		// From here on the event's call id is the place id, which is also the key of the CallId
		// registered below.
		callEvent.setCallId(placeId);
		callEvent.setPlaceId(placeId);
		callEvent.setParticipantId(callerId);
		callEvent.setCallerName(displayName);
		callEvent.setIsVideoCall(isVideoCall);
		if (callEvent.getCommunityId() == null)
			callEvent.setCommunityId(_sutUserManager.getCommunityId());

		// if the address uri is a queue change it to softphone
		callEvent.setCalledAddressUri(_stiDeviceManager.replaceQueueWithSoftphone(callEvent.getCalledAddressUri()));

		CallId callId = new CallId(placeId, callEvent.getProviderData());
		// set that this is a telephone call so that the CallId is not cleaned
		// up
		callId.setIsTelephoneCall(true);
		_sutCallManager.addCallId(placeId, callId);
		// The event's provider data becomes these CallOptions, carrying the provider properties
		// and the video flag.
		CallOptions options = CallFactory.getInstance().createCallOptions();
		Properties props = new Properties();
		addProviderProperties(props);
		options.setProperties(props);
		options.setVideoCall(callEvent.isVideoCall());
		callEvent.setProviderData(options);
	}

	/**
	 * Every invite goes through the SUT phone grid listener, which also receives this provider. On
	 * false, callers stop or skip the participant.
	 */
	private boolean inviteParticipant(CallId callId, Address address, int order, boolean isVideo, String addressUri,
			String participantUserId) throws TelephonyServiceException
	{
		return _sutPhoneGridListener.inviteParticipant(this, callId, address, order, isVideo, addressUri, participantUserId);
	}

	/**
	 * Starts a server conference: participant 0 is the owner, dialled on the unified number, and
	 * the rest are guests. Every participant is first published with participantAdded, the owner
	 * as moderator; guests whose invite fails are neither dialled nor recorded in CallData.
	 */
	private void startConferenceCall(int maxUsers, List participants, CallData callData, CallId callId)
			throws TelephonyServiceException
	{
		// Every guest invite uses the participant count as its order.
		int order = maxUsers;
		Address address = (Address) participants.get(0);

		// start the conference
		ParticipantImpl owner = new ParticipantImpl(_sutUserManager.getUnifiedNumber(), address.getParticipantId(),
				false, true);

		int participantsSize = participants.size();
		int i ;
		String localCommunityId = _sutUserManager.getCommunityId();

		// get the phone number for each guest
		for (i = 0; i < participantsSize; i++)
		{
			// Addresses are updated in place with the directory number, converted to an address
			// URI; an address without a directory number keeps its own URI.
			address = (Address) participants.get(i);
			String tempPhoneNumber = STIUtil.getTelephoneNumber(address, localCommunityId);
			if (tempPhoneNumber != null && tempPhoneNumber.length() > 0)
			{
				 address.setAddressUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(tempPhoneNumber));
			}
		}

		CallEventFactory eventFactory = CallEventFactory.getInstance();
		for (i = 0; i < participantsSize; i++) {
			address = (Address) participants.get(i);
			ParticipantAddedEvent messageEvent = eventFactory.createParticipantAddedEvent();
			messageEvent.setCallId(callId.getId());
			messageEvent.setParticipantId(address.getParticipantId());
			messageEvent.setCommunityId(address.getCommunityId());
			if (address.getParticipantId().equals(address.getParticipantName()))
				messageEvent.setDisplayName(STIUtil.getDisplayName(address.getParticipantId(), address.getCommunityId()));
			else
				messageEvent.setDisplayName(address.getParticipantName());

			if (i == 0) {
				messageEvent.setAddressUri(_sutUserManager.getUnifiedNumber());
				messageEvent.setIsModerator(true);
			}
			else
				messageEvent.setAddressUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(address.getAddressUri()));
			dispatchEvent(messageEvent);
		}
		ArrayList addedParticipants = new ArrayList(participants.size());
		// The owner is at index 0.
		addedParticipants.add(participants.get(0));

		int guestsSize = participants.size() - 1;
		List guestList = new ArrayList(guestsSize);
		for (i = 0; i < guestsSize; i++)
		{
			// Offset by 1 since the owner is at index 0.
			address = (Address) participants.get(i + 1);

			TelephonyUtil.displayEmergencyNumberWarning(address.getAddressUri());

			if (inviteParticipant(callId, address, order, false, null, null))
			{
				String participantId = address.getParticipantId();
				String communityId = address.getCommunityId();
				String normalizedPhoneNumber = TelephonyCoreUtil.convertPhoneNumberToAddressUri(address.getAddressUri());
				boolean isExternal = ((Person) PeopleUtil.getPerson(participantId, communityId)).isExternal();
				guestList.add(new ParticipantImpl(normalizedPhoneNumber, participantId, isExternal));
				addedParticipants.add(address);
			}
		}

		ParticipantImpl[] guestsArray = (ParticipantImpl[]) guestList.toArray(new ParticipantImpl[guestList.size()]);
		// Only a request id exists until the server reports the conference; addParticipants treats
		// a conference with no call id as not yet created.
		Integer requestId = getStiService().startConferenceCall(owner, guestsArray);
		callData.setCallRequestId(requestId);
		callData.setConferenceCall(true);

		callData.addParticipants(addedParticipants);
	}

	/**
	 * Valid means a tel: URI with something after the prefix. Example: tel:1234 passes, while tel:
	 * alone, or followed only by spaces, fails and raises a severe service error naming the
	 * participant. A null address fails without an event.
	 */
	private boolean validateAddress(Address address)
	{
		boolean addressIsValid = false;
		if (address != null)
		{
			// the address uri must be a non-empty tel: uri
			final String addressUri = address.getAddressUri();
			if ( addressUri != null && 
					addressUri.startsWith("tel:") && !addressUri.trim().equals("tel:")) { //$NON-NLS-1$ //$NON-NLS-2$
				addressIsValid = true;
			} else {
				String errorMessage;
				String displayName = address.getParticipantName();
				// External-number contact ids are not shown, so the message then names no
				// participant.
				if (displayName == null)
				{
					String id = address.getParticipantId();
					if (TelephonyCoreUtil.isExternalNumberContactId(id))
						id = ""; //$NON-NLS-1$
					displayName = id;
				}
				//for transfered call, display name is display tel address uri, not id
				if (displayName.startsWith("$xn$_$") && addressUri != null ) { //$NON-NLS-1$
					displayName = addressUri;
					errorMessage = NLS.bind(Errors.missingAddressUri, displayName);
				} else 
					errorMessage = NLS.bind(Errors.missingAddressUri, displayName);				
				if (_logger.isLoggable(Level.WARNING)) 
					_logger.warning(errorMessage);

				ServiceErrorEvent errorEvent = CallEventFactory.getInstance().createServiceErrorEvent();
				errorEvent.setDetails(errorMessage);
				errorEvent.setSeverity("severe"); //$NON-NLS-1$
				dispatchEvent(errorEvent);
			}
		}
		return addressIsValid;

	}

	/**
	 * Fails on a null list, at the first invalid address (later ones are neither checked nor
	 * reported), or when every address is the local user. Example: an empty list gives 0 local
	 * users out of 0 and fails, while local plus one remote passes.
	 */
	private boolean validateAddresses(List addresses)
	{
		boolean validateAddressesSuccess = true;
		if (addresses == null)
			return false;

		int userIsLocalUser = 0;
		for (Iterator it = addresses.iterator(); it.hasNext();)
		{
			Address address = (Address) it.next();
			if (!validateAddress(address))
			{
				validateAddressesSuccess = false;
				break;
			}
			else if (_sutUserManager.isLocalUser(address))
				userIsLocalUser++;
		}
		if (userIsLocalUser == addresses.size())
			validateAddressesSuccess = false;

		return validateAddressesSuccess;
	}

	/**
	 * Builds the server participant from the live call's participant. When the lookup throws, the
	 * fallback has an empty address and no external flag.
	 */
	private com.ibm.collaboration.realtime.telephony.sti.participant.Participant createParticipant(String extCallId,
			String userId)
	{
		ParticipantImpl p = null;
		try
		{
			Call call = CallHandler.getCall(extCallId);
			ParticipantInternal participant = (ParticipantInternal) call.getParticipant(userId);
			p = new ParticipantImpl(participant.getAddressUri(), userId, participant.getPerson()
					.isExternal());
		}
		catch (TelephonyServiceException e)
		{
			if (_logger.isLoggable(Level.WARNING))
			{
				_logger.warning(MessageFormat.format(LogMessages.unableToFindPersonForParticipant, new Object[]
				{ extCallId, userId }));
			}
		}

		if (p == null)
			p = new ParticipantImpl("", userId); //$NON-NLS-1$
		return p;
	}

	/**
	 * Completes a deferred saveRules: once the last named device list is confirmed, the rules are
	 * saved with the new device list map.
	 */
	void handleNamedDeviceListSet(Integer requestId, String name)
	{
		_stiDeviceManager.handleNamedDeviceListSet(requestId, name);

		synchronized (_saveRulesAfterDeviceListCreationLock)
		{
			if (_saveRulesAfterDeviceListCreation && !_stiDeviceManager.hasNamedDeviceListRequests())
			{
				_saveRulesAfterDeviceListCreation = false;
				_stiRuleManager.saveRules(isOfflineRulesAllowed(), _stiDeviceManager.getDeviceListMap());
			}
		}
	}

	/**
	 * The first preferred target after serviceAvailable completes startup: location rules are
	 * activated, telephony services are loaded, serviceAvailable is sent to the UI and the server
	 * is asked for its current calls.
	 */
	void handlePreferredTargetRetrieved(String displayName, String addressUri)
	{
		_stiDeviceManager.handlePreferredTargetRetrieved(displayName, addressUri, !_initialPreferredTargetReceived);
		if (!_initialPreferredTargetReceived)
		{
			_initialPreferredTargetReceived = true;
			_stiRuleManager.activateCurrentLocationRules();
			TelephonyUtil.loadTelephonyServices();
			dispatchEvent(createServiceAvailabilityEvent("typeTelephony", _sutUserManager.getCommunityId(), true)); //$NON-NLS-1$

			// send request for calls to SUT server
			try
			{
				getStiService().getCalls();
			}
			catch (TelephonyServiceException e)
			{
				_logger.warning(LogMessages.unexpectedException);
			}
		}
	}

	/**
	 * Nothing is saved without conditions. When named device lists must still be created, the save
	 * waits for handleNamedDeviceListSet; the check and the flag share a lock with that method, so
	 * a completion cannot arrive between them.
	 */
	public void saveRules()
	{
		final int conditionCount = EndpointManager.getConditionCount();
		if (conditionCount == 0)
		{
			if (_logger.isLoggable(Level.FINE))
				_logger.fine(LogMessages.noConditions);
			return;
		}

		boolean saveRulesNow = true;
		if (_stiDeviceManager != null)
		{
			synchronized (_saveRulesAfterDeviceListCreationLock)
			{
				if (_stiDeviceManager.createNamedDeviceLists(isOfflineRulesAllowed()))
				{
					_saveRulesAfterDeviceListCreation = true;
					saveRulesNow = false;
					if (_logger.isLoggable(Level.FINE))
						_logger.fine(LogMessages.creatingNamedDeviceLists);
				}
			}
		}

		if (saveRulesNow && _stiRuleManager != null && _stiDeviceManager != null)
		{
			// _stiDeviceManager and _stiRuleManager are null while the service is unavailable,
			// so nothing is sent then.
			_stiRuleManager.saveRules(isOfflineRulesAllowed(), _stiDeviceManager.getDeviceListMap());	
		}
	}

	private void setRulesForLocation()
	{
		// If the service is not available, then the rules will have already
		// been deactivated.
		// No need to send any rules to the server until it comes back up.
		if (_serviceAvailable && _stiRuleManager != null)
			_stiRuleManager.setRulesForCurrentLocation();
		else
			return;
	}

	/**
	 * Checks that capability exists and is turned on by admin
	 * 
	 * @return true if offline rules are allowed
	 */
	public boolean isOfflineRulesAllowed()
	{
		if (!isCapabilitySupported("offlineRules") || !_sutUserManager.isOfflineRulesAllowed()) //$NON-NLS-1$
			return false;
		return true;
	}
	
	/**
	 * @return True if the server advertised mobile support for call rules.
	 */
	public boolean isMobileRulesSupported()
	{
		return _mobileRulesSupported;
	}

	@Override
	public CallId getCallId(String clientCallId) throws TelephonyServiceException
	{
		return _sutCallManager.getCallIdFromClientCallID(clientCallId);
	}

	/**
	 * Pauses the other soft phone calls.
	 * 
	 * @param callId
	 *            All soft phone calls except the callId will be paused.
	 * @throws TelephonyServiceException
	 */
	protected void pauseOtherSoftphoneCalls(CallId callId) throws TelephonyServiceException
	{
		CallId[] activeSoftphoneCalls = getSoftphoneCallIds();

		for (int i = 0; i < activeSoftphoneCalls.length; i++)
		{
			CallId otherCallId = activeSoftphoneCalls[i];
			// Ids are compared ignoring case, and calls already held are skipped, so no second
			// hold is sent.
			if (!otherCallId.getId().equalsIgnoreCase(callId.getId()))
			{
				// pause only calls that are not already held
				CallData otherCallData = (CallData)otherCallId.getProviderData();
				if (! otherCallData.isHeld())
					pauseCall(otherCallId);
			}
		}
	}

	/**
	 * 
	 * @return Gets an array of all softphone callIds.
	 */
	protected CallId[] getSoftphoneCallIds()
	{
		ArrayList callIds = new ArrayList();
		
		if (_stiDeviceManager != null) {
			String softphoneAddressUri = _stiDeviceManager.getSoftphoneAddressUri();
			
			Enumeration activeCallIds = _sutCallManager.getCallIds();
			while (activeCallIds.hasMoreElements())
			{
				CallId otherCallId = (CallId) activeCallIds.nextElement();
				CallData callData = (CallData) otherCallId.getProviderData();
				String otherAddressUri = _sutCallManager.getAddressUriForCallId(otherCallId.getId());
				if ((otherAddressUri != null && softphoneAddressUri.equals(otherAddressUri))
						// the call address uri can be null for a recently placed call,
						// so also check the address uri of the call data
						|| (callData != null && softphoneAddressUri.equals(callData.getAddressUri()) ))
					callIds.add(otherCallId);
			}
		}

		CallId[] result = new CallId[callIds.size()];
		return (CallId[]) callIds.toArray(result);
	}

	/**
	 * @param callId
	 * @return true if another call uses the same address uri
	 */
	protected boolean isConsultationCall(CallId callId)
	{
		boolean oukey = false;
		
		String callAddressUri = callId == null ? null : _sutCallManager.getAddressUriForCallId(callId.getId());
		if (callAddressUri != null)
		{
			Enumeration callIds = _sutCallManager.getCallIds();
			while (callIds.hasMoreElements())
			{
				CallId otherCallId = (CallId) callIds.nextElement();
				// Example: two calls recorded on the same address make each a consultation call,
				// while a call without a recorded address never is one.
				if (!otherCallId.getId().equalsIgnoreCase(callId.getId()))
				{
					// found another call
					String otherCallAddressUri = _sutCallManager.getAddressUriForCallId(otherCallId.getId());
					if ( otherCallAddressUri != null && otherCallAddressUri.equals(callAddressUri))
					{
							return true; // The other call id is on the same UUN
					}
				}
			}
		}		
		return oukey;
	}

	/**
	 * @param callId
	 * @return Whether the given callId is a conference or not.
	 */
	protected boolean isConferenceCall(CallId callId)
	{
		if (callId != null)
		{
			CallData callData = (CallData) callId.getProviderData();
			if (callData != null && callData.isConferenceCall())
				return true;
		}
		return false;
	}

	/**
	 * @param callId
	 * @return True if there is another conference call other than callId, false otherwise. If callId is null, false is
	 *         returned.
	 */
	protected boolean isThereAnotherConferenceCall(String callId)
	{
		if (callId != null)
		{
			Enumeration callIds = _sutCallManager.getCallIds();
			while (callIds.hasMoreElements())
			{
				CallId otherCallId = (CallId) callIds.nextElement();
				if (otherCallId != null && !callId.equals(otherCallId.getId()))
				{
					// found another call
					CallData otherCallData = (CallData) otherCallId.getProviderData();
					if ((otherCallData != null) && otherCallData.isConferenceCall())
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * @return true whether the call is side conversation on the same softphone UUN
	 */
	protected boolean isSoftphoneConsultationCall(CallId callId)
	{
		boolean oukey = false;
		String callAddressUri = callId == null ? null : _sutCallManager.getAddressUriForCallId(callId.getId());
		// Only calls on the softphone address qualify; this needs the device manager to exist.
		if ((callAddressUri != null) && (callAddressUri.equals(_stiDeviceManager.getSoftphoneAddressUri())))
		{
			return isConsultationCall(callId);
		}
		return oukey;
	}

	protected String[] getCommunityIds()
	{
		String[] communityIds = new String[_serviceMap.size()];
		return _serviceMap.keySet().toArray(communityIds);
	}

	/**
	 * @return the active soft phone call
	 */
	protected CallId getActiveSoftphoneCall()
	{
		CallId activeCallId = null;
		Enumeration activeCallIds = _sutCallManager.getCallIds();
		while (activeCallIds.hasMoreElements())
		{
			CallId otherCallId = (CallId) activeCallIds.nextElement();
			CallData data = (CallData) otherCallId.getProviderData();
			String otherAddressUri = _sutCallManager.getAddressUriForCallId(otherCallId.getId());
			// Returns the first unheld call on a softphone address in enumeration order, or null
			// when there is none.
			if (_stiDeviceManager.isSoftphoneAddressUri(otherAddressUri) && ! data.isHeld() )
			{
				activeCallId = otherCallId;
				break;
			}
		}
		return activeCallId;
	}
	
	protected String getServiceProviderId()
	{
		return "com.ibm.collaboration.realtime.telephony.sti.service"; //$NON-NLS-1$
	}

	/**
	 * Method to be overriden by clients providing auto answer
	 * 
	 * @param clientCallId
	 * @param callOptions
	 * @return true if the softphone call should be answered automatically
	 */
	protected boolean shouldAutoAnswerSoftphoneCall(String clientCallId, CallOptions callOptions, List calls,
			boolean outgoing)
	{
		return false;
	}

	/**
	 * Ends any softphone calls associated with this call id
	 * 
	 * @param callId
	 */
	protected void endSoftphoneCall(CallId callId)
	{
	}

	/**
	 * Adds this call to members of calls that could be auto answered
	 * 
	 * @param callId
	 */
	protected void addAutoAnswerCallId(CallId callId)
	{
	}

	/**
	 * Removes this call from members of calls that could be auto answered
	 * 
	 * @param callId
	 */
	protected void removeAutoAnswerCallId(CallId callId)
	{
	}

	public boolean isSoftphoneAddressUri(String addressUri)
	{
		return _stiDeviceManager.isSoftphoneAddressUri(addressUri);
	}

	protected boolean isValidCallId(String clientCallId)
	{
		return _sutCallManager.isValidClientId(clientCallId);
	}

	/**
	 * Fills the properties sent to the client: community, provider id, fixed conference settings,
	 * the unified number when the user has one, and both participant limits.
	 */
	protected void addProviderProperties(Properties properties)
	{
		String communityId = _sutUserManager.getCommunityId();
		properties.setProperty("communityId", communityId); //$NON-NLS-1$
		properties.setProperty("ServiceProviderId", getServiceProviderId()); //$NON-NLS-1$
		properties.setProperty("ConferenceServiceName", "Sametime Unified Telephony"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.setProperty("TelephoneConferenceEnabled", Boolean.TRUE.toString()); //$NON-NLS-1$
		String unifiedNumber = _sutUserManager.getUnifiedNumber();
		if (unifiedNumber != null) // a user without a telephone number in the directory has none
			properties.setProperty("UnifiedNumber", unifiedNumber); //$NON-NLS-1$
		try
		{
			properties.setProperty("MaximumAudioConferenceUsers", String.valueOf((getMaximumUsers()))); //$NON-NLS-1$
			properties.setProperty("MaximumVideoConferenceUsers", String.valueOf(getMaximumVideoUsers())); //$NON-NLS-1$
		}
		catch (TelephonyServiceException e)
		{
			_logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Adds the provider properties to the given set, then sends them together with a copy of the
	 * current capabilities.
	 */
	protected void dispatchProviderPropertiesEvent(Properties properties)
	{
		addProviderProperties(properties);
		Set capabilities = new HashSet(_supportedCapabilities);

		CallEvent event = CallEventFactory.getInstance().createProviderPropertiesEvent(properties, capabilities);
		dispatchEvent(event);
	}

	/**
	 * On the first call list after serviceAvailable, every call where the softphone is caller or
	 * callee is dropped on the server; later lists are ignored. A failed drop is logged and the
	 * loop continues.
	 */
	void handleCallInfoEvent(CallInfoEvent callInfoEvent)
	{
		if (!_initialCallInfoReceived)
		{
			String sutAddressUri = _stiDeviceManager.getSoftphoneAddressUri();
			// drop the existing calls on the softphone
			List calls = callInfoEvent.getCalls();
			for (Iterator i = calls.iterator(); i.hasNext();)
			{
				HashMap callInfo = (HashMap) i.next();
				if (STIUtil.isSameAddress((String) callInfo.get("Callee"), sutAddressUri) //$NON-NLS-1$
						|| STIUtil.isSameAddress((String) callInfo.get("Caller"), sutAddressUri)) //$NON-NLS-1$
				{
					try
					{
						getStiService().dropCall((String) callInfo.get("CallId")); //$NON-NLS-1$
					}
					catch (TelephonyServiceException e)
					{
						_logger.warning(LogMessages.unexpectedException);
					}
				}
			}
			_initialCallInfoReceived = true;
		}
	}

	/**
	 * Clears everything held for a client call id in this provider and its three helpers; every
	 * step still runs when the first lookup fails. Pending connected events for the call are
	 * removed through the iterator, so the table is not modified outside it while iterating.
	 */
	private void clearCallData(String clientCallId)
	{
		try
		{
			CallId callId = this.getCallId(clientCallId);
			// unless this is a consultation call on the softphone UUN, end the softphone call
			if (!isSoftphoneConsultationCall(callId))
				endSoftphoneCall(callId);
		}
		catch (TelephonyServiceException e)
		{
			_logger.log(Level.WARNING, LogMessages.unexpectedException, e);
		}

		// remove internal callData
		_participantsAdded.remove(clientCallId);

		// remove from the sutUserManager variable
		_sutUserManager.clearCallData();

		// remove in the sutCallManager variables
		_sutCallManager.clearCallData(clientCallId);

		// remove in the sutPhoneGridListener variables
		_sutPhoneGridListener.clearCallData(clientCallId);

		// remove pending connected events
		for (Iterator it = _pendingConnectedEvents.values().iterator(); it.hasNext();)
		{
			if (((CallEvent) it.next()).getCallId().equals(clientCallId))
				it.remove();
		}
	}

	public Properties getConfiguration()
	{
		return _configuration;
	}

	/**
	 * Returns the community ID of the currently logged in service.
	 * 
	 * @return The currently logged in service's community ID. Null if the service is not logged in.
	 */
	public String getCommunityId()
	{
		if (_sutUserManager == null)
			return null;
		return _sutUserManager.getCommunityId();	
	}
	
	/**
	 * @return The timezone ID of the currently logged in user.
	 */
	public String getUserTimezoneId()
	{
		if (_sutUserManager == null)
			return null;
		return _sutUserManager.getUserTimezoneId();
	}

	/**
	 * @return True if permanent rules are allowed to be created, false otherwise.
	 */
	public boolean isAllowPermanentRuleChanges()
	{
		if (_sutUserManager == null)
			return false;
		return _sutUserManager.isPermanentRuleChangesAllowed();		
	}

	/**
	 * Send the new rules to the TAS server based on the change of location.
	 */
	void handleLocationChanged()
	{
		if (_sutUserManager == null)
		{
			return;
		}
		setRulesForLocation();
	}

	/**
	 * Handles SUT policy changes. Adds and removes communities from the list of communities that
	 * allow permanent rules and accept offline calls.
	 * 
	 * @param msg
	 *            MessageEvent with the new policy data
	 * @return True if the policy change was handled, false otherwise
	 */
	boolean handlePolicyChanged(MessageEvent msg)
	{
		if (_sutUserManager == null)
		{
			return false;
		}
		
		String policyKey = (String)msg.getProperty("policyKey"); //$NON-NLS-1$
		String connectionUID = (String)msg.getProperty("connectionUID"); //$NON-NLS-1$
		String currentCommunityId = _sutUserManager.getCommunityId();

		// The first policy key controls permanent rule changes and the second offline rules. A
		// true value removes the community from the disabled list; false adds it and, for the
		// current community, resets the permanent rule or deletes the offline rules. Any other key
		// returns false.
		if ("sut.2024".equals(policyKey)) //$NON-NLS-1$
		{
			if ((Boolean)msg.getProperty("policyValue")) //$NON-NLS-1$
			{
				_sutUserManager.removePermanentRuleChangeDisabledCommunity(connectionUID);
			}
			else
			{
				_sutUserManager.addPermanentRuleChangeDisabledCommunity(connectionUID);
				if (currentCommunityId != null && currentCommunityId.equals(connectionUID))
				{
					_stiDeviceManager.resetPermanentRule();
				}
			}			
		}
		else if ("sut.2025".equals(policyKey)) //$NON-NLS-1$
		{
			if ((Boolean)msg.getProperty("policyValue")) //$NON-NLS-1$
			{
				_sutUserManager.removeOfflineRuleDisabledCommunity(connectionUID);
			}
			else
			{
				_sutUserManager.addOfflineRuleDisabledCommunity(connectionUID);
				if (currentCommunityId != null && currentCommunityId.equals(connectionUID))
				{
					_stiRuleManager.deleteOfflineRules();
				}
			}
		}
		else
		{
			return false;
		}

		return true;
	}
	
	void handleResetUser() {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("handleResetUser: Removing saved SUT community ID from preferences"); //$NON-NLS-1$
		}
		Activator.getDefault().setLastSUTCommunityId(null);
	}

	private Properties stringOnly(Properties properties) {
		// Copies only the properties with string values.
		Properties stringProperties = new Properties();
		for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
			String propertyKey = (String)it.next();
			// getProperty returns null for values that are not Strings, which is how those entries
			// are dropped.
			String propertyValue = properties.getProperty(propertyKey);
			if (propertyValue != null) {
				stringProperties.put(propertyKey, propertyValue);
			}
		}  
        return stringProperties;
	}

	@Override
	protected void dispatch(Runnable runnable)
	{
		super.dispatch(runnable);
	}

  /*
   * Enables or disables the SUT UI activities.
   */
	private void setSutUiHidden(boolean hide)
	{
		// Posted asynchronously to the display thread, so the activity change happens after this
		// method returns.
		DisplayLoop.getDisplay().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				IWorkbenchActivitySupport workbenchActivitySupport = PlatformUI.getWorkbench().getActivitySupport();
				final IActivityManager activityManager = workbenchActivitySupport.getActivityManager();

				Set ids = new HashSet(activityManager.getEnabledActivityIds());
				boolean callHistoryHidden = TelephonyUIPlugin.isHideCallHistory();
				boolean phoneBookHidden = TelephonyUIPlugin.isHidePhoneBook();
				// With neither call history nor phone book hidden, only the umbrella activity is
				// toggled. Otherwise the umbrella is always removed and the core, call history and
				// phone book activities are set one by one. Example: showing SUT with only call
				// history hidden enables core and phone book and removes call history.
				if (!callHistoryHidden && !phoneBookHidden)
				{
					if (hide)
						ids.remove(SUT_ACTVITY_ID);
					else
						ids.add(SUT_ACTVITY_ID);
				}
				else
				{
					// if hidding call history or phone book make sure the SUT
					// option to make phone call is still available
					ids.remove(SUT_ACTVITY_ID);
					if (hide)
						ids.remove(SUT_CORE_ACTVITY_ID);
					else
						ids.add(SUT_CORE_ACTVITY_ID);

					// conditionally display call history and phone book
					if (hide || callHistoryHidden)
						ids.remove(SUT_CALLHISTORY_ACTVITY_ID);
					else
						ids.add(SUT_CALLHISTORY_ACTVITY_ID);

					if (hide || phoneBookHidden)
						ids.remove(SUT_PHONEBOOK_ACTVITY_ID);
					else
						ids.add(SUT_PHONEBOOK_ACTVITY_ID);
				}

				workbenchActivitySupport.setEnabledActivityIds(ids);
			}
		});
	}

	public boolean isConferenceMuteLockEnabled()
	{
		return _conferenceMuteLock;
	}

	/**
	 * Builds an available or unavailable event for the given type and community; only an available
	 * softphone event carries the softphone address, and only when one is known.
	 */
	protected com.ibm.collaboration.realtime.telephony.event.ServiceEvent createServiceAvailabilityEvent(String serviceType,
			final String communityId, boolean isAvailable)
	{
		com.ibm.collaboration.realtime.telephony.event.ServiceEvent eventToSend;
		if (isAvailable)
			eventToSend = CallEventFactory.getInstance().createServiceAvailableEvent();
		else
			eventToSend = CallEventFactory.getInstance().createServiceUnavailableEvent();
		eventToSend.setCommunityId(communityId);
		eventToSend.setServiceType(serviceType);
		eventToSend.setProviderId(getServiceProviderId());
		if (isAvailable && "typeSoftphone".equals(serviceType)) //$NON-NLS-1$
		{
			String addressUri = _stiDeviceManager.getSoftphoneAddressUri();
			if (addressUri != null)
				eventToSend.setAddressUri(addressUri);
			else
			{
				if (_logger.isLoggable(Level.FINE))
					_logger.fine("createServiceAvailabilityEvent: No softphone address URI found");  //$NON-NLS-1$
			}
		}
		return eventToSend;
	}

	/**
	 * A configured SUT host takes precedence: only that host is accepted, compared ignoring case
	 * and the configured value's surrounding spaces. Without one, any host is accepted unless it
	 * is on the exclusion list.
	 */
	private boolean isValidSutHost(String hostName)
	{
		String sutHost = Activator.getDefault().getSUTHost();
		if (sutHost != null && sutHost.length() > 0)
		{
			return sutHost.trim().equalsIgnoreCase(hostName);
		}

		String[] sutHostExcludes = Activator.getDefault().getSUTHostExcludes();
		for (int i = 0; i < sutHostExcludes.length; i++)
		{
			if (sutHostExcludes[i].trim().equalsIgnoreCase(hostName))
			{
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Parses a server version string of dotted numbers, an underscore and a build stamp, and
	 * compares it field by field with another version string.
	 */
	private class TASVersion
	{
		/**
		 * Fields that are missing or not numeric keep these defaults.
		 */
		private int[] _versionNumber = {8,0,0,0};
		private Date _buildDate = null;
		public TASVersion(String version)
		{
			if (version == null)
				return;
			String[] s = version.split("_");// 8.5.3.0_20100610.2151 //$NON-NLS-1$
			if (s != null)
			{
				// version number, default to version 8.0.0.0
				String[] vn = s[0].split("\\."); //$NON-NLS-1$
				// Fields are parsed in order, and the first failure stops the rest. Example: 8.5.2
				// sets 8, 5 and 2, then vn[3] does not exist, so the fourth field stays 0; 9 alone
				// gives 9.0.0.0. A missing or unparseable build stamp leaves the date null.
				try
				{
					_versionNumber[0] = Integer.parseInt(vn[0]);
					_versionNumber[1] = Integer.parseInt(vn[1]);
					_versionNumber[2] = Integer.parseInt(vn[2]);
					_versionNumber[3] = Integer.parseInt(vn[3]);
				}
				catch(Exception e){};
				
				// build date
		    	try{_buildDate = new SimpleDateFormat("yyyyMMdd.HHmm").parse(s[1]);}catch(Exception e){}; //$NON-NLS-1$
			}
		}
		@Override
		public String toString()
		{
			return "v=" + _versionNumber[0] + "." + _versionNumber[1] + "." + _versionNumber[2] + "." + _versionNumber[3] //$NON-NLS-7$ //$NON-NLS-5$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-6$
					+ ",date=" + _buildDate; //$NON-NLS-1$
		}
		/**
		 * All four comparisons use the first field that differs. When all four fields match, the
		 * build dates decide only if both are present; missing dates make the strict tests false
		 * and the or-equal tests true.
		 */
		public boolean isOlderThan(String otherVersion)
		{
			TASVersion other = new TASVersion(otherVersion);
			for (int i=0; i<_versionNumber.length; i++)
			{
				if (_versionNumber[i] != other._versionNumber[i])
				{
					if (_versionNumber[i] < other._versionNumber[i])
						return true;
					else
						return false;
				}
			}
			
			if (_buildDate != null && other._buildDate != null)
			{
				return _buildDate.before(other._buildDate);
			}
			else
				return false;
		}
		public boolean isOlderOrEqualTo(String otherVersion)
		{
			TASVersion other = new TASVersion(otherVersion);
			for (int i=0; i<_versionNumber.length; i++)
			{
				if (_versionNumber[i] != other._versionNumber[i])
				{
					if (_versionNumber[i] < other._versionNumber[i])
						return true;
					else
						return false;
				}
			}
			
			if (_buildDate != null && other._buildDate != null)
			{
				return _buildDate.before(other._buildDate) || _buildDate.equals(other._buildDate);
			}
			else
				return true;
		}
		public boolean isNewerThan(String otherVersion)
		{
			TASVersion other = new TASVersion(otherVersion);
			for (int i=0; i<_versionNumber.length; i++)
			{
				if (_versionNumber[i] != other._versionNumber[i])
				{
					if (_versionNumber[i] > other._versionNumber[i])
						return true;
					else
						return false;
				}
			}
			
			if (_buildDate != null && other._buildDate != null)
			{
				return _buildDate.after(other._buildDate);				
			}
			else
				return false;
		}
		public boolean isNewerOrEqualTo(String otherVersion)
		{
			TASVersion other = new TASVersion(otherVersion);
			for (int i=0; i<_versionNumber.length; i++)
			{
				if (_versionNumber[i] != other._versionNumber[i])
				{
					if (_versionNumber[i] > other._versionNumber[i])
						return true;
					else
						return false;
				}
			}
			
			if (_buildDate != null && other._buildDate != null)
			{
				return _buildDate.after(other._buildDate)  || _buildDate.equals(other._buildDate);
			}
			else
				return true;
		}
	}
	
	/**
	 * Rebuilds the capability list from the defaults, then applies the server's comma-separated
	 * entries, each a name optionally followed by = and a boolean. A value other than true,
	 * ignoring case, removes the capability, and null leaves the defaults. Example:
	 * muteCall=false,answerUnifiedNumber removes muteCall and adds answerUnifiedNumber together
	 * with answerCall.
	 */
	private void resetSupportedCapabilities(String receivedCapabilities)
	{
		_supportedCapabilities.clear();
		_supportedCapabilities.addAll(DEFAULT_CAPABILITIES);
		if (_logger.isLoggable(Level.FINE))
		{
			_logger.fine("resetSupportedCapabilities: Initialized to the default set:" + _supportedCapabilities); //$NON-NLS-1$
			_logger.fine("resetSupportedCapabilities: Will apply capabilities received from the server:" + receivedCapabilities); //$NON-NLS-1$
		}
		
		if (receivedCapabilities != null)
		{
			String[] caps = receivedCapabilities.split(","); //$NON-NLS-1$
			for (int i=0; i<caps.length; i++)
			{
				String[] c = caps[i].split("="); //$NON-NLS-1$
				if (c.length > 0)
				{
					String capStr = c[0];
					String capBool = Boolean.TRUE.toString();
					if (c.length > 1)
						capBool = c[1];
					
					if (! Boolean.valueOf(capBool)) 
					{
						if (_logger.isLoggable(Level.FINE))
							_logger.fine("resetSupportedCapabilities: Removing capability: " + capStr); //$NON-NLS-1$
						this._supportedCapabilities.remove(capStr);
					}
					else if (! this._supportedCapabilities.contains(capStr))
					{
						if (_logger.isLoggable(Level.FINE))
							_logger.fine("resetSupportedCapabilities: Adding capability: " + capStr); //$NON-NLS-1$
						this._supportedCapabilities.add(capStr);
						// If "answerUnifiedNumber" capability is added, make sure that the answerCall capability is also added
						if (capStr.equals("answerUnifiedNumber")) //$NON-NLS-1$
						{
							this._supportedCapabilities.add("answerCall"); //$NON-NLS-1$
						}
					}
				}
			}
		}
	}

}
