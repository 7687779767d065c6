package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

public class CallWindowHandler {
	private static final Logger _logger = Logger.getLogger( CallWindowHandler.class.getName() );

	/**
	 * Maps call ID to its window; entries are removed only by the dispose listener, so a window
	 * whose shell was never disposed stays listed.
	 */
	private static Hashtable<String, ICallWindow> s_callWindows = new Hashtable<String, ICallWindow>();

	private static CallWindowDisposeListener s_listener = new CallWindowDisposeListener();

	final static String TELEPHONY_PREFS_ID = "com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyAudioVideoPreferencePage";

	private static final String WINDOW_POS_PREFERENCE_SETTING = "usePreviousCallWindowPos";
	private final static boolean _usePreviousCallWindowPos = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean( WINDOW_POS_PREFERENCE_SETTING );

	/**
	 *   Used to open the incoming Call Window.
	 *   The CallWindow is configured and its related CallWindowDisposeListener is added.
	 */
	public static void openCallWindow( Shell shell, IncomingCallEvent incomingCall ) {

		ICallWindow window = createCallWindow( null, incomingCall );

		if( _logger.isLoggable( Level.FINE ) ) {
			_logger.fine( "creating call window " );
		}

		String callId = incomingCall.getCallId();
		// The window is registered before open so that getCallWindow works while it opens; a
		// second event with the same ID replaces the earlier entry.
		s_callWindows.put( callId, window );

		if( incomingCall.isConferenceCall()
				&& incomingCall.getConferenceParticipantIds() != null
				&& incomingCall.getConferenceParticipantIds().size() > 0 ) {
			
			int iNum = incomingCall.getConferenceParticipantIds().size();

			for( int i = 0; i < iNum; i++ ) {
				// Only String entries are treated as participant IDs; anything else in the list is
				// skipped.
				if( incomingCall.getConferenceParticipantIds().get( i ) instanceof String ) {
					window.participantAdded( (String)incomingCall.getConferenceParticipantIds().get( i ) );
				}
			}
		}

		window.open();

		// apply the proper call window display settings - flashing taskbar, bring to front, always on top, etc. - as configured by the user
		applyCallWindowDisplaySettings( window );

		window.getShell().addDisposeListener( s_listener );

		if( Preferences.isEnableSoundAlerts() ) {
			// Sound choice: no endpoint plays the callee ring, a computer endpoint plays the
			// per-call incoming ring (which can be stopped by call ID), and any other plays the
			// general alert.
			if( window.getCall().getEndpoint() == null ) {
				TelephonyUIPlugin.getDefault().playSoundPath( Preferences.getSoundCalleeRing() );
			}
			else if( window.getCall().getEndpoint().isComputer() ) {
				TelephonyUIPlugin.getDefault().playIncomingRing( callId );
			}
			else {
				TelephonyUIPlugin.getDefault().playSoundPath( Preferences.getSoundAlert() );
			}
		}
	}

	/**
	 *   Used to open the incoming voice Call Window, reusing an existing one if present.
	 *   The CallWindow is configured and its related CallWindowDisposeListener is added.
	 */
	public static void openVoiceCallWindow( Shell shell, IncomingCallEvent incomingCall )  {
		String callId = incomingCall.getCallId();
		ICallWindow window;

		// A window already registered for this call is reused and only its action bar is redrawn,
		// so a repeated event does not open a second window.
		if( s_callWindows.get( callId ) == null ) {

			window = createCallWindow( null, incomingCall );

			if( _logger.isLoggable( Level.FINE ) ) {
				_logger.fine( "new call window" );
			}
			s_callWindows.put( callId, window );
		}
		else {
			window = s_callWindows.get( callId );
			window.redrawActionBar();
		}

		window.open();

		// apply the proper call window display settings - flashing taskbar, bring to front, always on top, etc. - as configured by the user
		applyCallWindowDisplaySettings( window );

		window.getShell().addDisposeListener( s_listener );

		if( Preferences.isEnableSoundAlerts() ) {
			TelephonyUIPlugin.getDefault().playIncomingRing( callId );
		}
	}

