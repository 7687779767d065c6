package com.ibm.collaboration.realtime.chat.actions;

import com.ibm.collaboration.realtime.ui.widgets.ScreenShotShell;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;

/**
 * The chat window's screen capture: the window steps aside (minimized; the capture tool restores it) and the
 * capture tool opens for it, to select a region of the screen and annotate, copy, save or print it. Hidden by
 * the setting hideScreenCapture.
 */
public class ScreenCaptureAction extends ChatWindowAction {

	public boolean isVisible() {
		// Read each time the tool bar is rebuilt. The action shows unless the preference is true
		// (default false).
		return !Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime", PlatformUtil.PREF_HIDE_SCREEN_CAPTURE, false, null); //$NON-NLS-1$
	}

	public void run() {
		// Needs the handler, so this only works between setChatWindowHandler and dispose.
		Shell chat = getChatWindowHandler().getShell();
		chat.setMinimized(true);
		new ScreenShotShell(chat, false).open();
	}
}
