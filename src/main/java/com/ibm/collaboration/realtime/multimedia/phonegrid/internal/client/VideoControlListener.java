/*
 * Reacts to moves of video SWT controls by redrawing the active shell on Mac only, and does
 * nothing on resize.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Listener for the video SWT controls
 */
public class VideoControlListener implements ControlListener {
	private final static Logger logger = Logger.getLogger(VideoControlListener.class.getPackage().getName());
	private final boolean cameraConnected;
	
	public VideoControlListener(boolean cameraConnected) {
		this.cameraConnected = cameraConnected;
	}
	
	/**
	 * Redraws only on Mac, and only when the event carries a display that has an active shell.
	 */
	public void controlMoved(final ControlEvent e) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("control moved "+e);
		}

		// on Mac, redraw the active shell when the control moves
		if (Tools.isMac()) {
			final Display display = e.display;
			if (display!=null) {
				final Shell activeShell = display.getActiveShell();
				if (activeShell!=null) {
					activeShell.redraw();	
				}
			}
		}
	}

	public void controlResized(ControlEvent e) {
		
	}
}
