/*
 * Runs the alert subsystem as a plugin singleton. When a new window appears, it brings the window
 * to front, flashes it or plays a sound, according to per-event preferences. It keeps per-key
 * alert settings in an alertsettings.xml file under the plugin's state location. A settings lookup
 * tries the XML file first, then the alertSettings extension point, whose contributions are saved
 * into the file the first time they are read, and finally a "<default>" entry created on demand.
 * Every write rebuilds the XML tree through getMemento and writes it back whole with saveMemento.
 * Sounds are resolved to a readable file and played through a lazily created AudioManager.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alertmanager.strings.LogMessages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;
import com.ibm.collaboration.realtime.util.AudioManager;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator. The constructor publishes the instance for getDefault, and stop clears it, so
 * getDefault returns null once the plugin has stopped.
 */
public class AlertManagerPlugin extends RtcUIPlugin{
	
	private static AlertManagerPlugin plugin;

	private AudioManager manager;
	
	private static final Logger logger = Logger.getLogger(AlertManagerPlugin.class.getName());

	/**
	 * Key under which a shell's data records that the user clicked inside it; the flash job stops
	 * rescheduling once a value is stored there.
	 */
	private static final String SHELL_ACTIVATED = "shellActivated";
	public final static MessageEventCode optimizeNotification4Acc = new MessageEventCode("/plugin/acc/optimizeNotification4Acc"); //$NON-NLS-1$
	/**
	 * Preference name of the optimized-alerts flag, written by optimizeAlertsChanged and reset by
	 * start.
	 */
	public static final String PREF_OPTIMIZE_ALERTS = "optimizeAlerts";
	/**
	 * Created on first use by getAudioManager; stop closes its clips only if it was ever created.
	 */
	private AudioManager audioManager;
	/**
	 * Initializes a new instance of the AlertManagerPlugin class.
	 */
	public AlertManagerPlugin()
	{
		plugin = this;
	}

	/*  (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.ui.RtcUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// Reset on every start, so the optimized flag never carries into a new session, although
		// the alert settings that optimizeAlertsChanged rewrote stay saved.
		getPreferenceStore().setValue(PREF_OPTIMIZE_ALERTS, false);
		// the alert preferences' first values, once (setDefaultPrefs marks them saved)
		if (!getPreferenceStore().getBoolean("pref_alertbubble_saved_settings_available")) {
			new AlertManagerEventHandler().setDefaultPrefs(getPreferenceStore());
		}
		
		// Load extensions in a background thread
		Job loadExtensionsJob = new Job("loadExtensions")
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				loadAlertSettingsExtensions();
				return Status.OK_STATUS;
			}
		};

		// A system job is kept out of the progress UI. Running the extension scan here stores
		// contributed settings in the XML file early, so later lookups usually find them in the
		// file; the returned array is not used.
		loadExtensionsJob.setSystem(true);
		loadExtensionsJob.schedule();
	}

	/*  (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.ui.RtcUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault returns null from here on.
		plugin = null;
		super.stop(context);
		
		//close the playing sound if playing on exiting program
		if (audioManager != null)
		{
			audioManager.closeAllClips();
		}
	}

	/**
	 * Gets the singleton instance of the AlertManagerPlugin.
	 * 
	 * @return Instance of the AlertManagerPlugin.
	 */
	public static AlertManagerPlugin getDefault()
	{
		return plugin;
	}
	
	public String getPluginFilePath()
	{
		try
		{
			// Resolves the plugin's root entry to a concrete URL. A non-file protocol yields null
			// because there is no directory path to return.
			URL pluginURL = FileLocator.resolve(find(new Path("")));
			if (!pluginURL.getProtocol().equals("file"))
				return null;

			String pluginPath = pluginURL.getPath();

			// On Windows the path to the plugin should not contain a
			// leading slash or any forward slashes.
			if (File.separatorChar == '\\')
			{
				// A URL path such as "/C:/apps/plugin/" becomes "C:\apps\plugin\". The leading
				// slash is dropped only when a drive letter and colon follow it.
				if (pluginPath.charAt(0) == '/' && pluginPath.length() > 3 && pluginPath.charAt(2) == ':')
					pluginPath = pluginPath.substring(1);

				pluginPath = pluginPath.replace('/', '\\');
			}

			return pluginPath;
		}
		catch (Exception e)
		{
			// Any exception during resolution is reported as null, the same as a non-file URL.
			return null;
		}
	}

