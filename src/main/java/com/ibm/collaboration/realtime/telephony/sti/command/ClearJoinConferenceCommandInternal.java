/*
 * Marker combining ClearJoinConferenceCommand with the inherited internal command setters.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface ClearJoinConferenceCommandInternal extends ClearJoinConferenceCommand, CommCommandInternal
{
}
