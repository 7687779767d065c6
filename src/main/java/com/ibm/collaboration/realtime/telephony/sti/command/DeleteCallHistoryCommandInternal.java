/*
 * Marker joining DeleteCallHistoryCommand to the inherited internal command setters.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface DeleteCallHistoryCommandInternal extends CommCommandInternal, DeleteCallHistoryCommand
{
}
