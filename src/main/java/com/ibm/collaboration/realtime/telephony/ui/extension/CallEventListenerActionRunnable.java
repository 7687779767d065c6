package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

/*****************************************
 * CallEventListenerActionRunnable acts as a bridge between the UI's components ineterested in Call Events and 
 * actual third party implementor
 *
 */
public interface CallEventListenerActionRunnable
{

    /**
     * Gets the a description of the action to let other class know what the action is
     * 
     * @return return description of the action.
     */
    public String getType();

    /**
     * Global and local call events arrive on separate callbacks, so implementers can handle them
     * differently.
     */
    public void processGlobalCallEvent(CallEvent event) throws TelephonyServiceException;

    public void processLocalCallEvent(CallEvent event) throws TelephonyServiceException;

    public void processDeviceEvent(DeviceEvent event) throws TelephonyServiceException;

    /**
     * Takes a call ID rather than a call object, so it can be called when only the ID is known.
     */
    public void invalidateIncomingCall(String callId);
}
