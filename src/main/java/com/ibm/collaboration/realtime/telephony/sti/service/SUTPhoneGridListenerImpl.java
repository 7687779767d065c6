package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.CallInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInviteInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sti.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.tcspi.TCSPICallServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * This is the class where the reception of incoming invites is handled.
 */
public class SUTPhoneGridListenerImpl implements PhoneGridListener {

	private static final String SEPERATOR = ","; //$NON-NLS-1$

	/**
	 * Logger
	 */
	private static final Logger _logger = Logger.getLogger(SUTPhoneGridListenerImpl.class
			.getName());

	private static final String BUILD_THRESHOLD = "20090516-0000"; //$NON-NLS-1$

	private static final String BUILD_TAG_START = "8.0.2."; //$NON-NLS-1$

	// com.ibm.st.STI protocol stamp added to STI messages starting with this build
	private static final String STI_PREFIX = "com.ibm.st.STI,"; //$NON-NLS-1$

	/**
	 * TCSPICallServiceProvider
	 */
	private TCSPICallServiceProvider _tcspiServiceProvider;

	/**
	 * The map of incoming callIds from the sut endpoint to callId's from the TCSPI service provider.
	 */
	private final Hashtable<String, CallId> _tcspiCallIds = new Hashtable<String, CallId>();

	/**
	 * SUTUserManager
	 */
	private SUTUserManager _sutUserManager;

	/**
	 * SUTCallManager
	 */
	private SUTCallManager _sutCallManager;

	/**
	 * Package-private constructor.
	 * 
	 * @param callManager SUTCallManager
	 * @param userManager SUTUserManager
	 * 
	 */
	SUTPhoneGridListenerImpl(SUTCallManager callManager, SUTUserManager userManager) {
		_sutCallManager = callManager;
		_sutUserManager = userManager;
	}

	@Override
	public void conferenceCallIncoming(CallInvite invite) {
		// nothing to do in this implementation
	}

	@Override
	public void error(int errorCode, String errorMessage, int errorType) {
		// nothing to do in this implementation
	}

