package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;

public class ToolBarTransferFpccSipCall extends CallAction {

	private static final Logger _logger = Logger.getLogger(ToolBarTransferFpccSipCall.class.getPackage().getName());

	public static final String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarTransferFpccSipCall";

	public ToolBarTransferFpccSipCall() {
		super.setId(ACTION_ID);
	}

	@Override
	public void run() {
		// Runs the SIP transfer dialog from the base class; this action has no drop-down menu.
		super.openSIPTransferInviteDialog();
	}

	/**
	 * Determines if the toolbar item is visible.
	 *
	 * @return true if the toolbar item is visible, else false
	 */
	@Override
	public boolean isVisible() {
		return ActionUtils.isTransferFPCCCallVisible(getCall());
	}

	/**
	 * Determines if the toolbar item is enabled.
	 *
	 * @return true if the toolbar item is enabled, else false
	 */
	@Override
	public boolean isEnabled() {
		if (!super.isEnabled()) {
			if (_logger.isLoggable(Level.FINE))
				_logger.fine("tranfer call action not enabled - super.isEnabled() return false."); //$NON-NLS-1$
			return false;
		}
		// Enablement uses the same test as visibility, so a visible item is disabled only when the
		// base class disables it.
		return ActionUtils.isTransferFPCCCallVisible(getCall());
	}

	@Override
	public String getToolTipText() {
		return Messages.transfer_call;
	}

	@Override
	public String getMenuText() {
		return Messages.transfer_call;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor imageDescriptor = null;

		// The resource path is "images/oneUI/ST9_call_forward_ddFpcc.png", and the same icon is
		// used whether enabled or disabled.
		imageDescriptor = ImageUtils.getImageDescriptor("images/oneUI/ST9_call_forward_dd" + "Fpcc" + ".png");

		// High Contrast Scheme Support
		if (SwtUtils.usingHighContrast()) {
			return SwtUtils.getScaledImageDescriptor(imageDescriptor);
		} else {
			return imageDescriptor;
		}
	}
}
