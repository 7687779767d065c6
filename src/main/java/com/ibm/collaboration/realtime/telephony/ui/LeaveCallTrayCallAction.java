/*
 * Tray menu action for leaving a call. It shows only when its control is an ICallWindow and the
 * call supports the "leaveCall" capability. Running it asks the control to stop the call.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.extension.ITrayCallActionExtension;
import com.ibm.collaboration.realtime.telephony.ui.extension.SystemTrayCallAction;

import java.util.logging.Logger;

/**
 * Tray call action for leaving a call.
 */
public class LeaveCallTrayCallAction extends SystemTrayCallAction implements ITrayCallActionExtension {

	private static final Logger _logger = Logger
			.getLogger(LeaveCallTrayCallAction.class.getPackage().getName());
	
	@Override
	public boolean isVisible() {
		// Besides answering, isVisible stores the enabled state as the visibility flag, so the
		// item hides once the capability is gone.
		if (getControl() instanceof ICallWindow) {
			setVisible(isEnabled());
			return isEnabled();
		}		
		return false;
	}
	

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		getControl().stopCall(getCall(), true);
	}
	
	@Override
	public boolean isEnabled() {
		// A null call counts as disabled, which also makes the action invisible.
		if (getCall() != null && getCall().isCapabilitySupported("leaveCall")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	@Override
	public String getText() {
		return Messages.tooltip_leave_call;
	}
	
	@Override
	public String getToolTipText() {
		return Messages.tooltip_leave_call;
	}
	
}
