/*
 * Routes incoming client message events to the STI call service provider singleton. Location
 * changes, policy changes and user resets are forwarded to it, and the returned flag reports
 * whether the event was handled.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

/**
 * STI call service message event handler.
 */
public class MessageEventHandler extends MessageEventAdapter
{
    /**
     * {@inheritDoc}
     */
    public boolean handleMessageEvent(final MessageEvent e)
    {
        // Stays false when the provider singleton is absent or the event matches none of the three
        // kinds, so those events are reported as unhandled.
        boolean b = false;
        STICallServiceProvider callServiceProvider = STICallServiceProvider.getInstance();

        if (callServiceProvider != null) 
        {
            if (e.matches(MessageEventConstants.ImConnectionStatusLocationChange)) 
            {
                STICallServiceProvider.getInstance().handleLocationChanged();
                b = true;
            } 
            else if (e.matches(MessageEventConstants.PolicyChanged)) 
            {
                // Unlike the other two branches, this handled flag comes from the provider's own
                // result rather than being set to true.
                b = callServiceProvider.handlePolicyChanged(e);
            } 
            else if (e.matches(MessageEventConstants.ResetUser)) 
            {
                STICallServiceProvider.getInstance().handleResetUser();
                b = true;
            }
        }
        
        return b;
    }
}
