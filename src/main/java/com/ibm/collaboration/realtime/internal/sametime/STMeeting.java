/*
 * Runs one meeting on the Sametime toolkit that starts either as a one-to-one IM or as a
 * multi-user place, and can later move from IM to place or on to an MRC meeting opened through a
 * launched URL. Outgoing invitations go through inviteParticipants, which opens an IM, upgrades,
 * or creates a place. Place entry is asynchronous, so invitees wait in _members2Invite until
 * entered() sends them. Toolkit callbacks for IM, place, section, inviter and launcher events
 * change shared flags such as _isJoined, _isSessionBased, _isUpgrade and _isMrcMeeting, and fire
 * the participant and status events inherited from MeetingImpl. leave and the place left callback
 * both reset state and remove the meeting from its service.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcLoaderManager;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.meeting.MeetingImpl;
import com.ibm.collaboration.realtime.internal.stchatui.ChatConstants;
import com.ibm.collaboration.realtime.internal.stchatui.Invitation;
import com.ibm.collaboration.realtime.internal.stchatui.Inviter;
import com.ibm.collaboration.realtime.internal.stchatui.InviterListener;
import com.ibm.collaboration.realtime.internal.stchatui.MeetingInfo;
import com.ibm.collaboration.realtime.internal.stchatui.MeetingLauncher;
import com.ibm.collaboration.realtime.internal.stchatui.MeetingListener;
import com.ibm.collaboration.realtime.meeting.InviteResponseEvent;
import com.ibm.collaboration.realtime.meeting.MeetingAttributeEvent;
import com.ibm.collaboration.realtime.meeting.MeetingAttributeListener;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusEvent;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusListener;
import com.ibm.collaboration.realtime.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.sametime.STConstants;
import com.ibm.collaboration.realtime.presence.server.ServerAttribute;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.util.NdrOutputStream;
import com.lotus.sametime.filetransfer.FileTransfer;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlaceListener;
import com.lotus.sametime.places.PlaceMemberEvent;
import com.lotus.sametime.places.Section;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;

import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Acts as its own listener for IM, place, section, invitation and launcher callbacks, so the state
 * fields below change on toolkit threads as well as on callers' threads; most entry points that
 * touch them synchronize on this object.
 */
public class STMeeting extends MeetingImpl implements ImListener, PlaceListener, SectionListener, InviterListener, MeetingListener {
	
	private static final Logger _logger = Logger.getLogger(STMeeting.class.getPackage().getName());
	
	/* Metric collection parameters */
	private long imOpenRequestTime; // IM open request start time in ms since epoch
	
	/* Reasons passed to notifyLeft when the cause of leaving is known. */
	
	/** Indicates STMeeting leaving due to timeout. Value is {@value} */
	public static final int LEFT_REASON_TIMED_OUT = 1;
	
	/** Indicates STMeeting leaving because replaced by a new IM. Value is {@value} */
	public static final int LEFT_REASON_REPLACED_BY_NEW_IM = 2;
	
	/**
	 * Passed as the place type every time createPlace asks the places service for a new place.
	 */
	static final int MEETING_PLACE_TYPE = 0;
	
	/**
	 * Obtained by casting the session's meeting service, so the session must supply an
	 * STMeetingService; it also keeps the registry that joined() adds this meeting to and that
	 * leave paths remove it from.
	 */
	protected final STMeetingService _meetingService;
	
	/**
	 * True once the meeting runs in a place rather than a one-to-one IM; it picks whether leave
	 * closes the IM or leaves the place, and getMeetingId returns null while it is false.
	 */
	protected boolean _isSessionBased = false;
	
	protected MeetingParticipant _partner;
	
	private Im _im = null;
	
	private Place _place = null;
	
	/**
	 * Set only by entered(); until then handleChatAndFT buffers invitees instead of sending them.
	 */
	private boolean _enteredPlace = false;
	
	protected boolean _isMrcMeeting = false;
	
	/**
	 * Invitees held while a place is being created; entered() sends them and then clears the list.
	 */
	private final Vector<MeetingParticipant> _members2Invite = new Vector<MeetingParticipant>(1);
	
	/**
	 * True from the start of an IM-to-place upgrade until the partner is seen in the place
	 * (usersEntered) or is re-invited by the MRC path of entered().
	 */
	private boolean _isUpgrade;
	/**
	 * Set by upgradeToNWay so that entered() re-invites the partner even when no other invitees
	 * are buffered.
	 */
	private boolean _forcedUpgrade;
	
	/**
	 * Activity codes gathered by createMrcMeeting; they decide the MeetingTypes value and are
	 * published on the place by prepareMRCPlace.
	 */
	private final Vector<Integer> _activities = new Vector<Integer>();
	
	private String _invitationMessage = "";
	
	/**
	 * Descriptor of the place that invitations carry; createAndEnterPlace only builds one when
	 * none is set, so values from joinMeetingById or handleUpgradeByPartner are kept.
	 */
	private MeetingInfo _placeMeetingInfo;
	
	/**
	 * Non-null only while an incoming invitation is pending; joined() accepts it and clears it,
	 * decline() declines it.
	 */
	protected Invitation _invitation;
	
	/**
	 * Tools whose added-notification is held back until the MRC place has been entered.
	 */
	private Tool[] _toolsAdded = null;
	
	private boolean _isClosedIm = false;
	
	/**
	 * Set by handleImTimeout; inviteParticipants refuses to run while it is set, and imOpened uses
	 * it to decide whether a late IM is closed.
	 */
	private boolean _isImTimedOut = false;
	
	/** Indicates this IM is in the wait state for an imOpened or openImFailed response from the server */
	private boolean _waitingForImOpen = false;
	
	/**
	 * Extra IM listener from the constructor, registered on each IM alongside this meeting in
	 * setIm.
	 */
	private ImListener additionalImListener;
	
	/* ================== Begin public Meeting implementation */
	
	/**
	 * Create a STMeeting.
	 *
	 * @param name The title or name of the meeting
	 * @param session RtcSession in which this meeting lives
	 */
	public STMeeting(String name, RtcSession session,ImListener additionalImListener) {
		super(name, session);
		// A session whose meeting service is not an STMeetingService makes this cast throw
		// ClassCastException.
		_meetingService = (STMeetingService) session.getMeetingService();
		this.additionalImListener = additionalImListener;
	}	
	
