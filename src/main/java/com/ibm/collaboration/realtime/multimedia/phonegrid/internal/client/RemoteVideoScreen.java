package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.progress.UIJob;

/**
 * On Mac only: re-adds the remote renderer to the canvas, stopping and restarting rendering if it was active.
 */

public class RemoteVideoScreen extends UIJob {
	private static final Logger		logger	= Logger.getLogger(RemoteVideoScreen.class.getPackage().getName());

	private final GIPSVideoChannel	videoChannel;
	private final Canvas			remoteCanvas;
	
	/**
	 * @param remoteCanvas The canvas that the remote user's image will show on
	 * @param videochannel The video channel that should be used
	 * @param name The name of the remote user
	 * @param width width on the canvas
	 * @param height height on the canvas
	 * @param index The array index in the Engine
	 */
	public RemoteVideoScreen(final Canvas remoteCanvas, final GIPSVideoChannel videochannel, final String name,
			final int width, final int height, final int index) {
		// Name, size and index arguments are accepted but not kept.
		super("Remote Video Adjustment");
		this.videoChannel = videochannel;
		this.remoteCanvas = remoteCanvas;
	}

	/**
	 * Does nothing except on Mac with a channel present; always returns OK, even after a logged
	 * video error.
	 */
	public IStatus runInUIThread(final IProgressMonitor monitor) {

		if ( Tools.isMac() && videoChannel != null ) {
			try {
				boolean wasRendering = false;
				if ( videoChannel.isRendering() ) {
					// Rendering is stopped before the renderer is re-added and restarted
					// afterwards only if it had been running, so an idle channel stays idle.
					videoChannel.stopRender();
					wasRendering = true;
				}

				if ( remoteCanvas != null ) {
					// The four floats map the renderer to the whole canvas, from 0.0 to 1.0 on
					// each side.
					videoChannel.addRemoteRenderer(remoteCanvas, 1, 0.0f, 0.0f, 1.0f, 1.0f);
				}

				if ( wasRendering ) {
					videoChannel.startRender();
				}
			} catch (final GIPSVideoException e) {
				if ( logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
		return Status.OK_STATUS;
	}
}
