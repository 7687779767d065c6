/*
 * Toggles a call window into or out of full screen. run does nothing unless the action is enabled,
 * and then calls openFullScreen. While maximized, the action stays enabled so the user can leave
 * full screen, and its tooltip, menu text and icon switch to their restore variants. Otherwise,
 * enablement and visibility come from ActionUtils based on the call and the device in use.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * Action to toggle into and out of full screen mode for a call window.
 *
 */
public class ToolBarFullScreen extends CallAction 
{
	static final Logger _logger = Logger.getLogger(ToolBarFullScreen.class.getPackage().getName());
	
	/**
	 * Unique identifier for the action.
	 */
	public static final String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarFullScreen"; //$NON-NLS-1$

	public ToolBarFullScreen()
	{
		// Intentionally left blank.
	}

	@Override
	public int getAccelerator() 
	{
		// Ctrl+F: the SWT.CTRL modifier bit plus the character code of 'F'.
		return SWT.CTRL + (int)'F';
	}

	@Override
	public void run() 
	{
		// Checks enablement again before acting, so a call through the shortcut when disabled does
		// nothing.
		if (!this.isEnabled())
		{
			return;
		}
		this.openFullScreen();
	}

	@Override
	public String getToolTipText() 
	{
		if (isControlCallWindow() )
		{
    		if ( isMaximized() )
    			return Messages.restore_screen;
    		else
    			return Messages.full_screen; 
		}
		else
		{
		    // Controls that are not call windows get an empty tooltip rather than null.
		    return ""; //$NON-NLS-1$
		}
	}
	
	@Override
	public String getMenuText() 
	{
	    String temp = ""; //$NON-NLS-1$
		// Unlike the tooltip, the menu text does not check whether the control is a call window.
		if ( isMaximized() )
			temp = Messages.menu_restore_screen;
		else
			temp = Messages.menu_full_screen;
		return temp;
	}

	@Override
	public boolean isEnabled() 
	{
		// The superclass check applies first, even while maximized.
		if (!super.isEnabled())
		{
			return false;
		}

		// Always enabled while in full screen mode, so it can be restored
		if ( isMaximized() )
			return true;
		
		return ActionUtils.isFullScreenEnabled(getCall(), getDeviceInUse());
	}

	@Override
	public boolean isVisible() 
	{
		return ActionUtils.isFullScreenVisible(getCall(), getDeviceInUse());
	}
	

	@Override
	public ImageDescriptor getImageDescriptor() 
	{
		ImageDescriptor imageDescriptor = null;

		// Because maximized implies enabled once the superclass check passes, the back icon is
		// what shows during full screen.
		if (this.isEnabled())
		{
			if ( isMaximized() )
				imageDescriptor = ImageUtils.getImageDescriptor("images/video/Full_Screen_Video_back.png"); //$NON-NLS-1$
			else
				imageDescriptor = ImageUtils.getImageDescriptor("images/video/Full_Screen_Video.png");		 //$NON-NLS-1$
		}
		else 
		{
			imageDescriptor = ImageUtils.getImageDescriptor("images/video/full_screen_disabled.png"); //$NON-NLS-1$
		}

		// If in high contrast, ensure is good.
		if ( SwtUtils.usingHighContrast()){
			return SwtUtils.getScaledImageDescriptor( imageDescriptor );                
		}

		return imageDescriptor;
	}

	@Override
	public void dispose() 
	{
	}

}