	@Override
	public TelephonyInvite telephonyInviteIncoming(String userCommunityId, String fromParticipantId,
			String fromName, String callId, String userParam1, int inviteeCount, String userData,
			// new Args for STITCSPI
			int type, String capabilityRequests, String serviceProviderId, String correlator,
			String interaction) {
		if (_logger.isLoggable(Level.FINE)) {
			final String message = NLS.bind(LogMessages.incomingTelephonyInvite, new Object[] {
					userCommunityId, fromParticipantId, callId, userParam1, inviteeCount, userData });
			_logger.fine(message);
		}
		final TelephonyInviteInternal telephonyInvite = new TelephonyInviteInternal();

		// check if we should ignore this incoming invite or not
		if (!isTelephonyInviteValid(telephonyInvite, inviteeCount)) {
			return telephonyInvite;
		}

		final Person fromPerson = PeopleUtil.getPerson(fromParticipantId, userCommunityId);

		// join the TCSPI hosted sti call if the sender is a non-SUT user and the user param
		// is not an STI message
		if (fromPerson != null && !TelephonyCoreUtil.isSutUser(fromPerson) && !isSutMessage(userParam1)) {
			if (_logger.isLoggable(Level.FINE)) {
				String message = NLS.bind(LogMessages.nonSUTInvite, new Object[] { fromPerson.getContactId(),
					fromPerson.getCommunityId() });
				_logger.fine(message);
			}
			// join the TCSPI hosted sti call
			final String localNumber = _sutUserManager.getUnifiedNumber();
			// Without a local unified number, the TCSPI call cannot be joined, so the invite is
			// answered immediately with status 3.
			if (localNumber == null) {
				if (_logger.isLoggable(Level.WARNING)) {
					_logger.warning(LogMessages.cannotJoinTcspiCallNoNumber);
				}
				telephonyInvite.setStatus(TelephonyInvite.INVITE_ERROR);
				return telephonyInvite;
			}

			final Properties properties = new Properties();
			properties.setProperty("placeId", callId); //$NON-NLS-1$
			properties.setProperty("communityId", userCommunityId); //$NON-NLS-1$ //
			properties.setProperty("ExpectedConferenceUsers", String.valueOf(inviteeCount)); //$NON-NLS-1$
			final CallOptions options = CallFactory.getInstance().createCallOptions();
			options.setProperties(properties);
			
			Person localPerson = PeopleUtil.getLocalPerson(userCommunityId);
			final Address localParticipant = CallFactory.getInstance().createAddress();
			localParticipant.setAddressUri(localNumber);
			localParticipant.setCommunityId(userCommunityId);

			// Assumes a local person exists for this community.
			localParticipant.setParticipantId(localPerson.getContactId());
			localParticipant.setParticipantName(localPerson.getDisplayName());
			// set offline to false so that the invite is sent
			localParticipant.setIsOffline(false);
			final List localParticipantList = new ArrayList(1);
			localParticipantList.add(localParticipant);
			// connect to the STI TCSPI hosted conference call
			if (_tcspiServiceProvider == null) {
				_tcspiServiceProvider = new TCSPICallServiceProvider();
			}
			try {
				CallId joinedTcspiCallId = _tcspiServiceProvider.connectIncomingCall(callId, options);
				// store the local SUT callId to the joined TCSPI callId mapping so
				// that it can used later
				_tcspiCallIds.put(callId, joinedTcspiCallId);
				// add icMTT as a participant in the TCPSI call only if we could establis the call
				_tcspiServiceProvider.addParticipants(joinedTcspiCallId, localParticipantList);

			}
			catch (TelephonyServiceException e) {
				if (_logger.isLoggable(Level.WARNING)) {
					_logger.warning(LogMessages.cannotJoinTcspiCall);
				}
				telephonyInvite.setStatus(TelephonyInvite.INVITE_ERROR);
				return telephonyInvite;
			}
		}

		boolean isTransferedCall = false;
		boolean isVideo = false;

		String toAddressUri = null;
		String transferedToAddressUri = null;
		String transferedFromId = null;
		String transferedToId = null;
		if (userParam1 != null) {
			String str = userParam1.trim();

			// strip out sti protocol stamp from string
			if (isSutMessage(str)) {
				// The stamp is removed before the video and transfer parsing below, so the field
				// positions are the same whether or not the sender added the prefix.
				str = str.substring(STI_PREFIX.length());
			}

			// pull out value of isVideo from the userParam1 and strip it
			String videoString = "video"; //$NON-NLS-1$
			if (str.startsWith(videoString)) {
				isVideo = true;
				// Skips "video," when the comma is present and only "video" otherwise, so
				// "video,5550100" leaves "5550100" and a bare "video" leaves an empty string.
				int endIndx = str.startsWith(videoString + SEPERATOR)
						? videoString.length() + 1 : videoString.length();
				str = str.substring(endIndx);
			}

			// the remaining user param is either "transfer,..." or
			// toAddressUri[,transfer,transferedToAddressUri,transferedToId[,...]]
			if (!str.equals("N/A") //$NON-NLS-1$
					&& str.startsWith("transfer" + SEPERATOR)) { //$NON-NLS-1$
				isTransferedCall = true;
			}
			else if (str.length() > 0 && !str.equals("N/A")) { //$NON-NLS-1$

				final String[] split = str.split(SEPERATOR);
				// This is for conferencing

				if (split.length == 1) {
					toAddressUri = str;
				}
				else if (split.length >= 3) {
					toAddressUri = split[0];
					// check to see if an invite is from a transfer call
					if (split.length > 3 && split[1].equalsIgnoreCase("transfer")) { //$NON-NLS-1$
						isTransferedCall = true;
						transferedToAddressUri = split[2];
						transferedToId = split[3];
						fromName = null;
						if (split.length > 4) {
							// With more than four fields, the caller id is taken from the raw
							// string after the third comma rather than from split[4], so any
							// further comma-separated text stays part of the id.
							transferedFromId = getTranferCallerIdFromMessage(str);
						}
						else {
							transferedFromId = transferedToId;
						}

						// transferedToId might be a phone number if the transfer call is hosted remotely
						// so check to see if transferedFromId is in fact the FQA phone number
						if (TelephonyCoreUtil.isExternalNumberContactId(transferedFromId)) {
							String xferedToNum;
							if (STIUtil.isTelUri(transferedToAddressUri)) {
								xferedToNum = transferedToAddressUri.substring("tel:".length()); //$NON-NLS-1$
							}
							else {
								xferedToNum = transferedToAddressUri;
							}
							// get the person associated with this number
							final Person xferedTo = TelephonyUtil.getPersonFromPhoneNumber(xferedToNum, false);
							if (xferedTo != null) {
								transferedFromId = xferedTo.getContactId();
							}
						}
					}
				}
				else {

					if (_logger.isLoggable(Level.FINE)) {
						final String message = NLS.bind(LogMessages.invalidTelephonyInvite, str);
						_logger.fine(message);
					}

				}
			}
		}

		// A transfer is recognised by transferedToId being set, and only the
		// "toAddressUri,transfer,..." form sets it. For other calls, the sender is the caller.
		final String callerId = (transferedToId == null) ? fromParticipantId : transferedFromId;

		// if a sut participant is already in this call record the sut participant id
		CallId callId2 = null;
		try {
			callId2 = _sutCallManager.getCallIdFromClientCallID(callId);
			if (callId2 != null) {
				final CallData callData = (CallData) callId2.getProviderData();
				if (isTransferedCall) {
					callData.addParticipantId(transferedToAddressUri, callerId);
				}
				else {
					callData.addParticipantId(toAddressUri, callerId);
				}
			}
		}
		catch (TelephonyServiceException e) {
			// not a problem
		}
		// only add to incoming calls if the call does not exist anywhere

		if (callId2 == null) {
			IncomingCallData incomingCallData = null;
			if (isTransferedCall) {
				incomingCallData = new IncomingCallData(callerId, fromName, callId, toAddressUri, isVideo);
				incomingCallData.setTransfer(isTransferedCall);
				incomingCallData.setTrasferorId(fromParticipantId);
				incomingCallData.setTrasferorUri(toAddressUri);
				incomingCallData.setTrasfereeUri(transferedToAddressUri);
				incomingCallData.setTrasfereeId(callerId);
			}
			else {
				incomingCallData = new IncomingCallData(callerId, fromName, callId, toAddressUri, isVideo);
			}
			if (_logger.isLoggable(Level.FINE)) {
				final String message = NLS.bind(LogMessages.incomingCallData,
						incomingCallData.getCallerAddressUri(), incomingCallData);
				_logger.fine(message);
			}
			_sutCallManager.addIncomingCall(incomingCallData.getCallerAddressUri(), incomingCallData);
		}
		// Every invite that reaches this point is answered with status 1, including ones whose
		// param could not be parsed.
		telephonyInvite.setStatus(TelephonyInvite.INVITE_ACCEPTED);

		return telephonyInvite;
	}

