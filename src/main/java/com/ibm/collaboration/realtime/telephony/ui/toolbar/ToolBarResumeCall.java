/*
 * A push button that resumes a call the local user has paused, visible only while the active call
 * is paused by the local user. It shares ToolBarPause's processing window, so right after a pause
 * or resume from either action it stays disabled until that window ends.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;

public class ToolBarResumeCall extends CallAction 
{
    public static final String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarResumeCall";
    private static final Logger _logger = Logger.getLogger(ToolBarResumeCall.class.getPackage().getName()); 
    
    public ToolBarResumeCall() 
    {
        super(IAction.AS_PUSH_BUTTON);
    }

    public String getText() 
    {
        return Messages.resume_call;
    }

    public String getToolTipText() 
    {
        return Messages.resume_call;
    }

    public boolean isEnabled() 
    {
        Call call = getCall();
        // Checked first so the button stays disabled during the processing window even for an
        // active call.
        if ( (call != null) && ToolBarPause.isProcessing(call.getId())) return false;
        if ( (call != null) && (call.isActive())) return true;
        return false;
    }

    public boolean isVisible() 
    {
        Call call = getCall();
        if ( (call != null) && (call.isActive()))
        {
            return isLocalUserPaused();
        }    
        return false;
    }

    public void run() 
    {
        Call call = getCall();
        
        // Only a paused call is resumed; on a call that is not paused this does nothing.
        if (call != null && call.isPaused()) 
        {    
            try 
            {
                call.resumeCall();
                // Starts the shared window, which uses ToolBarPause's static interval.
                ToolBarPause.setProcessing(getControlShell(), getControl(), call.getId());
            } 
            catch (TelephonyServiceException e) 
            {
                if (_logger.isLoggable(Level.SEVERE)) 
                {
                    _logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
    }

}
