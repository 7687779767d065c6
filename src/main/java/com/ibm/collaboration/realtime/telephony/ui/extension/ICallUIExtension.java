package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;

/**
 * An interface implemented by components that contribute services to the call
 * UI. This interface is expected to be implemented on extensions of type
 * CallControlExtension, and CallActionDelegateExtension
 */
public interface ICallUIExtension
{
    /**
     * Gets the call
     * 
     * @return the call associated with this extension
     */
    public Call getCall();

    /**
     * Sets the call
     * 
     * @param aCall the call associated with this extension
     */
    public void setCall(Call aCall);

    /**
     * Gets the incoming call event for this extension.
     * 
     * @return the incoming call event
     */
    public IncomingCallEvent getIncomingCallEvent();

}