	@Override
	public void telephonyInviteCancelled(String callId) {
		// nothing to do in this implementation
	}

	/**
	 * Handles if a telephony invite should be sent back as declined
	 * 
	 * @param incomingInvite TelephonyInviteInternal
	 * @param expectedUsers any restrictions
	 * @return true if it should be accepted, false if it should be declined
	 */
	private boolean isTelephonyInviteValid(TelephonyInviteInternal incomingInvite, int expectedUsers) {
		// Invites with at most one expected user are always accepted. Declining is only considered
		// for group calls, and only when every later check agrees.
		if (expectedUsers <= 1) { // not dealing with group conference calls yet
			return true;
		}

		// only decline if the preference to decline alerts is set
		if (!AlertManagerPlugin.getDefault().getPluginPreferences().getBoolean(
				"pref_event_9_alert_incoming")) { //$NON-NLS-1$
			return true;
		}
		else {
			if (!AlertManagerPlugin.getDefault().getPluginPreferences().getBoolean(
					"pref_event_9_not_alert_dnd")) { //$NON-NLS-1$
				return true;
			}
		}

		// only decline if you are DND or offline
		final int localUserStatus = _sutUserManager.getLocalUserStatus();
		boolean declinedState = false;
		// Returns early unless the local status is 3 or 8.
		if (3 != localUserStatus && 8 != localUserStatus) {
			return true;
		}

		// only decline if STI is active on the computer
		if (EndpointManager.getPreferredEndpoint() == null) {
			return true;
		}

		// Declined only when the preferred endpoint is the computer. Any other endpoint lets the
		// invite through.
		final boolean b = EndpointManager.getPreferredEndpoint().isComputer();

		if (b) {
			declinedState = true;
		}

		if (declinedState) {
			// Status 0 is written into the invite before it is returned to the sender.
			incomingInvite.setStatus(TelephonyInvite.INVITE_DECLINED);
			return false; // no, it is not valid
		}
		else {
			// for all other presence states allow the invite to pass through
			return true;
		}
	}

