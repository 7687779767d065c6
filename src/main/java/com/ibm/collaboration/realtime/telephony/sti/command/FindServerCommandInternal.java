/*
 * Marker joining FindServerCommand to the setters of STICommandInternal.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface FindServerCommandInternal extends STICommandInternal, FindServerCommand
{
}
