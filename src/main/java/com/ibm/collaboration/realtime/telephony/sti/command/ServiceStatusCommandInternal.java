/*
 * Adds the setter for the single service-addresses string read by the service-status command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>ServiceStatusCommandInternal</code>
 */
public interface ServiceStatusCommandInternal extends CommCommandInternal, ServiceStatusCommand {

    public void setServiceAddresses(String serviceAddresses);
}