	/**
	 * Removes the TCSPI call and leaves it.
	 * 
	 * @param sutCallId String
	 */
	void leaveTcspiCall(String sutCallId) {
		// The entry is removed even when the call is no longer valid, so repeated calls for the
		// same id do nothing.
		final CallId callId = _tcspiCallIds.remove(sutCallId);
		if (callId != null && _tcspiServiceProvider.isCallIdValid(callId)) {
			try {
				_tcspiServiceProvider.leaveCall(callId);
			}
			catch (TelephonyServiceException e) {
				if (_logger.isLoggable(Level.WARNING)) {
					_logger.warning(LogMessages.leaveTcspiCallError);
				}
			}
		}
		// else no action

	}

	/**
	 * Called when user logs out of community
	 */
	void handleCommunityLogout() {
		// After logout the managers are null until setCallManager and setUserManager are called
		// again. Invites arriving in between would dereference them.
		_sutCallManager = null;
		_sutUserManager = null;
		_tcspiCallIds.clear();
		_tcspiServiceProvider = null;
	}

	/**
	 * Called when STI is unavailable
	 */
	void handleServiceUnavailable() {
		_tcspiCallIds.clear();
	}

	/**
	 * Called when the call controls window is closed
	 * 
	 * @param clientCallId String
	 */
	void clearCallData(String clientCallId) {
		_tcspiCallIds.remove(clientCallId);
	}

	void setCallManager(SUTCallManager sutCallManager) {
		_sutCallManager = sutCallManager;
	}

	void setUserManager(SUTUserManager sutUserManager) {
		this._sutUserManager = sutUserManager;
	}

	/**
	 * Utility method that extracts logic to be used by both STICallServiceProvider and SUTCallManager.
	 * 
	 * @param callOutProvider STICallServiceProvider
	 * @param localCallId CallId
	 * @param toAddress Address
	 * @param inviteeCount int
	 * @param isVideo boolean
	 * @param transferUri String
	 * @param transferId String
	 * @return boolean
	 * @throws TelephonyServiceException if any internal exception occurs
	 */
	boolean inviteParticipant(STICallServiceProvider callOutProvider, CallId localCallId, Address toAddress,
			int inviteeCount, boolean isVideo, String transferUri, String transferId)
			throws TelephonyServiceException {

		boolean success = true;
		final String destId = toAddress.getParticipantId();
		final String userCommunityId = _sutUserManager.getCommunityId();

		if (_logger.isLoggable(Level.FINEST)) {
			_logger.entering(SUTPhoneGridListenerImpl.class.getName(), "inviteParticipant"); //$NON-NLS-1$
			_logger
					.log(
							Level.FINEST,
							"params userCommunityId {0}, participantId {1}, callId {2}, address {3}, inviteeCount{4}, isVideo {5}, transferId {6}, transferUri {7}", //$NON-NLS-1$
							new Object[] { userCommunityId, destId, localCallId, toAddress, inviteeCount, isVideo,
									transferId, transferUri });
		}

		if (_logger.isLoggable(Level.FINEST)) {
			_logger.finest(destId + " offline: " + toAddress.isOffline()); //$NON-NLS-1$
		}

		// only online participants with an id are sent an invite
		if (destId != null && !toAddress.isOffline()) {

			final PersonInternal destPerson = PeopleUtil.getPerson(destId, userCommunityId);
			if (destPerson != null && _logger.isLoggable(Level.FINEST)) {
				_logger.fine(destPerson.getId() + " com.ibm.st.capStiAvailable:"
						+ destPerson.getCapablityValue("com.ibm.st.capStiAvailable")); //$NON-NLS-1$

				_logger.fine(destPerson.getId() + " com.ibm.st.capSti:" + destPerson.getCapablityValue("com.ibm.st.capSti")); //$NON-NLS-1$
			}

			// Invites are only sent to SUT users. For non-SUT persons the method returns true
			// without contacting them.
			if (destPerson != null && TelephonyCoreUtil.isSutUser(destPerson)) {
				if (_logger.isLoggable(Level.FINEST)) {
					_logger.log(Level.FINEST, "Person {0} is an SUT user, so telephony invite will be sent", //$NON-NLS-1$
							destPerson.getContactId());
				}
				// Stays 2 if the client returns a null invite, and becomes 3 on a
				// PhoneGridException. Only 0 is treated as a decline.
				int inviteStatus = TelephonyInvite.INVITE_NO_RESPONSE;
				try {
					String userParam1 = getInviteMessage(localCallId, isVideo, destPerson, transferUri, transferId);

					final String placeId = localCallId.getId();
					final TelephonyInvite telephonyInvite = Client.getInstance()
							.sendTelephonyInvite(CommunityUtil.getCommunity(userCommunityId), destId, placeId,
									userParam1, inviteeCount, -1, null,
									callOutProvider.getServiceProviderId(), null, null);
					if (telephonyInvite != null) {
						inviteStatus = telephonyInvite.getStatus();
						if (_logger.isLoggable(Level.FINEST)) {
							_logger.log(Level.FINEST, "inviteStatus " + inviteStatus); //$NON-NLS-1$
						}
					}
					else {
						if (_logger.isLoggable(Level.FINEST)) {
							_logger.log(Level.FINEST, "telephonyInvite returned was null"); //$NON-NLS-1$
						}
					}
				}
				catch (final PhoneGridException tsi) {
					if (_logger.isLoggable(Level.FINEST)) {
						_logger.log(Level.FINEST, "some phone grid exception thrown, invite might not have worked", tsi); //$NON-NLS-1$
					}
					inviteStatus = TelephonyInvite.INVITE_ERROR;
				}

				// the invite was declined
				if (inviteStatus == TelephonyInvite.INVITE_DECLINED) {
					// send event back
					final CallEvent callEvent = CallEventFactory.getInstance().createCallEvent();
					callEvent.setEventType("participantInviteDeclined"); //$NON-NLS-1$
					callEvent.setCallId(localCallId.getId());
					callEvent.setParticipantId(destId);
					callOutProvider.dispatchEvent(callEvent);

					success = false;
				}
			}
		}
		if (_logger.isLoggable(Level.FINEST)) {
			_logger.exiting(SUTPhoneGridListenerImpl.class.getName(), "inviteParticipant", Boolean.valueOf(success)); //$NON-NLS-1$
		}
		return success;

	}

