/*
 * Toggles the local picture-in-picture video preview for the call, with Ctrl+V as its accelerator.
 * Its text and icon switch between show and hide depending on whether local video is shown. It is
 * enabled only when the base action is enabled, a local video canvas exists, and video options are
 * enabled for the call. It is visible only when it is also enabled and the local participant's
 * video is not muted.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

public class ToolBarPIP extends CallAction {

	public int getAccelerator() {
		return SWT.CTRL | 'V';
	}

	@Override
	public void run() {
		
		// run does nothing while the action is disabled, whatever triggered it.
		if(!isEnabled()) {
			return;
		}

		hideShowPIP();
	}

	public String getToolTipText() {
		// The tooltip is given only in the control call window; elsewhere it is empty.
		if(isControlCallWindow())
			return SwtUtils.removeMnemonic(getPIPVideoText());
		else
			return ""; //$NON-NLS-1$
	}
	
	public String getMenuText() {
		return getPIPVideoText();
	}
	
	private String getPIPVideoText() {
		
		String text = null;
		if (isLocalCanvasVisible()) {
			text = Messages.hide_pip;
		} else {
			text = Messages.show_pip;
		}
		return text;
	}
	
	@Override
	public boolean isEnabled() {
		if (!super.isEnabled() || !getControl().isLocalVideoCanvasAvailable())
		{
			// We must have a LocalVideoCanvas before we can enable this
			return false;
		}
		return ActionUtils.isVideoOptionsEnabled(getCall());
	}
	
	@Override
	public boolean isVisible() {
		// A disabled action is also hidden, so isEnabled's canvas and video-option checks apply to
		// visibility as well.
		if (!isEnabled()) {
			return false;
		}

		Participant lclPart = null;
		try {
			lclPart = getCall().getLocalParticipant();
		} catch (TelephonyServiceException e) {
			// If the participant lookup fails, the action is hidden rather than the error being
			// raised.
			return false;
		}
		
	    if (lclPart != null && !lclPart.isVideoMuted()) return true;
		else return false;	
	}
	
	@Override
	public ImageDescriptor getImageDescriptor() {
		String iconPath = null;
		ImageDescriptor result = null;
		// The enabled icon shows whether the local canvas is visible; the disabled icon is the
		// same in both states.
		if (isEnabled()) {
			if (isLocalCanvasVisible()) {
				iconPath = "images/Picture_In_Picture_18x18.png";
				result = ImageUtils.getImageDescriptor(iconPath);
			} else {
				iconPath = "images/No_Picture_In_Picture_18x18.png";
				result = ImageUtils.getImageDescriptor(iconPath);
			}
		} else {
			iconPath = "images/Picture_In_Picture_18x18_Dis.png";
			result = ImageUtils.getImageDescriptor(iconPath);
		}
		
		// In high contrast, the chosen descriptor is replaced by its scaled version.
		if(SwtUtils.usingHighContrast()) {
			result = SwtUtils.getScaledImageDescriptor(result);
		}
		
		return result;
	}
	
	public void dispose() {
	}

	private boolean isLocalCanvasVisible(){
		return getIsLocalVideoShown();
	}

}
