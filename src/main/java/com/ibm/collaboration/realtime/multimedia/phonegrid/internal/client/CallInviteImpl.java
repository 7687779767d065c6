/*
 * Tracks one incoming call invitation from its arrival until it is accepted, rejected, cancelled
 * or expires. When sound alerts allow, an invite plays a ringing sound on a local audio channel.
 * It also registers itself in a static table keyed by conference id so getInvite can find it, and
 * invalidate removes it again. An invite comes either from SIP, answered or rejected through
 * SIPFactory call actions, or from a phone grid session, answered by sending a ring response code
 * over that session. Expiry is checked lazily in isValid and isAnswered rather than by a timer.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.multimedia.phonegrid.CallInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCall;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSCodec;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerManager;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction_Answer;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction_Reject;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 *  Represents an invitation to a Call. Call methods reject or accept to
 *  decide about the invitation. Should validate its validity before taking an action.
 */
public class CallInviteImpl implements CallInvite {

	private String confID = null;

	/** track our class status */
	public static final Logger logger = Logger.getLogger(CallInviteImpl.class.getPackage().getName());

	private String placeId;

	private String callOwner;

	private String inviter;

	private final long creationTime;
	private final long validityTime;
	private boolean multiplePersoncall = false;

	/**
	 * When false, multi-person invites do not ring, and they stay valid for an hour instead of for
	 * the invite timeout.
	 */
	private static boolean ringMultipleInvite = false;

	private static final long DEFAULT_TIMEOUT_MS = 30000L;
	/**
	 * The constructors read this value, so setInviteTimeOut changes only invites created
	 * afterwards.
	 */
	private static long inviteTimeOut = DEFAULT_TIMEOUT_MS;
	private GIPSChannel channel = null;
	public PhoneGridSession pgs;

	private boolean sipInvite = false;

	public String getCommunityId() {
		return communityId;
	}

	private String communityId;

	/**
	 * Shared by every invite; an entry lives from construction until invalidate.
	 */
	private static Hashtable/* <String confId,CallInvite> */currentInvites = new Hashtable();

	private boolean audioCall = false;

	private boolean videoCall = false;

	private String invitationMessage = null;

	/**
	 * Builds a SIP invite, which rings whenever a ring sound exists and alerts are enabled and
	 * expires after the invite timeout. A PhoneGridException while opening the channel leaves
	 * channel null, so the invite still works but stays silent.
	 */
	public CallInviteImpl(String confId) {
		super();
		this.sipInvite = true;
		this.creationTime = System.currentTimeMillis();
		this.multiplePersoncall = false;
		this.confID = confId;
		
		try {
			if(GIPSGeneral.getSoundCalleeRing()!=null && GIPSGeneral.isSoundAlertsEnabled()){
				channel = GIPSChannel.createChannel(false, GIPSCodec
						.getDefaultCodec(), true);
				channel.startPlayout();
				channel.playSoundCalleeRing();
			}
		} catch (PhoneGridException e) {
		}
		this.validityTime = inviteTimeOut;
		currentInvites.put(confId, this);
	}

	/**
	 * Builds a phone grid invite tied to pgs, which must be a PhoneGridSession. A one-on-one
	 * invite, or any invite when ringMultipleInvite is set, rings and uses the invite timeout;
	 * other multi-person invites stay silent and last 3600000 ms (one hour).
	 */
	public CallInviteImpl(String confId, String communityId, boolean oneOnOneCall, PhoneSession pgs) {
		this.pgs = (PhoneGridSession)pgs;
		this.communityId = communityId;
		this.confID = confId;
		this.creationTime = System.currentTimeMillis();
		this.multiplePersoncall = !oneOnOneCall;
		if (oneOnOneCall || ringMultipleInvite) {
			// create the channel
			try {
				if(GIPSGeneral.getSoundCalleeRing()!=null && GIPSGeneral.isSoundAlertsEnabled()){
					channel = GIPSChannel.createChannel(false, GIPSCodec
							.getDefaultCodec(), true);
					channel.startPlayout();
					channel.playSoundCalleeRing();
				}
			} catch (PhoneGridException e) {
			}
			
			this.validityTime = inviteTimeOut;
		} else {
			this.validityTime = 3600000L;
		}
		
		currentInvites.put(confId, this);
	}


