/*
 * A drop-down toolbar action for the current call whose menu entries come from call actions
 * registered under the "extras" path. It is shown only when there is a call and the local user is
 * not paused. It is enabled only when both the base action and the call's more-actions check allow
 * it.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.extension.MenuEnabledCallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;

public class ToolBarMore extends MenuEnabledCallAction {

	private static final Logger _logger = Logger.getLogger(ToolBarMore.class.getName());
	
	public ToolBarMore() {
		// The drop-down style is handed to the base action, and addMenuItems supplies the entries
		// of that drop-down.
		super(SWT.DROP_DOWN);
	}

	@Override
	public void addMenuItems(Menu menu) {
		ActionUtils.addCallActionMenuItemsWithPath(menu, getControl(), "extras", false);
	}

	@Override
	public String getText() {
		return SwtUtils.removeMnemonic(Messages.more_actions);
	}

	@Override
	public String getToolTipText() {
		return Messages.more_action;
	}

	@Override
	public boolean isVisible() {
		// Hidden while the local user is paused or there is no call.
		if (isLocalUserPaused() || getCall() == null) return false;
		
		return ActionUtils.isMoreActionsVisible(getCall());
	}

	@Override
	public boolean isEnabled() {
		// A disabled base action wins, so the call-specific check runs only when the base allows
		// it.
		if (!super.isEnabled()) {
			return false;
		}
		return ActionUtils.isMoreActionsEnabled(getCall()); 
	}
	
}
