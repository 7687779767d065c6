/*
 * Serves as the telephony UI bundle's activator and shared hub. It records itself as the singleton
 * when constructed, decides in start whether ALSA is in use, and in initialize loads call toolbar
 * contributions, detects the PulseAudio feature and pushes sound, phone-number, timeout and video
 * bit-rate preferences into the call manager's device controller. Most extension-registry
 * contributions (call actions, tray actions, menu actions, participant display elements, call info
 * add-ons) are read into fields on first request and then cached. Ringing is tracked per call id
 * in a shared vector, and static helpers read boolean preferences from the singleton's preference
 * store.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.number.TelephoneNumberService;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallInfoAddOn;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.extension.ParticipantDisplayInformationElement;
import com.ibm.collaboration.realtime.telephony.ui.extension.TrayCallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.CallMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.FloorControlsMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.ui.preferences.VideoPreferences;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.util.AudioManager;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.collaboration.realtime.util.ProcessOutputWatcher;
import com.ibm.rcp.jface.themes.IThemeService;
import com.ibm.rcp.platform.IShutdownListener;
import com.ibm.rcp.platform.PersonalityPlatform;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Registered as a platform shutdown listener in start, so handleShutdown runs when the platform
 * shuts down; initialize is separate from start and must be called explicitly once the call
 * manager is available.
 */
public class TelephonyUIPlugin extends RtcUIPlugin implements IShutdownListener {

    private static final Logger logger = Logger.getLogger(TelephonyUIPlugin.class.getName());

    public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.telephony.ui"; //$NON-NLS-1$
    public static final String CALL_MENU_EXTENSIONS_MENU_ID = "com.ibm.collaboration.realtime.telephony.menu"; //$NON-NLS-1$
    public static final String THEME_CSS_FILE = "themes/callWindowToolbar.css"; //$NON-NLS-1$

    /**
     * Passed as the source class name in the logp calls below.
     */
    private static final String CNAME = TelephonyUIPlugin.class.getName();

    /** Singleton class instance. */
    private static TelephonyUIPlugin plugin;

    /**
     * MessageFormat replaces {0} with the current user name, so only that user's processes match;
     * pgrep exits with 0 only when at least one matching process exists, which isPulseAudioRunning
     * treats as running.
     */
    static final String CK_PULSEAUDIO_COMMAND = "/usr/bin/pgrep -u {0} -f pulseaudio"; //$NON-NLS-1$
    /**
     * Run as is by restartPulseAudio; a zero exit status counts as a successful kill and is the
     * only trigger for launching the restart command.
     */
    static final String KILL_PULSEAUDIO_COMMAND = "pulseaudio -k"; //$NON-NLS-1$
    /**
     * Only the existence of this file is checked; when present, ALSA is taken as available.
     */
    static final String CARDS_PATHNAME = "/proc/asound/cards"; //$NON-NLS-1$

    /**
     * Final and handed out directly by getCallActions; loadCallToolbarExtensions clears and
     * refills it in place, so callers holding the list see the reload. Every entry added has a
     * non-null id.
     */
    private final ArrayList<CallActionDescriptor> callActions = new ArrayList<CallActionDescriptor>();

    /**
     * Created on the first getCallMenuActions call and keyed by menu id; null is never stored, but
     * an empty array is, so a menu id with no runnable contributions is not loaded again.
     */
    private HashMap<String, CallMenuAction[]> _callMenuActions;
    /**
     * Same caching scheme as _callMenuActions, used for floor controls menus.
     */
    private HashMap<String, FloorControlsMenuAction[]> _floorControlsMenuActions;

    /**
     * Null until getCallInfoAddOns first runs; after that it is never reset, even when the
     * extension point was absent and the list stayed empty.
     */
    private List<CallInfoAddOn> callInfoAddOns;
    /**
     * Null means not loaded yet; loadParticipantDisplayInformationExtensions fills it once.
     */
    private List<ParticipantDisplayInformationElement> _participantDisplayInformationElements;

    /**
     * Set in initialize, on Linux only, from the device controller's usePulseAudio feature; while
     * true, the audio and video device setters leave microphone boost untouched.
     */
    private boolean usingPulse = false;

    /**
     * Static and overwritten in start: false when the OSS preference is on, otherwise whether the
     * ALSA cards file exists. Before start it keeps its initial true.
     */
    private static boolean alsaMode = true;

    /**
     * Call ids whose ring was started through the device controller. Updates in the play and stop
     * methods synchronize on the vector itself, and the device ring is stopped only when the last
     * id is removed.
     */
    private final Vector ringingCallIds = new Vector();

    /**
     * Refilled by loadCallToolbarExtensions from systemTrayCallAction contributions that report a
     * non-null id.
     */
    private ArrayList<TrayCallActionDescriptor> trayCallActions = new ArrayList<TrayCallActionDescriptor>();

    private static ResourceManager resourceManager;

    private static Object _resourceManagerSynchLock = new Object();

    /**
     * Looked up as a fully qualified extension point id, unlike callAction and
     * participantDisplayInformation, which are looked up by this bundle's namespace plus a simple
     * id.
     */
    private static String CALLINFO_ADDON = "com.ibm.collaboration.realtime.telephony.ui.callInfoAddOn"; //$NON-NLS-1$

    /**
     * Preference key read by isSaveToPhoneBook.
     */
    public static final String PREF_SAVE_TO_ADDRESS_BOOK = "saveToPhoneBook";
    /**
     * Preference key read by isEnableNoAlertOnCall.
     */
    public static final String PREF_ENABLE_NO_ALERT_ON_CALL = "enableNoAlertOnCall";

    /**
     * Stored in start; getThemeService builds its service tracker from it, so getThemeService
     * depends on start having run.
     */
    private BundleContext context;
    /**
     * Opened on the first getThemeService call and closed in stop if it was ever created.
     */
    private ServiceTracker themeServiceTracker;

    /** Default constructor. */
    public TelephonyUIPlugin() {
        // Publishes the instance as soon as it is constructed, so getDefault works before start; a
        // later construction replaces it, and stop clears it.
        setDefault(this);
    }

    private static void setDefault(TelephonyUIPlugin plugin) {
        TelephonyUIPlugin.plugin = plugin;
    }

