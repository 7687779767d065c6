package com.ibm.collaboration.realtime.magiccarpet;

import com.ibm.collaboration.realtime.ui.DisplayLoop;

/**
 * A message bus listener that handles its events on the display thread.
 */
public class MessageEventGuiAdapter extends MessageEventAdapter {

	/**
	 * Returns true before the handler runs; the bus thread does not wait for the display thread.
	 */
	public boolean handleMessageEvent(final MessageEvent event) {
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// Runs later on the display thread. asyncExec keeps the order of posting, and the
				// bus's exception logging does not cover this call.
				guiHandleMessageEvent(event);
			}
		});
		return true;
	}

	protected void guiHandleMessageEvent(MessageEvent event) {
		// none by default
	}
}
