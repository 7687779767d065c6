/*
 * Adds setters for the service id and for the Properties object returned by the
 * conferencing-properties command's getters.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import java.util.Properties;

/**
 * <code>SetConferencingPropertiesInternal</code>
 */
public interface SetConferencingPropertiesInternal extends CommCommandInternal, SetConferencingProperties {

    public void setServiceId(String serviceId);

    public void setProperties(Properties properties);
}
