/*
 * Holds one participant's display name, unique ID and whether they may take control;
 * HostController passes arrays of these to the grabber's give-control list.
 */
package com.ibm.collaboration.realtime.appshare.host;

public final class ParticipantInfo
{
    public String displayName;
    public String uniqueID;
    public boolean canTakeControl;

    public ParticipantInfo() {  }

    public ParticipantInfo(String dName, String uID, boolean canTake)
    {
        // Copies both strings, so a null name or ID makes this constructor throw a
        // NullPointerException.
        displayName = new String(dName);
        uniqueID = new String(uID);
        canTakeControl = canTake;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer("ParticipantInfo: [");

        buf.append("displayName: ");
        buf.append(displayName);
        buf.append(", uniqueID: ");
        buf.append(uniqueID);
        buf.append(", canTakeControl: ");
        buf.append(canTakeControl);
        buf.append("]");

        return buf.toString();
    }
}