	public static void createCallWindow( final IncomingCallEvent incomingCall )
	{
		// syncExec runs the creation on the UI thread and blocks the caller until the window is
		// registered, so it can be looked up as soon as this returns.
		DisplayLoop.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {

				ICallWindow window = createCallWindow( null, incomingCall );
				String callId = incomingCall.getCallId();
				s_callWindows.put( callId, window );
			}
		});
	}

	/**
	 * Opens a call window that has already been created and applies the call window display
	 * settings configured by the user.
	 *
	 * @param window
	 */
	public static void openCallWindow( final ICallWindow window ) {
		window.open();

		// apply the proper call window display settings - flashing taskbar, bring to front, always on top, etc. - as configured by the user
		applyCallWindowDisplaySettings( window );

		window.getShell().addDisposeListener( s_listener );
	}

	/**
	 * Centers the call window on the primary monitor unless the window is configured to position itself in the previously used position.
	 * @param window
	 */
	private static void centerCallWindow( final ICallWindow window ) {
		if( !_usePreviousCallWindowPos ) {
			Rectangle primaryMonitorBounds = window.getShell().getDisplay().getPrimaryMonitor().getBounds();
			Rectangle windowBounds = window.getShell().getBounds();
			// Centers on the primary monitor, e.g. monitor x=0 width=1920 and window width=400
			// give x=760; a window wider than the monitor gets a negative offset.
			int x = primaryMonitorBounds.x + ( primaryMonitorBounds.width - windowBounds.width ) / 2;
			int y = primaryMonitorBounds.y + ( primaryMonitorBounds.height - windowBounds.height ) / 2;
			window.getShell().setLocation( x, y );
		}
	}

	/**
	 * Opens a call window for the given call and expected addresses
	 */
	public static void openCallWindow( Shell parentShell, Call call, Address[] addresses ) {

		openCallWindow( call, addresses );
	}

	/**
	 * Opens a call window for the given call using its expected addresses
	 */
	public static void openCallWindow( Call call ) {

		// The cast assumes the call's options are a CallOptionsInternal; the expected addresses
		// become the listed participants.
		openCallWindow( call, ( (CallOptionsInternal)call.getCallOptions() ).getExpectedAddresses() );
	}

	public static void openCallWindow( Call call, Address[] addresses ) {
		ICallWindow window = createCallWindow( call, null );

		String callID = call.getId();
		s_callWindows.put( callID, window );

		// register the callees here
		for( int i = 0; i < addresses.length; i++ ) {
			window.participantAdded( addresses[i].getParticipantId() );
		}
		// if this is a video call, then always show partipant area when opening the call window.
		if( call.isVideoCall() ) {
			window.displayParticipantArea( true );
		}

		window.open();

		// apply the proper call window display settings - flashing taskbar, bring to front, always on top, etc. - as configured by the user
		applyCallWindowDisplaySettings( window );

		window.getShell().addDisposeListener( s_listener );
	}

	/**
	 * Apply all window display settings - flashing task bar, bring to front, centering, and always on top - onto the call window as
	 *   configured by the user.
	 *   Note - the call window should be centered after calling 'flashTaskbar()' but before calling 'bringToFront()'!!
	 * @param window
	 */
	public static void applyCallWindowDisplaySettings( final ICallWindow window ) {
		if( window == null || window.getShell() == null || window.getShell().isDisposed() ) {
			return;
		}

		// display all of the available call window customizations that have been configured by the user
		if( CallWindowHandler.isFlashTaskbar() ) {
			CallWindowHandler.flashTaskbar( window.getShell(), window.getWindowUtils() );
		}
		// Centering runs after the flash, because on Mac flashTaskbar moves the shell to the
		// bottom, and before bringToFront so the raised window is already in its final place.
		centerCallWindow( window );
		if( CallWindowHandler.isBringToFront() ) {
			CallWindowHandler.bringToFront( window.getShell(), window.getWindowUtils() );
		}
		if( CallWindowHandler.isAlwaysOnTop() ) {
			CallWindowHandler.setCallWindowAlwaysOnTop( window.getShell(), window.getWindowUtils() );
		}
	}

	public static ICallWindow getCallWindow( final String callId ) {
		ICallWindow window = null;
		if( callId == null ) {
			return window;
		}
		else if( s_callWindows.containsKey( callId ) ) {
			window = s_callWindows.get( callId );
		}
		return window;
	}

	public static Hashtable<String, ICallWindow> getAllOpenCallWindows() {
		// This hands out the live table, not a copy; changes by the caller affect window tracking.
		return s_callWindows;
	}
	
	/**
	 * Opens the Telephony Audio-Video Preference Page
	 */
	public static void showTelephonyPreferences() {
		WorkbenchAdapter.showPreferences( TELEPHONY_PREFS_ID );
	}

	public static void handleShutdown() {
		if( s_callWindows == null || s_callWindows.size() == 0 ) {
			return;
		}

		// The keys are copied first, since window.close() disposes shells and the dispose
		// listener removes entries during this loop.
		for( String key : new ArrayList<String>( s_callWindows.keySet() ) ) {
			ICallWindow window = s_callWindows.get( key );
			if( window != null && window.getShell() != null && !window.getShell().isDisposed() ) {
				// leave active computer calls before closing their windows
				if( window.getCall().getEndpoint() != null && window.getCall().getEndpoint().isComputer() ) {
					Call call = window.getCall();
					if( call != null && call.isActive() ) {
						try {
							call.leaveCall();
						}
						catch( TelephonyServiceException e ) {
							if( _logger.isLoggable( Level.WARNING ) ) {
								_logger.log( Level.WARNING, e.getMessage(), e );
							}
						}
					}
				}
				// Marks the close as not the default close before closing.
				window.setNotDefaultClose( true );
				window.close();
			}
		}
	}

	public static void updateAllCallWindows() {
		if( s_callWindows == null || s_callWindows.size() == 0 ) {
			return;
		}

		for( String key : s_callWindows.keySet() ) {
			ICallWindow window = s_callWindows.get( key );
			if( window.getShell() != null && !window.getShell().isDisposed() ) {
				window.updateCallWindowUI();
			}
		}
	}

	static class CallWindowDisposeListener implements DisposeListener {
		@Override
		public void widgetDisposed( DisposeEvent e ) {

			Object source = e.getSource();
			// Finds the entry whose shell matches the disposed widget and drops it; break ends the
			// loop right after removal so the iterator is not advanced over a changed table.
			Iterator<String> it = s_callWindows.keySet().iterator();
			while( it.hasNext() ) {
				Object key = it.next();
				ICallWindow callwindow = s_callWindows.get( key );
				if( source == callwindow.getShell() ) {
					s_callWindows.remove( key );
					break;
				}
			}
		}
	}

	boolean broughtToWayFront = false;

	// ---------- DND UI Code ----------------
	private static void bringToFront( final Shell activeShell, final WindowUtils winutil ) {

		// The shell that currently has focus is captured before any change, so the call window can
		// be placed above it.
		Shell localShell = activeShell.getDisplay().getActiveShell();

		if( activeShell.getMinimized() ) {
			// On Windows with WindowUtils the shell is restored without taking focus; elsewhere
			// un-minimizing may activate it.
			if( winutil != null && OSUtils.isWin32() ) {
				winutil.restoreWhenMinimizedWOActivating();
			}
			else {
				activeShell.setMinimized( false );
			}
		}

		if( OSUtils.isMac() ) {
			activeShell.forceActive();
		}
		else {
			if( localShell != null ) {
				localShell.setActive();
				localShell.moveAbove( activeShell );
			}
			// localShell may be null here; the call window is still moved above it.
			activeShell.moveAbove( localShell );

			if( winutil != null ) {
				// Switching on-top on and straight off raises the window in z order without
				// leaving it pinned or stealing focus.
				winutil.setOnTopWOActivating( true );
				winutil.setOnTopWOActivating( false );
			}
		}
	}
	
	private static void flashTaskbar( final Shell localShell, final WindowUtils winutil ) {

		if( winutil == null ) {
			return;
		}

		if( OSUtils.isLinux() ) {
			// taskbar flashing is not done on Linux
			return;
		}
		else if( OSUtils.isMac() ) {
			// move the shell to the bottom of the z order
			localShell.moveBelow( null );
		}

		winutil.notifyUser( true );

		// Flashing stops the first time the shell is activated or closed, and the listener then
		// removes itself so it runs only once.
		localShell.addShellListener( new ShellListener() {
			@Override
			public void shellActivated( ShellEvent arg0 ) {
				localShell.removeShellListener( this );
				winutil.notifyUser( false );
			}

			@Override
			public void shellClosed( ShellEvent arg0 ) {
				localShell.removeShellListener( this );
				winutil.notifyUser( false );
			}

			@Override
			public void shellDeactivated( ShellEvent arg0 ) {}

			@Override
			public void shellDeiconified( ShellEvent arg0 ) {}

			@Override
			public void shellIconified( ShellEvent arg0 ) {}
		} );
	}

	/**
	 * winutil is not null-checked here, unlike bringToFront and flashTaskbar.
	 */
	private static void setCallWindowAlwaysOnTop( final Shell localShell, final WindowUtils winutil ) {
		winutil.setOnTop( true );
	}

	private static boolean isFlashTaskbar() {
		return AlertManagerPlugin.getDefault().getPreferenceStore().getBoolean( "pref_event_9_option_2" );
	}

	private static boolean isBringToFront() {

		return AlertManagerPlugin.getDefault().getPreferenceStore().getBoolean( "pref_event_9_option_1" );
	}

	private static boolean isAlwaysOnTop() {

		return TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean( "callwindowAlwaysOnTop" );
	}

	public static boolean isMyStatusDND( String communityID ) {
		Person localPerson = PeopleUtil.getLocalPerson( communityID );

		if( localPerson != null ) {
			// Status codes 3 and 8 are both treated as do-not-disturb.
			if( localPerson.getStatus() == PeopleUtil.STATUS_DND
					|| localPerson.getStatus() == 8 ) {
				return true;
			}
		}

		return false;
	}

	public static boolean showIncomingCallNotification( IncomingCallEvent event ) {

		boolean showNotification = ( AlertManagerPlugin.getDefault().getPreferenceStore()
				.getBoolean( "pref_event_9_alert_incoming" ) || AlertManagerPlugin.getDefault()
						.getPreferenceStore().getBoolean( "pref_event_9_not_alert_phone" ) );

		// The do-not-disturb preference can only suppress a notification that is otherwise shown,
		// and only while SUT is enabled.
		if( CommunityAdapter.isSUTEnabled() && showNotification ) {
			if( isMyStatusDND( event.getCommunityId() ) ) {
				showNotification = !AlertManagerPlugin.getDefault().getPreferenceStore().getBoolean( "pref_event_9_not_alert_dnd" );
			}
		}

		return showNotification;
	}

	public static List<ICallWindow> getActiveVideoCallWindows() {
		List<ICallWindow> activeVideoCallWindows = new ArrayList<ICallWindow>();
		Iterator<String> it = s_callWindows.keySet().iterator();
		while( it.hasNext() ) {
			Object key = it.next();
			ICallWindow cw = s_callWindows.get( key );
			// Voice-chat windows are collected along with video ones.
			if( cw.isVideoCall() || cw.isVoiceChat() ) {
				activeVideoCallWindows.add( cw );
			}
		}
		return activeVideoCallWindows;
	}

	public static void handleMissedCallUIUpdates( final ICallWindow window, boolean stopCallSound ) {

		// Auto close the incoming call window when it is missed.
		if( stopCallSound ) {
			// if this call window has been ringing, then stop it
			TelephonyUIPlugin.getDefault().stopIncomingRing( window.getCallID() );
		}

		boolean closeWindow = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean( "closeWindow2" );

		// The window is closed only when it is an incoming call, its shell is still live and the
		// "closeWindow2" preference is on; otherwise it stays open marked as missed.
		if( window.isIncomingCall() && window.getShell() != null && !window.getShell().isDisposed() && closeWindow ) {
			window.setNotDefaultClose( true );
			window.close();
		}
		else {
			// Otherwise, set the call window UI to show "missed call"
			if( !window.isConnected() && window.isIncomingCall() ) {
				window.setMissedCall( true );
			}
			// and redraw the call button area
			window.updateCallWindowUI();
			window.recreateButtonArea();
		}
	}
	
	/**
	 * Checks what kind of call window is needed for the versions of openCallWindow
	 * Note if both call and incomingCall are set call will be used
	 * @param call
	 * @param incomingCall
	 * @return the new call window, or null if neither call nor incomingCall is set
	 */
	private static ICallWindow createCallWindow( final Call call, final IncomingCallEvent incomingCall ) {
		// When both arguments are given the call wins; with neither, null is returned and callers
		// would then fail at the first window use.
		if (call != null) {
			return new CallWindow( null, call );
		} else if (incomingCall != null) {
			return new CallWindow( null, incomingCall );
		} else {
			return null;
		}
	}
}
