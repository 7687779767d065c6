package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

@SuppressWarnings("restriction")
public class ToolBarVideo extends CallAction {
	final static Logger _logger = Logger.getLogger(ToolBarVideo.class.getPackage().getName());
	public static final String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarVideo";
	/**
	 * Read once when the action is built, so a change to the setting takes effect only for new
	 * instances.
	 */
	boolean joinAsAudioEnabled = TelephonyUIPlugin.isJoinAsAudioEnabled();
	Menu menu = null;
	String text = "";

	public ToolBarVideo() {
	}

	@Override
	public int getAccelerator() {
		// return accelerator to call toolbar
		// SWT.CTRL|'E';
		return 0x40045;
	}

	@Override
	public void run() {
		Call call = getCall();

		if (getControl() != null && call != null) {
			if (call.getId() == null) {
				return;
			}

			/*
			 * Check if there are more than one participants
			 */
			if (getParticipants().length < 2 && !call.isConferenceCall()) {
				return;
			}

			if (call.isVideoCall()) {
				// call Telephony control to stop video and stop video stream
				// from sending out for the call
				getControl().stopVideo(call);
				// call Telephony control to stop video UI and initiate
				// necessary action for UI logic
				getControl().stopVideoUI();
			} else {
				// call Telephony control to start video UI and initiate
				// necessary action for UI logic
				getControl().startVideoUI();

				// call Telephony control to start video and start video stream
				// from sending out for the call
				getControl().startVideo(call);

				// resize call windows' locations
				doControlwindowresize();
			}
		}
	}

	@Override
	public boolean isEnabled() {
		if (!super.isEnabled()) {
			return false;
		}

		// For a multi-party call joined as audio, enable the video icon so
		// that video can be started without pressing the join button.
		if (joinAsAudioEnabled && getCall() != null) {
			// Returns true before the line-rate and participant checks, so a conference call
			// joined as audio can start video without joining again.
			if (getCall().isConferenceCall())
				return true;
		}
		boolean canEnable = false;
		try {
			canEnable = ActionUtils.isVideoEnabled(getCall(), getConnectedParticipants())
					&& checkForLineRateSupport();
		} catch (TelephonyServiceException e) {
			// A service failure leaves canEnable false, so the button is disabled and not broken.
			if (_logger.isLoggable(Level.WARNING))
				_logger.log(Level.WARNING, e.getMessage(), e);
		}
		return canEnable;

	}

	private boolean checkForLineRateSupport() {
		// Only the call window knows the line rate; other controls do not restrict video by it.
		if (isControlCallWindow()) {
			return ((CallWindow) getControl()).getCanShowVideoAccordingToLineRate();
		}

		return true;
	}

	@Override
	public String getToolTipText() {
		Call call = getCall();
		if (call == null) // this happens when Video is replaced by call
							// back video
		{
			return SwtUtils.removeMnemonic(Messages.start_my_video);
		} else {
			if (call.isVideoCall()) {
				return SwtUtils.removeMnemonic(Messages.stop_my_video);
			} else {
				return SwtUtils.removeMnemonic(Messages.start_my_video);
			}
		}
	}

	public String getMenuText() {
		Call call = getCall();
		if (call == null) // this happens when Video is replaced by call
							// back video
		{
			return Messages.start_my_video;
		} else {
			if (call.isVideoCall()) {
				return Messages.stop_my_video;
			} else {
				return Messages.start_my_video;
			}
		}
	}

	@Override
	public boolean isVisible() {
		Call call = getCall();

		// Hidden while the local user is paused or the call is not connected, regardless of device
		// support.
		if (call == null || isLocalUserPaused() || !call.isConnected()) {
			return false;
		}

		if (!ActionUtils.isVideoSupported(call, getDeviceInUse())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Assumes both video canvases and the control shell exist; a null canvas throws here.
	 */
	public void adjustWindowsLocationOnMac() {
		Rectangle localVideoLoc = getLocalVideoCanvas().getShell().getBounds();
		Rectangle remoteVideoLoc = getRemoteVideoCanvas().getShell().getBounds();
		Rectangle displayBound = getControlShell().getDisplay().getPrimaryMonitor().getBounds();
		Rectangle controlBound = getControlShell().getBounds();

		// Calculate the location of the center of the screen
		int centerX = displayBound.x + (displayBound.width - controlBound.width) / 2;
		int centerY = displayBound.y + (displayBound.height - controlBound.height) / 2;

		// Adjust control window to center of screen
		if (localVideoLoc.y + localVideoLoc.height > centerY) {
			// The control window is placed at least 10 pixels under the local video and never
			// above centre.
			int tmpCenterY = Math.max(centerY, localVideoLoc.y + localVideoLoc.height + 10);
			getControlShell().setLocation(centerX, tmpCenterY);
		}

		// Move control window and video window so that video windows is
		// located inside the screen
		if (localVideoLoc.x + localVideoLoc.width > displayBound.width) {
			// Both video windows move left by the same amount so they keep their relative
			// position, ending 10 pixels inside the right edge of the primary monitor.
			int offset = localVideoLoc.x + localVideoLoc.width - displayBound.width + 10;
			localVideoLoc.x -= offset;
			getLocalVideoCanvas().getShell().setBounds(localVideoLoc);
			remoteVideoLoc.x -= offset;
			getRemoteVideoCanvas().getShell().setBounds(remoteVideoLoc);
		}
	}

	public String getTextForVideo() {
		Call call = getCall();
		if (call == null){ // this happens when Video is replaced by call back
								// video
			return SwtUtils.removeMnemonic(Messages.start_my_video);
		}else {
			if (call.isVideoCall()) {
				return SwtUtils.removeMnemonic(Messages.stop_my_video);
			} else {
				return SwtUtils.removeMnemonic(Messages.start_my_video);
			}
		}
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor imageDescriptor = null;
		if (isEnabled()) {
			// getCall() is only dereferenced after isEnabled() is true; the disabled branch shows
			// the start icon even during a video call.
			if (getCall().isVideoCall())
				imageDescriptor = ImageUtils.getImageDescriptor("images/Stop_Video_24x24.png"); //$NON-NLS-1$
			else
				imageDescriptor = ImageUtils.getImageDescriptor("images/Start_Video_24x24.png"); //$NON-NLS-1$
		} else {
			imageDescriptor = ImageUtils.getImageDescriptor("images/Start_Video_24x24_Dis.png"); //$NON-NLS-1$
		}
		// High Contrast Scheme Support
		if (SwtUtils.usingHighContrast()) {
			imageDescriptor = SwtUtils.getScaledImageDescriptor(imageDescriptor);
		}
		return imageDescriptor;
	}
}
