package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * Telephony group action to initiate a call via the People Action Framework for group of selected persons.
 * 
 */
public class TelephonyGroupAction extends CallGroupAction {


	private static final Logger _logger = Logger.getLogger(TelephonyGroupAction.class.getPackage()
			.getName());

	private boolean _processing;
	private int _interval;

	/**
	 * Constructor.
	 */
	public TelephonyGroupAction() {
		super();
		// Delay in milliseconds before another call may be started; a missing preference reads as
		// 0 from the store.
		_interval = TelephonyUIPlugin.getDefault().getPreferenceStore().getInt("startCallInterval");
	}

	/**
	 * Run the telephony action.
	 */
	public void run() {
		// Ignores repeat clicks while a call start is still in its cooldown window.
		if (_processing)
			return;

		_processing = true;
		try {
			TelephonyUtil.startAudioCall(getOnlinePersons());
			// The flag is cleared on the UI thread after the interval; Display.getCurrent() is
			// null off the UI thread, which would throw and land in the catch.
			Display.getCurrent().timerExec(_interval, new Runnable() {
				public void run() {
					_processing = false;
				}
			});
		} catch (Throwable t) {
			// Reset at once on failure so the action does not stay disabled.
			_processing = false;
			String message = NLS.bind("Error starting call with {0}", getOnlinePersons());
			_logger.log(Level.WARNING, message, t);
		}
	}

	/**
	 * @return false if hide telephony UI is set to true or both Voice Chat and
	 *         Telephony are disabled, true otherwise
	 */
	public boolean isVisible() {

		if (TelephonyUIPlugin.isHideTelephonyUI()) {
			return false;
		}

		if (!CommunityAdapter.isAllowVoiceChat() && !CommunityAdapter.isAllowTelephony()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true if no call is currently being started and the selected
	 * persons are a valid audio call selection.
	 */
	public boolean isEnabled() {

		// Disabled during the cooldown so the menu reflects the guard in run.
		if (_processing) {
			return false;
		}

		if(!TelephonyUtil.isValidAudioCallSelection(getAllPersons())){
			return false;
		}

		return true;
	}

	public String getText() {
		return Messages.create_voice_chat_with_group;
	}

	/**
	 * get the telephony icon.
	 * 
	 * @return ImageDescriptor
	 */
	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor call_group = ImageUtils.getImageDescriptor("images/Click_to_Call_18x18.png");
		if (SwtUtils.usingHighContrast()) {
			// In high contrast mode the icon is replaced by a scaled version.
			call_group = SwtUtils.getScaledImageDescriptor(call_group);
		}
		return call_group;
	}

}
