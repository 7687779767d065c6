/*
 * A group action that starts a video call with the group's online persons and blocks repeat clicks
 * for a while. run sets a processing flag that makes repeat runs return and isEnabled report
 * false. A display timer clears the flag after the "startCallInterval" preference in milliseconds,
 * and any failure clears it at once. The action is visible only when video is allowed and the
 * telephony UI is not hidden. It has a fixed label and the video icon.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class VideoGroupAction extends CallGroupAction {
	
	private static final Logger _logger = Logger.getLogger(VideoGroupAction.class.getPackage().getName());  
	
	/**
	 * Read once at construction from the plugin's preference store.
	 */
	private int _interval;
	private boolean _processing;
	
	public VideoGroupAction() {
		super();
		_interval = TelephonyUIPlugin.getDefault().getPreferenceStore().getInt( "startCallInterval" ); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	public void run() {
		
		// Repeat runs inside the window are dropped. For example, with an interval of 2000, a
		// click 500 ms after the first does nothing.
		if (_processing) {
			return;
		}
		_processing = true;
		try {
			// The call uses only online persons, while isEnabled validates all persons in the
			// group.
			TelephonyUtil.startVideoCall(getOnlinePersons());
			// This needs the UI thread for Display.getCurrent. Off that thread, the exception
			// lands in the catch below.
			Display.getCurrent().timerExec(_interval, new Runnable() {
				public void run() {
					_processing = false;
				}
			});
		}
		catch (Throwable ex) {
			// The flag is cleared straight away on failure, so a retry is not blocked for the
			// whole interval.
			_processing = false;
			String msg = NLS.bind("Error starting video call with {0}", getOnlinePersons());
			_logger.log(Level.WARNING, msg, ex);
		}
	}
	
	/**
	 * Hide the action if video is not allowed
	 * or if the telephony UI has been set to hidden
	 */
	@Override
	public boolean isVisible() {
		if(ServiceProviderUtil.isVideoAllowed() 
    		&& !TelephonyUIPlugin.isHideTelephonyUI()){
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isEnabled() {
		// The action stays disabled during the window even if the selection is valid.
		if (_processing) {
			return false;
		}
		return TelephonyUtil.isValidCallSelection(getAllPersons(), "video"); //$NON-NLS-1$
	}

	public String getText() {
		return Messages.start_video_with_sel_contact;
	}

	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor d = ImageUtils.getImageDescriptor("images/video_14x14.png");
		return SwtUtils.usingHighContrast() ? SwtUtils.getScaledImageDescriptor(d) : d;
	}
}
