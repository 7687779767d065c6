/*
 * A host message of type serverImageUpdate whose children are image-data messages. getUrlPath
 * joins their non-empty image IDs into one bulk request path, and getMessageSize adds that path's
 * length to the sizes the children report for themselves.
 */
package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.util.TypedProperties;

import java.util.Enumeration;
import java.util.Vector;

public class ServerImageUpdateMessage extends HostMessage
{

    /**
     * MESSAGE_TYPE_NAME identifies the type of the message.
     */
    static public final String MESSAGE_TYPE_NAME = "serverImageUpdate";

    static public final boolean isHybrid = true;

    public ServerImageUpdateMessage(String meetingID, String hostingSessionID, String assignedSourceID)
    {
        super(meetingID, hostingSessionID, assignedSourceID, MESSAGE_TYPE_NAME, isHybrid);
    }

    public ServerImageUpdateMessage(TypedProperties properties)
    {
        super(properties);
    }

    public int getMessageSize()
    {
        int size = 0;
        String url = getUrlPath();
        // getUrlPath returns null when there is no usable image ID, and then the path adds nothing
        // to the size.
        if (url != null)
        {
            size += url.length();
        }
        Enumeration e = elements();
        while (e.hasMoreElements())
        {
            Message message = (Message) e.nextElement();
            size += message.getMessageSize();
        }
        return size;
    }

    /**
     * @see Message#getUrlPath
     */
    public String getUrlPath()
    {
        String url = null;
        StringBuffer nameContent = new StringBuffer(128);

        int cnt = 0;
        Vector msgs = this.getChildElements();
        if (msgs != null)
        {
            Enumeration e = msgs.elements();
            //
            // collect the image ids for a bulk image request
            //
            while (e.hasMoreElements() == true)
            {
                // Every child must be an ImageDataMessage; any other child type fails this cast
                // with a ClassCastException.
                ImageDataMessage imageDataMessage = (ImageDataMessage) e.nextElement();
                String imageID = imageDataMessage.getImageID();
                // Children with an empty image ID are skipped and not counted.
                if (imageID.equals("") == false)
                {
                    nameContent.append(imageID).append(",");
                    cnt++;
                }
            }

        }
        // cnt stays zero when there are no children or every ID is empty, and the method then
        // returns null.
        if (cnt > 0)
        {
            // Trim off the last ','
            nameContent.setLength(nameContent.length() - 1);
            // Example: meeting m, source s, session h and image IDs a and b give m/s/h/a,b; the
            // three identifiers are URL-encoded, but the image IDs are appended as they are.
            StringBuffer sb = new StringBuffer(urlEncode(getMeetingID()));
            sb.append("/" + urlEncode(getSourceID()));
            sb.append("/" + urlEncode(getHostingSessionID()));
            sb.append("/" + nameContent);
            url = sb.toString();
        }
        return url;

    }

}