	/**
	 * Returns every field to its initial value so the object no longer refers to an IM or place;
	 * callers clear _isJoined themselves before calling it and notify listeners afterwards.
	 */
	protected void resetState() {
		
		_logger.fine("Reset meeting state..");
		
		_isJoined = false;
		_participants.clear();
		_isSessionBased = false;
		_partner = null;
		
		// While an IM open is pending the listeners stay attached, so this meeting still receives
		// the imOpened or openImFailed reply for that IM even though _im is cleared below.
		if (_im != null && !_waitingForImOpen) {
			removeImListeners(_im);
		}
		_im = null;
		// The place is closed and this listener detached so later place events no longer reach the
		// reset meeting.
		if (_place != null) {
			_place.close();
			_place.removePlaceListener(this);
		}
		
		_tools.clear();
		_place = null;
		_enteredPlace = false;
		_isMrcMeeting = false;
		_members2Invite.clear();
		_isUpgrade = false;
		_forcedUpgrade = false;
		_activities.clear();
		_invitationMessage = "";
		_place = null;
		_placeMeetingInfo = null;
		_invitation = null;
		_toolsAdded = null;
		_isClosedIm = false;
		_isImTimedOut = false;
	}
	
	/**
	 * The login ID is filled only for STUserInstance users; for a plain STUser it is null.
	 */
	static MeetingParticipant createMeetingParticipant(STUser user) {
		PresentityKey key = STRtcSession.createPresentityKey(user);
		String loginId = null;
		if (user instanceof STUserInstance) {
			loginId = ((STUserInstance)user).getLoginId().getId();
		}
		String displayName = user.getDisplayName();
		return new MeetingParticipant(key, loginId, displayName);
	}

	
	protected void setPartner(MeetingParticipant partner) {
		_partner = partner;
	}
	
	protected MeetingParticipant getPartner() {
		return _partner;
	}
	
	/**
	 * Adds the two extra activity codes at most once, using the flag the caller passes back in.
	 * With screen share and whiteboard tools both present and both server settings "true", the
	 * first call adds two codes and returns true, and the second call adds nothing.
	 */
	private boolean addSpecialAttributes(boolean urlPushEnabled,
			boolean questionsAndAnswersEnabled, boolean specialAttributesAdded) {
		if (!specialAttributesAdded) {					
			if (questionsAndAnswersEnabled) {						
				_activities.add(new Integer(37130));							
			}
			if(urlPushEnabled) {
				_activities.add(new Integer(37129));	
			}
			specialAttributesAdded = true;
		}
		return specialAttributesAdded;
	}
	
	
	/**
	 * Maps each chat or MRC tool to an activity code, derives the meeting type from the collected
	 * codes, then either publishes on the current place and launches the URL (upgrade) or creates
	 * a new place using the server's SSL port and meeting URL.
	 */
	private void createMrcMeeting(boolean upgrade) {
		_logger.info("Creating a MRC meeting");
		final Tool[] mrcTools = _tools.toArray(new Tool[0]);
		
		boolean urlPushEnabled = false;
		ServerAttribute serverAttr = _meetingService.getServerAttribute("urlPushEnabled");					
		// A server setting counts as enabled only when its value is exactly "true"; a missing
		// attribute or any other text leaves it off.
		if (serverAttr != null && serverAttr.getValue().equals("true")) {
			urlPushEnabled = true;
		}
		
		boolean questionsAndAnswersEnabled = false;
		serverAttr = _meetingService.getServerAttribute("questionsAndAnswersEnabled");
		if (serverAttr != null && serverAttr.getValue().equals("true")) {
			questionsAndAnswersEnabled = true;
		}
		
		boolean specialAttributesAdded = false;
		
		for (Tool tool : mrcTools) {
			String mediaName = tool.getMediaInfo().getMediaName();					
			// Tools that are neither chat nor recognized by STConstants.isMRCTool add no activity
			// code.
			if (mediaName.equals("Chat") || STConstants.isMRCTool(mediaName)) {
				if (mediaName.equals("Chat")) {
					_activities.add(new Integer(37126));
				} else if (mediaName.equals("Sametime MRC Audio Tool")) {
					_activities.add(new Integer(37123));
				} else if (mediaName.equals("Sametime MRC Video Tool")) {
					_activities.add(new Integer(37124));
				} else if (mediaName.equals("Sametime MRC AudioBridge Tool")) {
					_activities.add(new Integer(38101)); 
				} else if (mediaName.equals("Sametime MRC Screen Share Tool")) {
					_activities.add(new Integer(37122));

					specialAttributesAdded = addSpecialAttributes(urlPushEnabled,
							questionsAndAnswersEnabled, specialAttributesAdded);				
				} else if (mediaName.equals("Sametime MRC Whiteboard Tool")) {
					_activities.add(new Integer(37121));
					
					specialAttributesAdded = addSpecialAttributes(urlPushEnabled,
							questionsAndAnswersEnabled, specialAttributesAdded);				
				}
			}
		}
		MeetingTypes type = ChatConstants.getMeetingType(_activities);
		
		if (upgrade) {
			upgradeMRCFromNWay(type, true);
		} else {
		
			// Both server attributes must exist here, and "sslPort" must hold a decimal integer,
			// or the Integer constructor throws NumberFormatException.
			Integer port = new Integer(_meetingService.getServerAttribute("sslPort").getValue());
			String url = _meetingService.getServerAttribute("meetingUrl").getValue();
			createAndEnterPlace(type, port.intValue(), url);
		}
	}
	
	/**
	 * Launch a meeting based on the place name.
	 */
	public void joinMeetingById(String meetingId, Tool[] tools) {
		// Marked session-based before the place exists so that leave takes the place path rather
		// than the IM path.
		_isSessionBased = true;
		addTools(tools, false);
		
		createPlace(meetingId);
		
		// The descriptor is built before entering so entered() can take the display name from it
		// and fill in the server name.
		_placeMeetingInfo = new MeetingInfo(MeetingTypes.ST_CHAT_MEETING, _meetingName, EncLevel.ENC_LEVEL_RC2_40, meetingId, "", "", 0, "");
		
		_place.enter("", (short) 2, true);
	}
	
