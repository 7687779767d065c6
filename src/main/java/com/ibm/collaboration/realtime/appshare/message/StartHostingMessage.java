/*
 * A host message of type startHosting; its URL path is the meeting ID, source ID and hosting
 * session ID joined by slashes.
 */
package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.util.TypedProperties;

/**
 * This message starts the hosting of the shared application
 */
public class StartHostingMessage extends HostMessage
{

    /**
     * MESSAGE_TYPE_NAME identifies the type of the message.
     */
    static public final String MESSAGE_TYPE_NAME = "startHosting";

    static public final boolean isHybrid = true;

    public StartHostingMessage(String meetingID, String hostingSessionID, String assignedSourceID)
    {
        super(meetingID, hostingSessionID, assignedSourceID, MESSAGE_TYPE_NAME, isHybrid);
    }

    public StartHostingMessage(TypedProperties properties)
    {
        super(properties);
    }

    /**
     * @see Message#getUrlPath
     */
    public String getUrlPath()
    {
        StringBuffer sb = new StringBuffer(urlEncode(getMeetingID()));
        sb.append("/" + urlEncode(getSourceID()));
        // Unlike the meeting and source IDs, the hosting session ID is appended without URL
        // encoding.
        sb.append("/" + getHostingSessionID());
        return sb.toString();
    }

}
