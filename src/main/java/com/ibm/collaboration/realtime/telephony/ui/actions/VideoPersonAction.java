/*
 * A person action that starts a video call with its persons and blocks repeat clicks for a while.
 * run sets a processing flag that makes repeat runs return and isEnabled report false. A display
 * timer clears the flag after the "startCallInterval" preference in milliseconds, and any failure
 * clears it at once. The action is visible only when video is allowed and the telephony UI is not
 * hidden. VideoActionDelegate and the chat-window delegate look this action up by class name.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.actions.PersonAction;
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

public class VideoPersonAction extends PersonAction {
	
	private static final Logger _logger = Logger.getLogger(VideoPersonAction.class.getPackage().getName());  
	
	/**
	 * Read once at construction, so later preference changes do not apply.
	 */
	private int _interval;
	private boolean _processing;
	
	public VideoPersonAction() {
		super();
		_interval = TelephonyUIPlugin.getDefault().getPreferenceStore().getInt( "startCallInterval" ); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	public void run() {
		
		// Repeat runs inside the window are ignored. For example, with an interval of 3000, a
		// second run after 1000 ms starts nothing.
		if (_processing) {
			return;
		}
		_processing = true;
		try {
			TelephonyUtil.startVideoCall(getPersons());
			// Requires the UI thread for Display.getCurrent. Off that thread, the exception is
			// caught below after the call has already been started.
			Display.getCurrent().timerExec(_interval, new Runnable() {
				public void run() {
					_processing = false;
				}
			});
		}
		catch (Throwable ex) {
			// Any failure clears the flag immediately, so the action can be retried.
			_processing = false;
			String msg = NLS.bind("Error starting video call with {0}", getPersons());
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

	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor d = ImageUtils.getImageDescriptor("images/video_14x14.png");
		return SwtUtils.usingHighContrast() ? SwtUtils.getScaledImageDescriptor(d) : d;
	}

	@Override
	public boolean isEnabled() {
		// Returns false during the window, but listeners see the change only after refreshStatus.
		if (_processing) {
			return false;
		}
		return TelephonyUtil.isValidCallSelection(getPersons(), "video"); //$NON-NLS-1$
	}
	
	/**
	 * The null-valued property events make listeners ask for enablement and text again.
	 */
	public void refreshStatus() {
		firePropertyChange(ENABLED, null, null);
		firePropertyChange(TEXT, null, null);
	}
}
