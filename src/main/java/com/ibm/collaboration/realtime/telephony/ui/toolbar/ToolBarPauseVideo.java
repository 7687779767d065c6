/*
 * Pauses or resumes the local user's outgoing video from the call toolbar and menu. isVideoMuted
 * drives the label and icon, and isEnabled gates both the button and run. The action is disabled
 * when the call's options don't allow pausing video, when there is no local participant, or when a
 * moderator has muted this participant's video.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

public class ToolBarPauseVideo extends CallAction {
	
	private final static Logger _logger = Logger.getLogger(ToolBarPauseVideo.class.getPackage().getName());
	
	@Override
	public int getAccelerator()
	{
    	// Ctrl+S triggers the action.
    	return SWT.CTRL | 'S';
	}
		
    @Override
	public void run()
    {
		// Enablement is re-checked here so that a trigger while the action is disabled does
		// nothing.
		if (isEnabled() != true)
		{
			return;
		}
		pauseResumeVideo();
    }
	
    @Override
	public String getToolTipText()
    {
    	// Outside a call window the tooltip is empty.
    	if ( isControlCallWindow() )
    	{
        	return SwtUtils.removeMnemonic(getPauseVideoText());
    	}
    	return "";
    }
    	
    @Override
	public String getMenuText()
    {
		return getPauseVideoText();
    }
    
	private String getPauseVideoText()
	{
		// With no call, the label is always the pause text without its mnemonic. With a call, the
		// mnemonic is kept for the menu.
		if ( getCall() == null )
		{
			return SwtUtils.removeMnemonic(Messages.pause_my_video);
		}

		if ( isVideoMuted() )
		{
			return Messages.resume_my_video;
		}
		else
		{
			return Messages.pause_my_video;
		}		
	}
	
    @Override
	public boolean isEnabled()
    {
    	if (super.isEnabled()!=true) return false;
    	
    	boolean voiceVideoEnabled = ActionUtils.isPauseVideoOptionsEnabled(getCall());
    	if (!voiceVideoEnabled) return false;
    	
    	Participant myEp;
    	myEp = getLocalParticipant();
    	if (myEp == null)
    	{
    		return false;
    	}
    	// A moderator's video mute cannot be undone from here, so the action is disabled.
    	if (myEp.isVideoMutedByModerator() == true)
    	{
    		return false;
    	}    	
    	
    	return true;
    }
	
    @Override
	public boolean isVisible()
    {
    	return ActionUtils.isPauseVideoOptionsVisible(getCall());
    }

    @Override
	public ImageDescriptor getImageDescriptor()
    {
        ImageDescriptor imd = null;
    	
        if (isEnabled()) 
        {
    		if ( isVideoMuted() )
    		{
                imd = ImageUtils.getImageDescriptor("images/Resume_Call_18x18.png");
    		}
    		else
    		{
                imd = ImageUtils.getImageDescriptor("images/Hold_Call_18x18.png");
    		}
        } 
        else 
        {
			imd = ImageUtils.getImageDescriptor("images/Hold_Call_Dis_18x18.png");
        }

        if (SwtUtils.usingHighContrast())
        {
        	imd = SwtUtils.getScaledImageDescriptor(imd);
        }
   
        return imd;
    }

    @Override
	public void dispose()
    {
    	
    }
    
    private boolean isVideoMuted()
    {
    	// An inactive or missing call, a missing participant, or any failure reading the
    	// participant all count as not muted, so the pause label and icon are shown.
    	try 
    	{
    		Call call = getCall();

        	if (call==null || call.isActive()!=true)
        	{
        		return false;
        	}
    		Participant myEp = getCall().getLocalParticipant();
    		if (myEp == null)
    		{
    			return false;
    		}
    		return myEp.isVideoMuted();
		}
    	catch (TelephonyServiceException e)
		{
    		if (_logger.isLoggable(Level.WARNING)) 
    		{
    			_logger.log(Level.WARNING, e.getMessage(), e);
			}
			return false;
		}
    }
}
