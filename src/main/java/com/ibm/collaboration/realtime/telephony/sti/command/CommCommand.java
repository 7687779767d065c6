/*
 * Base contract for commands that carry a UserSession and a comm user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.UserSession;

public interface CommCommand extends STICommand
{
   public UserSession getUserSession();
   
   public String getCommUserId();
}
