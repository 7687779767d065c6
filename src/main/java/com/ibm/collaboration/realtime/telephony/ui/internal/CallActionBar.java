package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;

import org.eclipse.swt.widgets.Composite;

/**
 * The call window's action bar when the call-controls prototype is switched off: the same
 * buttons, tool bars and incoming-call handling as {@link CallActionBarPrototype}.
 */
public class CallActionBar extends CallActionBarPrototype {

	public CallActionBar(ICallWindow callWnd, Composite parent, int style) {
		super(callWnd, parent, style);
	}
}
