/*
 * A person action that starts an audio call with its persons and blocks repeat clicks for a while.
 * run sets a processing flag, which makes later runs return at once and makes isEnabled report
 * false. A display timer clears the flag after the "startCallInterval" preference, in
 * milliseconds. Visibility follows the show-call setting, and enablement otherwise follows the
 * audio-validity check on the persons.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class TelephonyPersonAction extends PersonAction {
	
	private static final Logger _logger = Logger.getLogger(TelephonyPersonAction.class.getPackage().getName());

	/**
	 * Read once in the constructor, so a later preference change does not affect an existing
	 * action.
	 */
	private int _interval;
	private boolean _processing;
	
	public TelephonyPersonAction() {
		super();
		_interval = TelephonyUIPlugin.getDefault().getPreferenceStore().getInt( "startCallInterval" ); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	public void run() {
		
		// Runs during the window are ignored. For example, with an interval of 3000, a second
		// click one second later returns without starting a call.
		if (_processing) {
			return;
		}
		_processing = true;
		try {
			TelephonyUtil.startAudioCall(getPersons());
			// Display.getCurrent requires the UI thread. Off that thread, the resulting exception
			// is caught below after the call has already been started.
			Display.getCurrent().timerExec(_interval, new Runnable() {
				public void run() {
					_processing = false;
				}
			});
		}
		catch (Throwable ex) {
			// On any failure, the flag is cleared at once so the user can try again.
			_processing = false;
			String msg = NLS.bind("Error starting call with {0}", getPersons());
			_logger.log(Level.WARNING, msg, ex);
		}
	}

	/**
	 * The action is visible only when the call action is to be shown.
	 */
	public boolean isVisible() {
		return TelephonyUtil.isShowCallAction();
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.people.actions.PersonAction#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor d = ImageUtils.getImageDescriptor("images/Click_to_Call_18x18.png");
		return SwtUtils.usingHighContrast() ? SwtUtils.getScaledImageDescriptor(d) : d;
	}

	@Override
	public boolean isEnabled() {
		// Listeners learn about this change only when refreshStatus fires.
		if (_processing) {
			return false;
		}
		return TelephonyUtil.isValidAudioCallSelection(getPersons());
	}
	
	/**
	 * The property change events carry null values, which makes listeners ask for enablement and
	 * text again.
	 */
	public void refreshStatus() {
		firePropertyChange(ENABLED, null, null);
		firePropertyChange(TEXT, null, null);
	}

}