	/**
	 * Builds the user param sent with an outgoing telephony invite.
	 * 
	 * @param localCallId CallId
	 * @param isVideo boolean
	 * @param destPerson PersonInternal
	 * @param transferUri String
	 * @param transferId String
	 * @return the invite message, empty if the destination has no SUT version or there is no local number
	 * @throws TelephonyServiceException if any internal exception occurs
	 */
	private String getInviteMessage(CallId localCallId, boolean isVideo, PersonInternal destPerson, String transferUri,
			String transferId) throws TelephonyServiceException {

		// Stays empty when the destination lacks the sutVersion capability or there is no local
		// number. The invite is still sent with this empty param.
		String userParam1 = ""; //$NON-NLS-1$
		// before build 20090516 the following is the order of redirect information
		// position0,CallType,position1,position2,
		// after build 20090516 the order of the information is the following:
		// com.ibm.st.STI,position0,CallType,position1,position2
		// where position should be a tel: or sip: uri
		// callType is either "transfer" or blank
		boolean isTransferCall = false;

		// get the STI endpoint of the other person
		if (destPerson.isCapabilitySupported("com.ibm.st.cap.sutVersion")) { //$NON-NLS-1$
			final String localNumber = _sutUserManager.getUnifiedNumber();
			if (localNumber != null) {

				// at this point test the build tag in case we need to adjust the userParam1 format
				if (transferId != null && transferUri != null) {
					// Transfer fields are only appended when both the transfer id and the URI are
					// present.
					isTransferCall = true;
				}
				boolean bAddPrefix = true;
				// No null check on the tag. The isCapabilitySupported check above is the only
				// guard before startsWith is called on it.
				final String buildTag = destPerson.getCapablityValue("com.ibm.st.cap.sutVersion"); //$NON-NLS-1$

				// Version tags that do not start with BUILD_TAG_START are never compared and
				// always get the prefix.
				if (buildTag.startsWith(BUILD_TAG_START)) {
					final String buildCompare = buildTag.substring(BUILD_TAG_START.length());
					// Both stamps are compared as digit strings with dashes removed, so
					// "20090401-1200" becomes "200904011200", which sorts before "200905160000".
					// Such a destination gets no STI prefix. This is a lexical comparison, so it
					// only works while both stamps have the same length.
					if (buildCompare.replace("-", "").compareTo(BUILD_THRESHOLD.replace("-", "")) < 0) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						bAddPrefix = false;
					}
				}

				// add the STI prefix unless the destination build predates BUILD_THRESHOLD
				if (bAddPrefix) {
					userParam1 += STI_PREFIX;
				}

				if (isVideo) {
					userParam1 += "video" + SEPERATOR; //$NON-NLS-1$
				}

				// Resulting form: "[com.ibm.st.STI,][video,]localNumber[,transfer,uri,id]". This
				// is the order telephonyInviteIncoming parses.
				userParam1 += localNumber;

				// if this is a transfer call add that to the UserParam1 string also the transfer to and
				// transfer callee info
				if (isTransferCall) {
					userParam1 += SEPERATOR + "transfer" //$NON-NLS-1$
							+ SEPERATOR + transferUri + SEPERATOR
							+ transferId;

				}
			}
		}

