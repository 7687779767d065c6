/*
 * A host message of type stopHosting; its URL path is the meeting ID, source ID and hosting
 * session ID joined by slashes.
 */
package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.util.TypedProperties;

/**
 * This message stops the hosting of the shared application
 */
public class StopHostingMessage extends HostMessage
{
    /**
     * MESSAGE_TYPE_NAME identifies the type of the message.
     */
    static public final String MESSAGE_TYPE_NAME = "stopHosting";

    static public final boolean isHybrid = true;

    public StopHostingMessage(String meetingID, String hostingSessionID, String assignedSourceID)
    {
        super(meetingID, hostingSessionID, assignedSourceID, MESSAGE_TYPE_NAME, isHybrid);
    }

    public StopHostingMessage(TypedProperties properties)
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
        // All three parts are URL-encoded here, whereas the startHosting path appends the session
        // ID unencoded.
        sb.append("/" + urlEncode(getHostingSessionID()));
        return sb.toString();
    }

}
