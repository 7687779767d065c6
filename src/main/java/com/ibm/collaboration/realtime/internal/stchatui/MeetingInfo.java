package com.ibm.collaboration.realtime.internal.stchatui;

import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * MeetingInfo contains detail information about a meeting
 */
public class MeetingInfo {
	MeetingTypes m_meetingType;

	String m_displayName;

	EncLevel m_encLevel;

	String m_placeName;

	String m_password;

	String m_serverName;

	String m_meetingURL = "";

	int m_sslPort;

	boolean m_isRecorded;

	/**
	 * Null means no tools. In the stream the list is a count followed by each name.
	 */
	String[] toolsInMeeting = null;

	private static final Logger logger = Logger.getLogger(MeetingInfo.class.getPackage()
			.getName());

	public MeetingInfo(MeetingTypes type, String displayName, EncLevel encLevel,
			String placeName, String password, String server, int sslPort, String meetingURL) {
		m_meetingType = type;
		m_displayName = displayName;
		m_encLevel = encLevel;
		m_placeName = placeName;
		m_password = password;
		m_serverName = server;
		m_sslPort = sslPort;
		m_meetingURL = meetingURL;
	}

	// for use by InvitationManager
	public MeetingInfo(NdrInputStream input) throws IOException {
		m_meetingType = new MeetingTypes(input);
		// single-invitation flag, not used here
		input.readBoolean();

		int encLevel = input.readShort();
		if (encLevel == 0) {
			m_encLevel = EncLevel.ENC_LEVEL_NONE;
		} else {
			m_encLevel = EncLevel.ENC_LEVEL_RC2_40;
		}

		m_placeName = input.readUTF();
		m_password = input.readUTF();
		m_serverName = input.readUTF();
	}

	/**
	 * If the count is missing or unreadable, the tool list is left as it was. A count of 0 does
	 * the same, so the list is not replaced by an empty array.
	 */
	public void loadTools(NdrInputStream input) throws IOException {
    StringBuffer sb = new StringBuffer();
    sb.append("Reading tools from the input stream..");
    logger.fine(sb.toString());
		int length = 0;
		try {
		    length = input.readInt();
		} catch (Exception e) {
		    // no tool count in the stream; treat as no tools
		}
		if (length != 0) {
			toolsInMeeting = new String[length];
			for (int i = 0; i < length; i++) {
				toolsInMeeting[i] = input.readUTF();
			}
		}
	}

	// for use by Inviter
	public void dump(NdrOutputStream outputStream, boolean singleInvite) throws IOException {
		m_meetingType.dump(outputStream);
		outputStream.writeBoolean(singleInvite);
		m_encLevel.dump(outputStream);
		outputStream.writeUTF(m_placeName);
		outputStream.writeUTF(m_password);
		outputStream.writeUTF(m_serverName);
	}

	// for use by Inviter
	public void dumpTools(NdrOutputStream outputStream) throws IOException {
		// Requires a non-null tool list. Inviter calls this only for a non-empty array.
		outputStream.writeInt(toolsInMeeting.length);
			for (int i = 0; i < toolsInMeeting.length; i++) {
				outputStream.writeUTF(toolsInMeeting[i]);
		}
	}

	public MeetingTypes getType() {
		return m_meetingType;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	public void setDisplayName(String displayName) {
		m_displayName = displayName;
	}

	public String getPlaceName() {
		return m_placeName;
	}

	public String getServerName() {
		return m_serverName;
	}

	/**
	 * @param serverName
	 */
	public void setServerName(String serverName) {
		m_serverName = serverName;

	}

	/**
	 * Returns the placename if there is one else the displayname.
	 * 
	 * @return String
	 */
	public String getName() {
		// A null or empty place name falls back to the display name.
		String placeName = getPlaceName();
		if (placeName != null && !placeName.equalsIgnoreCase(""))
			return placeName;
		else
			return getDisplayName();
	}

	public String getPassword() {
		return m_password;
	}

	/**
	 * @return int
	 */
	public int getSSLPort() {
		return m_sslPort;
	}

	/**
	 * Sets the SSLPort.
	 * 
	 * @param sslPort
	 *            The SSLPort to set
	 */
	public void setSSLPort(int sslPort) {
		m_sslPort = sslPort;
	}

	/**
	 * Returns the URL.
	 * 
	 * @return String
	 */
	public String getURL() {
		return m_meetingURL;
	}

	/**
	 * Sets the URL
	 * 
	 * @param meetingURL
	 */
	public void setURL(String meetingURL) {
		m_meetingURL = meetingURL;
	}

	public boolean isRecorded() {
		return m_isRecorded;
	}

	/**
	 * Sets the toolsInMeeting.
	 * 
	 * @param toolsArray
	 *            The toolsInMeeting to set
	 */
	public void setToolsArray(String[] toolsArray) {
		toolsInMeeting = toolsArray;
	}

	/**
	 * Returns the toolsArray
	 * 
	 * @return String[]
	 */
	public String[] getToolsArray() {
		return toolsInMeeting;
	}

}
