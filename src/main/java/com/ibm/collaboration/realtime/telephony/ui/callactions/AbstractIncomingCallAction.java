package com.ibm.collaboration.realtime.telephony.ui.callactions;

import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.extension.MenuEnabledCallAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * A button of the incoming-call window (answer, decline, close ...), with a drop-down menu of
 * its options.
 */
public abstract class AbstractIncomingCallAction extends MenuEnabledCallAction {

	public AbstractIncomingCallAction() {
		super(SWT.DROP_DOWN);
	}

	/** Whether the call of the window was missed (the caller hung up before it was answered). */
	protected boolean isMissedCall() {
		return getControl() instanceof ICallWindow && ((ICallWindow) getControl()).isMissedCall();
	}

	/** The number of options the drop-down menu would show now. */
	protected int getMenuItemCount() {
		Shell shell = new Shell(Display.getDefault());
		try {
			Menu menu = new Menu(shell, SWT.POP_UP);
			addMenuItems(menu);
			return menu.getItemCount();
		} finally {
			shell.dispose();
		}
	}
}