	/**
	 * Idempotent once joined. An outgoing meeting (no invitation) and an IM invitation join at
	 * once. An invitation that carries an MRC tool launches the URL first. A session-based
	 * invitation enters the invited place with its password, and joining then completes from
	 * entered() or sectionAdded().
	 */
	public void join() {
		_logger.fine("Joining Meeting: " + getMeetingId() + "; Object: " + this.toString());
		if (_isJoined ) {
			return;
		}
		
		if (_invitation == null) {
			joined();
		} else {
			if (STConstants.containsMRCTool(_tools)) {
				setupURL(false);
				joined();
			} else if (_isSessionBased){
				createPlace(_placeMeetingInfo.getPlaceName());
				_place.enter(_placeMeetingInfo.getPassword(), (short) 1, true);
			} else {
				joined();
			}
		}
	}
	
	public void decline() {
		_logger.entering(STMeeting.class.getName(), "decline");
		
		// Only an IM meeting closes its IM here; a session-based meeting that is not joined has no
		// entered place to leave.
		if(_im != null && !_isSessionBased){
			removeImListeners(_im);
			_im.close(0);
		}
		
		// The invitation is declined and the meeting removed only before joining; a joined meeting
		// keeps its registration and must use leave.
		if (!_isJoined) {
			if (_invitation != null) {
				_invitation.decline(-2147482359);
				_meetingService.removeMeeting(this);
				return;
			}
		}
		
	}

	protected void addToolsLocal(Tool[] tools) {
		
		addTools(tools, false);
	}
	
	
	/**
	 * Leave the meeting.
	 */
	public void leave() {
		leave(0);
	}
	
	/**
	 * Leave the meeting.
	 *
	 * @param reason The reason
	 */
	public synchronized void leave(int reason) {
		_logger.entering(STMeeting.class.getName(), "leave");
		
		if (! _isJoined) {
			return;
		}
		_isJoined = false;
		
		if(!_isSessionBased){
			if (_im != null) { 
				_im.close(0);
			} 
		} else {
			if( _place != null) {
				_place.leave(0);
			}
		}
		// State is reset before listeners are told, so a listener reacting to the leave sees an
		// empty meeting.
		resetState();
		notifyLeft(reason);
		_meetingService.removeMeeting(this);
	}
	
	
	/**
	 * Invites participants to a meeting
	 * @param participants the list of MeetingParticipants to be invited
	 * @param message invitation message
	 * @throws IllegalStateException if not yet joined
	 * @throws IllegalStateException if timed out waiting for an IM open
	 */
	public synchronized void inviteParticipants(MeetingParticipant[] participants, String message) {		
		// A null array throws NullPointerException; an empty array returns before the joined
		// check, so it never throws IllegalStateException.
		int numberOfParticipants = participants.length;
		if (numberOfParticipants == 0) {
			return;
		}
		
		if (! _isJoined) {
			throw new IllegalStateException("STMeeting must be joined before inviting participants.");
		}
		if (_isImTimedOut) {
			throw new IllegalStateException("STMeeting previously timed out while waiting for IM open event and cannot be reused.");
		}
		
		// An MRC meeting already has its descriptor, so invitations go out directly with no place
		// or IM work.
		if (_isMrcMeeting) {
			sendInvitations(participants, message, false);
			return;
		}
		
		// An IM meeting that is not already upgrading turns into a place when anyone other than
		// the current partner is invited.
		if (_im != null && !_isUpgrade && !_isSessionBased){
			
			boolean shouldUpgrade = true;
			// Example: partner "a" with participants ["a"] skips the upgrade and falls through to
			// handleChatAndFT, which takes no action because an IM already exists.
			if ( (null != _partner) && (numberOfParticipants == 1) ) {
				String partnerId = participants[0].getKey().getId();
				if (partnerId.equals(_partner.getKey().getId())) {
					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("Not upgrading STMeeting via invieParticipants because sole invitee [" + 
								partnerId + "] is current partner");
					}
					shouldUpgrade = false;
				}
			}
			
			if (shouldUpgrade) {
				if (_logger.isLoggable(Level.FINE)) {
					StringBuilder builder = new StringBuilder();
					for (int iParticipant=0 ; iParticipant<numberOfParticipants ; iParticipant++) {
						builder.append(participants[iParticipant].getKey().getId());
						if (iParticipant + 1 < numberOfParticipants) {
							builder.append(","); //$NON-NLS-1$
						}
					}
					_logger.fine("Upgrading STMeeting via inviteParticipants [" + builder.toString() + "]");
				}
			
				upgrade(participants, message);
				return;
			}
		}
		
		if (getTool("Chat") != null || getTool("File Transfer") !=null){
			handleChatAndFT(participants, message);
		}
		
		// For a chat-only meeting handleChatAndFT has done all the work, so no place descriptor is
		// touched.
		if (getTool("Chat") != null && getTools().length == 1) {
			return;
		}
		// For a file-transfer-only meeting the first invitee becomes the partner, and no IM or
		// place is created.
		if (getTool("File Transfer") != null && getTools().length == 1) {
			_partner = participants[0];
			return;
		}
					
		// Media names with encoded info are built before the place check, so an existing
		// descriptor gets the current tool list before invitations go out.
		String[] toolsArray = constructToolsString();								
		
		for (int i=0; i<numberOfParticipants; i++) {
			_members2Invite.add(participants[i]);
		}
		
