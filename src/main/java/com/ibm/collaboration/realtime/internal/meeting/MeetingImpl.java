/*
 * Keeps a meeting's participants, tools, attributes and listener lists in Vector and Hashtable
 * fields that a protocol subclass fills. The subclass adds participants and tools, then calls the
 * matching notify method. Each notify walks a clone of its listener Vector, so listeners may add
 * or remove themselves during delivery without affecting the current round. All five status
 * callbacks go through fireStatus, which picks a callback by a numeric kind and puts a per-kind
 * number in the event's reason slot.
 */
package com.ibm.collaboration.realtime.internal.meeting;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.meeting.InviteResponseEvent;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingAttributeListener;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusEvent;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusListener;
import com.ibm.collaboration.realtime.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.meeting.Tool;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A meeting as a protocol's meeting fills it: its participants, tools and attributes, and the
 * notifications of its listeners.
 */
public abstract class MeetingImpl implements Meeting {

	protected String _meetingName;

	protected final RtcSession _session;

	/**
	 * Only joined() sets this, and nothing here sets it back to false.
	 */
	protected boolean _isJoined;

	protected final Vector<MeetingParticipant> _participants = new Vector<MeetingParticipant>();

	protected final Vector<Tool> _tools = new Vector<Tool>();

	protected final Vector<ParticipantsListener> _participantsListeners = new Vector<ParticipantsListener>();

	protected final Vector<MyMeetingStatusListener> _myMeetingStatusListeners = new Vector<MyMeetingStatusListener>();

	protected final Vector<MeetingAttributeListener> _attrListeners = new Vector<MeetingAttributeListener>();

	/**
	 * Read only through getAttribute; a Hashtable throws NullPointerException for a null name.
	 */
	protected final Hashtable<String, String> _attributes = new Hashtable<String, String>();

	protected MeetingImpl(String name, RtcSession session) {
		_meetingName = name;
		_session = session;
	}

	public String getMeetingName() {
		return _meetingName;
	}

	public RtcSession getSession() {
		return _session;
	}

	public boolean isJoined() {
		return _isJoined;
	}

	public String getAttribute(String name) {
		return _attributes.get(name);
	}

	public MeetingParticipant[] getParticipants() {
		return participantsVectorToArray(_participants);
	}

	/**
	 * Holding the Vector's own lock keeps other Vector calls out for the whole scan. A participant
	 * matches when its key equals the given one; a null key finds nothing.
	 */
	public MeetingParticipant getParticipant(PresentityKey key) {
		synchronized (_participants) {
			for (MeetingParticipant p : _participants) {
				if (p.getKey().equals(key)) {
					return p;
				}
			}
		}
		return null;
	}

	/**
	 * An empty Vector yields a zero-length array.
	 */
	protected static MeetingParticipant[] participantsVectorToArray(Vector<MeetingParticipant> participants) {
		return participants.toArray(new MeetingParticipant[0]);
	}

	/**
	 * @return true when the participant was not there yet
	 */
	public boolean addParticipant(MeetingParticipant participant) {
		// Duplicates are judged by the participant's equals. Holding the lock makes the contains
		// check and the add one atomic step, so two threads cannot both add the same participant.
		synchronized (_participants) {
			if (participant == null || _participants.contains(participant)) {
				return false;
			}
			return _participants.add(participant);
		}
	}

	/**
	 * @return those of the participants that were not there yet
	 */
	protected MeetingParticipant[] addParticipants(MeetingParticipant[] participants) {
		// Example: with a already present, the input [a, b, b, null] adds b once and returns [b].
		// Each add takes the lock on its own, so the batch as a whole is not atomic. A null array
		// throws NullPointerException.
		List<MeetingParticipant> added = new ArrayList<MeetingParticipant>();
		for (MeetingParticipant p : participants) {
			if (addParticipant(p)) {
				added.add(p);
			}
		}
		return added.toArray(new MeetingParticipant[added.size()]);
	}

	public Tool[] getTools() {
		return _tools.toArray(new Tool[0]);
	}

