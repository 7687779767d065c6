package com.ibm.collaboration.realtime.ui.util;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.widgets.Control;

/**
 * Tells assistive technologies that a control's content changed. The two codes are the custom
 * event of the Windows accessibility bridge; elsewhere a name-changed event is sent.
 */
public class CustomAccessibleEvent {

	private CustomAccessibleEvent() {
	}

	public static void notifyEvent(Control control, int eventId, int objectId) {
		// Null or disposed controls are skipped, because getAccessible on a disposed widget
		// throws.
		if (control != null && !control.isDisposed()) {
			control.getAccessible().sendEvent(ACC.EVENT_NAME_CHANGED, null);
		}
	}
}
