/*
 * Adds one setter, setDeleteForUserId, beyond the inherited internal command setters.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface AdminDeleteCallHistoryCommandInternal extends CommCommandInternal, AdminDeleteCallHistoryCommand
{
   public void setDeleteForUserId(String deleteForUserId);
}