		// Without a place the invitees stay buffered and entered() sends them once the new place
		// is entered.
		if ((_place == null) ) {
			createAndEnterPlace(MeetingTypes.ST_CHAT_MEETING, 0, "");
		} else {
			if (( null != toolsArray ) ) {
				_placeMeetingInfo.setToolsArray(toolsArray);
			}
			sendInvitations(participants, message, false);
			_members2Invite.clear();
		}
		
	}
	
	/**
	 * Has effect only while an IM object exists. The flag makes inviteParticipants refuse further
	 * use and lets imOpened handle an IM that opens late; the IM is closed and the meeting left
	 * only when timeoutClosesIm allows it for the partner and the IM is already open.
	 */
	public synchronized void handleImTimeout () {
		if (null != _im) {
			_isImTimedOut = true;
			if (_logger.isLoggable(Level.FINE)) {
				STUser partner = _im.getPartner();
				String state = _im.isOpen() ? "open" : "closed";
				_logger.fine("Setting IM open timeout flag for STMeeting with STUser [" + partner + "] IM state [" + state + "]");
			}
			/** Close IM if timeoutClosesIm applies to our partner, we are marked as timed out, and we are open. */
			if (timeoutClosesIm(_partner) && isImOpen()) {
				if (_logger.isLoggable(Level.INFO)) {
					_logger.info("Closing open IM with partner [" + _im.getPartner() + "] inside handleImTimeout.");
				}
				_im.close(0);
				leave(LEFT_REASON_TIMED_OUT);
				_isImTimedOut = true;
			}
		}
	}
	
	/**
	 * Returns false when no IM exists, whether it was never created or has been cleared after
	 * closing or failing.
	 */
	public synchronized boolean isImOpen() {
		return (null != _im) ?  _im.isOpen() : false;
	}
	
	/**
	 * Inviting more than one participant forces a place even for a plain chat, so the IM path
	 * below only ever serves exactly one partner.
	 */
	protected synchronized void handleChatAndFT(MeetingParticipant[] participants, String message) {
		if (participants.length > 1) {
			_isSessionBased = true;
		}
		
		if (_isSessionBased) {
			synchronized (this) {
				// Once the place is entered invitations go out at once; otherwise they are
				// buffered with the message, and a place is created only if one does not already
				// exist, so repeated calls while entering do not create a second place.
				if (_enteredPlace) {
					sendInvitations(participants,message,false);
				} else {
					_invitationMessage = message;
					for (int i=0; i<participants.length;i++) {
						_members2Invite.add(participants[i]);
					}
					if (_place==null) {
						createAndEnterPlace(MeetingTypes.ST_CHAT_MEETING, 0,"");
					}
				}				
			}

		} else {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Handling IM open request for partner [" + participants[0].getKey().getId() + "]");
			}
			// Any existing IM, whether open or still waiting for its open reply, causes a return,
			// so a second request never creates a second IM.
			if (null != _im) {
				if (!_im.isOpen()) {
					if (_logger.isLoggable(Level.INFO)) {
						_logger.info("Existing IM in open wait state for partner [" + _partner.getKey().getId() + "::" + _partner.getContactId() + "]. No action taken.");
					}
					return;
				} else {
					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("Found existing open IM with partner [" + _partner.getKey().getId() + "::" + _partner.getContactId() + "] No action taken.");
					}
					return;
				}
			}
				
			_partner = participants[0];
			boolean isFileTransferTool = (getTool("File Transfer") != null);
			
			// A meeting with a file-transfer tool records the partner but opens no IM here.
			if(!isFileTransferTool){
				
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("Creating new IM with partner [" + _partner.getKey().getId() + "::" + _partner.getContactId() + "]");
				}
				STUser partner = STRtcSession.createSTUser(_partner);
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("Creating new IM with STUser [" + partner + "]");
					imOpenRequestTime = System.currentTimeMillis();
				}
				_im = _meetingService.getImService().createIm(partner, EncLevel.ENC_LEVEL_RC2_40, 1, true);
				// Listeners are attached before open() so the imOpened or openImFailed reply
				// cannot arrive unobserved.
				setIm(_im);
				// Keeps resetState from detaching listeners while the open reply is pending; each
				// reply handler clears it.
				_waitingForImOpen = true;
				_im.open();
			}
		}
		
	}
	
	/**
	 * Upgrade 1on1 meeting to MRC
	 * 
	 */
	public void upgradeToNWay() {
		// Does nothing for a meeting already in a place. The empty invitee list means only the
		// partner is invited, through the _forcedUpgrade check in entered().
		if (!_isSessionBased ) {
			_forcedUpgrade = true;
			MeetingParticipant part[] = new MeetingParticipant[0];
			upgrade(part,"");
		}
	}
	
	public void memberLeft(MeetingParticipant user)
	{
		if (!_isJoined) { // Not joined.
			return;
		}
		
		@SuppressWarnings("unchecked")
		final Vector<ParticipantsListener> listeners = (Vector<ParticipantsListener>) _participantsListeners.clone();
		for (ParticipantsListener listener: listeners) {
			MeetingParticipant[] singleUserArray = new MeetingParticipant[1];
			singleUserArray[0] = user;
			listener.participantsLeft(new ParticipantsEvent(this,singleUserArray ));
		}
	}
	
	protected boolean isClosedIM() {
		// Reports an IM closure only for meetings still using an IM; once session-based it is
		// always false.
		return _isClosedIm && !_isSessionBased;
	}
	
	/* ================== Begin public ImListener implementation */
	
	public void dataReceived(ImEvent event) {
	}
	
	public void textReceived(ImEvent event) {
	}

	public synchronized void imClosed(ImEvent event) {
		// A close reply ends any pending open, so resetState may detach listeners again
		// afterwards.
		_waitingForImOpen = false;
		if(_logger.isLoggable(Level.FINER)){
			Object [] parms = { _partner, new Integer(event.getReason()) };
			_logger.entering(STMeeting.class.getName(),"imClosed", parms ); //$NON-NLS-1$
		}
		removeImListeners(event.getIm());
		_im = null;
		_isClosedIm = true;
		// The partner is removed and listeners notified only for a joined IM meeting; in a place,
		// departures arrive through userLeft instead.
		if (!_isSessionBased) {
			if (_isJoined) {
				_participants.removeElement(_partner);
				memberLeft(_partner);
			}
		}
	}
	
	public synchronized void imOpened(ImEvent event) {
		_waitingForImOpen = false;
		
		// A late open after a timeout either closes the IM and leaves, when timeoutClosesIm allows
		// it for the partner, or clears the timeout flag and continues as a normal open.
		if (_isImTimedOut) {
			if (_logger.isLoggable(Level.FINE)) {
				long duration = System.currentTimeMillis() - imOpenRequestTime;
				final String partner = event.getIm().getPartner().getId().getId();
				_logger.info("Timed out STMeeting received IM opened event. Partner [" + partner + "] duration [" + duration + " ms]");
			}
			
			if (timeoutClosesIm(_partner)) {
				/* Close the newly opened IM since we already timed out waiting for it */
				Im closeMe = event.getIm();
				_logger.warning("Timed out STMeeting closing IM with partner [" + closeMe.getPartner() + "] inside imOpened because we already timed out waiting. Leaving STMeeting.");
				closeMe.close(0);
				leave(LEFT_REASON_TIMED_OUT);
				return;
			}
			_isImTimedOut = false;
		} else if (_logger.isLoggable(Level.FINE)) {
			long duration = System.currentTimeMillis() - imOpenRequestTime;
			final String partner = event.getIm().getPartner().getId().getId();
			_logger.info("IM opened event received, partner [" + partner + "] duration [" + duration + " ms]");
		}
		
		// With participant listeners registered, the partner is rebuilt from the details the
		// server returned, replacing the invitee object, and then added and announced.
		if (null != _participantsListeners && _participantsListeners.size() > 0) {
			_partner = createMeetingParticipant(event.getIm().getPartnerDetails());
			addParticipant(_partner);
					
			final MeetingParticipant[] userArray = new MeetingParticipant[1];

			userArray[0] = _partner;
			notifyParticipantsJoined(userArray);
		} else {
			// Absolutely abandoned. Go ahead and close the IM.
			Im closeMe = event.getIm();
			_logger.warning("Abandoned STMeeting closing IM with partner [" + closeMe.getPartner() + "] inside imOpened because this meeting has no listeners.");
			removeImListeners(closeMe);
			closeMe.close(0);
		}
	}
	
	public void openImFailed(ImEvent event) {
		STUser partner = event.getIm().getPartner();
		Integer reason = new Integer(event.getReason());
		// The reason is logged in both decimal and hex form.
		final String strReason = Integer.toHexString(reason);
		_logger.severe("Open IM failed. Partner [" + partner.getId().getId() + "] Reason [" + reason + "::" + strReason + "]");
		
		if (_logger.isLoggable(Level.FINE)) {
			long duration = System.currentTimeMillis() - imOpenRequestTime;
			_logger.info("IM opened failed event received, partner [" + partner.getId().getId() + "] duration [" + duration + " ms]");
		}
		
		synchronized (this) {
			_waitingForImOpen = false;
			removeImListeners(event.getIm());
			// _im is cleared only when the failure belongs to the current IM, so a reply for an
			// older IM does not drop a newer one.
			if (_im == event.getIm()) {
				_im = null;
			}
		}
		
		// The failed partner is reported as a failed invitation, not as a participant leaving.
		MeetingParticipant participant = createMeetingParticipant(event.getIm().getPartner());
		notifyInvitationFailed(new InviteResponseEvent(this, participant, event.getReason()));
	}
	
	/* ================== Begin protected implementation */
	
	@SuppressWarnings("unchecked")
	protected void setIm(Im gotIm)
	{
		_im = gotIm;
		for (final Tool nextTool : (Vector<Tool>) (Vector) _tools) {
			if (nextTool instanceof STChatTool) {
				((STChatTool) nextTool).setIm(_im);
			}
		}
		_im.addImListener(this);
		if(additionalImListener != null)
			_im.addImListener(additionalImListener);
		_isClosedIm = false;
	}
	
	@SuppressWarnings("unchecked")
	private void removeImListeners(final Im im) {
		if (null == im) {
			return;
		}
		
		im.removeImListener(this);
		
		for (final Tool nextTool : (Vector<Tool>) (Vector) _tools) {
			if (nextTool instanceof STChatTool) {
				im.removeImListener((STChatTool) nextTool);
			}
		}
		
	}
	
	protected void setMeetingInfo(MeetingInfo meetingInfo) {
		_placeMeetingInfo = meetingInfo;
	}	
	
	/**
	 * Skips members already present (by equals), adds the rest and returns only the newly added
	 * ones, so callers announce each participant once.
	 */
	protected MeetingParticipant[] addParticipants(MeetingParticipant[] members) {
		final Vector<MeetingParticipant> usersToAdd = new Vector<MeetingParticipant>(1);
		for (MeetingParticipant nextKey : members) {
			if (! _participants.contains(nextKey)) {
				usersToAdd.add(nextKey);
				_participants.add(nextKey);
			}
		}
		return participantsVectorToArray(usersToAdd);
	}
	
	/**
	 * Creates a fresh Inviter per call with this meeting as its listener, so responses come back
	 * through invitationAccepted, invitationDeclined and invitationFailed; _placeMeetingInfo must
	 * already be set.
	 */
	private void sendInvitations(MeetingParticipant[] members2invite, String message, boolean isUpgrade) {		
		_logger.logp(Level.FINEST,STMeeting.class.getName(), "sendInvitations", //$NON-NLS-1$
				"Is upgrade: " + isUpgrade); //$NON-NLS-1$
		
		Inviter mm = _meetingService.getInvitationManager().createInviter(this);
		
		STUser[] invitees = new STUser[members2invite.length];
		for (int i = 0; i < members2invite.length; i++) {
			invitees[i] = STRtcSession.createSTUser(members2invite[i]);
		}

		mm.invite(_placeMeetingInfo, message, invitees, isUpgrade, true);
	}
	
	private void upgradeMRCFromNWay(MeetingTypes type, boolean isUpgrade) {		
		// On an upgrade the activities and identity are published on the current place before the
		// URL is launched; otherwise only the launch happens.
		if (isUpgrade) {
			prepareMRCPlace(); 
		}		
		setupURL(isUpgrade);
	}
	
	private void createAndEnterPlace(MeetingTypes activity, int sslPort, String baseURL) {
		/* place name derived from the meeting name and the current time */
		String placeName = String.valueOf(_meetingName.hashCode() + System.currentTimeMillis());
		
		createPlace(placeName);
		_place.enter("", (short) 0, true);
		
		// The server name may be empty here because the place is not yet entered; entered() fills
		// it in.
		if (_placeMeetingInfo == null){
			_placeMeetingInfo = new MeetingInfo(activity,_meetingName,EncLevel.ENC_LEVEL_RC2_40,_place.getName(),"",(_place.getServer() == null ? "" : _place.getServer().getName()),sslPort,baseURL);	
		}
		
		if ((_logger.isLoggable(Level.FINER)) &&(!baseURL.equals(""))){
			_logger.logp(Level.FINEST,STMeeting.class.getName(), "joinMRC", "Inititial URL = "+_placeMeetingInfo.getURL()); //$NON-NLS-1$	
		}	
	}
	
	@SuppressWarnings("unchecked")
	private void createPlace(String name) {		
		_logger.finer("Creating place.."); //$NON-NLS-1$
		
		_place = _meetingService.getPlacesService().createPlace(name, _meetingName, EncLevel.ENC_LEVEL_RC2_40, MEETING_PLACE_TYPE, (short) 2);
		
		for (Tool nextTool : (Vector<Tool>) (Vector) _tools) {
			if (nextTool instanceof STChatTool) ((STChatTool) nextTool).setPlace(_place);
		}
		_place.addPlaceListener(this);
	}
	
	
	/* ================== Begin public PlaceListener implementation */
	
	// All PlaceListener methods not explicitly provided below are implemented as no-ops.
	public void sectionRemoved(PlaceEvent event) {}
	
	public void activityRemoved(PlaceEvent event) {}
	
	public void enterFailed(PlaceEvent event) {

		_logger.severe("Enter place failed"); //$NON-NLS-1$
		
		@SuppressWarnings("unchecked")
		final Vector<MyMeetingStatusListener> listeners = (Vector<MyMeetingStatusListener>) _myMeetingStatusListeners.clone();
		for (MyMeetingStatusListener nextListener: listeners) {
			nextListener.joinFailed(new MyMeetingStatusEvent(this, event.getReason()));
		}
	}
	
	public void left(PlaceEvent event) {
		// The left needs to be propagated when the Place leaves regardless of who initiates the leave, especially on unexpected leaves.
		synchronized (this) {
			// The _isJoined check keeps a leave started by leave(), which clears the flag first,
			// from being reported twice.
			if (_isJoined) {
				_isJoined = false;
				resetState();
				notifyLeft(event.getReason());
				_meetingService.removeMeeting(this);
			}
		}
	}
	
	public void addActivityFailed(PlaceEvent place) {}
	
	@SuppressWarnings("unchecked")
	private void setupURL(boolean upgrade) {
		Vector new_meetings = new Vector(1);
		new_meetings.add(this);					
		
		new MeetingLauncher(_meetingService._session, _placeMeetingInfo, new_meetings,false, upgrade, getSession());						
		
	}
	
	
	/**
	 * Marks the place entered, completes the descriptor, then either finishes MRC setup (publish,
	 * launch, invite the partner for an upgrade, deliver deferred tool notices) or sends buffered
	 * invitations; joining happens after the lock is released.
	 */
	public void entered(PlaceEvent event) {
		_logger.info("Place entered"); //$NON-NLS-1$
		synchronized (this) {
			_enteredPlace = true;
			if (_placeMeetingInfo != null) {
				_meetingName = _placeMeetingInfo.getDisplayName();
				// Fills the server name only when it was left empty at creation; the MRC branch
				// below always overwrites it with the event's server.
				if (_placeMeetingInfo.getServerName().equals("")) _placeMeetingInfo.setServerName(_place.getServer().getName());
			}
			
			if (_isMrcMeeting) {
				_logger.fine("Entered MRC Place.."); //$NON-NLS-1$
				
				_placeMeetingInfo.setServerName(event.getPlace().getServer().getName());
				prepareMRCPlace();
				setupURL(true);
				
				if (_isUpgrade) {
					sendInvitations(new MeetingParticipant[] { _partner }, "", true);
					_isUpgrade = false;
				}
				
				if (_toolsAdded != null) {
					notifyToolsAdded(_toolsAdded);
					_toolsAdded = null;
				}
				
				return;	
			}
			
			/* if this is a non-upgrade case, it must be an outgoing one to server-instantiated place */
			if (_invitation == null) {
				notifySessionCreated();
			}
			
			// Buffered invitees go out with the saved message; during an upgrade the former IM
			// partner also gets an upgrade invitation.
			if (! _members2Invite.isEmpty()) {
				sendInvitations(participantsVectorToArray(_members2Invite), _invitationMessage, false);
				
				if (_isUpgrade && _partner != null) {
					sendInvitations(new MeetingParticipant[] { _partner }, "", true);
				}
				
				_members2Invite.clear();
				_invitationMessage = "";
			}
			if( _forcedUpgrade && _partner != null){
				sendInvitations(new MeetingParticipant[] { _partner }, "", true);
			}
		}
		// Invoked outside the synchronized block; joined() itself returns early if sectionAdded
		// already completed the join.
		if(! _isJoined) joined();
	}
	
	@Override
	public void joined() {
		_logger.fine("Meeting joined");
		if (_isJoined) {
			return;
		}
		super.joined();
		_meetingService.addMeeting(this);
		if (_invitation != null) {
			_invitation.accept();
		}
		
		_invitation = null;
	}	
	
	
	/**
	 * Example: a "Chat" tool whose encoded info is "xyz" gives "Chat!~xyz", and null info gives
	 * "Chat!~". File-transfer entries stay null, so indices still match getTools().
	 */
	private String[] constructToolsString() {
		
		Tool[] toolList = getTools();
		String[] toolsArray = new String[toolList.length];
		for (int i=0; i<toolList.length; i++) {
			
			if (!"File Transfer".equals(toolList[i].getMediaInfo().getMediaName())){
				StringBuilder toolStr = new StringBuilder();
				
				toolStr.append(toolList[i].getMediaInfo().getMediaName());					
				String str = toolList[i].getMediaInfo().encode();
				// "!~" separates the media name from the encoded media info
				toolStr.append("!~");
				if (str != null) {
					toolStr.append(str);	
				}
				toolsArray[i]=toolStr.toString();						
			}
		}	
		return toolsArray;
	}
	
	public void addAllowedUsersFailed(PlaceEvent event) {}
	
	public void invite15UserFailed(PlaceEvent event) {}
	
	public void sectionAdded(PlaceEvent event) {
		Section sec = event.getSection();
		// Only the stage section is listened to, and its arrival also counts as joining.
		if (sec.isStage()) {
			sec.addSectionListener(this);
			joined();
		}
	}	
	
	public void activityAdded(PlaceEvent event) {
	}
	
	public void removeAllowedUsersFailed(PlaceEvent event) {}
	
	
	/* ================== Begin public PlaceMemberListener implementation */
	// All PlaceMemberListener methods not explicitly handled below are implemented as no-ops.
	public void changeAttributeFailed(PlaceMemberEvent event) {
	}
	
	public void sendFailed(PlaceMemberEvent event) {
	}
	
	public void queryAttrContentFailed(PlaceMemberEvent event) {
	}
	
	public void attributeRemoved(PlaceMemberEvent event) {
	}
	
	public void attributeChanged(PlaceMemberEvent event) {
		if (!_isMrcMeeting) {		
			// Reacts only while not yet MRC, and only to this attribute key carrying the published
			// activity list.
			if (event.getAttributeKey() == 9002) {
				Vector<Integer> activities = null;			
				String attribute = event.getAttribute().getString();
				
				/* the activities list may be separated by ',' or by ';' */
				StringTokenizer st = new StringTokenizer(attribute, ",");
				// Comma splitting is tried first; example: "1;2" yields the single token "1;2",
				// which fails to parse, so the semicolon pass then yields [1, 2].
				try {							
					activities = parseActivities(st);	
				} catch (NumberFormatException nfe) {
					st = new StringTokenizer(attribute, ";");
					try {							
						activities = parseActivities(st);	
					} catch (NumberFormatException nfe2) {
						nfe2.printStackTrace();
						return;
					}
				}
				
				MeetingTypes type = ChatConstants.getMeetingType(activities);
				
				if (type == null) {
					return;
				}
				// An MRC type adds the MRC tools and launches the URL without republishing place
				// attributes.
				if (STMeetingService.isMRCMeetingType(type)) {		
					
					addTools(STMeetingService.getMRCTools(this, type, false), true);
					upgradeMRCFromNWay(type, false);
					
				}
			}			
		}
	}
	
	/**
	 * Throws on the first token that is not a plain integer, including one with surrounding
	 * spaces, so callers get no partial list. Empty fields vanish, so a trailing separator such as
	 * "1,2," still parses.
	 */
	private static Vector<Integer> parseActivities(StringTokenizer st) throws NumberFormatException {		
		Vector<Integer> activities = new Vector<Integer>();
		
		while (st.hasMoreTokens()) {
			String a = st.nextToken();
			int n = Integer.parseInt(a);
			
			activities.addElement(new Integer(n));		
		}
		
		return activities;
	}
	
	public void removeAttributeFailed(PlaceMemberEvent event) {
	}
	
	/* ================== Begin public SectionListener implementation */
	
	public void usersEntered(SectionEvent event) {
		UserInPlace[] newMembers = event.getUsers();
		int numNewMembers = newMembers.length;
		MeetingParticipant[] newMemberKeys = new MeetingParticipant[numNewMembers];
		for (int nextNewMemberIndex=0; nextNewMemberIndex<numNewMembers; nextNewMemberIndex++){
			newMemberKeys[nextNewMemberIndex] = createMeetingParticipant(newMembers[nextNewMemberIndex]);
		}
		
		notifyParticipantsJoined(addParticipants(newMemberKeys));
		
		if (!_isUpgrade) {
			return;
		}
		
		// During an upgrade the arrival of the former partner completes it: listeners are told and
		// both the flag and the partner are cleared.
		for (int nextMemberIndex=0; nextMemberIndex<numNewMembers; nextMemberIndex++) {
			if ( (_partner != null) && (_partner.equals(newMemberKeys[nextMemberIndex])) ) {
				notifyUpgradeToNway();
				_isUpgrade = false;
				_partner = null;
				break;
			}
			
		}
	}
	
	public void userLeft(SectionEvent event) {
		MeetingParticipant member = createMeetingParticipant(event.getUser());
		// Listeners are notified only when the member was actually listed, so unknown departures
		// are ignored.
		if (_participants.removeElement(member)) {
			notifyParticipantsLeft(new MeetingParticipant[] {member});
		}
	}
	
	public void addAllowedUsersFailed(SectionEvent event) {}
	
	public void removeAllowedUsersFailed(SectionEvent event) {}
	
	
	
	/*==================================================*/
	@SuppressWarnings("unchecked")
	public void setFileTransfer(FileTransfer ft) {
		for (final Tool nextTool : (Vector<Tool>) (Vector) _tools) {
			if (nextTool instanceof STFileTransferTool) {
				 ((STFileTransferTool) nextTool).setFileTransfer(ft);
			}
		}
	}
	
	/**
	 * Switches to a place: closes an open IM, buffers invitees and message, and creates a place;
	 * entered() then sends the invitations and re-invites the partner.
	 */
	protected void upgrade(MeetingParticipant[] member2invite, String message) {
		_logger.info("Upgrading meeting.."); //$NON-NLS-1$
		
		_isSessionBased = true;
		
		if (_im != null){
			if (_im.isOpen()) {
				removeImListeners(_im);
				_im.close(0);
			}
		}
		
		_invitationMessage = message;
		for (int i=0; i< member2invite.length;i++) {
			_members2Invite.add(member2invite[i]);
		}
		
		_isUpgrade = true;
		createAndEnterPlace(MeetingTypes.ST_CHAT_MEETING, 0,"");
	}
	

    /**
     * Adopts the descriptor the partner sent. An MRC meeting adds MRC tools and launches the URL;
     * otherwise the partner's place is entered with its password.
     */
    protected void handleUpgradeByPartner(MeetingInfo info) {
                
        _isUpgrade = true; 
        _isSessionBased = true;
        
        _placeMeetingInfo = info;
        if(_im != null){
                if(_im.isOpen()){
                        removeImListeners(_im);
                        _im.close(0);
                }
        }
        _isMrcMeeting = STMeetingService.isMRCMeetingType(info.getType());
        if (_isMrcMeeting) {	
                addTools(STMeetingService.getMRCTools(this, info.getType(), false), true);
                setupURL(false);                                
        } else {                        
        	createPlace(info.getPlaceName());
        	_place.enter(info.getPassword(), (short) 1, true);
        }
}
	
	
	public void invitationAccepted(Inviter inviter, STUser stUser, int activities) {
		
		// Each invitation response is converted to a participant and reported with the code the
		// inviter passed.
		MeetingParticipant member = createMeetingParticipant(stUser);
		
		notifyInvitationAccepted(new InviteResponseEvent(this, member, activities));
	}
	
	public void invitationDeclined(Inviter inviter, STUser stUser, int activities) {
		MeetingParticipant member = createMeetingParticipant(stUser);
		
		notifyInvitationDeclined(new InviteResponseEvent(this, member, activities));
	}
	
	public void invitationFailed(Inviter inviter, STUser stUser, int state) {
		MeetingParticipant member = createMeetingParticipant(stUser);
		
		notifyInvitationFailed(new InviteResponseEvent(this, member, state));
	}
	
	/*==================================================*/
	
	private void prepareMRCPlace() {
		
		// set properties in Place
		String attributeValue = getActivitiesAsString(_activities);
		STExtendedAttribute extattr = new STExtendedAttribute(9002, attributeValue);
		_place.changeAttribute(extattr);
		
		extattr = new STExtendedAttribute(9001, _placeMeetingInfo.getDisplayName());
		_place.changeAttribute(extattr);
		
		extattr = new STExtendedAttribute(9004, 1);
		_place.changeAttribute(extattr);
		
		// set properties in Place member
		NdrOutputStream dos = new NdrOutputStream();
		try{
			_place.getMyselfInPlace().getId().dump(dos);
		}catch(IOException e){
			_logger.logp(Level.SEVERE,STMeeting.class.getName(),"setPlaceParams","",e); //$NON-NLS-1$
		    
		}
		extattr = new STExtendedAttribute(9005, dos.toByteArray());
		_place.changeAttribute(extattr);
		
		long millis =System.currentTimeMillis();
		extattr = new STExtendedAttribute(9006, millis);
		_place.changeAttribute(extattr);
		
		/* add activities to Place */ 
		int attributeValueInt;
		for (int i=0; i<_activities.size(); i++) {
			attributeValueInt = _activities.elementAt(i).intValue();
			_place.addActivity(attributeValueInt, null);
		}
		
	}
	
	/**
	 * Example: [37126, 37123] gives "37126,37123,"; an empty list gives an empty string.
	 */
	protected static String getActivitiesAsString(Vector<Integer> activities) {
		StringBuilder sbAttributeValue = new StringBuilder();
		for (Integer a : activities){
			sbAttributeValue.append(a.intValue()).append(",");	
		}
		return sbAttributeValue.toString();
	}
	
	
	/*************** MeetingListener implementation ***************************/
	
	@SuppressWarnings("unchecked")
	public void launchMeeting(MeetingInfo info, URL url) {
		
		if (_logger.isLoggable(Level.FINER)) {
			Object [] parms = {url.toString()};
			_logger.entering(STMeeting.class.getName(),"launchMeeting", parms ); //$NON-NLS-1$
		}		
		
		String strUrl =url.toString();
		// The URL is stored first so attribute listeners can read it, and the meeting is then left
		// because the launched MRC meeting takes over.
		_attributes.put("Sametime MRC Meeting URL", strUrl);	
		
		Vector<MeetingAttributeListener> clone;
		// The listener list is cloned under the lock and notified outside it.
		synchronized (this) {
			clone = (Vector<MeetingAttributeListener>)_attrListeners.clone();
		}
		for (MeetingAttributeListener l : clone) {
			l.meetingAttributeChanged(new MeetingAttributeEvent(this, "Sametime MRC Meeting URL", strUrl));
		}
		leave();	
		
	}
	
	
	public void meetingCreationFailed(MeetingInfo info, int style) {}		
	
	/**
	 * Ignored unless joined and not already MRC. In a place, MRC tools upgrade that place. With an
	 * IM they create a new MRC place and mark an upgrade so the partner is invited. With neither,
	 * they create a new MRC place. Tool notices for MRC cases wait in _toolsAdded.
	 */
	public void addTools(Tool[] tools){
		
		if(!_isJoined)return;
		if(_isMrcMeeting)return;
		
		addTools(tools, false);
		
		_isMrcMeeting = STConstants.containsMRCTool(_tools);
		if(this._isSessionBased){
			
			if(_isMrcMeeting){
				_toolsAdded = tools;
				createMrcMeeting(true);
				notifyToolsAdded(tools);
			} else {
				notifyToolsAdded(tools);
			}
		} else {
			if(_im != null){
				if(_isMrcMeeting){
					_isUpgrade = true;
					_isSessionBased = true;
					_toolsAdded = tools;
					createMrcMeeting(false);
				}				
				
			} else {
				if(_isMrcMeeting){
					_isSessionBased = true;
					_toolsAdded = tools;
					createMrcMeeting(false);
				} else {
					notifyToolsAdded(tools);
				}
			}
		}
		
		
	}
	
	public String getMeetingId() {
		// An IM meeting has no ID; otherwise the descriptor's place name wins over the place
		// object's own name.
		if (_isSessionBased == false) {
			return null;
		} else if (_placeMeetingInfo != null) {
			return _placeMeetingInfo.getPlaceName();
		} else if (_place != null) {
			return _place.getName();
		} 
		return null;
	}
	
	/**
	 * Example: with timeoutClosesIm unset (false) and timeoutClosesImForExternal unset (true), the
	 * result is whether the participant is an external user; a null participant gives false.
	 */
	private static boolean timeoutClosesIm(MeetingParticipant participant) {
		/** Defaults to timeoutClosesIm = false */
		boolean result = RtcLoaderManager.getPropertyAsBoolean("timeoutClosesIm", false);
		
		/** Overrides timeoutClosesIm with timeoutClosesImForExternal for external accounts when default is false */
		if (result == false && null != participant && 
				RtcLoaderManager.getPropertyAsBoolean("timeoutClosesImForExternal", true)) {
			result = participant.getKey().isExternalUser();
		}
		
		return result;
	}
}
