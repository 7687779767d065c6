/*
 * Toolbar action that opens the call-in number dialog on Ctrl+N. Visibility and enablement are
 * delegated to ActionUtils using the call and the isCTC flag. It shows an information icon, with a
 * dimmed variant for the disabled state.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * Tool to show the call-in number
 *
 *
 */
public class ToolBarCallinNumber extends CallAction {

	@Override
	public void run() {
		openCallInDialog();
	}

    @Override
    public int getAccelerator() {
        return SWT.CTRL | 'N';
    }

    @Override
    public boolean isEnabled() {
		// Base-class enablement is required before ActionUtils is consulted.
		if (!super.isEnabled()) {
			return false;
		} else {
			return ActionUtils.isCallinNumberEnabled(getCall(), isCTC());
		}
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
		ImageDescriptor result = null;

		if (!isEnabled()) {
			result = ImageUtils.getImageDescriptor("images/Information_16x16_d.png");
		} else {
			result = ImageUtils.getImageDescriptor("images/Information_16x16.png");
		}

		// High-contrast mode gets the scaled form of whichever descriptor was chosen.
		if (SwtUtils.usingHighContrast()) {
			return SwtUtils.getScaledImageDescriptor(result);
		}

		return result;
    }

    @Override
    public String getToolTipText() {
    		// The tooltip passes the call-in label through SwtUtils.removeMnemonic and uses a
    		// different message from the menu text.
    		return SwtUtils.removeMnemonic(Messages.call_in_number);
    }

	@Override
    public String getMenuText() {
    	return Messages.menu_call_in_numbers;
    }
    
	@Override
	public boolean isVisible() {
		return ActionUtils.isCallinNumberVisible(getCall(), isCTC());
	}
}