    /**
     * Order matters here: toolbar extensions load first, usingPulse is decided before any device
     * setup reads it, and preference synchronization runs last with its own catch-all, so a
     * failure there cannot hide the earlier steps.
     */
    public void initialize() {
        loadCallToolbarExtensions();

        // Reset first so that on a non-Linux platform, with no controller, or after a failure
        // below, PulseAudio is treated as off.
        this.usingPulse = false;
        if (OSUtils.isLinux()) {
            try {
                final AudioVideoDeviceController deviceController = TelephonyCallHandler.getAudioVideoDeviceController();

                if (deviceController != null) {
                    this.usingPulse = deviceController.isFeatureEnabled("usePulseAudio"); //$NON-NLS-1$
                    if (logger.isLoggable(Level.FINE)) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.logp(Level.FINE, CNAME, "initialize", //$NON-NLS-1$
                                    "In VoiceChatDeviceController, PulseAudio feature enabled is " + this.usingPulse); //$NON-NLS-1$
                        }
                    }
                }
            } catch (final Exception e) {
                // Any failure while querying the controller is logged and initialization continues
                // with usingPulse still false.
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }

        // Both calls share one try, so if setSoundAlerts throws a TelephonyServiceException the
        // telephone number parameters are not set either.
        try {
            setSoundAlerts();
            setTelephoneNumberServiceParams();
        } catch (final TelephonyServiceException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, LogMessages.cannot_set_audio_device, e);
            }
        }

        // Runs outside the try above, so timeout and bit-rate settings are still applied when the
        // audio setup failed.
        synchronizeWithPreferenceSettings();
    }

    /**
     * Copies three string preferences (extension delimiters, national prefixes, international
     * prefixes) from this plug-in's store into the service returned by
     * createTelephoneNumberService.
     */
    private void setTelephoneNumberServiceParams() {
        TelephoneNumberService phoneService = TelephonyCoreUtil.createTelephoneNumberService();
        phoneService.setExtensionDelimiters(getPreferenceStore().getString("extensionDelimiters")); //$NON-NLS-1$
        phoneService.setNationalPrefixes(getPreferenceStore().getString("nationalPrefixes")); //$NON-NLS-1$
        phoneService.setInternationalPrefixes(getPreferenceStore().getString("internationalPrefixes")); //$NON-NLS-1$
    }

    /**
     * Applies the preferred camera only when the call manager supports avDeviceControl, a
     * controller exists and reports video support, and the preferred camera name is not blank; in
     * every other case it returns without changing anything.
     */
    private void setCamera() throws TelephonyServiceException {
        if (TelephonyCallHandler.getCallManager().isCapabilitySupported("avDeviceControl")) { //$NON-NLS-1$
            AudioVideoDeviceController avDeviceController = TelephonyCallHandler.getAudioVideoDeviceController();
            if ((avDeviceController == null) || !avDeviceController.isVideoSupported())
                return;
            String device = VideoPreferences.getCamera();
            // A name made only of spaces counts as unset: "  " trims to length 0 and the method
            // returns.
            if ((device == null) || (device.trim().length() <= 0))
                return;
            avDeviceController.setCameraDevice(device);
        }
    }

    /**
     * Synchronizes certain preference settings with the actual ones.
     */
    private void synchronizeWithPreferenceSettings() {
        // Any exception from here on skips the remaining steps and is only logged, a
        // TelephonyServiceException with its localized message and anything else with a generic
        // initialization error.
        try {
            // If capability exists, set time-out
            if (TelephonyCallHandler.getCallManager().isCapabilitySupported(
                    "incomingCallTimeout") && (!PlatformUtil.isSutEnabled())) { //$NON-NLS-1$
                // Pushed only when the call manager supports incomingCallTimeout and
                // PlatformUtil.isSutEnabled() is false.
                int timeout = Preferences.getTimeOut();
                TelephonyCallHandler.getCallManager().setIncomingCallTimeoutSeconds(timeout);
            }

            if (TelephonyCallHandler.getCallManager().isCapabilitySupported("avDeviceControl")) { //$NON-NLS-1$
                AudioVideoDeviceController avDeviceController = TelephonyCallHandler.getCallManager()
                        .getAudioVideoDeviceController();

                // If video supported, set preferred bit rate
                if ((avDeviceController != null) && avDeviceController.isVideoSupported()) {
                    // An exact match wins and ends the loop; otherwise the last supported value
                    // not above the preference, in the order getSupportedBitRates yields them, is
                    // applied. Example: preference 300 against 128, 256, 512 records 128, then
                    // 256, skips 512, and sets 256.
                    int bitRate = Preferences.getVideoBitrate();
                    boolean found = false;
                    // Zero doubles as "no candidate found", so a supported rate of 0 can never be
                    // chosen as the fallback.
                    int foundLessThanOrEqual = 0;

                    Iterator i = avDeviceController.getSupportedBitRates().iterator();
                    while (!found && i.hasNext()) {
                        Integer candidate = (Integer) i.next();
                        if (candidate.intValue() == bitRate) {
                            avDeviceController.setBitRate(candidate);
                            found = true;
                        } else if ((bitRate != 0) && (candidate.intValue() <= bitRate)) {
                            foundLessThanOrEqual = candidate.intValue();
                        }
                    }

                    // When no supported rate is at or below the preference, e.g. preference 64
                    // against 128 and 256, the controller's bit rate is left as it was.
                    if (!found && (foundLessThanOrEqual != 0)) {
                        avDeviceController.setBitRate(foundLessThanOrEqual);
                    }
                }
            }
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) {
                if (e instanceof TelephonyServiceException) {
                    logger.log(Level.WARNING, e.getLocalizedMessage());
                } else {
                    logger.log(Level.WARNING, Errors.initialization_error);
                }
            }
        }
    }

    /**
     * @return the participant display information elements
     */
    public List<ParticipantDisplayInformationElement> getParticipantDisplayInformationElements() {

        // Loaded on first call without synchronization; later callers get the same list instance,
        // which is empty when no contributions exist.
        if (_participantDisplayInformationElements == null) {
            loadParticipantDisplayInformationExtensions();
        }

        return _participantDisplayInformationElements;
    }

    private void loadParticipantDisplayInformationExtensions() {
        // Makes repeat calls a no-op, so contributions added to the registry after the first load
        // are not picked up.
        if (_participantDisplayInformationElements != null)
            return;
        _participantDisplayInformationElements = new ArrayList<ParticipantDisplayInformationElement>();
        // The singleton's bundle symbolic name is the namespace, so this reads this bundle's
        // participantDisplayInformation point.
        final String namespace_id = TelephonyUIPlugin.getDefault().getBundle().getSymbolicName();

        // load participantDisplayInformation extensions and store them in
        // _participantDisplayInformationElements
        final IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(namespace_id,
                "participantDisplayInformation"); //$NON-NLS-1$

        if (extensionPoint != null) {
            IExtension[] extensions = extensionPoint.getExtensions();
            if (extensions != null) {
                if (extensions.length > 0) {
                    IExtension extension = null;
                    IConfigurationElement[] configElements = null;

                    for (int i = 0; i < extensions.length; i++) {
                        extension = extensions[i];
                        configElements = extension.getConfigurationElements();
                        for (int j = 0; j < configElements.length; j++) {
                            // Every configuration element of every extension becomes one element,
                            // in registry order, without filtering.
                            _participantDisplayInformationElements.add(new ParticipantDisplayInformationElement(
                                    configElements[j]));
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters: base call actions must be collected before "callActionModify" elements are
     * attached, because modifiers are matched against callActions by id. callActions and
     * trayCallActions are cleared first, so a reload does not duplicate entries.
     */
    private synchronized void loadCallToolbarExtensions() {
        callActions.clear();
        trayCallActions.clear();
        final String namespace_id = TelephonyUIPlugin.getDefault().getBundle().getSymbolicName();

        // call action
        final IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(namespace_id, "callAction"); //$NON-NLS-1$

        if (extensionPoint != null) {
            final IExtension[] extensions = extensionPoint.getExtensions();
            if (extensions != null) {
                CallActionDescriptor descriptor;
                IExtension extension = null;
                IConfigurationElement[] configElements = null;
                for (int i = 0; i < extensions.length; i++) {
                    extension = extensions[i];
                    configElements = extension.getConfigurationElements();
                    for (int j = 0; j < configElements.length; j++) {
                        // Each configuration element is wrapped with its contributing extension's
                        // namespace; only descriptors reporting a non-null id are kept, and the
                        // rest are logged at FINE with the descriptor's class name.
                        descriptor = new CallActionDescriptor(extension.getNamespaceIdentifier(), configElements[j]);
                        if (descriptor.getId() != null) {
                            callActions.add(descriptor);
                            if (logger.isLoggable(Level.FINE))
                                logger.fine(NLS.bind(LogMessages.TelephonyUIPlugin_71, descriptor.getId()));
                        } else {
                            if (logger.isLoggable(Level.FINE)) {
                                String className = ""; //$NON-NLS-1$
                                Class<?> cls = descriptor.getClass();
                                if (cls != null)
                                    className = cls.getName();
                                logger.fine(NLS.bind(LogMessages.TelephonyUIPlugin_72, className));
                            }
                        }
                    }
                }
            }
        }

        // call action modify
        final IExtensionPoint callActionModifyPoint = Platform.getExtensionRegistry().getExtensionPoint(namespace_id,
                "callActionModify"); //$NON-NLS-1$

        if (callActionModifyPoint != null) {
            IExtension modifyExtension;
            IConfigurationElement[] modifyConfigElements;
            final IExtension[] modifyExtensions = callActionModifyPoint.getExtensions();
            for (int i = 0; i < modifyExtensions.length; i++) {
                modifyExtension = modifyExtensions[i];
                modifyConfigElements = modifyExtension.getConfigurationElements();
                for (int j = 0; j < modifyConfigElements.length; j++) {
                    // The modifyActionId attribute links a modifier to a base action; when it is
                    // absent the value is null, which equals no id, so that modifier is dropped.
                    String modifyActionId = modifyConfigElements[j].getAttribute("modifyActionId"); //$NON-NLS-1$
                    for (CallActionDescriptor action : callActions) {
                        // getId() is non-null here because only descriptors with an id were added
                        // above. The break attaches each modifier to the first action with that id
                        // only, recorded under the contributor's name.
                        if (action.getId().equals(modifyActionId)) {
                            action.addActionModifyElement(modifyConfigElements[j].getContributor().getName(),
                                    modifyConfigElements[j]);
                            break;
                        }
                    }
                }
            }
        }

        // call utility toolbar action
        final IExtensionPoint extensionPoint2 = Platform.getExtensionRegistry().getExtensionPoint(namespace_id,
                "systemTrayCallAction"); //$NON-NLS-1$

        if (extensionPoint2 != null) {
            TrayCallActionDescriptor action;
            final IExtension[] extensions = extensionPoint2.getExtensions();
            if (extensions != null) {
                IExtension extension2 = null;
                IConfigurationElement[] configElements2 = null;
                for (int i = 0; i < extensions.length; i++) {
                    extension2 = extensions[i];
                    configElements2 = extension2.getConfigurationElements();
                    for (int j = 0; j < configElements2.length; j++) {
                        // Same filtering as for callAction: tray descriptors without an id are
                        // logged at FINE and skipped.
                        action = new TrayCallActionDescriptor(extension2.getNamespaceIdentifier(), configElements2[j]);
                        if (action.getId() != null) {
                            trayCallActions.add(action);
                            if (logger.isLoggable(Level.FINE))
                                logger.fine(NLS.bind(LogMessages.TelephonyUIPlugin_74, action.getId()));
                        } else {
                            if (logger.isLoggable(Level.FINE)) {
                                String className = ""; //$NON-NLS-1$
                                Class<?> cls = action.getClass();
                                if (cls != null)
                                    className = cls.getName();
                                logger.fine(NLS.bind(LogMessages.TelephonyUIPlugin_75, className));
                            }
                        }
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // The base plug-in starts first, so the context is stored and preferences are read only
        // after it is ready.
        super.start(context);
        this.context = context;
        // The OSS preference takes priority: when it is set, alsaMode becomes false without the
        // cards file being checked.
        alsaMode = Preferences.isUseOSS() ? false : isAlsaAvailable();
        // Without this registration handleShutdown would not be called at platform shutdown.
        PersonalityPlatform.addShutdownListener(this);
    }

    /**
     * This method is called when the plug-in is stopped.
     * 
     * @param context
     *            BundleContext is the bundle context for this plugin
     * @throws Exception
     *             if this method fails to stop the plug-in
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so getDefault returns null during and after stopping; the
        // static helpers that check for null then return false.
        plugin = null;
        super.stop(context);
        // The tracker exists only if getThemeService was called at least once.
        if (themeServiceTracker != null) {
            themeServiceTracker.close();
        }
    }

    /**
     * Returns the static instance of the plug-in.
     * 
     * @return TelephonyUIPlugin the plug-in instance
     */
    public static TelephonyUIPlugin getDefault() {
        return plugin;
    }

    /**
     * @return the callActions ArrayList
     */
    public ArrayList<CallActionDescriptor> getCallActions() {
        // An empty list is only logged; no load is triggered, so callers before initialize get an
        // empty list.
        if (this.callActions.isEmpty()) {
            if (logger.isLoggable(Level.FINE))
                logger.fine(LogMessages.TelephonyUIPlugin_73);
        }
        return this.callActions;
    }

    /**
     * @return the list of CallActions for the given toolbar path, bound to the call of the passed control.
     */
    public List<CallAction> getCallActionsForToolbarPath(ICallActionControl pinnedControl, String path) {
        // Always returns a new list and never null; it is empty when either argument is null or
        // when no descriptor matches the path.
        List<CallAction> result = new ArrayList<CallAction>(0);
        if (pinnedControl == null || path == null)
            return result;
        // Keep only actions whose toolbar path matches the given path
        ArrayList<CallActionDescriptor> ctrlActions = TelephonyUIPlugin.getDefault().getCallActions();
        for (int i = 0; i < ctrlActions.size(); i++) {
            CallActionDescriptor action = ctrlActions.get(i);
            if (action == null)
                continue;
            // Exact, case-sensitive path comparison.
            if (!action.getToolbarPath().equals(path))
                continue;

            // lead to creation of CallAction from this descriptor.
            CallAction newCallAction = action.getAction(pinnedControl.getPluginId());

            if (newCallAction != null) {
                // Binding the call and the control here lets each returned action act on the
                // pinned control's call.
                newCallAction.setCall(pinnedControl.getCall());
                newCallAction.setControl(pinnedControl);
                result.add(newCallAction);
            }
        }
        return result;
    }

    public ArrayList<TrayCallActionDescriptor> getTrayCallActions() {
        if (this.callActions.isEmpty()) {
            if (logger.isLoggable(Level.FINE))
                logger.fine(LogMessages.TelephonyUIPlugin_73);
        }

        // Returns the live list that loadCallToolbarExtensions clears and refills in place.
        return this.trayCallActions;
    }

    /**
     * Shared by all getRandomId calls.
     */
    private static Random random = new Random();

    public static String getRandomId() {
        // The id is the decimal text of a random long's absolute value, e.g. a draw of -42 gives
        // "42".
        return String.valueOf(Math.abs(random.nextLong()));
    }

    /**
     * @param microphone
     *            is the name of microphone device to set
     * @param speaker
     *            is the name of speaker device to set
     * @throws TelephonyServiceException
     */
    public void setAudioDevice(String microphone, String speaker, String ringDevice) throws TelephonyServiceException {
        // Delegates directly; all three device names are passed through unchanged.
        setAudioSoundDevices(microphone, speaker, ringDevice);
    }

    /**
     * Created lazily by getAudioManager and reused afterwards.
     */
    private AudioManager audioManager;

    /**
     * @param microphone
     *            is the name of microphone device to set
     * @param speaker
     *            is the name of speaker device to set
     * @throws TelephonyServiceException
     */
    private void setAudioSoundDevices(String microphone, String speaker, String ringDevice) throws TelephonyServiceException {
        // Does nothing unless the call manager supports avDeviceControl.
        if (TelephonyCallHandler.getCallManager().isCapabilitySupported("avDeviceControl")) { //$NON-NLS-1$
            if (logger.isLoggable(Level.FINE)) {
                Object[] arguments = { microphone, speaker, ringDevice };
                logger.log(Level.FINE, NLS.bind(LogMessages.setting_voice_sound_devices, arguments));
            }
            AudioVideoDeviceController audioDeviceController = TelephonyCallHandler.getAudioVideoDeviceController();

            if (audioDeviceController != null) {
                // Devices are changed only when the speaker or the microphone is non-null; a ring
                // device on its own is not applied. The controller takes the speaker first, then
                // the microphone.
                if ((speaker != null) || (microphone != null)) {
                    audioDeviceController.setAudioDevices(speaker, microphone, ringDevice);
                }

                // Microphone boost is enabled unless the preference disables it, and is set only
                // while PulseAudio is off; this runs even when no device was changed above.
                if (!usingPulse) {
                    boolean micBoost = !Preferences.isMicBoostDisabled();
                    audioDeviceController.setMicrophoneBoostEnabled(micBoost);
                }
            }
        }
    }

    /**
     * Sets alert sound preferences.
     * 
     * @throws TelephonyServiceException
     */
    private void setSoundAlerts() throws TelephonyServiceException {
        // Every value comes from Preferences and is pushed each time; with no controller nothing
        // is set and no exception is raised.
        AudioVideoDeviceController deviceController = TelephonyCallHandler.getAudioVideoDeviceController();
        if (deviceController != null) {
            deviceController.setAlertSoundsEnabled(Preferences.isEnableSoundAlerts());
            deviceController.setHangUpSound(Preferences.getSoundHangUp());
            deviceController.setIncomingRingSound(Preferences.getSoundCalleeRing());
            deviceController.setOutgoingRingSound(Preferences.getSoundCallerRing());
            deviceController.setPauseCallSound(Preferences.getSoundPause());
            deviceController.setResumeCallSound(Preferences.getSoundResume());
        }
    }

    /**
     * @param microphone
     *            is the name of microphone device to set
     * @param speaker
     *            is the name of speaker device to set
     * @throws TelephonyServiceException
     */
    private void setVideoSoundDevices(String microphone, String speaker, String ringDevice) throws TelephonyServiceException {
        // Unlike setAudioSoundDevices, each non-null device is set separately here, and a
        // controller that reports video support is required.
        if (TelephonyCallHandler.getCallManager().isCapabilitySupported("avDeviceControl")) { //$NON-NLS-1$

            AudioVideoDeviceController avDeviceController = TelephonyCallHandler.getAudioVideoDeviceController();

            if ((avDeviceController != null) && avDeviceController.isVideoSupported()) {

                if (logger.isLoggable(Level.FINE)) {
                    Object[] arguments = { microphone, speaker, ringDevice };
                    logger.log(Level.FINE, NLS.bind(LogMessages.setting_video_sound_devices, arguments));
                }

                if (speaker != null) {
                    avDeviceController.setSpeakerDevice(speaker);
                }

                if (microphone != null) {
                    avDeviceController.setMicrophoneDevice(microphone);
                }

                if (ringDevice != null) {
                    avDeviceController.setRingDevice(ringDevice);
                }

                if (!usingPulse) {
                    boolean micBoost = !Preferences.isMicBoostDisabled();
                    avDeviceController.setMicrophoneBoostEnabled(micBoost);
                }
            }
        }
    }

    public void setAudioDeviceOSS(String audioDevice, String ringDevice) throws TelephonyServiceException {
        // In OSS mode one device serves as both microphone and speaker, so the same name is passed
        // for both.
        setAudioDevice(audioDevice, audioDevice, ringDevice);
    }

    /**
     * Displays the error message.
     * 
     * @param title
     *            is the title of the error message.
     * @param msg
     *            is the error message to display.
     * @param detail
     *            is the detailed information about the error.
     * @param e
     *            is the exception containing error message. May be <code>null</code>.
     */
    public void showError(final String title, final String msg, final String detail, Exception e) {
        // When an exception is given it is logged with its stack trace before the dialog is
        // queued.
        if (e != null) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
        // asyncExec returns at once and the dialog opens later on the display thread, so this
        // method can be called from any thread; only the title and msg are shown.
        DisplayLoop.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                // A null parent shell opens the dialog without an owner window.
                MessageDialog.openError(null, title, msg);
            }
        });
    }

    /**
     * Removes the identifiers for the extensions points.
     */
    public void removeCallMenuExtensions() {
        // Only the entry for CALL_MENU_EXTENSIONS_MENU_ID is dropped, so the next
        // getCallMenuActions for that id rebuilds it from the registry while other menu ids stay
        // cached.
        if (_callMenuActions != null) {
            _callMenuActions.remove(CALL_MENU_EXTENSIONS_MENU_ID);
        }
    }

    /**
     * This method returns the call menu actions for a desired menu ID.
     * 
     * @param menuID
     *            the ID of the desired menu id. The method will generate/cache the
     *            menu actions on a per menu id basis.
     * @return the menu actions for the desired menuID
     */
    public CallMenuAction[] getCallMenuActions(String menuID) {
        // Null or empty ids return null without touching the cache.
        if (menuID == null || menuID.length() == 0)
            return null;
        CallMenuAction[] menuActions = null;

        // The first call only creates the map and skips the lookup, since a new map cannot hold
        // the id.
        if (_callMenuActions == null)
            _callMenuActions = new HashMap<String, CallMenuAction[]>(10);
        else
            menuActions = _callMenuActions.get(menuID);

        if (menuActions != null) {
            return menuActions; // already exists, return
        }

        // need to load menuActions
        final IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
                "com.ibm.collaboration.realtime.telephony.ui.callMenuAction"); //$NON-NLS-1$

        // The same extension point is read for every menu id; the id only selects the cache slot,
        // so two ids get equal but separately built arrays.
        if (extensionPoint != null) {
            final IExtension[] extensions = extensionPoint.getExtensions();
            if (extensions != null) {
                final ArrayList<CallMenuAction> realMenus = new ArrayList<CallMenuAction>();
                CallMenuAction callMenu;
                IExtension extension = null;
                IConfigurationElement[] configElements = null;
                for (int i = 0; i < extensions.length; i++) {
                    extension = extensions[i];
                    configElements = extension.getConfigurationElements();
                    for (int j = 0; j < configElements.length; j++) {
                        String namespaceId = extension.getNamespaceIdentifier();

                        // Contributions are filtered by their namespace before any CallMenuAction
                        // is built, so refused contributors never construct an action.
                        if (!isActionAllowed(namespaceId)) {
                            continue;
                        }

                        callMenu = new CallMenuAction(namespaceId, configElements[j]);

                        // Check to see if it is a real menu, ignore
                        // empty/separators.
                        if ((callMenu).getRunnable() != null) {
                            realMenus.add(callMenu);
                        }
                    }
                }
                menuActions = realMenus.toArray(new CallMenuAction[realMenus.size()]);
                // The array is cached even when empty; a missing extension point or extension list
                // returns null and caches nothing, so a later call tries the registry again.
                _callMenuActions.put(menuID, menuActions);
                return menuActions;
            }
        }
        return null;
    }

    /**
     * A null namespace is refused. In SUT mode everything is allowed except call history or phone
     * book namespaces whose hide preference is on. Otherwise, with SUT lite or FPCC on, call
     * history and phone book namespaces are allowed; other namespaces under the two remaining
     * telephony prefixes are refused; anything else is allowed.
     */
    private boolean isActionAllowed(String namespaceId) {

        if (namespaceId == null) {
            return false;
        } else if (PlatformUtil.isSutEnabled()) {

            if (isHideCallHistory() && namespaceId.startsWith("com.ibm.sametime.sut.ui.callhistory")) { //$NON-NLS-1$
                return false;
            }
            if (isHidePhoneBook() && namespaceId.startsWith("com.ibm.sametime.sut.ui.phonebook")) { //$NON-NLS-1$
                return false;
            }
        } else if ((TelephonyCoreUtil.isSutLiteEnabled() || PlatformUtil.isFPCCEnabled())
                && (namespaceId.startsWith("com.ibm.sametime.sut.ui.callhistory") || namespaceId.startsWith("com.ibm.sametime.sut.ui.phonebook"))) { //$NON-NLS-1$ //$NON-NLS-2$
            // Example: outside SUT mode with SUT lite on, a call history namespace returns true
            // here before the broader prefix check below can refuse it.
            return true;
        } else if (namespaceId.startsWith("com.ibm.sametime.sut.ui") || namespaceId.startsWith("com.ibm.collaboration.realtime.telephony.sut")) { //$NON-NLS-1$ //$NON-NLS-2$
            // The call history and phone book prefixes both begin with the first prefix tested
            // here, so those namespaces are refused when neither SUT lite nor FPCC is on.
            return false;
        }
        return true;
    }

    /**
     * This method returns the floor controls menu actions for a desired menu ID.
     * 
     * @param menuID the ID of the desired menu id. The method will generate/cache the menu actions on a per menu id basis.
     * @return the menu actions for the desired menuID
     */
    public FloorControlsMenuAction[] getFloorControlsMenuActions(String menuID) {
        // Null or empty ids return null without touching the cache.
        if (menuID == null || menuID.length() == 0)
            return null;
        FloorControlsMenuAction[] menuActions = null;

        if (_floorControlsMenuActions == null)
            _floorControlsMenuActions = new HashMap<String, FloorControlsMenuAction[]>(10);
        else
            menuActions = _floorControlsMenuActions.get(menuID);

        if (menuActions != null) {
            return menuActions; // already exists, return
        }

        // need to load menuActions
        final IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
                "com.ibm.collaboration.realtime.telephony.ui.floorControlsMenuAction"); //$NON-NLS-1$

        // Unlike getCallMenuActions, contributions here are not passed through isActionAllowed.
        if (extensionPoint != null) {
            final IExtension[] extensions = extensionPoint.getExtensions();
            if (extensions != null) {
                final ArrayList<FloorControlsMenuAction> realMenus = new ArrayList<FloorControlsMenuAction>();
                FloorControlsMenuAction callMenu;
                IExtension extension = null;
                IConfigurationElement[] configElements = null;
                for (int i = 0; i < extensions.length; i++) {
                    extension = extensions[i];
                    configElements = extension.getConfigurationElements();
                    for (int j = 0; j < configElements.length; j++) {
                        String namespaceId = extension.getNamespaceIdentifier();
                        callMenu = new FloorControlsMenuAction(namespaceId, configElements[j]);

                        // Check to see if it is a real menu, ignore
                        // empty/separators.
                        if ((callMenu).getRunnable() != null) {
                            // Only actions with a runnable are kept, so empty entries and
                            // separators are left out of the array.
                            realMenus.add(callMenu);
                        }
                    }
                }
                menuActions = realMenus.toArray(new FloorControlsMenuAction[realMenus.size()]);
                // Cached even when empty, so the registry is not read again for this id; the null
                // return below caches nothing.
                _floorControlsMenuActions.put(menuID, menuActions);
                return menuActions;
            }
        }
        return null;
    }

    public boolean isAlsa() {
        // Returns the value computed in start.
        return alsaMode;
    }

    /**
     * @return flag showing whether /proc/asound/cards was found
     */
    public boolean isAlsaAvailable() {
        // Only existence is tested, not readability.
        return new File(getCardsPathName()).exists();
    }

    private String getCardsPathName() {
        return CARDS_PATHNAME;
    }

    /**
     * Checks if PulseAudio is running on Linux platform
     */
    public boolean isPulseAudioRunning() {
        boolean answer = false;

        if (OSUtils.isLinux()) {
            try {
                // Fills {0} in the pgrep pattern so that only this user's PulseAudio processes
                // count.
                String curUserName = System.getProperty("user.name");//$NON-NLS-1$

                String command = MessageFormat.format(CK_PULSEAUDIO_COMMAND, curUserName);

                if (logger.isLoggable(Level.FINE))
                    logger.logp(Level.FINE, "TelephonyUIPlugin", "isPulseAudioRunning", //$NON-NLS-1$ //$NON-NLS-2$
                            "Executing command: " + command); //$NON-NLS-1$

                // exec(String) splits the command on whitespace into program and arguments, with
                // no shell involved.
                Process process = Runtime.getRuntime().exec(command);
                StringWriter out = new StringWriter();
                StringWriter err = new StringWriter();

                // Output and error streams go to string writers; only the error text is used, and
                // only for logging on a nonzero exit.
                ProcessOutputWatcher watcher = new ProcessOutputWatcher(process, new PrintWriter(out), new PrintWriter(err));
                watcher.watch();
                int ret = watcher.exitValue();
                // Exit 0 means pgrep found a match; any other value, including no match, leaves
                // the answer false.
                if (ret == 0) {
                    answer = true;
                } else {
                    if (logger.isLoggable(Level.FINE))
                        logger.logp(Level.FINE, "TelephonyUIPlugin", "isPulseAudioRunning", "Command error output is " + err.toString()); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } catch (Throwable e) {
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, LogMessages.cannot_check_pulseaudio, e);
            }
        }

        return answer;
    }

    /**
     * Kills PulseAudio and, if that succeeded, launches the configured restart command.
     * 
     * @return true if PulseAudio was killed
     */
    public boolean restartPulseAudio() {
        // Returns whether the kill step succeeded; the restart command's own exit status is only
        // logged and never changes the result.
        boolean killed = false;
        if (OSUtils.isLinux()) {
            try {

                String command = KILL_PULSEAUDIO_COMMAND;
                if (logger.isLoggable(Level.FINE))
                    logger.logp(Level.FINE, "TelephonyUIPlugin", "restartPulseAudio", //$NON-NLS-1$ //$NON-NLS-2$
                            "Executing command: " + command); //$NON-NLS-1$

                Process process = Runtime.getRuntime().exec(command);
                StringWriter out = new StringWriter();
                StringWriter err = new StringWriter();

                ProcessOutputWatcher watcher = new ProcessOutputWatcher(process, new PrintWriter(out), new PrintWriter(err));
                watcher.watch();
                int ret = watcher.exitValue();
                if (ret == 0) {
                    killed = true;
                } else {
                    if (logger.isLoggable(Level.FINE))
                        logger.logp(Level.FINE, "TelephonyUIPlugin", "restartPulseAudio", //$NON-NLS-1$ //$NON-NLS-2$
                                "Command error output is " + err.toString()); //$NON-NLS-1$
                }

                // Launch audio server
                if (killed) {
                    // The restart command comes from preferences and runs only after a successful
                    // kill, so when the kill fails this method launches no server.
                    command = Preferences.getRestartPulseaudioCommand();
                    if (logger.isLoggable(Level.FINE))
                        logger.logp(Level.FINE, "TelephonyUIPlugin", "restartPulseAudio", //$NON-NLS-1$ //$NON-NLS-2$
                                "Executing command: " + command); //$NON-NLS-1$

                    process = Runtime.getRuntime().exec(command);
                    out = new StringWriter();
                    err = new StringWriter();

                    watcher = new ProcessOutputWatcher(process, new PrintWriter(out), new PrintWriter(err));
                    watcher.watch();
                    ret = watcher.exitValue();

                    if (ret != 0) {
                        if (logger.isLoggable(Level.FINE))
                            logger.logp(Level.FINE, "TelephonyUIPlugin", "restartPulseAudio", //$NON-NLS-1$ //$NON-NLS-2$
                                    "Command error output is " + err.toString()); //$NON-NLS-1$
                    }
                }
            } catch (Throwable e) {
                // Logged with the same message as the running check; killed keeps its value, so a
                // failure during the restart step still returns true.
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, LogMessages.cannot_check_pulseaudio, e);
            }
        }
        return killed;
    }

    public AudioManager getAudioManager() {
        // Created on first use without synchronization.
        if (this.audioManager == null) {
            this.audioManager = new AudioManager();
        }
        return this.audioManager;
    }

    /**
     * Play the specified sound file which is referred by the input parameter.
     * 
     * @param input
     *            could be a full path name or short file name
     */
    public void playSoundPath(String input) {

        //
        // if the full path name does not exist. then just quit.
        //
        boolean pathExists = true;
        // A path that does not exist or cannot be read ends the method silently.
        if (input != null) {
            java.io.File f = new java.io.File(input);
            pathExists = (f.exists() && f.canRead());
        }
        if (!pathExists)
            return;

        String filename = null;

        filename = TelephonyUIPlugin.getDefault().getAudioManager().getFilename(input);
        if (filename != null) {
            if (filename.compareTo("<none>") == 0) { //$NON-NLS-1$
                TelephonyUIPlugin.getDefault().getAudioManager().addAudioClip(input, input);
            }
            try {
                // Played by path, which matches the key used when the clip was added above.
                TelephonyUIPlugin.getDefault().getAudioManager().playSound(input);
            } catch (IOException e) {
            }
        }
    }

    public boolean isRinging(String callId) {
        // Null ids are never ringing; otherwise membership in ringingCallIds decides.
        if (callId != null) {
            if (ringingCallIds.contains(callId)) {
                return true;
            }
        }
        return false;
    }

    public void playIncomingRing(String callId) {
        // A call whose ring was started through the device controller is not started again; rings
        // played from a file are not recorded, so they can be started again.
        if (isRinging(callId)) {
            return;
        }
        boolean rang = false;

        try {
            AudioVideoDeviceController deviceController = TelephonyCallHandler.getAudioVideoDeviceController();

            // The device ring is used only when a controller exists and supports playIncomingRing;
            // the id is then recorded under the vector's lock, with a contains check so it is
            // added at most once.
            if ((deviceController != null) && (deviceController.isCapabilitySupported("playIncomingRing"))) { //$NON-NLS-1$
                deviceController.playIncomingRing();
                rang = true;
                synchronized (ringingCallIds) {
                    if (!ringingCallIds.contains(callId))
                        ringingCallIds.add(callId);
                }
            }
        } catch (TelephonyServiceException e) {
            // A failure leaves rang false, so the file-based ring below is played instead.
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Exception while playing ring sound using device controller, using alternate method", e); //$NON-NLS-1$
            }
        }

        if (!rang) {
            // Falls back to the preferred callee ring file; this path records nothing in
            // ringingCallIds.
            playSoundPath(Preferences.getSoundCalleeRing());
        }
    }

    public void playOutgoingRing(String callId) {
        if (isRinging(callId)) {
            return;
        }

        boolean rang = false;
        try {
            AudioVideoDeviceController deviceController = TelephonyCallHandler.getAudioVideoDeviceController();

            // Gated on the playIncomingRing capability, the same capability name checked for
            // incoming rings.
            if ((deviceController != null) && (deviceController.isCapabilitySupported("playIncomingRing"))) { //$NON-NLS-1$
                deviceController.playOutgoingRing();
                rang = true;
                synchronized (ringingCallIds) {
                    if (!ringingCallIds.contains(callId))
                        ringingCallIds.add(callId);
                }
            }
        } catch (TelephonyServiceException e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Exception while playing ring sound using device controller, using alternate method", e); //$NON-NLS-1$
            }
        }

        if (!rang) {
            // Falls back to the preferred caller ring file; this path records nothing in
            // ringingCallIds.
            playSoundPath(Preferences.getSoundCallerRing());
        }
    }

    public void stopIncomingRing(String callId) {
        // Removes the id and stops the device ring only when no id remains: with calls A and B
        // ringing, stopping A keeps the ring playing and stopping B then silences it. Ids that
        // were never recorded do nothing.
        synchronized (ringingCallIds) {
            if (ringingCallIds.contains(callId)) {
                ringingCallIds.remove(callId);
                if (ringingCallIds.isEmpty()) {
                    try {
                        AudioVideoDeviceController deviceController = TelephonyCallHandler.getAudioVideoDeviceController();
                        deviceController.stopIncomingRing();

                    } catch (TelephonyServiceException e) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, "Exception while stopping ring sound using device controller", e); //$NON-NLS-1$
                        }
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.rcp.platform.IShutdownListener#handleShutdown()
     */
    public boolean handleShutdown() {
        // Call windows are handled before TelephonyUtil's shutdown; the method always returns
        // true.
        CallWindowHandler.handleShutdown();

        TelephonyUtil.handleShutdown();

        return true;
    }

    public static boolean isHideTelephonyUI() {
        boolean hide = false;
        // Falls back to false when the plug-in is not available.
        if (TelephonyUIPlugin.getDefault() != null)
            hide = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("hideTelephonyUI"); //$NON-NLS-1$
        return hide;
    }

    public static boolean isHideAudioCallOptionDueToVideoCallOverride(Person persons[]) {

        boolean isHideAudioCallOnVideoCallOverrideMatch = false;
        // Computed before the preference is read, so its log line is written in either case.
        final boolean isVideoCallOverride = TelephonyUtil.isVideoCallOverride(persons);

        logger.logp(Level.FINE, CNAME, "isHideAudioCallOptionDueToVideoCallOverride", " isVideoCallOverride matches: " + isVideoCallOverride); //$NON-NLS-1$ //$NON-NLS-2$
        if (TelephonyUIPlugin.getDefault() != null)
            isHideAudioCallOnVideoCallOverrideMatch = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean(
                    "hideAudioCallOnVideoCallOverrideMatch"); //$NON-NLS-1$
        logger.logp(Level.FINE, CNAME, "isHideAudioCallOptionDueToVideoCallOverride", " hideAudioCallOnVideoCallOverrideMatch preference value: " //$NON-NLS-1$ //$NON-NLS-2$
                + isHideAudioCallOnVideoCallOverrideMatch);
        // True only when both the preference and the video call override match hold; a missing
        // plug-in makes the preference false and the result false.
        if (isHideAudioCallOnVideoCallOverrideMatch) {
            if (isVideoCallOverride) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHidePreferredDevicesAction() {
        // Requires the singleton to exist; like the getters below it, the value is read fresh from
        // the preference store on each call and logged at FINE.
        boolean hide = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("hidePreferredDevicesAction"); //$NON-NLS-1$
        if (logger.isLoggable(Level.FINE))
            logger.fine("isHidePreferredDevicesAction: " + hide); //$NON-NLS-1$
        return hide;
    }

    public static boolean isDisablePreferredDevicesAction() {
        boolean disable = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("disablePreferredDevicesAction"); //$NON-NLS-1$
        if (logger.isLoggable(Level.FINE))
            logger.fine("isDisablePreferredDevicesAction: " + disable); //$NON-NLS-1$
        return disable;
    }

    public static boolean isFocusIncomingCallWindowTitle() {
        boolean focus = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("focusIncomingCallWindowTitle"); //$NON-NLS-1$
        if (logger.isLoggable(Level.FINE))
            logger.fine("isFocusIncomingCallWindowTitle: " + focus); //$NON-NLS-1$
        return focus;
    }

    public static boolean isHideCallHistory() {
        // Read by isActionAllowed in SUT mode to refuse call history menu contributions.
        boolean hide = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("hideCallHistory"); //$NON-NLS-1$
        if (logger.isLoggable(Level.FINE))
            logger.fine("isHideCallHistory: " + hide); //$NON-NLS-1$
        return hide;
    }

    public static boolean isHidePhoneBook() {
        // Read by isActionAllowed in SUT mode to refuse phone book menu contributions.
        boolean hide = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("hidePhoneBook"); //$NON-NLS-1$
        if (logger.isLoggable(Level.FINE))
            logger.fine("isHidePhoneBook: " + hide); //$NON-NLS-1$
        return hide;
    }

    public static boolean isSaveToPhoneBook() {
        boolean saveToPhoneBook = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean(PREF_SAVE_TO_ADDRESS_BOOK);
        if (logger.isLoggable(Level.FINE))
            logger.fine("isSaveToPhoneBook: " + saveToPhoneBook); //$NON-NLS-1$
        return saveToPhoneBook;
    }

    public static boolean isEnableNoAlertOnCall() {
        boolean enableNoAlertOnCall = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean(PREF_ENABLE_NO_ALERT_ON_CALL);
        if (logger.isLoggable(Level.FINE))
            logger.fine("enableNoAlertOnCall: " + enableNoAlertOnCall); //$NON-NLS-1$
        return enableNoAlertOnCall;
    }

    /**
     * @return the callInfoAddOn
     */
    public List<CallInfoAddOn> getCallInfoAddOns() {

        // Cached after the first call, even when the list is empty.
        if (this.callInfoAddOns != null) {
            return this.callInfoAddOns;
        }
        // Assigned before loading, so a missing extension point or extension list leaves an empty
        // list cached for good.
        this.callInfoAddOns = new ArrayList<CallInfoAddOn>();
        final IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(CALLINFO_ADDON);

        if (extensionPoint == null) {
            return this.callInfoAddOns;
        }

        final IExtension[] extensions = extensionPoint.getExtensions();
        if (extensions == null) {
            return this.callInfoAddOns;
        }

        IConfigurationElement[] configElements = null;
        for (int i = 0; i < extensions.length; i++) {
            configElements = extensions[i].getConfigurationElements();
            for (int j = 0; j < configElements.length; j++) {
                try {
                    // A contribution whose CallInfoAddOn constructor throws is logged with its
                    // configuration element and skipped; the other contributions still load.
                    callInfoAddOns.add(new CallInfoAddOn(configElements[j]));
                } catch (Exception e) {
                    if (logger.isLoggable(Level.WARNING)) {
                        String errMsg = NLS.bind(LogMessages.load_callinfo_addon_failed, configElements[j]);
                        logger.log(Level.WARNING, errMsg, e);
                    }
                }
            }
        }

        return this.callInfoAddOns;
    }

    public boolean hasCallInfoAddOns() {
        // Triggers loading of the add-ons on first use.
        return !getCallInfoAddOns().isEmpty();
    }

    /**
     * @return the {@link IThemeService} to be used to grab theme elements.
     */
    public IThemeService getThemeService() {
        if (themeServiceTracker == null) {
            // Tracks services registered under the IThemeService class name through the context
            // stored in start, with no customizer.
            themeServiceTracker = new ServiceTracker(context, IThemeService.class.getName(), null);
            themeServiceTracker.open();
        }

        // ServiceTracker.getService returns null when no matching service is registered, so
        // callers receive null in that case.
        return (IThemeService) themeServiceTracker.getService();
    }

    /**
     * @return the "isAllowMVinSC" preference value, or false if the plug-in is not available
     */
    public static boolean isAllowMVinSC() {
        if (TelephonyUIPlugin.getDefault() != null)
            return TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("isAllowMVinSC"); //$NON-NLS-1$
        else
            return false;
    }

    /**
     * @return the "enableJoinAsAudio" preference value, or false if the plug-in is not available
     */
    public static boolean isJoinAsAudioEnabled() {
        if (TelephonyUIPlugin.getDefault() != null)
            return TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("enableJoinAsAudio"); //$NON-NLS-1$
        else
            return false;
    }
}
