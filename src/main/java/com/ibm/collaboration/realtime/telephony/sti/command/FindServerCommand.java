/*
 * Marker that extends STICommand directly, so it carries no session or comm user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface FindServerCommand extends STICommand
{
}
