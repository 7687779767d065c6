/*
 * Marker joining ClearRulesCommand to the setters inherited from CommCommandInternal.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface ClearRulesCommandInternal extends ClearRulesCommand, CommCommandInternal
{
}
