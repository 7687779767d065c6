/*
 * Provides the action for a missed-call window. It adds no menu items and is always enabled. It is
 * visible only when a control is attached and the call was missed, and running it closes that
 * window.
 */
package com.ibm.collaboration.realtime.telephony.ui.callactions;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Menu;

public class IncomingCallMissed extends AbstractIncomingCallAction {
	
	@Override
	public void addMenuItems(Menu menu) {
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return ImageUtils.getImageDescriptor("images/prototype/IncomingCallMissed.png");
	}

	@Override
	public String getToolTipText() {
		return SwtUtils.removeMnemonic(Messages.close_window);
	}
	
	@Override
	public boolean isVisible() {
		if( getControl() == null ) {
			return false;
		}
		
		return isMissedCall();
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	/**
	 * Controls that are not an ICallWindow are left untouched. The do-not-close flag is turned off
	 * before close is called on the window.
	 */
	@Override
	public void run() {
		if( getControl() != null && getControl() instanceof ICallWindow ) {
			ICallWindow cw = (ICallWindow) getControl();
			
			cw.setDoNotClose(false);
			cw.close();
		}
	}
}
