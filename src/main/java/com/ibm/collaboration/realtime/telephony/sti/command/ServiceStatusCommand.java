/*
 * Declares a service-status command whose service addresses are held as one string, not an array.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>ServiceStatusCommand</code>
 */
public interface ServiceStatusCommand extends CommCommand {

    public static final String TYPE = "serviceStatus";

    public String getServiceAddresses();

}
