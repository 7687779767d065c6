package com.ibm.collaboration.realtime.internal.stchatui;

/**
 * The Listener for when an invitation to a meeting arrives
 */
public interface STInvitationListener
{
    /**
     * An invitation has been received.
     *
     * @param invite Invitation
     * @param isOldInvite  whether the invitation is an old invite
     */
    public void invitedToMeeting(Invitation invite, boolean isOldInvite);

}
