/*
 * Declares a command that pairs a service id with a java.util.Properties collection of key-value
 * settings.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import java.util.Properties;

/**
 * <code>SetConferencingProperties</code>
 */
public interface SetConferencingProperties extends CommCommand {

    public static final String TYPE = "setConferencingProperties";

    public String getServiceId();

    public Properties getProperties();
}
