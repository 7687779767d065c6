/*
 * Turns the IM, file-transfer and invitation traffic of one STSession into STMeeting objects and
 * hands each new one to the registered invitation handlers. A synchronized vector caches meetings:
 * addMeeting and removeMeeting change it, and the lookups scan a cloned snapshot of it. imReceived
 * first looks for a closed IM meeting with the same partner to resume. Failing that, it can close
 * an open one, depending on loader properties, and then builds a fresh chat meeting. The service
 * listens for IMs only while at least one invitation handler is registered. release unregisters
 * the handlers and nulls every service reference, so the instance cannot be used afterwards.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcLoaderManager;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.meeting.MeetingServiceImpl;
import com.ibm.collaboration.realtime.internal.stchatui.ChatConstants;
import com.ibm.collaboration.realtime.internal.stchatui.Invitation;
import com.ibm.collaboration.realtime.internal.stchatui.InvitationManager;
import com.ibm.collaboration.realtime.internal.stchatui.MeetingInfo;
import com.ibm.collaboration.realtime.internal.stchatui.STInvitationListener;
import com.ibm.collaboration.realtime.meeting.InvitationHandler;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolFactory;
import com.ibm.collaboration.realtime.presence.server.Server;
import com.ibm.collaboration.realtime.presence.server.ServerAttribute;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.filetransfer.FileTransfer;
import com.lotus.sametime.filetransfer.FileTransferEvent;
import com.lotus.sametime.filetransfer.FileTransferService;
import com.lotus.sametime.filetransfer.FileTransferServiceListener;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.im.ImServiceListener;
import com.lotus.sametime.im.InstantMessagingService;
import com.lotus.sametime.places.PlacesService;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STMeetingService extends MeetingServiceImpl implements
		ImServiceListener, STInvitationListener, FileTransferServiceListener {
	/**
	 * Named after the package, so logging configured for the package also covers this class.
	 */
	private static final Logger _logger = Logger.getLogger(STMeetingService.class.getPackage().getName());

	public static final String TIMEOUT_CLOSES_IM = "timeoutClosesIm";
	public static final String TIMEOUT_CLOSES_IM_FOR_EXTERNAL = "timeoutClosesImForExternal";
	/**
	 * Keys of boolean loader properties read by imReceivedClosesExisting; the plain key applies to
	 * every partner, the external key only to partners whose key reports an external user.
	 */
	public static final String IM_RECEIVED_CLOSES_EXISTING = "imReceivedClosesExisting";
	public static final String IM_RECEIVED_CLOSES_EXISTING_FOR_EXTERNAL = "imReceivedClosesExistingForExternal";
	/**
	 * Platform line separator used to build the multi-line FINE log blocks.
	 */
	private static final String lineSeparator = System.getProperty("line.separator");

	protected STSession _session;
	private InstantMessagingService _imService;
	protected FileTransferService _fileTransferService;
	private PlacesService _placesService;

	private InvitationManager _invitationManager;
	/**
	 * Every reader below iterates over a clone, so meetings added or removed on another thread
	 * during a scan cannot break the iteration.
	 */
	private final Vector<STMeeting> _meetings = new Vector<STMeeting>();
	private Server _server;
	/**
	 * Handed to every STMeeting built by createMeeting.
	 */
	private ImListener additionalImListener;
	/**
	 * Incremented each time this service is added as an ImServiceListener; it is only reported in
	 * log output.
	 */
	private int imServiceListenerCount;

	public STMeetingService(STSession session, RtcSession rtcSession, ImListener additionalImListener) {
		super(rtcSession);

		if (_logger.isLoggable(Level.FINE)) {
			// The Throwable is never thrown; it only carries the current call stack into the FINE
			// log, showing who created this service.
			_logger.log(Level.FINE, "Creating new [" + this + "]. Call stack follows", new Throwable());
		}

		_session = session;
		_imService = (InstantMessagingService) _session.getCompApi("com.lotus.sametime.im.ImComp");
		// imReceived drops every IM whose type differs from the one registered here.
		_imService.registerImType(1);
		_placesService = (PlacesService) _session.getCompApi("com.lotus.sametime.places.PlacesComp");

		// The manager receives this service, which implements STInvitationListener and so provides
		// invitedToMeeting.
		_invitationManager = new InvitationManager(_session, this);

		// Need to register a FileTransferServiceListener with FileTransferService
		// in order to receive file transfers.
		_fileTransferService = (FileTransferService) _session.getCompApi("com.lotus.sametime.filetransfer.FileTransferComp");
		_fileTransferService.addFileTransferServiceListener(this);

		// The subscribed server backs getServerAttribute; release unsubscribes it.
		_server = new Server(_rtcSession);
		_server.subscribe();

		this.additionalImListener = additionalImListener;
	}

	/**
	 * Add a Meeting reference to our cached list
	 */
	protected synchronized void addMeeting(STMeeting meeting) {
		// Don't add a Meeting instance that we already have
		if (!_meetings.contains(meeting)) {
			// contains uses equals, so registering an equal meeting a second time leaves the cache
			// unchanged.
			_meetings.add(meeting);
		}
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Added new meeting " + meeting);
			debugMeetings();
		}
	}

	/**
	 * Remove a Meeting reference from our cached list
	 */
	protected synchronized void removeMeeting(STMeeting meeting) {
		// ok to call removeElement if not contained in vector.
		_meetings.removeElement(meeting);
		// removeElement silently does nothing when the meeting is not cached, so removing twice is
		// harmless.
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Removed meeting " + meeting);
			debugMeetings();
		}
	}

	/**
	 * Debug existing meetings
	 */
	private void debugMeetings() {
		if (!_logger.isLoggable(Level.FINE)) {
			return;
		}
		// Builds the report from a snapshot, so meetings added or removed meanwhile do not disturb
		// the loop.
		Vector<STMeeting> meetings = (Vector<STMeeting>) _meetings.clone();

		if (meetings.size() > 0) {

			StringBuilder sbuf = new StringBuilder();
			int size = meetings.size();

			sbuf.append(lineSeparator);
			sbuf.append("///////////////////////////////////////////////").append(lineSeparator);
			sbuf.append("// STMeetingService status").append(lineSeparator);
			sbuf.append("//").append(lineSeparator);
			sbuf.append("// STMeetingService [" + this + "]").append(lineSeparator);
			sbuf.append("// RTCSession [" + _rtcSession + "]").append(lineSeparator);
			sbuf.append("// STSession [" + _session + "@" + _session.hashCode() + "]").append(lineSeparator);
			sbuf.append("// InstantMessagingService [" + _imService + ", @" + _imService.hashCode() + "]").append(lineSeparator);
			sbuf.append("// InvitationHandlers [" + _invitationHandlers + "]").append(lineSeparator);
			sbuf.append("// Cached meetings count: ").append(size);

			for (STMeeting meeting : meetings) {
				sbuf.append(lineSeparator);
				sbuf.append("//").append(lineSeparator);
				sbuf.append("// Meeting: ").append(meeting).append(lineSeparator);
				sbuf.append("// name: ").append(meeting.getMeetingName()).append(lineSeparator);
				sbuf.append("// is closed: ").append(meeting.isClosedIM()).append(lineSeparator);
				sbuf.append("// is session based: ").append(meeting._isSessionBased).append(lineSeparator);
				sbuf.append("// is joined: ").append(meeting.isJoined()).append(lineSeparator);
				StringBuilder participants = new StringBuilder();
				participants.append("// Meeting participants [");
				MeetingParticipant[] array = meeting.getParticipants();
				// Separates participants with a comma but puts none after the last; two
				// participants give "[ a::x, b::y ]".
				for (int i = 0; i < array.length; i++) {
					MeetingParticipant participant = array[i];
					StringBuilder p = new StringBuilder();
					p.append(participant.getKey().getId());
					p.append("::");
					p.append(participant.getContactId());
					participants.append(" ");
					if (i + 1 == array.length) {
						participants.append(p);
					} else {
						participants.append(p);
						participants.append(",");
					}
				}
				participants.append(" ]");
				sbuf.append(participants.toString());
			}
			sbuf.append(lineSeparator);
			sbuf.append("///////////////////////////////////////////////");

			_logger.fine(sbuf.toString());

		} else {

			_logger.fine("STMeetingService contains no meetings " + this);

		}
	}

	/**
	 * Resets the state of all cached meetings and clears the cache.
	 */
	protected void loggedOut() {

		// Resets each meeting from a snapshot, then empties the cache itself.
		Vector<STMeeting> meetings = (Vector<STMeeting>) _meetings.clone();

		for (STMeeting meeting : meetings) {
			meeting.resetState();
		}

		_meetings.clear();
	}

	/**
	 * Returns the closed IM meeting, if any, with the specified contact.
	 * 
	 * @param userId The specified contact.
	 * @return The IM meeting, if any.
	 */
	protected STMeeting getClosedImMeeting(PresentityKey userId) {
		// Returns the first match in cache order; an empty cache skips the loop and returns null.
		Vector<STMeeting> waitList = (Vector<STMeeting>) _meetings.clone();

		if (waitList.size() > 0) {
			for (STMeeting m : waitList) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("Looking for closed meeting with " + userId.getId() + "]. Checking [" + m + "] STMeetingService ["
							+ this + "]");
				}

				// Check for any dangling meetings that have lost their
				// partners...
				if (!isMeetingPartnerNotNull(m)) {
					// A meeting without a partner is skipped instead of dereferenced in the key
					// comparison.
					continue;
				}

				// Matches only IM meetings, not invitation-based ones. The partner's key must
				// equal userId and the meeting must report a closed IM.
				if (!m._isSessionBased && m._partner.getKey().equals(userId) && m.isClosedIM()) {
					_logger.fine("Found closed IM mtg [" + m + "] STMeetingService [" + this + "]");
					return m;
				} else {
					_logger.fine("Skipping closed IM mtg [" + m + "] STMeetingService [" + this + "]");
				}
			}
		} else {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("No closed IM meetings found. STMeetingService [" + this + "]");
			}
		}
		return null;
	}

	private boolean isMeetingPartnerNotNull(STMeeting m) {

		if (m._partner == null) {
			_logger.fine("Meeting partner is null!");
			return false;
		}
		return true;
	}

	/**
	 * Returns the open IM meeting, if any, with the specified contact.
	 * 
	 * @param userId The specified contact.
	 * @return The IM meeting, if any.
	 */
	protected STMeeting getOpenImMeeting(PresentityKey userId) {
		Vector<STMeeting> waitList = (Vector<STMeeting>) _meetings.clone();

		if (waitList.size() > 0) {

			for (STMeeting m : waitList) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("Looking for open meeting with [" + userId.getId() + "]. Checking [" + m + "] STMeetingService ["
							+ this + "]");
				}

				// Check for any dangling meetings that have lost their partners...
				if (!isMeetingPartnerNotNull(m)) {
					continue;
				}

				// Same scan as getClosedImMeeting, but it requires an open IM instead of a closed
				// one.
				if (!m._isSessionBased && m._partner.getKey().equals(userId) && m.isImOpen()) {
					_logger.fine("Found open IM mtg [" + m + "] STMeetingService [" + this + "]");
					return m;
				}
			}

		} else {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("No closed (or open) IM meetings found. STMeetingService [" + this + "]");
			}
		}
		return null;
	}

	/**
	 * Gets the Sametime IM meeting for the specified MeetingParticipant.
	 * 
	 * @param p The specified MeetingParticipant.
	 * @return The meeting.
	 */
	private STMeeting getImMeeting(MeetingParticipant p) {
		Vector<STMeeting> meetings = (Vector<STMeeting>) _meetings.clone();

		for (STMeeting m : meetings) {

			// Check for any dangling meetings that have lost their partners...
			if (!isMeetingPartnerNotNull(m)) {
				continue;
			}

			// Compares the whole participant object through MeetingParticipant.equals, whereas the
			// closed and open lookups compare only keys.
			if (!m._isSessionBased && m._partner.equals(p)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Handles reception of an IM.
	 */
	public void imReceived(ImEvent event) {
		// Computed before the type check and used only in log messages.
		String partnerId = event.getIm().getPartner().getId().getId();

		Im im = event.getIm();

		if (_logger.isLoggable(Level.FINE)) {
			StringBuilder sbuf = new StringBuilder();
			sbuf.append(lineSeparator);
			sbuf.append("///////////////////////////////////////////////////////////////////").append(lineSeparator);
			sbuf.append("// IM received from [" + partnerId + "] by STMeetingService [" + this + "]").append(lineSeparator);
			sbuf.append("// IMEvent [" + event + " hash=" + event.hashCode() + "] Im [" + im + "]").append(lineSeparator);
			sbuf.append("// STRtcSession [" + _rtcSession + "]").append(lineSeparator);
			sbuf.append("// imServiceListenerCount [" + imServiceListenerCount + "]").append(lineSeparator);
			sbuf.append("///////////////////////////////////////////////////////////////////");
			_logger.fine(sbuf.toString());
			// Debug existing meetings
			debugMeetings();
		}

		// Only the IM type registered in the constructor reaches the meeting logic.
		if (im.getType() != 1) {
			return;
		}

		// The participant's key drives both lookups below.
		MeetingParticipant partner = STMeeting.createMeetingParticipant(im.getPartnerDetails());

		// A closed meeting with this partner always wins, so a returning partner's IM resumes it
		// and no handler is notified.
		STMeeting meeting = getClosedImMeeting(partner.getKey());

		if (meeting != null) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Resuming closed IM meeting [" + meeting + "] with [" + partnerId + "] STMeetingService [" + this + "]");
			}
			// Attaches the new Im and refreshes the partner, then reports the partner as joined to
			// the resumed meeting's listeners.
			meeting.setIm(im);
			meeting.setPartner(partner);
			meeting.addParticipant(partner);
			meeting.notifyParticipantsJoined(new MeetingParticipant[] { partner });
		} else {
			// controlled via imReceivedClosesExisting property
			if (imReceivedClosesExisting(partner)) {
				// Close an existing open Im meeting if any
				meeting = getOpenImMeeting(partner.getKey());
				if (null != meeting) {
					if (_logger.isLoggable(Level.INFO)) {
						_logger.info("Automatically closing existing open IM meeting [" + meeting + "] with [" + partnerId + "] in response to new IM from [" + partnerId + "] STMeetingService [" + this + "]");
					}
					// The existing open meeting is left before the replacement is created, so the
					// partner ends up with one live IM meeting from this path.
					meeting.leave(2);
				}
			}

			// New meetings are named after the partner's name, get a single Chat tool, and only
			// then receive partner, participant and Im.
			meeting = (STMeeting) createMeeting(im.getPartner().getName());
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Creating a new IM meeting [" + meeting + "] with [" + partnerId + "] STMeetingService [" + this + "]");
			}
			Tool tool = ToolFactory.createTool(new MediaInfo("Chat"), meeting, "Sametime");
			meeting.addToolsLocal(new Tool[] { tool });
			meeting.setPartner(partner);
			meeting.addParticipant(partner);
			meeting.setIm(im);
			// Handlers get an empty message, an invitee count of one and a true flag, the same as
			// for file transfers.
			notifyInvitationHandlers(meeting, partner, "", 1, true);
		}
	}

	/**
	 * Gets the InstantMessagingService.
	 */
	protected InstantMessagingService getImService() {
		return _imService;
	}

	/**
	 * Gets the FileTransferService.
	 */
	protected FileTransferService getFileTransferService() {
		return _fileTransferService;
	}

	/**
	 * Gets the Places Service.
	 */
	protected PlacesService getPlacesService() {
		return _placesService;
	}

	/**
	 * Gets the invitation manager.
	 */
	protected InvitationManager getInvitationManager() {
		return _invitationManager;
	}

	/**
	 * Checks if the specified meeting type requires MRC tools.
	 * 
	 * @param type The meeting type.
	 * @return true if required, else false.
	 * @see com.lotus.sametime.core.constants.MeetingTypes
	 */
	protected static boolean isMRCMeetingType(MeetingTypes type) {
		// True for exactly five meeting types; every other type, chat included, yields false.
		return type.equals(MeetingTypes.ST_AUDIO_MEETING) //
				|| type.equals(MeetingTypes.ST_VIDEO_MEETING) //
				|| type.equals(MeetingTypes.ST_SHARE_MEETING) //
				|| type.equals(MeetingTypes.ST_COLLABORATION_MEETING) //
				|| type.equals(MeetingTypes.ST_AUDIOBRIDGE_MEETING);
	}

	/**
	 * Gets the meeting tools for a meeting.
	 * 
	 * @param meeting The meeting.
	 * @param type The meeting type.
	 * @param primary Passed on to ChatConstants.getActivities.
	 * @return The list of tools.
	 */
	protected static Tool[] getMRCTools(STMeeting meeting, MeetingTypes type, boolean primary) {
		// The primary flag is only forwarded to ChatConstants and does not affect the mapping
		// below.
		Vector<Integer> activities = ChatConstants.getActivities(type, primary);

		Vector<Tool> tools = new Vector<Tool>(activities.size());
		_logger.logp(Level.FINEST, STMeetingService.class.getName(), "getMRCTools", "Activities = "
				+ STMeeting.getActivitiesAsString(activities));
		for (Integer activity : activities) {

			String toolName = null;

			// Maps each listed activity code to a tool name; a code not listed gives no tool.
			// Activities holding 37126 and one unlisted code yield one Chat tool, so the result
			// can be shorter than the activity list.
			switch (activity) {
			case 37126:

				toolName = "Chat";
				break;

			case 37121:

				toolName = "Sametime MRC Whiteboard Tool";
				break;

			case 37122:

				toolName = "Sametime MRC Screen Share Tool";
				break;

			case 37123:

				toolName = "Sametime MRC Audio Tool";
				break;

			case 37124:

				toolName = "Sametime MRC Video Tool";
				break;

			case 38101:

				toolName = "Sametime MRC AudioBridge Tool";
				break;

			default:

				break;
			}

			if (toolName != null) {
				MediaInfo tmpMediaInfo = new MediaInfo(toolName);
				Tool tool = ToolFactory.createTool(tmpMediaInfo, meeting, "Sametime");
				tools.add(tool);
			}
		}

		// Copies the collected tools into an exact-size array.
		Tool[] toolArray = new Tool[tools.size()];
		tools.toArray(toolArray);
		return toolArray;
	}

	public void invitedToMeeting(Invitation invitation, boolean upgradeFromIm) {
		_logger.info("Invited to meeting..");

		MeetingInfo info = invitation.getMeetingInfo();

		MeetingParticipant partner = STMeeting.createMeetingParticipant(invitation.getInviter());

		// An upgrade creates no meeting: the inviter's existing IM meeting handles it, and if none
		// is found the invitation is ignored.
		if (upgradeFromIm) {
			STMeeting meeting = getImMeeting(partner);
			if (meeting != null) {
				meeting.handleUpgradeByPartner(info);
			}
			return;
		}

		// Keeps the invitation on the meeting; the MRC flag chooses how its tools are built.
		STMeeting meeting = (STMeeting) createMeeting(invitation.getMeetingInfo().getDisplayName());
		meeting._invitation = invitation;
		meeting._isMrcMeeting = isMRCMeetingType(info.getType());
		Tool[] tools;
		if (meeting._isMrcMeeting) {
			tools = getMRCTools(meeting, info.getType(), false);
		} else {
			tools = constructTools(info.getToolsArray(), meeting);
		}
		meeting.addToolsLocal(tools);
		// Marks it as session-based, which keeps it out of every IM lookup in this class.
		meeting._isSessionBased = true;
		meeting.setMeetingInfo(info);

		// Unlike IMs and file transfers, handlers here get the inviter's message, the real invitee
		// count and a false flag.
		notifyInvitationHandlers(meeting, partner, invitation.getInviteMessage(), invitation.getNumberOfInvitees(), false);
	}

	/**
	 * A null list gives one Chat tool. Otherwise the result has the same length as the list, and
	 * any null or empty entry leaves its slot null. Each entry is split on "!~" into a name and an
	 * optional parameter string; "Chat!~abc" gives name Chat and parameters abc. Any parts after
	 * the second are ignored.
	 */
	public static Tool[] constructTools(String[] toolList, Meeting meeting) {
		Tool[] constructedToolArray = null;

		if (toolList == null) {

			MediaInfo media = new MediaInfo("Chat");
			Tool tool = ToolFactory.createTool(media, meeting, "Sametime");
			return new Tool[] { tool };

		} else {
			constructedToolArray = new Tool[toolList.length];

			for (int i = 0; i < toolList.length; i++) {

				if (toolList[i] != null && !toolList[i].equals("")) {
					String descrip = toolList[i];

					String[] toolattrs = descrip.split("!~");
					String toolName = toolattrs[0];
					String toolParms = null;

					if (toolattrs.length > 1) { // params were specified
						toolParms = toolattrs[1];
					}

					MediaInfo media = new MediaInfo(toolName);

					constructedToolArray[i] = ToolFactory.createTool(media, meeting, "Sametime");

					// A parameter string of one space counts as no parameters; decoding fills the
					// MediaInfo already passed to createTool.
					if (toolParms != null && !toolParms.equals(" ")) {
						media.decode(toolParms);
					}

				}
			}
			return constructedToolArray;
		}
	}

	/**
	 ** Called when a FileTransfer has been offered.
	 */
	public void FileTransferInitiated(FileTransferEvent event) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("File transfer initiated. STMeetingService [" + this + "]");
		}

		// Each offer builds a new unnamed meeting with one File Transfer tool and then notifies
		// the handlers the same way as a new IM.
		FileTransfer ft = event.getFileTransfer();

		STMeeting meeting = (STMeeting) createMeeting("");

		// construct file tool
		MediaInfo mediaInfo = new MediaInfo("File Transfer");
		Tool tool = ToolFactory.createTool(mediaInfo, meeting, "Sametime");
		meeting.addToolsLocal(new Tool[] { tool });
		meeting.setFileTransfer(ft);

		MeetingParticipant partner = STMeeting.createMeetingParticipant(ft.getPartner());

		meeting.setPartner(partner);

		meeting.addParticipant(partner);

		notifyInvitationHandlers(meeting, partner, "", 1, true);
	}

	public ServerAttribute getServerAttribute(String key) {
		// Valid only before release, which sets _server to null.
		return _server.getAttribute(key);
	}

	public Meeting createMeeting(String name) {
		// The meeting is not put in the cache here; addMeeting must be called separately for
		// lookups to find it.
		STMeeting meeting = new STMeeting(name, _rtcSession, additionalImListener);
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Created new meeting [" + meeting + "] STMeetingService [" + this + "]");
		}
		return meeting;
	}

	@Override
	public synchronized void registerInvitationHandler(InvitationHandler handler) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Registering invitationHandler [" + handler + "] with [" + this + "]");
		}
		super.registerInvitationHandler(handler);
		// A size of one after the base class registers the handler marks the first handler, so the
		// IM listener is added once, on the first handler.
		if (_invitationHandlers.size() == 1) {
			_imService.addImServiceListener(this);
			imServiceListenerCount++;
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Added STMeetingService as ImServiceListener, count " + imServiceListenerCount + " [" + this + "]");
			}
		}
	}

	@Override
	public synchronized void unregisterInvitationHandler(InvitationHandler handler) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Unregistering invitationHandler [" + handler + "] from [" + this + "]");
		}
		super.unregisterInvitationHandler(handler);
		// When the last handler leaves, IM events stop reaching this service.
		if (_invitationHandlers.size() == 0) {
			_imService.removeImServiceListener(this);
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Removed STMeetingService as ImServiceListener [" + this + "]");
			}
		}
	}

	public void release() {
		// Releases the invitation manager first and nulls it, so this step is skipped when the
		// field is already null.
		if (_invitationManager != null) {
			_invitationManager.release();
			_invitationManager = null;
		}

		if (_invitationHandlers != null) {
			// Unregisters from a copy because unregisterInvitationHandler changes
			// _invitationHandlers through the base class; removing the last handler also detaches
			// the IM listener.
			for (InvitationHandler handler : (Vector<InvitationHandler>) (Vector) _invitationHandlers.clone()) {
				unregisterInvitationHandler(handler);
			}
		}

		// After the references are nulled, getServerAttribute and the getters can no longer be
		// used.
		_server.unsubscribe();
		_server = null;
		_fileTransferService = null;
		_imService = null;
		_placesService = null;
		_session = null;

	}

	/**
	 * The general property, default false, is read first. Only when it is false and a partner is
	 * given does the external property matter, and then the result is whether the partner is
	 * external. General false, external true and an internal partner give false.
	 */
	private static boolean imReceivedClosesExisting(MeetingParticipant partner) {
		boolean result = RtcLoaderManager.getPropertyAsBoolean(IM_RECEIVED_CLOSES_EXISTING, false);
		if (!result && null != partner) {
			if (RtcLoaderManager.getPropertyAsBoolean(IM_RECEIVED_CLOSES_EXISTING_FOR_EXTERNAL, false)) {
				result = partner.getKey().isExternalUser();
			}
		}
		return result;
	}
}
