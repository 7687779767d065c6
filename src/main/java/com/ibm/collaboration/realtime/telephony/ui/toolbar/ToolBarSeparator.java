/*
 * A toolbar separator in the form of a call action: it is never enabled, does nothing when run,
 * and is shown only while the current call is connected.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;

public class ToolBarSeparator extends CallAction
{
    public static final String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarSeparator";
    
    @Override
	public boolean isEnabled()
    {
        return false;
    }

    @Override
	public boolean isVisible()
    {
    	if ((getCall() != null) && getCall().isConnected())
    		return true;
    	else
    		return false;
    }

    @Override
	public void run()
    {
        
    }
}
