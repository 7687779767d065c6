/*
 * Reacts to platform preference changes for three status preferences. For each one it asks
 * CommunityAdapter.isPreferenceChanged whether the new value differs from the setting PlatformUtil
 * reports as in effect. On the first such difference it queues a restart dialog on the UI thread.
 * A static flag on CommunityAdapter is shared by every listener and keeps the prompt to a single
 * showing, and choosing the first button restarts the client.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.EclipseRestartUtil;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.logging.Level;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;

/**
 * Prompts for a client restart when a status-related platform preference differs from the value
 * currently in effect.
 */
class RestartPromptPreferenceListener implements IEclipsePreferences.IPreferenceChangeListener {

	public void preferenceChange( IEclipsePreferences.PreferenceChangeEvent event ) {
		// A null event is ignored, and any key other than the three leaves preferenceChanged
		// false, so no prompt appears.
		if( event != null ) {
			String property = event.getKey();
			boolean preferenceChanged = false;

			if( "enableSUT".equals( property ) ) {
				preferenceChanged = CommunityAdapter.isPreferenceChanged( event, PlatformUtil.isSutEnabled() );
			}
			else if( "enableExtendedStatus".equals( property ) ) {
				preferenceChanged = CommunityAdapter.isPreferenceChanged( event, PlatformUtil.isExtendedStatusEnabled() );
			}
			else if( "enableTelephonyStatus".equals( property ) ) {
				preferenceChanged = CommunityAdapter.isPreferenceChanged( event, PlatformUtil.isTelephonyStatusEnabled() );
			}

			// Sets the shared flag before scheduling the dialog, so only one restart prompt is
			// shown however many preferences change; nothing here resets it.
			if( preferenceChanged == true && CommunityAdapter._restartDialogDisplayed == false ) {
				CommunityAdapter._restartDialogDisplayed = true;
				if( CommunityAdapter.logger.isLoggable( Level.FINE ) ) {
					CommunityAdapter.logger.fine( NLS.bind( LogMessages.preferenceChangeRequiresRestart, property ) );
				}

				// The dialog is queued onto the UI thread because preference events may arrive on
				// any thread.
				DisplayLoop.getDisplay().asyncExec( new Runnable() {

					@Override
					public void run() {
						// Button index 1 (Cancel) is the default; open blocks until the dialog
						// closes and returns the index of the pressed button, so 0 means the first
						// button.
						MessageDialog dialog =
								new MessageDialog( null, Messages.sametime, null, Messages.config_error_msg,
										MessageDialog.NONE, new String[] { Messages.restartNow, Messages.cancel }, 1 );

						if( dialog.open() == 0 ) // restart now
						{
							EclipseRestartUtil.restartClient();
						}
					}
				} );
			}
		}
	}
}