		if (_logger.isLoggable(Level.FINE)) {
			final String message = NLS.bind(LogMessages.outgoingTelephonyInvite, new Object[] { localCallId,
					Boolean.valueOf(isVideo), destPerson, transferUri, transferId, userParam1 });
			_logger.fine(message);
		}
		return userParam1;
	}

	/**
	 * Gets the id of the other participant of the call
	 * 
	 * @param callId CallId
	 * 
	 */
	public String getIdofOtherPartcipant(CallId callId) throws TelephonyServiceException {
		CallData callData = (CallData) callId.getProviderData();
		String caller = null;

		final Call initialCallId = CallHandler.getCall(callId.getId());
		if (initialCallId != null) {
			final List participants = initialCallId.getParticipants();

			// A single-participant call skips this block and falls back to the ids stored in
			// CallData.
			if ((participants != null) && (participants.size() > 1)) {
				// get the initiator of the conference to add to the other call
				if (callData.getConferenceId() == null || callData.getConferenceModerator() == null) {
					// Takes the first participant whose id differs from the local SUT user. A
					// RuntimeException on one entry is logged and the loop moves to the next.
					for (final Iterator iter = participants.iterator(); iter.hasNext();) {
						try {
							Participant p = (Participant) iter.next();
							caller = p.getId();
							if (caller.equals(_sutUserManager.getSUTLocalUserId())) {
								continue;
							}
							else {
								break;
							}
						}
						catch (RuntimeException e) {
							if (_logger.isLoggable(Level.WARNING)) {
								_logger.log(Level.WARNING, e.getMessage(), e);
							}
						}
					}
				}
				else {
					caller = callData.getConferenceModerator();
				}
			}
		}

		if (caller == null) {
			CallId id = callId;
			String[] ids = ((CallData) id.getProviderData()).getAllParticipantIds();
			// If every stored id is null or local, the last one examined is returned, which may be
			// the local user's id or null.
			for (int i = 0; i < ids.length; i++) {
				caller = ids[i];
				if (caller != null) {
					if (!caller.equals(_sutUserManager.getSUTLocalUserId())) {
						break;
					}
				}
			}
		}
		return caller;
	}

	/**
	 * Checks to see if the given message is an STI message
	 * 
	 * @param message String to check
	 * @return boolean
	 */
	private boolean isSutMessage(String message) {
		boolean isSutMessage = false;
		// The check is case-sensitive and needs the trailing comma, so a bare "com.ibm.st.STI"
		// does not count as an STI message.
		if (message != null && message.startsWith(STI_PREFIX)) {
			isSutMessage = true;
		}

		return isSutMessage;
	}

	/**
	 * Gets the transfer caller id
	 * 
	 * @param userparam String
	 * @return tranferedCallerId String
	 */
	private String getTranferCallerIdFromMessage(String userparam) {
		String transferedCallerId = null;
		_logger.entering(SUTPhoneGridListenerImpl.class.getName(), "getTranferCallerIdFromMessage", userparam); //$NON-NLS-1$

		final int firstParmIndx = userparam.indexOf(SEPERATOR);
		final int secParamIndx = userparam.indexOf(SEPERATOR, firstParmIndx + 1);
		final int thirdParamIndx = userparam.indexOf(SEPERATOR, secParamIndx + 1);
		// Returns everything after the third comma, so "a,transfer,b,c,d" gives "c,d" with any
		// later commas kept. If fewer than three commas are found, the indexOf results chain from
		// -1 and the substring starts earlier in the string.
		transferedCallerId = userparam.substring(thirdParamIndx + 1);
		_logger.exiting(SUTPhoneGridListenerImpl.class.getName(), "getTranferCallerIdFromMessage", transferedCallerId); //$NON-NLS-1$
		return transferedCallerId;
	}
}
