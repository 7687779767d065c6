package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.meeting.CollaborationTool;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.tools.chat.ChatEvent;
import com.ibm.collaboration.realtime.tools.chat.ChatMessageListener;
import com.ibm.collaboration.realtime.tools.chat.ChatTool;
import com.ibm.collaboration.realtime.tools.chat.ChatTypingListener;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener2;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MyselfEvent;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlaceListener;
import com.lotus.sametime.places.PlaceMember;
import com.lotus.sametime.places.PlaceMemberEvent;
import com.lotus.sametime.places.Section;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;
import com.lotus.sametime.places.UserInPlaceListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STChatTool  extends CollaborationTool implements ChatTool, ImListener2, MyMsgListener, PlaceListener, SectionListener, UserInPlaceListener {

	protected Im m_im;
	protected Place m_place; // If n-way there is no im, so use place instead

	protected boolean m_isSessionBased = false; // Session is n-way, event based

	protected final Vector<ChatMessageListener> m_vecMyMsgListeners = new Vector<ChatMessageListener>(1);
	protected final Vector<ChatTypingListener> m_vecMyTypingListeners = new Vector<ChatTypingListener>(1);

	private final static Logger _logger = Logger.getLogger(STChatTool.class.getName());

	// Data type of byte array chat messages
	public static final int MSG_BA_TYPE = 0x6a37;
	public static final int MSG_BA_SUB_TYPE = 0;
	
	public static final int RESPONSE_DATA_TYPE = 1;
	public static final int RESPONSE_STARTED_DATA_SUB_TYPE = 0;
	public static final int RESPONSE_CANCELED_DATA_SUB_TYPE = 1;

	protected void setIm(Im im) {
		m_im = im;
		m_im.addImListener(this);
	}

	protected void setPlace(Place s) {

		// If n-way the session is session based.
		m_isSessionBased = true;

		m_place = s;
		m_place.addPlaceListener(this);
		if (m_place.isInPlace()) {

			// Add a listener to the user that is me
			if (m_place.getMyselfInPlace() != null) {
				m_place.getMyselfInPlace().addMyMsgListener(this);
			}

			// Add a listener on the stage section.
			if (m_place.getMySection() != null) {
				m_place.getMySection().addSectionListener(this);
			}
		}
	}

	/**
	 * Send data, needs to consider im or place.
	 * 
	 * @param id data type
	 * @param sub_id data sub type
	 * @param ba data bytes
	 */
	private void sendData(int id, int sub_id, byte[] ba) {

		// Not session based?
		if (!m_isSessionBased) {

			// Data is sent in a reliable manner
			m_im.sendData(true, id, sub_id, ba);
		}
		// We are session based so need to do session things
		else {

			// For typing indicator we need to manage attribute
			if (id == RESPONSE_DATA_TYPE) {

				// In n-way mode typing is signalled by setting or removing attribute key 8 on my
				// own UserInPlace rather than by sending data. The key must match the filters in
				// attributeChanged and attributeRemoved, and the byte array passed in is ignored
				// here.
				if (sub_id == RESPONSE_STARTED_DATA_SUB_TYPE) {

					STExtendedAttribute bool = new STExtendedAttribute(8);
					m_place.getMyselfInPlace().changeAttribute(bool);
				} else if (sub_id == RESPONSE_CANCELED_DATA_SUB_TYPE) {
					m_place.getMyselfInPlace().removeAttribute(8);
				}
			} else {

				// Crutch to allow chat data to be sent in n-way
				m_place.getMySection().sendData(id, ba);
			}
		}
	}

	public void sendMessageToNwayParticipant(String msgType, String msgSubType, byte[] msgBytes, String participantId) {

		// Prepare message
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(baos);

		try {
			// writeUTF puts a two-byte length in front of each string, which lets the receiver
			// split type, subtype and payload without any extra delimiter. A DataOutputStream over
			// a ByteArrayOutputStream does not raise IOException in practice, so the catch is
			// treated as unreachable.
			stream.writeUTF(msgType);
			stream.writeUTF(msgSubType);
			stream.write(msgBytes);
		} catch (IOException e) {
			throw new AssertionError("sendMessage failed");
		}

		// Send data to only one partner
		Enumeration places = m_place.getMembers();
		while (places.hasMoreElements()) {
			PlaceMember placeMember = (PlaceMember) places.nextElement();
			if (placeMember instanceof UserInPlace) {

				UserInPlace userInPlace = (UserInPlace) placeMember;
				if (participantId.equals(userInPlace.getId().getId())) {

					// Send this new message
					userInPlace.sendData(MSG_BA_TYPE, baos.toByteArray());
					// Ids are assumed unique, so later members are not examined.
					break; // Stop looking for the participant
				}
			}
		}
	}

	public void byteArrayReceived(byte rawBytes[], STUser sender) {

		// Find the user in the parent meeting
		PresentityKey pKey = STRtcSession.createPresentityKey(sender);
		MeetingParticipant user = _meeting.getParticipant(pKey);
		// Senders not yet known to the meeting get a participant built on the spot, so listeners
		// always receive a non-null user here.
		if (user == null) {
			user = (STMeeting.createMeetingParticipant(sender));
		}

		// Read the byte stream
		ByteArrayInputStream baos = new ByteArrayInputStream(rawBytes);
		DataInputStream bin = new DataInputStream(baos);

		try {
			String msgType = bin.readUTF();
			String msgSubType = bin.readUTF();
			// Sizing by available() takes every byte left after the two modified-UTF-8 headers as
			// the payload; for a byte-array stream, available() is exactly the remaining count, so
			// one read fills the array. A message built as writeUTF("a"), writeUTF("b") plus three
			// bytes gives 3+3 header bytes and msgBytes of length 3.
			byte[] msgBytes = new byte[bin.available()];
			bin.read(msgBytes);

			// Log
			if(LogUtils.logChatMessagesIn()) {
				// Logging reads the sender id, so sender must be non-null at this point.
				LogUtils.LOGGER_CHAT_MSG_IN.finest("RTC API VP::Data received for STMeeting [" + _meeting  + "] RtcSession [" + _meeting.getSession() + "] Partner [" + sender.getId().getId() + "] "
														   + "MsgType [" + msgType + "] MsgSubType [" + msgSubType + "] MsgBytes [" + LogUtils.formatBytes(msgBytes) + "]");
			}

			// Chat message
			this.messageReceived(new ChatEvent(this, msgType, msgSubType, msgBytes, user));

		} catch (IOException e) {
			throw new AssertionError("IO execption in dataReceived");
		}
	}

	// Interface implementation

	// ImListener2 interface

	public void dataReceived(ImEvent e) {

		// Log
		if(LogUtils.logChatMessagesIn()) {
			LogUtils.LOGGER_CHAT_MSG_IN.finest("RTC API VP::Data received for Im [" + e.getIm() + "] STMeeting [" + _meeting  + "] RtcSession [" + _meeting.getSession() + "] Partner [" + e.getIm().getPartnerDetails().getId().getId() + "] "
					   + "Message [" + LogUtils.formatBytes(e.getData()) + "]");
		}

		// Find the person in the parent meeting
		STUser sent = e.getIm().getPartner();

		// Only the exact type/subtype pair is parsed as a chat byte array; other data types fall
		// through silently.
		if (e.getDataType() == MSG_BA_TYPE && e.getDataSubType() == MSG_BA_SUB_TYPE) {
			byteArrayReceived(e.getData(), sent);
		} else if (e.getDataType() == RESPONSE_DATA_TYPE) {

			// Find the user in the parent meeting
			PresentityKey pKey = STRtcSession.createPresentityKey(sent);
			// Unlike the message paths, no fallback participant is created here, so typing events
			// can carry a null user for partners outside the meeting.
			MeetingParticipant user = _meeting.getParticipant(pKey);
			if (e.getDataSubType() == RESPONSE_STARTED_DATA_SUB_TYPE) {

				// Tell listeners that typing started
				for (ChatTypingListener l : (Vector<ChatTypingListener>) m_vecMyTypingListeners.clone()) {
					l.startedTyping(new ChatEvent(this, user));
				}
			} else if (e.getDataSubType() == RESPONSE_CANCELED_DATA_SUB_TYPE) {

				// Tell listeners that typing stopped
				for (ChatTypingListener l : (Vector<ChatTypingListener>) m_vecMyTypingListeners.clone()) {
					l.stoppedTyping(new ChatEvent(this, user));
				}
			}
		}
	}

	public void textReceived(ImEvent e) {

		STUserInstance sent = e.getIm().getPartnerDetails();
		PresentityKey pKey = STRtcSession.createPresentityKey(sent);
		MeetingParticipant user = _meeting.getParticipant(pKey);
		if (user == null) {
			user = (STMeeting.createMeetingParticipant(sent));
		}

		if (_logger.isLoggable(Level.FINE))
			_logger.fine("text received for Im [" + e.getIm() + "] STMeeting [" + _meeting + "] RtcSession [" + _meeting.getSession() + "]");

		// Log
		if(LogUtils.logChatMessagesIn()) {
				LogUtils.LOGGER_CHAT_MSG_IN.finest("RTC API VP::Text received for Im [" + e.getIm() + "] STMeeting [" + _meeting + "] RtcSession [" + _meeting.getSession() + "] Partner [" + sent.getId().getId() + "] "
					 											   + "Message [" + e.getText() + "]");
		}

		// Chat message
		this.messageReceived(new ChatEvent(this, e.getText(), user, 0));
	}

	public void sendTextFailed(ImEvent e) {

		// Find the partner details
		STUser sent = e.getIm().getPartnerDetails();
		// The details are preferred, with the bare partner as fallback. If both are null, only a
		// warning is logged and execution continues, so the key creation and id logging below then
		// run with a null sender.
		if (sent == null) {
			sent = e.getIm().getPartner();
			if (sent == null) {
				if (_logger.isLoggable(Level.WARNING))
					_logger.warning("Send text failed for Im [" + e.getIm() + "] STMeeting [" + _meeting + "] RtcSession [" + _meeting.getSession() + "] but partner is null!");
			}
		}

		// Find the user in the parent meeting
		PresentityKey pKey = STRtcSession.createPresentityKey(sent);
		MeetingParticipant user = _meeting.getParticipant(pKey);
		if (user == null) {
			user = (STMeeting.createMeetingParticipant(sent));
		}

		if (_logger.isLoggable(Level.WARNING))
			_logger.warning("Send text failed for Im [" + e.getIm() + "] STMeeting [" + _meeting + "] RtcSession [" + _meeting.getSession() + "]");

		// Log
		if(LogUtils.logChatMessagesIn()) {
				LogUtils.LOGGER_CHAT_MSG_IN.finest("RTC API VP::Send text failed for Im [" + e.getIm() + "] STMeeting [" + _meeting + "] RtcSession [" + _meeting.getSession() + "] Partner [" + sent.getId().getId() + "] "
						 											   + "Message [" + e.getText() + "]");
		}

		// Chat message
		for (ChatMessageListener l : (Vector<ChatMessageListener>) m_vecMyMsgListeners.clone()) {
			l.messageSendFailed(new ChatEvent(this, e.getText(), user, e.getReason()));
		}
	}

	public void sendDataFailed(ImEvent e) {

		// Find the partner details
		STUser sent = e.getIm().getPartnerDetails();
		if (sent == null) {
			sent = e.getIm().getPartner();
			if (sent == null) {
				if (_logger.isLoggable(Level.WARNING))
					_logger.warning("Send data failed for Im [" + e.getIm() + "] STMeeting [" + _meeting + "] RtcSession [" + _meeting.getSession() + "] but partner is null!");
			}
		}

		// Find the user in the parent meeting
		PresentityKey pKey = STRtcSession.createPresentityKey(sent);
		MeetingParticipant user = _meeting.getParticipant(pKey);
		if (user == null) {
			user = (STMeeting.createMeetingParticipant(sent));
		}

		if (_logger.isLoggable(Level.WARNING))
			_logger.warning("Send data failed for Im [" + e.getIm() + "] STMeeting [" + _meeting + "] RtcSession [" + _meeting.getSession() + "]");

		// Typing notifications only log a warning; with these constants their type never equals
		// MSG_BA_TYPE, so the block below does not run for them and listeners hear nothing.
		if (e.getDataType() == RESPONSE_DATA_TYPE) {

			// Messages of type chat start/stop typing need not to be propogated
			// in case they fail to send.
			String name = "<unknown>";
			if (e.getDataSubType() == RESPONSE_STARTED_DATA_SUB_TYPE)
				name = "<Started Typing>";
			if (e.getDataSubType() == RESPONSE_CANCELED_DATA_SUB_TYPE)
				name = "<Stopped Typing>";

			if (_logger.isLoggable(Level.WARNING))
				_logger.warning("Skipping failure propagation for failed data send because message type is: " + name);
		}

		if (e.getDataType() == MSG_BA_TYPE && e.getDataSubType() == MSG_BA_SUB_TYPE) {

			ByteArrayInputStream baos = new ByteArrayInputStream(e.getData());
			DataInputStream bin = new DataInputStream(baos);

			try {
				String msgType = bin.readUTF();
				String msgSubType = bin.readUTF();
				// Same layout as byteArrayReceived: two writeUTF headers, then the rest of the
				// buffer as payload, so the failed message can be handed back to listeners in its
				// original parts.
				byte[] msgBytes = new byte[bin.available()];
				bin.read(msgBytes);

				// Log

				if(LogUtils.logChatMessagesIn()) {
					LogUtils.LOGGER_CHAT_MSG_IN.finest("RTC API VP:: Send data failed for STMeeting [" + _meeting + "] RtcSession [" + _meeting.getSession() + "] Partner [" + sent.getId().getId() + "] "
						  + "MsgType [" + msgType + "] MsgSubType [" + msgSubType + "] MsgBytes [" + LogUtils.formatBytes(msgBytes) + "]");
			    }

				for (ChatMessageListener l : (Vector<ChatMessageListener>) m_vecMyMsgListeners.clone()) {
					l.messageSendFailed(new ChatEvent(this, msgType, msgSubType, msgBytes, user, e.getReason()));
				}
			} catch (IOException ex) {
				throw new AssertionError("IO exception in sendDataFailed");
			}
		}
	}

	public void imClosed(ImEvent e) {

	}

	public void imOpened(ImEvent e) {

	}

	public void openImFailed(ImEvent e) {

	}

	// Unicast listener

	public void dataReceived(MyselfEvent e) {

		_logger.entering(STChatTool.class.getName(), "dataReceived");

		// Verify this is the chat channel
		if (e.getDataType() != MSG_BA_TYPE) {
			return;
		}

		// Log
		if(LogUtils.logChatMessagesIn()) {
			UserInPlace user = (UserInPlace) e.getSender();
			LogUtils.LOGGER_CHAT_MSG_IN.finest("RTC API VP::Data received for n-way STMeeting [" + _meeting + "] RtcSession [" + _meeting.getSession() + "] from Partner [" + user.getId().getId() + "] "
					 	+ "Message [" + LogUtils.formatBytes(e.getData()) + "]");
		}

		// Find the person in the parent meeting
		STUser sender = (STUser) e.getSender();
		byteArrayReceived(e.getData(), sender);
	}

	public void textReceived(MyselfEvent e) {
		
		_logger.entering(STChatTool.class.getName(), "textReceived");

		UserInPlace sent = (UserInPlace) e.getSender();
		PresentityKey pKey = STRtcSession.createPresentityKey(sent);
		MeetingParticipant user = _meeting.getParticipant(pKey);
		if (user == null) {
			user = (STMeeting.createMeetingParticipant(sent));
		}

		// Log
		if(LogUtils.logChatMessagesIn()) {
			LogUtils.LOGGER_CHAT_MSG_IN.finest("RTC API VP::Text received for n-way STMeeting [" + _meeting + "] RtcSession [" + _meeting.getSession() + "] from Partner [" + sent.getId().getId() + "] "
					 + "Message [" + e.getText() + "]");
		}

		// Chat message
		this.messageReceived(new ChatEvent(this, e.getText(), user, 0));
	}

	// Place listener

	public void sectionRemoved(PlaceEvent e) {

	}

	public void activityRemoved(PlaceEvent e) {

	}

	public void enterFailed(PlaceEvent e) {

	}

	public void left(PlaceEvent e) {

	}

	public void addActivityFailed(PlaceEvent e) {

	}

	public void entered(PlaceEvent e) {

		// Register as message listener on myself only after the entry event
		// has fired; before this there is no UserInPlace object for me.
		m_place.getMyselfInPlace().addMyMsgListener(this);
	}

	public void addAllowedUsersFailed(PlaceEvent e) {

	}

	public void invite15UserFailed(PlaceEvent e) {

	}

	public void sectionAdded(PlaceEvent e) {

		// When a new stage section is created then need to listen on it for
		// chat messages.
		Section section = e.getSection();
		// Only stage sections are listened on; other sections' traffic is ignored.
		if (section.isStage()) {
			section.addSectionListener(this);
		}
	}

	public void activityAdded(PlaceEvent e) {

	}

	public void removeAllowedUsersFailed(PlaceEvent e) {

	}

	// UserInPlaceListener interface

	public void changeAttributeFailed(PlaceMemberEvent e) {

	}

	public void sendFailed(PlaceMemberEvent e) {

	}

	public void queryAttrContentFailed(PlaceMemberEvent e) {

	}

	public void attributeRemoved(PlaceMemberEvent e) {

		// Interested only in the chat typing attribute
		if (e.getAttributeKey() != 8) {
			return;
		}

		// Find the member in the parent meeting
		PresentityKey pKey = STRtcSession.createPresentityKey((UserInPlace) e.getPlaceMember());
		// As with typing in the IM path, the user may be null if the member is not in the meeting.
		MeetingParticipant user = _meeting.getParticipant(pKey);

		// Alert typing listeners
		for (ChatTypingListener l : (Vector<ChatTypingListener>) m_vecMyTypingListeners.clone()) {
			l.stoppedTyping(new ChatEvent(this, user));
		}
	}

	public void attributeChanged(PlaceMemberEvent e) {

		// Interested only in the chat typing attribute
		if (e.getAttributeKey() != 8) {
			return;
		}

		// Find the member in the parent meeting
		PresentityKey pKey = STRtcSession.createPresentityKey((UserInPlace) e.getPlaceMember());
		MeetingParticipant user = _meeting.getParticipant(pKey);

		// Alert typing listeners
		for (ChatTypingListener l : (Vector<ChatTypingListener>) m_vecMyTypingListeners.clone()) {
			l.startedTyping(new ChatEvent(this, user));
		}
	}

	public void removeAttributeFailed(PlaceMemberEvent e) {

	}

	// Section listener

	public void userLeft(SectionEvent e) {

	}

	public void usersEntered(SectionEvent e) {

		// Add a listener for all users that enter the stage.
		UserInPlace[] users = e.getUsers();
		for (int i = 0; i < users.length; i++) {
			// Attribute events come from each user's own listener, so typing indicators work only
			// for users seen entering a stage section this tool listens on.
			users[i].addUserInPlaceListener(this);
		}
	}

	public void addAllowedUsersFailed(SectionEvent e) {

	}

	public void removeAllowedUsersFailed(SectionEvent e) {

	}

	// ChatTool interface

	public void sendMessage(String message) {

		// Log
		if(LogUtils.logChatMessagesOut()) {
			// Logging branches on mode because m_im is unset in n-way mode and m_place is unset
			// otherwise.
			if (!m_isSessionBased) {
				LogUtils.LOGGER_CHAT_MSG_OUT.finest("RTC API VP::Sending text to partner: " + m_im.getPartner().toString() + " :: " + "Message: " + message);
			} else {

				// Get n way members
				Enumeration places = m_place.getMembers();

				// Create tracing message
				StringBuilder sb = new StringBuilder();

				// Separate Before NWAY Send messages
				sb.append("\n- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - "
						 + "\nRTC API VP::Sending text to n-way partners: \n\n");

				// Iterate over each member
				while (places.hasMoreElements()) {
					PlaceMember placeMember = (PlaceMember) places.nextElement();

					if (placeMember instanceof UserInPlace) {

						UserInPlace userInPlace = (UserInPlace) placeMember;
						sb.append(userInPlace.toString() + "\n");
					}
				}

				// Append to message
				sb.append("\nMessage: " + message);

				// Separate After NWAY Send messages
				sb.append("\n- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - \n");

				// Log the message
				LogUtils.LOGGER_CHAT_MSG_OUT.finest(sb.toString());
			}
		}

		if (!m_isSessionBased) {
			// true asks for reliable delivery, as in sendData.
			m_im.sendText(true, message);
		} else {

			// Crutch to allow end-im to send nway message
			m_place.getMySection().sendText(message);
		}
	}

	public void sendMessage(String msgType, String msgSubType, byte[] message) {

		// Log
		if(LogUtils.logChatMessagesOut()) {
			if (!m_isSessionBased) {
				LogUtils.LOGGER_CHAT_MSG_OUT.finest("RTC API VP::Sending data to partner: " + m_im.getPartner().toString() + " :: Type: " + msgType + " :: Subtype: " + msgSubType + " :: Bytes: " + LogUtils.formatBytes(message));
			} else {

				// Get n way members
				Enumeration places = m_place.getMembers();

				// Create tracing message
				StringBuilder sb = new StringBuilder();

				// Separate Before NWAY Send messages
				sb.append("\n- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - "
						 + "\nRTC API VP::Sending data to n-way partners: \n\n");

				// Iterate over each member
				while (places.hasMoreElements()) {
					PlaceMember placeMember = (PlaceMember) places.nextElement();

					if (placeMember instanceof UserInPlace) {

						UserInPlace userInPlace = (UserInPlace) placeMember;
						sb.append(userInPlace.toString() + "\n");
					}
				}

				// Append the message to it
				sb.append("\n :: Type: " + msgType + " :: Subtype: " + msgSubType + "\nBytes: " + LogUtils.formatBytes(message));

				// Separate After NWAY Send messages
				sb.append("\n- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - \n");

				// Log the message
				LogUtils.LOGGER_CHAT_MSG_OUT.finest(sb.toString());
			}
		}

		// Prepare the message
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(baos);

		try {
			// Must stay byte-for-byte matched to the reads in byteArrayReceived and
			// sendDataFailed: type, then subtype, then the raw payload last, because the payload
			// length is implied by whatever remains.
			stream.writeUTF(msgType);
			stream.writeUTF(msgSubType);
			stream.write(message);
		} catch (IOException e) {
			throw new AssertionError("sendMessage failed");
		}

		// Send the message data
		sendData(MSG_BA_TYPE, MSG_BA_SUB_TYPE, baos.toByteArray());
	}

	public void startTyping() {
		// If session based, send a typing byte
		sendData(RESPONSE_DATA_TYPE, RESPONSE_STARTED_DATA_SUB_TYPE, m_isSessionBased ? new byte[0] : null);
	}

	public void stopTyping() {

		// If session based, send a typing byte
		sendData(RESPONSE_DATA_TYPE, RESPONSE_CANCELED_DATA_SUB_TYPE, m_isSessionBased ? new byte[0] : null);
	}

	/**
	 * The methods are synchronized, but readers clone the Vector without taking this lock;
	 * Vector's own locking keeps each add, remove and clone atomic.
	 */
	public synchronized void addChatMessageListener(ChatMessageListener l) {
		m_vecMyMsgListeners.add(l);
	}

	public synchronized void removeChatMessageListener(ChatMessageListener l) {
		m_vecMyMsgListeners.remove(l);
	}

	public synchronized void addChatTypingListener(ChatTypingListener l) {
		m_vecMyTypingListeners.add(l);
	}

	public synchronized void removeChatTypingListener(ChatTypingListener l) {
		m_vecMyTypingListeners.remove(l);
	}

	private void messageReceived(ChatEvent e) {

		// Send event to listeners
		for (ChatMessageListener l : (Vector<ChatMessageListener>) m_vecMyMsgListeners.clone()) {
			l.messageReceived(e);
		}
	}
}