	/**
	 * Returns false if it is a invitation to a multiple person call.
	 */
	public boolean is1on1Call() {
		return !multiplePersoncall;
	}

	public boolean inviteValid = true;
	public boolean accepted = false;
	public boolean answered = false;

	private boolean sipCall = false;

	/**
	 *  Returns true if the invitation is valid, false otherwise.
	 */
	public synchronized boolean isValid() {
		if (!inviteValid)
			return false;

		// The invite expires one second early: with the default 30000 ms timeout it turns invalid
		// 29 s after creation. Expiry is treated as a reject marked unanswered, so a phone grid
		// caller is sent ring response 3 and the session is closed.
		if (System.currentTimeMillis() > creationTime + validityTime - 1000) {
			reject(false);
		}
		return inviteValid;
	}

	/**
	 * Invalidates the invitation
	 */
	private void invalidate() {
		inviteValid = false;
		currentInvites.remove(confID);
	}

	/**
	 * Cancels the invite without sending back any response (obviously it is not
	 * received by the caller)
	 */
	public synchronized void cancel() {
		closeChannel();
		// SIP invites and invites without a session need no close here. isValid runs last, and if
		// the invite has just expired, it has already rejected and closed it.
		if (sipInvite || pgs == null || !isValid()) {
			// don't do anything
		} else {
			try {
				// close and do not send a reject
				pgs.close(true);
			} catch (PhoneGridException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		invalidate();
	}

	/**
	 *  Returns true if the invitation was accepted, false otherwise.
	 */
	public boolean isAccepted() {
		return accepted;
	}

	/**
	 *  Returns true if the invitation was answered, false otherwise.
	 */
	public boolean isAnswered() {
		// Unlike isValid, expiry here only invalidates, sending no reject, and it uses the full
		// validity time.
		if (System.currentTimeMillis() > creationTime + validityTime) {
			invalidate();
		}
		return answered;
	}

	/**
	 * Rejects the invitation as answered. Call reject(boolean answered)
	 * to choose otherwise.
	 */
	public synchronized void reject() {
		reject(true);
	}

	/**
	 * Rejects the invitation. answered tells whether the invitation is
	 * reported as answered.
	 */
	public synchronized void reject(boolean answered) {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.CallInviteImpl_0);
		closeChannel();
		if (sipInvite) {
			if (SIPFactory.isSIPAvailable()) {
				CallAction_Reject reject = new CallAction_Reject();
				reject.setOwnerUiDialogId(confID);
				SIPFactory.getInstance().processCallAction(reject);
			}
		} else if (pgs != null) {
			try {
				//send a reject to the phone
				pgs.notifyRingResponse(answered ? 2 : 3);
				pgs.close(true);
			} catch (PhoneGridException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, e.getMessage(), e);
			}

		}
		invalidate();
		accepted = false;
		this.answered = answered;
	}

	public static CallInviteImpl getInvite(String confId) {
		return (CallInviteImpl) currentInvites.get(confId);
	}

	private synchronized void closeChannel() {
		if (channel != null) {
			channel.stopPlayingFile();
			channel.stopPlayout();
			channel.destroy();
			channel = null;
		}
	}