	/**
	 * Defers the alert actions until the shell is first shown. Separately, on Windows, it
	 * minimizes the shell on its first activation when the bring-to-front option is off. Both
	 * listeners remove themselves after one use.
	 */
	public void handleNotification(final Shell newShell, final int notificationType)
	{
		// Do the notifications after we know that the window has been
		// realized.
		newShell.addListener(SWT.Show, new Listener() {
			// Makes the listener act only once, even if another Show event reaches it.
			boolean handled = false;

			public void handleEvent(Event ev) {
				if (ev.type == SWT.Show && !handled) {
					handled = true;
					newShell.removeListener(SWT.Show, this);

					// asyncExec runs doNotification after the current event finishes, when the
					// shell is visible, so restacking, minimizing and flashing act on a realized
					// window.
					newShell.getDisplay().asyncExec(new Runnable() {
						public void run() {
							doNotification(newShell, notificationType);
						}
					});
				}
			}
		});
		
		newShell.addShellListener(new ShellAdapter()
		{
			// The preference read here is always event 1's, whatever notificationType was passed.
			public void shellActivated(ShellEvent e) {
				
				//if "Bring chat window to front" is not specified, we need to minimize the new chat window
				if (!getPluginPreferences().getBoolean("pref_event_1_option_1") && 
						OSUtils.isWin32()) //windows only
				{
					((Shell)e.getSource()).setMinimized(true);
				}
	
				//after the first time, remove it
				((Shell)e.getSource()).removeShellListener(this);
			}

		});
		
		
	}
	
	/**
	 * Reads four preferences named from the event type. For example, type 5 reads
	 * pref_event_5_option_1 (bring to front), pref_event_5_option_2 (flash),
	 * pref_event_5_playsound and pref_event_5_soundfile.
	 */
	public void doNotification(Shell newShell, int notificationType)
	{
		String prefix = "pref_event_" + notificationType;
		// Created lazily and shared by the bring-to-front and flash branches, so at most one
		// WindowUtils is made per call.
		WindowUtils util = null;
		
		boolean bringToFrontPref = getPrefAsBoolean(prefix + "_option_1");
		boolean flashWindowPref = getPrefAsBoolean(prefix + "_option_2");
		boolean playSoundPref = getPrefAsBoolean(prefix + "_playsound");
		String filePathPref = getPref(prefix + "_soundfile");

		if (bringToFrontPref)
		{
			if (util == null)
				util = WindowUtils.createInstance(newShell);

			// On Windows, also move the shell above the others
			if (OSUtils.isWin32()) {
				newShell.moveAbove(null);
			}

			// setOnTop applies on every platform; moveAbove only adds a Windows-specific restack.
			util.setOnTop(true);
		}
		// On Linux, minimize the new window if bringToFront is false
		else if (OSUtils.isLinux())
		{
			// Minimize the window
			newShell.setMinimized( true );
		}

		if (flashWindowPref)
		{
			if (util == null)
				util = WindowUtils.createInstance(newShell);

			final WindowUtils finalUtil = util;
			final Shell finalShell = newShell;

			// Clears any click flag left on the shell by an earlier alert, so flashing starts
			// again for this notification.
			finalShell.setData(SHELL_ACTIVATED, null); //initialize the flag

			// On MacOS, notify once and cancel the notification later
			// instead of blinking.
			if (OSUtils.isMac())
			{
				// notifyUser(true) is called once and undone with notifyUser(false) on the first
				// activation or close of the shell.
				finalUtil.notifyUser(true);

				// Cancel the notification when the window has been activated or
				// closed
				newShell.addShellListener(new ShellListener()
				{
					public void shellActivated(ShellEvent e)
					{
						try
						{
							// The listener is removed before notifyUser runs. Any failure is only
							// logged at FINE level.
							finalShell.removeShellListener(this);
							finalUtil.notifyUser(false);
						}
						catch (Throwable t)
						{
							logger.logp(Level.FINE, AlertManagerPlugin.class.getName(), "shellActivated", t.toString(), t); //$NON-NLS-1$
						}
					}

					public void shellClosed(ShellEvent e)
					{
						try
						{
							finalShell.removeShellListener(this);
							finalUtil.notifyUser(false);
						}
						catch (Throwable t)
						{
							logger.logp(Level.FINE, AlertManagerPlugin.class.getName(), "shellClosed", t.toString(), t); //$NON-NLS-1$
						}
					}

					public void shellDeactivated(ShellEvent e)
					{
						// Do nothing
					}

					public void shellDeiconified(ShellEvent e)
					{
						// Do nothing
					}

					public void shellIconified(ShellEvent e)
					{
						// Do nothing
					}
				});
			}
			else
			{
				// On other platforms, flashing is a self-rescheduling UI job that alternates
				// notifyUser(true) and notifyUser(false). It stops rescheduling when the shell is
				// disposed or the click flag is set. With the default 500 ms interval, the window
				// toggles twice a second until clicked.
				final UIJob job = new UIJob("Flash Window Job") {
					private boolean notifying = true;
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						if (!finalShell.isDisposed()) {
							if (!isShellActivated(finalShell) ) {
							
								finalUtil.notifyUser(notifying);
								notifying = !notifying;
				
								// reschedule the job.
								schedule(Platform.getPreferencesService().
										getLong("com.ibm.collaboration.realtime.chatwindow", "blinkInterval", 500L, null));
								
							}
						}
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}

			//to stop blinking when the window is on top and someone clickes in the window, add the window listener
			addClickListener(finalShell, new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					finalShell.setData(SHELL_ACTIVATED, Boolean.TRUE);
				}
			}	);
		}

