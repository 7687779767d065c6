package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.MenuEnabledCallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Menu;

public class ToolBarVideoActions extends MenuEnabledCallAction {
	public static final String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarVideoActions";
	final static Logger _logger = Logger.getLogger(ToolBarVideoActions.class.getPackage().getName());
	boolean joinAsAudioEnabled = TelephonyUIPlugin.isJoinAsAudioEnabled();

	public ToolBarVideoActions() {
		// Built as a drop-down, so choosing it opens the "video" menu path and does not run an
		// action.
		super(AS_DROP_DOWN_MENU);
	}

	/*
	 * Adds the menu items for the action to the specified menu.
	 */
	public void addMenuItems(Menu menu) {
		ActionUtils.addCallActionMenuItemsWithPath(menu, getControl(),
				"video", false); //$NON-NLS-1$
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor imageDescriptor = null;

		// the icon can be either enabled or disabled in toolbar
		if (isEnabled())
		{
			imageDescriptor = ImageUtils.getImageDescriptor("images/oneUI/ST9_video.png"); //$NON-NLS-1$
		} else {
			imageDescriptor = ImageUtils.getImageDescriptor("images/oneUI/ST9_video_d.png"); //$NON-NLS-1$
		}

		return imageDescriptor;
	}

	@Override
	public String getMenuText() {
		return Messages.menu_video_controls;
	}

	/**
	 * Determines if the toolbar item is enabled.
	 * 
	 * @return true if the toolbar item is enabled, else false
	 */
	@Override
	public boolean isEnabled() {
		// Always enable video in a conference call when joining as audio is enabled.
		if (joinAsAudioEnabled && (getCall() != null)) {
			if (getCall().isConferenceCall())
				return true;
		}

		if (!super.isEnabled()) {
			return false;
		}
		try {
			// This checks the audio properties, so it cannot simply stay
			// disabled as an icon in the action toolbar.
			return ActionUtils.isVideoEnabled(getCall(), getConnectedParticipants());
		} catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.WARNING))
				_logger.log(Level.WARNING, e.getMessage(), e);
			return false;
		}

	}

	@Override
	public boolean isVisible() {
		CallInternal call = (CallInternal) getCall();

		// Always show video in a conference call when joining as audio is enabled.
		if (joinAsAudioEnabled && (getCall() != null)) {
			if (getCall().isConferenceCall())
				return true;
		}

		if (call != null) {
			/* Hide toolbar in cbr window for AudioOnly 2-party call */
			if (!isControlCallWindow() && call.isAudioCall())
				return false;
		}

		// For a video call with no local video, we should show the toolbar
		// Also we need to add check for video supported.
		if (call != null) {
			if (ActionUtils.isVideoSupported(call, getDeviceInUse())) {
				// dont show Video if paused
				if (!call.isPaused()) {
					// Hide video menu if isEnabled returns false
					return isEnabled();
				}
			}
		}

		return false;
	}

	@Override
	public String getToolTipText() {
		return SwtUtils.removeMnemonic(Messages.tooltip_video_controls);
	}

}