	/**
	 * Accept the call.
	 */
	public ConferenceCall accept(ConferenceCallListener[] l)
			throws PhoneGridException {
		// The state changes happen under the lock, so a concurrent reject or isValid sees the
		// invite already gone; the slower call setup below runs outside it.
		synchronized (this) {
			invalidate();
			accepted = true;
			answered = true;
			closeChannel();
		}
		if (!sipInvite) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.CallInviteImpl_1);
			final ConferenceCallImpl cc = pgs.getConferenceCall(confID, l);
			// tell the caller the invite was accepted
			this.pgs.notifyRingResponse(1);
			// warn the listeners if the versions differ
			if (!pgs.getVersion().equalsIgnoreCase(Tools.getVersion())) {
				// Listener exceptions are swallowed so one failing listener cannot stop the others
				// or the accept.
				synchronized (l) {
					for (int i = 0; i < l.length; i++) {
						try {
							l[i].outdatedVersion(pgs.getVersion());
						} catch (Throwable e3) {
							// we don't care if a badly written listener throws a
							// Throwable
						}
					}
				}
			}
			// Copies the remote call's owner, topic, recorders, moderators and private mode into
			// the new call in the background, so accept returns without waiting for these session
			// queries; any failure is only logged.
			Job j = new Job(CallInviteImpl.class.getSimpleName()) {
				protected IStatus run(IProgressMonitor progress) {
					try {
						cc.setOwner(pgs.getOwner());
						cc.setTopic(pgs.getTopic());
						// Versions are compared as strings; a remote version that orders before
						// "1.2.1" also gets the current caller list copied here.
						if (pgs.getVersion().compareTo("1.2.1") < 0) {
							String[] callers = pgs.getCurrentCallers();
							cc.setCurrentCallers(callers, callers);
						}
						String[] recorders = pgs.getCurrentRecorders();
						for (int i = 0; i < recorders.length; i++)
							try {
								cc.notifyObserversRecordingCall(recorders[i], true);
							} catch (Throwable t) {
							}
						cc.setModerators(pgs.getModerators());
						cc.setPrivate(pgs.getPrivateMode());
					} catch (PhoneGridException e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
					return Status.OK_STATUS;
				}
			};
			j.schedule();
			return cc;
		} else {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.CallInviteImpl_4);
			// A SIP call becomes a conference whose only member is the local user. The inviter's
			// SIP address registers the remote party with the mixer before the answer action is
			// sent.
			ConferenceCall call = Client.getInstance()
					.createConference(CommunityAdapter.getSametimeCommunity(),
							new String[] { CommunityAdapter
									.getSametimeCommunity().getUserId() },
							false, 5, "SIP", l, confID);
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.CallInviteImpl_6);
			MixerManager.getMixerController(call.getUID())
					.addSIPInfo(call.getUID(), inviter, inviter,
							Tools.getIDFromSIPAddress(inviter));
			CallAction_Answer action = new CallAction_Answer(
					MixerManager.getMixerController(call.getUID()));
			action.setOwnerUiDialogId(confID);
			SIPFactory.getInstance().processCallAction(action);
			return call;
		}
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public static void setConfInviteRing(boolean ringMultipleInvite) {
		CallInviteImpl.ringMultipleInvite = ringMultipleInvite;
	}

	public String getCallOwner() {
		return callOwner;
	}
	
	public String getConfID() {
		return confID;
	}
	
	/**
	 * Returns the same value as getConfID.
	 */
	public String getUID() {
		return confID;
	}
	public void setCallOwner(String owner) {
		callOwner = owner;
	}

	public String getInviter() {
		return inviter;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public void setMultiplePersoncall(boolean multiplePersoncall) {
		this.multiplePersoncall = multiplePersoncall;
	}

	public boolean isSIPCall() {
		return sipCall;
	}

	public void setSipCall(boolean sipCall) {
		this.sipCall = sipCall;
	}

	public static long getInviteTimeOut() {
		return inviteTimeOut;
	}

	public static void setInviteTimeOut(long timeout) {
		inviteTimeOut = timeout;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public void setConfID(String confID) {
		this.confID = confID;
	}

	public boolean isAudioCall() {
		return audioCall;
	}

	public boolean isVideoCall() {
		return videoCall;
	}

	public void setAudioCall(boolean audioCall) {
		this.audioCall = audioCall;
	}

	public void setVideoCall(boolean videoCall) {
		this.videoCall = videoCall;
	}

	public String getInvitationMessage() {
		return invitationMessage;
	}

	public void setInvitationMessage(String invitationMessage) {
		this.invitationMessage = invitationMessage;
	}

}