		// A null or empty sound file path skips the sound even when playing is enabled.
		if (playSoundPref && filePathPref != null && filePathPref.length() > 0)
		{
			playAlertSound(filePathPref);
		}
	}

	/**
	 * Recurses depth-first over the children present now; all controls share the same listener
	 * instance.
	 */
	private void addClickListener(Control control, MouseListener listener) {
		control.addMouseListener(listener);
		if (control instanceof Composite) {
			for (Control child : ((Composite)control).getChildren()) {
				addClickListener(child, listener);
			}
		}
	}
	
	
	/**
	 * Any non-null value counts. In this class, only the mouse listener in doNotification sets it,
	 * so activating the shell alone does not stop the flash job.
	 */
	private boolean isShellActivated(Shell shell) {
		if (shell.getData(SHELL_ACTIVATED) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Merges into the existing file: other keys are kept, and a node with the same key is
	 * overwritten in place.
	 */
	public void saveAlertSettings( AlertSettingsData alertSettings )
	{
		saveAlertSettings(alertSettings, true);
	}
	
	/**
	 * With copyExisting false, the tree starts empty, so the file ends up holding only this one
	 * entry. In write mode, getMemento returns a fresh tree even when no file exists, so the first
	 * save creates the file.
	 */
	private void saveAlertSettings( AlertSettingsData alertSettings, boolean copyExisting )
	{
		XMLMemento memento = getMemento(false, copyExisting);
		if( memento != null )
		{
			IMemento[] allSettings = memento.getChildren( "settings" );

			// Check if there is already a setting for this app key.
			// If so, update the existing one.
			for( IMemento existing : allSettings )
			{
				// Keys are compared exactly, so "/app/Calendar" and "/app/calendar" become
				// separate entries, unlike the case-insensitive match in readPrefSetting.
				if( alertSettings.getKey().equals(existing.getString( "key" )) )
				{
					saveAlertSettings(alertSettings, existing);
					saveMemento( memento );
					return;
				}
			}

			// Create a new settings node
			IMemento newSettings = memento.createChild( "settings" );

			// The key is written only for new nodes; the helper below writes every other attribute
			// and also overwrites existing nodes.
			newSettings.putString( "key", alertSettings.getKey() );
			
			saveAlertSettings(alertSettings, newSettings);
			
			// Now save the memento
			saveMemento( memento );
		}
	}
	
	/**
	 * Booleans are stored as the strings "true" or "false" and read back with "true".equals, so
	 * any other stored text reads as false.
	 */
	private void saveAlertSettings(AlertSettingsData alertSettings, IMemento child)
	{
		child.putString( "corner", alertSettings.getAlertCorner() );
		child.putString( "closeAutomatically", alertSettings.getCloseAlerts() ? "true" : "false" );
			
		child.putInteger( "duration", alertSettings.getAlertDuration() );
		child.putInteger( "edgePadding", alertSettings.getAlertEdgePadding() );
		child.putInteger( "width", alertSettings.getAlertWidth() );
		child.putInteger( "height", alertSettings.getAlertHeight() );
		child.putString( "animate", alertSettings.getAlertTransitionEffect() );
		child.putString( "windowType", alertSettings.getAlertWindowType() );
		child.putString( "windowClass", alertSettings.getAlertWindowClass() );
		child.putString( "windowParent", alertSettings.getAlertWindowParentBundle() );
		
		child.putString( "bringFront", alertSettings.getBringToFront() ? "true" : "false" );
		child.putString( "flashWindow", alertSettings.getFlashWindow() ? "true" : "false" );
		child.putString( "playSound", alertSettings.getPlaySound() ? "true" : "false" );
		child.putString( "soundFile", alertSettings.getAlertSoundFile() );
	}

	/**
	 * For a non-null key, the lookup order is: stored entry, then extension contribution, then a
	 * copy of the defaults under this key with legacy preferences laid over it. A null key returns
	 * the "<default>" entry, creating and saving one that uses ICTAlertWindow from this plugin
	 * when none exists.
	 */
	public AlertSettingsData getAlertSettings( String key )
	{
		// If null is passed then return the default alert settings
		if( key == null )
		{
			AlertSettingsData defaults = findAlertSettings( "<default>" );
			if( defaults != null )
				return defaults;
			else
			{
				// Create and save new default settings
				AlertSettingsData newDefaults = new AlertSettingsData( "<default>" );
				
				newDefaults.setAlertWindowClass( ICTAlertWindow.class.getName() );
				newDefaults.setAlertWindowParentBundle(getId());

				// Saved before it is returned, so the next call finds it in the file.
				saveAlertSettings( newDefaults );
				
				return newDefaults;
			}
		}
		
		// Look for an existing setting specfic to this AlertKeys
		AlertSettingsData existingKeySettings = findAlertSettings( key );

		// If nothing specfic for the AlertKeys exists then return the default settings
		if( existingKeySettings == null )
		{
			// retrieve defaults
			AlertSettingsData defaults = getAlertSettings( (String)null );
			
			// reuse the default settings under this key
			AlertSettingsData  newSettings = defaults;
			// The defaults were saved under "<default>" before this rename, and the result is not
			// saved here. The file stays unchanged until a caller saves the result, which then
			// becomes its own entry.
			newSettings.setKey(key);

			// see if we can update the settings from a 'old skool' preference setting
			//  as we're doing this for the first time
			readPrefSetting(key, newSettings);
			
			// We're done
			return newSettings;
		}
		
		return existingKeySettings;
	}
	
	/**
	 * Builds a new AlertSettingsData from the stored node on each call, so changing the result
	 * does not alter the file until it is saved. With loadExtensions true, a miss triggers a full
	 * extension scan, which also saves every contribution not yet stored.
	 * loadAlertSettingsExtensions passes false so it does not recurse into itself.
	 */
	private AlertSettingsData findAlertSettings( String key, boolean loadExtensions )
	{
		XMLMemento memento = getMemento(true, true);
		if(memento != null )
		{
			IMemento[] allSettings = memento.getChildren( "settings" );

			for( IMemento existing : allSettings )
			{
				if( key.equals(existing.getString( "key" ) ) )
				{
					AlertSettingsData alertSettings = new AlertSettingsData(key);
					
					alertSettings.setAlertCorner( existing.getString( "corner" ) );
					alertSettings.setAlertDuration( existing.getInteger( "duration" ));
					alertSettings.setAlertEdgePadding( existing.getInteger( "edgePadding" ) );
					alertSettings.setAlertWidth( existing.getInteger( "width" ) );
					alertSettings.setAlertHeight( existing.getInteger( "height" ) );
					alertSettings.setAlertTransitionEffect( existing.getString( "animate" ) );
					alertSettings.setAlertWindowType( existing.getString( "windowType" ) );
					alertSettings.setAlertWindowClass( existing.getString( "windowClass" ) );
					alertSettings.setAlertWindowParentBundle( existing.getString( "windowParent" ) );
					
					alertSettings.setBringToFront( "true".equals( existing.getString("bringFront")));
					alertSettings.setFlashWindow( "true".equals(existing.getString("flashWindow")));
					alertSettings.setPlaySound( "true".equals(existing.getString("playSound")));
					alertSettings.setAlertSoundFile( existing.getString("soundFile"));
					alertSettings.setCloseAlerts("true".equals(existing.getString("closeAutomatically")));
					
					// We've found an existing alert settings for this AlertKeys node
					return alertSettings;
				}
			}
		}
		
		// Finally, try to load extension for these alert settings
		if( loadExtensions )
		{
			// Settings returned by the scan were already saved by it, so a later lookup of the
			// same key finds them in the file without scanning.
			AlertSettingsData[] extensionSettings = loadAlertSettingsExtensions();
			
			// Check if any of the extension settings match what we're looking for
			for( AlertSettingsData extensionSetting: extensionSettings )
			{
				if( key.equals(extensionSetting.getKey()))
					return extensionSetting;
			}
		}
		
		// no settings exist as yet for this AlertKeys node
		return null;
	}
	
	private AlertSettingsData findAlertSettings( String key )
	{
		return findAlertSettings( key, true );
	}

	/**
	 * Overlays older per-event preferences onto settings for a key with no stored entry. Keys
	 * match case-insensitively and map to events: calendar 10, announcement 2, alertmewhen 6,
	 * meetings invite 3, ctc nway invite 5, chat nway invite 1, location alertuser 7. Only the two
	 * nway invites also copy bring-to-front and flash, and other keys are left as they are.
	 */
	private void readPrefSetting(String key,AlertSettingsData alertSettings)
	{
		if(key == null || key.length()==0)
			return;
		// This test stands apart from the else-if chain below, but a calendar key matches none of
		// the later branches, so only this block applies.
		if(key.equalsIgnoreCase("/app/calendar"))
		{
			alertSettings.setPlaySound(getPrefAsBoolean("pref_event_10_playsound"));
			alertSettings.setAlertSoundFile(getPref("pref_event_10_soundfile"));
		}
		if(key.equalsIgnoreCase("/app/announcement"))
		{
			alertSettings.setPlaySound(getPrefAsBoolean("pref_event_2_playsound"));
			alertSettings.setAlertSoundFile(getPref("pref_event_2_soundfile"));
		}
		else if(key.equalsIgnoreCase("/app/alertmewhen"))
		{
			alertSettings.setPlaySound(getPrefAsBoolean("pref_event_6_playsound"));
			alertSettings.setAlertSoundFile(getPref("pref_event_6_soundfile"));
		}
		else if(key.equalsIgnoreCase("/app/meetings/invite"))
		{
			alertSettings.setPlaySound(getPrefAsBoolean("pref_event_3_playsound"));
			alertSettings.setAlertSoundFile(getPref("pref_event_3_soundfile"));
		}
		else if(key.equalsIgnoreCase("/app/ctc/invite/nway"))
		{
			alertSettings.setPlaySound(getPrefAsBoolean("pref_event_5_playsound"));
			alertSettings.setBringToFront(getPrefAsBoolean("pref_event_5_option_1"));
			alertSettings.setFlashWindow(getPrefAsBoolean("pref_event_5_option_2"));
			alertSettings.setAlertSoundFile(getPref("pref_event_5_soundfile"));
		}
		else if(key.equalsIgnoreCase("/app/chat/nway/invite"))
		{
			alertSettings.setPlaySound(getPrefAsBoolean("pref_event_1_playsound"));
			alertSettings.setBringToFront(getPrefAsBoolean("pref_event_1_option_1"));
			alertSettings.setFlashWindow(getPrefAsBoolean("pref_event_1_option_2"));
			alertSettings.setAlertSoundFile(getPref("pref_event_1_soundfile"));
		}
		else if(key.equalsIgnoreCase("/app/location/alertuser"))
		{
			alertSettings.setPlaySound(getPrefAsBoolean("pref_event_7_playsound"));
			alertSettings.setAlertSoundFile(getPref("pref_event_7_soundfile"));
		}
	}

	/**
	 * Writes the attribute as a string into every stored settings node and saves the file; without
	 * a file it does nothing. Values must be in the form findAlertSettings reads, for example
	 * "true" for a boolean attribute.
	 */
	public void applyAttributeToAll( String attributeName, String attributeValue)
	{
		// In read-only mode getMemento returns the parsed file itself, so edits to its children go
		// straight into the tree that is saved.
		XMLMemento memento = getMemento(true, true);
		if( memento != null )
		{
			for( IMemento alertSetting : memento.getChildren( "settings" ) )
			{
				alertSetting.putString( attributeName, attributeValue );
			}
			
			saveMemento( memento );
		}
	}

	/**
	 * Keys are tried in array order, and the first with stored or extension settings wins. If
	 * every key misses, the plain "<default>" entry is returned, without the legacy preferences
	 * the single-key overload applies. Each miss runs a full extension scan.
	 */
	public AlertSettingsData getAlertSettings( String allKeys[] )
	{
		for( int i = 0; i < allKeys.length; i++ )
		{
			// If we get a hit on any of these alert keys, return it's
			// settings
			AlertSettingsData settings = findAlertSettings( allKeys[i] );
			if( settings != null )
				return settings;
		}

		// We did not find any alert settings, return the default
		return getAlertSettings( (String)null );
	}
	
	/**
	 * Applies one name/value pair from an extension's alertProperty element, and unknown names are
	 * ignored. A non-numeric duration, edgePadding, height or width throws NumberFormatException,
	 * which the loader catches, so that whole contribution is skipped.
	 */
	private void setAlertProperty( AlertSettingsData data, String name, String value )
	{
		if( "corner".equals(name))
			data.setAlertCorner(value);
		else if( "duration".equals( name))
			data.setAlertDuration( Integer.parseInt(value));
		else if( "edgePadding".equals(name))
			data.setAlertEdgePadding( Integer.parseInt(value));
		else if( "height".equals(name))
			data.setAlertHeight( Integer.parseInt(value));
		else if( "width".equals(name))
			data.setAlertWidth( Integer.parseInt(value));
		else if( "animate".equals(name))
			data.setAlertTransitionEffect( value );
		else if( "windowType".equals(name))
			data.setAlertWindowType( value );
		else if( "bringFront".equals(name))
			data.setBringToFront( "true".equals( value ));
		else if( "flashWindow".equals(name))
			data.setFlashWindow( "true".equals( value ));
		else if( "playSound".equals(name))
			data.setPlaySound( "true".equals( value ));
		else if( "soundFile".equals(name))
			data.setAlertSoundFile( value );
	}
	
	/**
	 * Turns each config element of every alertSettings contribution into one settings object keyed
	 * by its key attribute. Keys already stored are skipped, so stored settings take precedence
	 * over extensions. Each new object is saved at once, and only the newly stored ones are
	 * returned. Returns null when the extension point is not registered.
	 */
	private AlertSettingsData[] loadAlertSettingsExtensions()
	{
        IExtensionRegistry reg = Platform.getExtensionRegistry();

        // Get all extension for the "alertSettings" extension point
        IExtensionPoint extPoint = reg.getExtensionPoint( "com.ibm.collaboration.realtime.alertmanager.alertSettings" );
        if( extPoint == null )
        	return null;

        IExtension extensions[] = extPoint.getExtensions();
        ArrayList<AlertSettingsData>  newSettingsList = new ArrayList<AlertSettingsData>();
        
        if( extensions != null )
        {
	        // Loop thru each extension in turn...
	        for( IExtension ext : extensions )
	        {
	        	// Each extension can have one or more <config/> element defined.
	        	// Each config element corresponds to an alert settings element
		        IConfigurationElement[] configElements  =
		        	ext.getConfigurationElements();

		        // Process all the config elements for this extension
	            for( IConfigurationElement config : configElements )
	            {
	            	// For each config element ('alert setting'), create a new
	            	// alert settings
	            	
	            	try
	            	{
	            		// get the AlertKeys from the config element 
		            	String alertKeys = config.getAttribute( "key" );
		            	
		            	// See if we've already added this key as an extension
		            	// and just ignore this extension if we have.
		            	AlertSettingsData existingData = findAlertSettings(alertKeys, false);
		            	// Only the file is checked. A second contribution with the same key in
		            	// this scan is also skipped, because the first copy was saved just before.
		            	if( existingData != null )
		            		continue;
		            	
		            	// create a new alert settings for the AlertKeys
		            	AlertSettingsData newData = new AlertSettingsData( alertKeys );
		
		            	// get all the child elements for this alert setting
		            	IConfigurationElement[] configChildren = config.getChildren("alertProperty");
		            	
		            	// populate our new alert settings with the data from
		            	// the configuration element.
		            	for( int i = 0; i < configChildren.length; i++ )
		            	{
		            		setAlertProperty( newData,
		            				configChildren[i].getAttribute("name"), //$NON-NLS-1$
		            				configChildren[i].getAttribute("value")); //$NON-NLS-1$
		            	}
		            	
	            		String windowClass = config.getAttribute("windowClass"); //$NON-NLS-1$
	            		// An empty or absent windowClass falls back to ICTAlertWindow from this
	            		// plugin. Otherwise the contributing extension's namespace is recorded as
	            		// the window's parent bundle.
	            		if( windowClass == null || windowClass.length() <= 0 )
	            		{
	            			// If there is no window class defined, then use the default
	            			newData.setAlertWindowClass( ICTAlertWindow.class.getName());
	            			newData.setAlertWindowParentBundle(getId());
	            		}
	            		else
	            		{
	            			// Here we create the window based on a window class defined by
	            			// the extension, in its plugin.
	            			newData.setAlertWindowClass( windowClass );
	            			newData.setAlertWindowParentBundle( ext.getNamespaceIdentifier() );
	            		}
	            		
		            	// Saving per element keeps each contribution that has been stored, even if
		            	// a later element fails.
		            	saveAlertSettings(newData);
		            	newSettingsList.add( newData );
	            	}
	            	catch( Exception e )
	            	{
	            		// A failure drops only this config element, and the scan continues with
	            		// the next.
	            		if( logger.isLoggable( Level.WARNING ))
	            		{
	            			logger.log(Level.WARNING, e.getMessage(),e);
	            		}
	            	}
	            } 
	            	            
	        }
        }
        
        return newSettingsList.toArray( new AlertSettingsData[newSettingsList.size()] );
	}
	
	/**
	 * With readOnly true, returns the parsed file, or null when it is missing or unreadable. With
	 * readOnly false, returns a new empty "alertsettings" root, adding copies of the stored
	 * settings nodes only when copyExisting is true and a file was read. Nothing is written until
	 * saveMemento.
	 */
	private XMLMemento getMemento(boolean readOnly, boolean copyExisting)
	{
		XMLMemento memento = null;
		
		try
		{
			// Any read or parse error is treated the same as a missing file.
			memento = XMLMemento.createReadRoot(new FileReader(getStateLocation().append("alertsettings.xml").toFile()));
		}
		catch( Exception e )
		{
			// there is no memento at this moment (maybe the user hasn't changed anything yet)
		}
		
		if( readOnly )
			return memento;
		
		// Create a new tree every time we write.
		XMLMemento newMemento = XMLMemento.createWriteRoot("alertsettings");
		
		if( copyExisting && memento != null )
		{
			for (IMemento memento2 : memento.getChildren( "settings" ) )
			{
				newMemento.copyChild( memento2 );
			}
			
			return newMemento;
		}
		else
		{
			return newMemento;
		}
	}
	
	/**
	 * Overwrites alertsettings.xml with the whole tree, so a tree built without copies replaces
	 * all stored settings. Errors are logged at INFO and not reported to the caller.
	 */
	private void saveMemento(XMLMemento memento)
	{
		// Create writable memento and save the alert settings:

		try
		{
			File file = getStateLocation().append("alertsettings.xml").toFile();
			
			if( !file.exists() )
				file.createNewFile();
			
			memento.save( new FileWriter( file ) );
		}
		catch( Exception e )
		{
			if( logger.isLoggable( Level.INFO ))
			{
				logger.log(Level.INFO, e.getMessage(),e);
			}
		}
	}

	/**
	 * Not synchronized: the instance is created on the first call and reused for all later
	 * playback and for stop.
	 */
	public AudioManager getAudioManager()
	{
		if (audioManager == null)
			audioManager = new AudioManager();
		
		return audioManager;
	}

	/**
	 * Plays only when playSound is set. A null sound file falls back to the relative
	 * "audio/alert.wav", which the String overload resolves against the install directory or the
	 * plugin.
	 */
	public void playAlertSound(AlertSettingsData data)
	{
		String absoluteFileName = null;
		
		if (data.getPlaySound() == true)
		{
			if (data.getAlertSoundFile() != null)
			{
				absoluteFileName = data.getAlertSoundFile();
			}
			else
			{
				if (absoluteFileName == null || absoluteFileName.compareToIgnoreCase("") == 0)
				{
					absoluteFileName = "audio/alert.wav";
				}
			}
		}
		
		if (absoluteFileName == null)
			return;
		
		playAlertSound(absoluteFileName);
	}

	/**
	 * Relative names are tried under the install path first, then through OSUtils.getFilePath with
	 * this plugin; absolute names are used as given. Nothing plays unless the chosen file exists
	 * and is readable. For example, "audio/alert.wav" missing under the install path but present
	 * in the plugin resolves to the plugin copy.
	 */
	public void playAlertSound(String absoluteFileName)
	{
		if (absoluteFileName == null)
			return;

		String filePathname = new String(absoluteFileName);
		boolean exists = true;
		
		if (OSUtils.isRelativePath(absoluteFileName))
		{
			
			filePathname = OSUtils.getInstallPath() + File.separator + absoluteFileName;
			File file = new File(filePathname);	
			if (file.exists()==false || file.canRead()==false)
				exists = false;
			
			//file is missing - try getting the path from the plugin
			if (exists == false)
			{
				// plugin is the static instance, which stop sets to null.
				filePathname = OSUtils.getFilePath(plugin, absoluteFileName);
				if (filePathname!=null)
				{
					file = new File(filePathname);
					if (file.exists() && file.canRead())
						exists = true;
					else
						exists = false;
				}
			}
		}
		else
		{
			if (filePathname != null)
			{
				File file = new File(filePathname);
				if (file.exists()==false || file.canRead()==false)
					exists = false;
			}
		}
		
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.AlertManagerEventHandler_9 + filePathname);
		
		//if the file exists, play the sound
		if (exists)
		{
			String clipName = getAudioManager().getFilename(filePathname);
			
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.AlertManagerEventHandler_10 + filePathname);
			
			if (clipName != null)
			{
				if (clipName.compareTo("<none>") == 0)
				{
					getAudioManager().addAudioClip(filePathname, filePathname);
				}
				
				try {
					// IOException from playback is logged at INFO; other exceptions propagate to
					// the caller.
					getAudioManager().playSound(filePathname);
				} catch (IOException e) {
					if (logger.isLoggable(Level.INFO))
					{
						logger.log(Level.INFO, LogMessages.AlertManagerEventHandler_3, e);
					}
				}
			}
		}
	}
	
	
	/**
	 * Plays the path exactly as given, without install-path or plugin lookup. Unlike
	 * playAlertSound, it logs nothing and ignores playback IOExceptions.
	 */
	public void playManualSoundPath(String filePath)
	{
		boolean exists = true;
		
		if (filePath != null)
		{
			File file = new File(filePath);
			if (file.exists()==false || file.canRead()==false)
				exists = false;
		}
		
		//if the file exists, play the sound
		if (exists)
		{
			String clipName = null;
			clipName = getAudioManager().getFilename(filePath);
			
			if (clipName != null)
			{
				if (clipName.compareTo("<none>") == 0)
				{
					getAudioManager().addAudioClip(filePath, filePath);
				}
				
				try {
					getAudioManager().playSound(filePath);
				} catch (IOException e) {
					//do nothing
				}
			}
		}
	}
	
	
	/**
	 * Replaces the whole file with a single "<default>" entry built from the argument, so every
	 * key without its own entry falls back to these values. Keys contributed by extensions are
	 * re-created from their extension on their next lookup, because the scan no longer finds them
	 * stored. The argument's key is changed in place.
	 */
	public void applyAlertSettingsToAll( AlertSettingsData alertSettingData ) 
	{
		// Need to set the key type to default
		alertSettingData.setKey( "<default>" );
		
		// Save new settings
		saveAlertSettings( alertSettingData, false );
	}
	
	/**
	 * Rebuilds the tree without nodes whose key equals alertKey exactly; nodes with no key are
	 * kept. Without a file nothing is written. A removed extension key is restored from its
	 * extension on its next lookup.
	 */
	public void removeAlertSettings( String alertKey )
	{
		XMLMemento memento = getMemento( true, false );
		if( memento != null )
		{
			IMemento[] allSettings = memento.getChildren( "settings" );

			// Create new tree
			XMLMemento newMemento = XMLMemento.createWriteRoot("alertsettings");
			
			for (IMemento memento2 : allSettings )
			{
				String tree = memento2.getString("key");
				if((tree == null) || (!tree.equals(alertKey)))
					newMemento.copyChild( memento2 );
			}
			
			saveMemento( newMemento );
		}
	}

	/**
	 * Checks only the file, so keys served by unsaved extensions or by the defaults report false.
	 */
	public boolean hasAlertSetting( String key )
	{
		XMLMemento memento = getMemento( true, false );
		boolean result = false;
		
		if( memento != null )
		{
			IMemento[] allSettings = memento.getChildren( "settings" );
			
			for( int i = 0; i < allSettings.length; i++ )
			{
				String tree = allSettings[i].getString("key");
				if ((tree != null) && (tree.equals(key)))
				{
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * When value is true, each listed key is rewritten to a standard window with sound on and no
	 * flash or bring-to-front, and the matching legacy event preferences are set to match.
	 * getAlertSettings does not return null for a non-null key, so every block runs, and keys
	 * without an entry get one built from the defaults. With false only the flag changes, and
	 * settings rewritten earlier stay as saved.
	 */
	public void optimizeAlertsChanged(boolean value)
	{
		IPreferenceStore store = getPreferenceStore();
		
		if(value == true)
		{
			AlertSettingsData data = getAlertSettings("/app/calendar");
			
			if(data != null)
			{
				if(data.getPlaySound() != true)
					data.setPlaySound(true);
				data.setAlertWindowType("standard");
				
				data.setFlashWindow(false);
				data.setBringToFront(false);
				
				saveAlertSettings(data);
			}
			
			store.setValue("pref_event_10_playsound", true);
			
			data = getAlertSettings("/app/announcement");
			
			if(data != null)
			{
				if(data.getPlaySound() != true)
					data.setPlaySound(true);
				data.setAlertWindowType("standard");
				
				data.setFlashWindow(false);
				data.setBringToFront(false);
				
				saveAlertSettings(data);
			}
			
			store.setValue("pref_event_2_playsound", true);

			// Event 0 has no settings key in this method, so only its preferences change, with all
			// six options turned off.
			store.setValue("pref_event_0_playsound", true);
			store.setValue("pref_event_0_playsound_response", true);
			store.setValue("pref_event_0_option_1", false);
			store.setValue("pref_event_0_option_2", false);
			store.setValue("pref_event_0_option_3", false);
			store.setValue("pref_event_0_option_4", false);
			store.setValue("pref_event_0_option_5", false);
			store.setValue("pref_event_0_option_6", false);
			
			data = getAlertSettings("/app/alertmewhen");
			
			if(data != null)
			{
				if(data.getPlaySound() != true)
					data.setPlaySound(true);
				data.setAlertWindowType("standard");
				
				data.setFlashWindow(false);
				data.setBringToFront(false);
				
				saveAlertSettings(data);
			}
			
			store.setValue("pref_event_6_playsound", true);
			
			
			data = getAlertSettings("/app/meetings/invite");
			
			if(data != null)
			{
				if(data.getPlaySound() != true)
					data.setPlaySound(true);
				data.setAlertWindowType("standard");
				
				data.setFlashWindow(false);
				data.setBringToFront(false);
				
				saveAlertSettings(data);
			}
			
			store.setValue("pref_event_3_playsound", true);
			
			data = getAlertSettings("/app/ctc/invite/nway");
			
			if(data != null)
			{
				if(data.getPlaySound() != true)
					data.setPlaySound(true);
				data.setAlertWindowType("standard");
				
				data.setFlashWindow(false);
				data.setBringToFront(false);
				
				saveAlertSettings(data);
			}
			
			store.setValue("pref_event_1_playsound", true);
			store.setValue("pref_event_1_playsound_response", true);
			store.setValue("pref_event_1_option_1", false);
			store.setValue("pref_event_1_option_2", false);
			store.setValue("pref_event_1_option_4", false);
			store.setValue("pref_event_1_option_5", false);
			store.setValue("pref_event_1_option_6", false);
			
			data = getAlertSettings("/app/location/alertuser");
			
			if(data != null)
			{
				if(data.getPlaySound() != true)
					data.setPlaySound(true);
				data.setAlertWindowType("standard");
				
				data.setFlashWindow(false);
				data.setBringToFront(false);
				
				saveAlertSettings(data);
			}
			
			store.setValue("pref_event_7_playsound", true);
			
			data = getAlertSettings("/app/ctc/invite/1-1");
			
			if(data != null)
			{
				if(data.getPlaySound() != true)
					data.setPlaySound(true);
				data.setAlertWindowType("standard");
				
				data.setFlashWindow(false);
				data.setBringToFront(false);
				
				saveAlertSettings(data);
			}
			
			store.setValue("pref_event_4_option_1", false);
			store.setValue("pref_event_4_option_2", false);
			store.setValue("pref_event_4_playsound", true);
			
			// This block leaves playSound as stored. The event 9 options are cleared without
			// touching its sound preference.
			AlertSettingsData data2 = getAlertSettings("app/telephony");
			if(data2 != null)
			{
				data2.setAlertWindowType("standard");
				data2.setFlashWindow(false);
				data2.setBringToFront(false);
				saveAlertSettings(data2);
			}
			store.setValue("pref_event_9_option_1", false);
			store.setValue("pref_event_9_option_2", false);
			
		}
		
		// Lasts only for this session, because start resets the flag to false.
		store.setValue(PREF_OPTIMIZE_ALERTS, value);
	}

}