	/**
	 * Tools are matched by the media name of their media info; the first match is returned.
	 */
	public Tool getTool(String mediaName) {
		synchronized (_tools) {
			for (Tool t : _tools) {
				if (t.getMediaInfo().getMediaName().equals(mediaName)) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Add the tools the meeting has not got yet; the listeners are told when asked.
	 */
	protected void addTools(Tool[] tools, boolean notify) {
		// A tool is skipped when one with the same media name is present, including one added
		// earlier in the same array. Example: [chat, chat, audio] on an empty meeting adds chat
		// and audio and notifies with a count of 2. No event fires when nothing was added.
		if (tools == null) {
			return;
		}
		List<Tool> added = new ArrayList<Tool>();
		for (Tool t : tools) {
			if (t != null && getTool(t.getMediaInfo().getMediaName()) == null) {
				_tools.add(t);
				added.add(t);
			}
		}
		if (notify && !added.isEmpty()) {
			notifyToolsAdded(added.toArray(new Tool[added.size()]));
		}
	}

	public void addParticipantsListener(ParticipantsListener listener) {
		_participantsListeners.add(listener);
	}

	public void removeParticipantsListener(ParticipantsListener listener) {
		_participantsListeners.remove(listener);
	}

	public void addMyMeetingStatusListener(MyMeetingStatusListener listener) {
		_myMeetingStatusListeners.add(listener);
	}

	public void removeMyMeetingStatusListener(MyMeetingStatusListener listener) {
		_myMeetingStatusListeners.remove(listener);
	}

	public void addMeetingAttributeListener(MeetingAttributeListener listener) {
		_attrListeners.add(listener);
	}

	public void removeMeetingAttributeListener(MeetingAttributeListener listener) {
		_attrListeners.remove(listener);
	}

	/**
	 * The user joined: the status listeners are told.
	 */
	public void joined() {
		// The flag is set before the event goes out, so listeners calling isJoined already see
		// true.
		_isJoined = true;
		fireStatus(0, 0);
	}

	protected void notifyLeft(int reason) {
		fireStatus(1, reason);
	}

	protected void notifySessionCreated() {
		fireStatus(2, 0);
	}

	protected void notifyUpgradeToNway() {
		fireStatus(3, 0);
	}

	protected void notifyToolsAdded(Tool[] tools) {
		// The event's reason slot carries the number of tools added, not an error code.
		fireStatus(4, tools.length);
	}

	/** kinds: 0 joined, 1 left, 2 session created, 3 upgraded, 4 tools added */
	@SuppressWarnings("unchecked")
	private void fireStatus(int kind, int reason) {
		MyMeetingStatusEvent e = new MyMeetingStatusEvent(this, reason);
		for (MyMeetingStatusListener l : (Vector<MyMeetingStatusListener>) _myMeetingStatusListeners.clone()) {
			switch (kind) {
			case 0:
				l.joined(e);
				break;
			case 1:
				l.left(e);
				break;
			case 2:
				l.sessionCreated(e);
				break;
			case 3:
				l.upgradedToNway(e);
				break;
			default:
				l.toolsAdded(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void notifyParticipantsJoined(MeetingParticipant[] participants) {
		// An empty array sends no event. notifyParticipantsLeft does not make this check, so it
		// fires even for an empty array.
		if (participants.length == 0) {
			return;
		}
		ParticipantsEvent e = new ParticipantsEvent(this, participants);
		for (ParticipantsListener l : (Vector<ParticipantsListener>) _participantsListeners.clone()) {
			l.participantsJoined(e);
		}
	}

	@SuppressWarnings("unchecked")
	protected void notifyParticipantsLeft(MeetingParticipant[] participants) {
		ParticipantsEvent e = new ParticipantsEvent(this, participants);
		for (ParticipantsListener l : (Vector<ParticipantsListener>) _participantsListeners.clone()) {
			l.participantsLeft(e);
		}
	}

	@SuppressWarnings("unchecked")
	protected void notifyInvitationAccepted(InviteResponseEvent e) {
		for (ParticipantsListener l : (Vector<ParticipantsListener>) _participantsListeners.clone()) {
			l.invitationAccepted(e);
		}
	}

	@SuppressWarnings("unchecked")
	protected void notifyInvitationDeclined(InviteResponseEvent e) {
		for (ParticipantsListener l : (Vector<ParticipantsListener>) _participantsListeners.clone()) {
			l.invitationDeclined(e);
		}
	}

	@SuppressWarnings("unchecked")
	protected void notifyInvitationFailed(InviteResponseEvent e) {
		for (ParticipantsListener l : (Vector<ParticipantsListener>) _participantsListeners.clone()) {
			l.invitationFailed(e);
		}
	}
}
