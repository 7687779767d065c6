package com.ibm.collaboration.realtime.telephony.sti.rules;

/**
 * This class represents a RouteToDeviceListAction as defined by the
 * Service Trigger Interface.
 *
 */
public interface RouteToDeviceListAction
extends Action
{

    /**
     * Returns the id of the named device list to route to.
     * @return String
     */
    public String getNamedDeviceListId();

    /**
     * Sets the id of the named device list to route to.
     * @param listId
     */
    public void setNamedDeviceListId(String listId);

}
