package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Notifies attached clients that the backend is ready to go
 *
 */
public interface CommunityLoggedInStatusInternal extends CommCommandInternal, CommunityLoggedInStatusCommand
{
}
