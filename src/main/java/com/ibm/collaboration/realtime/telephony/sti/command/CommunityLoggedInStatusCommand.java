package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Notifies attached clients that the backend is ready to go
 *
 */
public interface CommunityLoggedInStatusCommand extends CommCommand
{
   /**
    * The type name differs from the interface name, so match on this string.
    */
   public static final String TYPE="adaptersReady";
}
