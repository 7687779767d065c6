/*
 * Adds setters for the session and comm user id that CommCommand reads back.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.UserSession;

public interface CommCommandInternal extends STICommandInternal, CommCommand
{
   public void setUserSession(UserSession session);

   public void setCommUserId(String commId);
}
