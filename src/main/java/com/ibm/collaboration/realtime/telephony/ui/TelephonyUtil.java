/*
 * Gathers the static helpers the telephony UI uses to decide whether and how a call can be placed,
 * to turn people and typed numbers into callable targets, and to start audio, video and
 * number-based calls. Every call start follows the same path: choose a service provider id from
 * the preferred endpoint and the callees, derive that provider's community and signalling
 * endpoint, create a CListener and call properties, pass them to CallUtil.startCall, and open a
 * CallWindowHandler window for the returned call. Gate methods such as isValidCallSelection,
 * filterCallList and canCall combine community policy read from CommunityAdapter with the
 * capabilities and status of each PersonInternal. Shared static state includes preferences read
 * once per session, a cached camera probe, a single invite dialog guarded by a lock, and a
 * newest-first list of global key handlers served by one display filter.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.ContactMgr;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.PeopleCacheMgr;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.device.DeviceFactoryInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.CallUtil;
import com.ibm.collaboration.realtime.telephony.internal.util.TeleLogger;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.EmergencyNumberDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.NwayPersonStatus;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.NwayStatusDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.TelephonyInviteDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.TelephonyMessageDialog;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.MessageUtil;
import com.ibm.collaboration.realtime.telephony.ui.validator.CallValidationHandlerImpl;
import com.ibm.collaboration.realtime.telephony.ui.widgets.CallActionToolBar;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.MessageFormat;
import com.ibm.icu.util.ULocale;
import com.ibm.rcp.jface.themes.IThemeService;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Utility class for the telephony UI
 *
 */
public class TelephonyUtil {
    // logger
    static private final Logger LOGGER = Logger.getLogger(TelephonyUtil.class
        .getPackage().getName());

    /**
     * Fully qualified class name, passed as the source class to TLOGGER.logp and to the entering
     * and exiting log records.
     */
    private final static String CNAME = TelephonyUtil.class.getName();

    /**
     * Telephony logger bound to CNAME; in this class only joinPlace writes to it, and only at
     * FINEST.
     */
    private final static TeleLogger TLOGGER = TeleLogger
        .getLogger(CNAME);

    /**
     * The constructor is private, so the class is never instantiated and all of its state is
     * static and shared by every caller.
     */
    private TelephonyUtil() {
    }

    /**
     * Names of the theme stylesheets already handed to the theme service; initializeThemesCSS
     * checks it so a file is applied at most once per session.
     */
    private static Set<String> _loadedThemeCSS = new HashSet<String>(2);

    // handlers for global key events, most recently added first
    private static List<GlobalKeyAction> _globalKeyHandlerList = new ArrayList<GlobalKeyAction>();
    /**
     * The single SWT KeyDown filter on the default display that dispatches to
     * _globalKeyHandlerList; it is null while no handler is registered, created by the first
     * addGlobalKeyHandler and removed once removeGlobalKeyHandler empties the list.
     */
    private static Listener _globalKeyListener = null;

    // set by a key handler that consumed the current key event
    private static boolean _doit;

    /**
     * Checks if locale is English.
     * 
     * @return boolean - True if the locale is English.
     */
    public static boolean isEnglish() {
        // ACTUAL_LOCALE is the locale whose data ICU really used for the medium time format, so
        // the result follows the available locale data rather than only the requested default;
        // only the language part is compared, so en_GB and en_US both give true.
        final ULocale locale = DateFormat.getTimeInstance(DateFormat.MEDIUM)
            .getLocale(ULocale.ACTUAL_LOCALE);
        final String language = locale.getLanguage();
        if (!language.equals("en")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks if locale is Polish.
     * 
     * @return boolean - True if the locale is Polish.
     */
    public static boolean isPolish() {
        // Same lookup as isEnglish, matching the language code pl; any region variant of Polish
        // also matches because only the language part is compared.
        final ULocale locale = DateFormat.getTimeInstance(DateFormat.MEDIUM)
            .getLocale(ULocale.ACTUAL_LOCALE);
        final String language = locale.getLanguage();
        if (!language.equals("pl")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks if locale is Greek.
     * 
     * @return boolean - True if the locale is Greek.
     */
    public static boolean isGreek() {
        // Same lookup as isEnglish, matching the language code el; a region such as el_CY still
        // counts as Greek.
        final ULocale locale = DateFormat.getTimeInstance(DateFormat.MEDIUM)
            .getLocale(ULocale.ACTUAL_LOCALE);
        final String language = locale.getLanguage();
        if (!language.equals("el")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks if locale is Arabic.
     * 
     * @return boolean - True if the locale is Arabic.
     */
    public static boolean isArabic() {
        // Same lookup as isEnglish, matching the language code ar for every Arabic region.
        final ULocale locale = DateFormat.getTimeInstance(DateFormat.MEDIUM)
            .getLocale(ULocale.ACTUAL_LOCALE);
        final String language = locale.getLanguage();
        if (!language.equals("ar")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks if locale is Catalan.
     * 
     * @return boolean - True if the locale is Catalan.
     */
    public static boolean isCatalan() {
        // Same lookup as isEnglish, matching the language code ca.
        final ULocale locale = DateFormat.getTimeInstance(DateFormat.MEDIUM)
            .getLocale(ULocale.ACTUAL_LOCALE);
        final String language = locale.getLanguage();
        if (!language.equals("ca")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks if locale is Hebrew.
     * 
     * @return boolean - True if the locale is Hebrew.
     */
    public static boolean isHebrew() {
        // Same lookup as isEnglish, matching the language code he as ICU reports it.
        final ULocale locale = DateFormat.getTimeInstance(DateFormat.MEDIUM)
            .getLocale(ULocale.ACTUAL_LOCALE);
        final String language = locale.getLanguage();
        if (!language.equals("he")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks if locale is Thai.
     * 
     * @return boolean - True if the locale is Thai.
     */
    public static boolean isThai() {
        // Same lookup as isEnglish, matching th; createTopBlackCompositeForPopUpDialogs uses this
        // to pick black and white colours instead of the theme colours.
        final ULocale locale = DateFormat.getTimeInstance(DateFormat.MEDIUM)
            .getLocale(ULocale.ACTUAL_LOCALE);
        final String language = locale.getLanguage();
        if (!language.equals("th")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks if locale is Japanese.
     * 
     * @return boolean - True if the locale is Japanese.
     */
    public static boolean isJapanese() {
        // Same lookup as isEnglish, matching ja; like isThai and isKorean it switches the pop-up
        // header to black and white.
        final ULocale locale = DateFormat.getTimeInstance(DateFormat.MEDIUM)
            .getLocale(ULocale.ACTUAL_LOCALE);
        final String language = locale.getLanguage();
        if (!language.equals("ja")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks if locale is Korean.
     * 
     * @return boolean - True if the locale is Korean.
     */
    public static boolean isKorean() {
        // Same lookup as isEnglish, matching ko; used with isJapanese and isThai by
        // createTopBlackCompositeForPopUpDialogs.
        final ULocale locale = DateFormat.getTimeInstance(DateFormat.MEDIUM)
            .getLocale(ULocale.ACTUAL_LOCALE);
        final String language = locale.getLanguage();
        if (!language.equals("ko")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Null until isHideMissingNumberError first reads the preference, then holds that value for
     * the rest of the session.
     */
    private static Boolean _hideMissingNumberError;
    /**
     * Null until getNumberLookupDelay first reads the numberLookupDelay preference; afterwards the
     * cached value is returned, so changes made later in the session are not picked up.
     */
    private static Long _numberLookupDelay;

    /**
     * Cached showCallComputer preference; read and written only while holding
     * _showCallComputerSynchLock inside isShowCallComputer.
     */
    private static Boolean _showCallComputer;
    /**
     * Cached allowSipUri preference, filled lazily by isAllowSipUri without a lock.
     */
    private static Boolean _allowSipUri;
    /**
     * Cached allowH323Uri preference, filled lazily by isAllowH323Uri without a lock.
     */
    private static Boolean _allowH323Uri;
    /**
     * Monitor used only by isShowCallComputer; the other lazily loaded flags are read without
     * synchronization.
     */
    private static Object _showCallComputerSynchLock = new Object();

    /**
     * Last result of the camera probe in isVideoCameraAvailable, returned unchanged until the
     * probe is repeated.
     */
    private static boolean _cameraAvailable = false;
    /**
     * Time in milliseconds of the last camera probe; starting at 0 makes the very first call to
     * isVideoCameraAvailable probe immediately.
     */
    private static long _cameraConnectedCheckTimestamp = 0;

    /**
     * Returns if video camera is available
     */
    public static boolean isVideoCameraAvailable() {
        // The device probe runs at most once every 10000 ms; for example, probing at t=0 makes
        // calls at t=4000 and t=9999 return the cached answer, and the call at t=10000 probes
        // again.
        if (System.currentTimeMillis() - _cameraConnectedCheckTimestamp >= 10000) {
            try {
                // A camera counts as available only when a controller exists, it supports video,
                // and it reports a camera device; any missing piece gives false.
                AudioVideoDeviceController audioVideoDeviceController = TelephonyCallHandler
                    .getAudioVideoDeviceController();
                _cameraAvailable = (audioVideoDeviceController != null
                    && audioVideoDeviceController.isVideoSupported() && audioVideoDeviceController
                    .getCameraDevice() != null) ? true : false;
            } catch (Exception e) {
                // Any exception during the probe is treated as no camera, and the timestamp is
                // still updated below, so the failing probe is retried only after another 10000
                // ms.
                _cameraAvailable = false;
                if (LOGGER.isLoggable(Level.WARNING)) {
                    LOGGER.log(Level.WARNING, e.getMessage(), e);
                }
            }
            _cameraConnectedCheckTimestamp = System.currentTimeMillis();
        }
        return _cameraAvailable;
    }

    /**
     * Checks if internal audio supported
     */
    public static boolean isAudioSupported() {
        // Asks the call manager whether the "audio" capability is supported; the answer comes
        // straight from the call manager each time and is not cached.
        return TelephonyCallHandler.getCallManager().isCapabilitySupported(
            "audio");
    }

    /**
     * Checks if video is supported
     */
    public static boolean isVideoSupported() {
        // Same as isAudioSupported but for the "video" capability of the call manager, which is
        // separate from the per-device camera check in isVideoCameraAvailable.
        return TelephonyCallHandler.getCallManager().isCapabilitySupported(
            "video");
    }

    /**
     * verify that required preference keys have values, prompting the
     * user to fix if known problems.
     * 
     * @return <code>true</code> if no known problems with required preference values; <code>false</code> 
     * if known problem with preference values that require correcting
     */
    public static boolean checkTelephonyPrefsValues() {
        //User has a preferred device set that is a computer bypasses check
        if (EndpointManager.getPreferredEndpoint() != null && EndpointManager.getPreferredEndpoint().isComputer()) {
            // A preferred computer endpoint needs no provider credentials, so the preference check
            // is skipped and the call may proceed.
            return true;
        }
        /*
         * get the id of the telephony service provider for the community specified
         */
        String communityId     = CommunityAdapter.getTelephonyServiceCommunityId();
        // getExternalServiceProviderId returns null for the two internal providers, and those have
        // no client settings to validate, so null means nothing to check.
        String serviceProviderId = getExternalServiceProviderId(communityId);
        if (serviceProviderId == null) {
            return true;
        }
        
        // On the first missing required setting the user gets an information dialog with a link to
        // the telephony service settings page, and false tells the caller not to start the call.
        if (!validateTelephonyPreferences(communityId,serviceProviderId)) {           
            TelephonyMessageDialog
            .openInformationContainingLink(
                    null,
                    Messages.could_not_start_call,
                    Messages.prop_not_set_err,
                    MessageUtil.getShowTelehonyServiceSettingsPreferencesAction());
            return false;
        }
        return true;
    }
    
    
    /**
     * Display a warning to the user if the telephone number is 
     * considered to be an emergency telephone number. 
     * 
     * @param telephonyNumber the telephone number in any legal string format
     * @return <code>true</code> if the telephone number has been determined to be an 
     * emergency telephone number and warning has been displayed
     */
    public static boolean displayEmergencyNumberWarning(String telephonyNumber) {

        // The emergency test is delegated to TelephonyCoreUtil; the dialog is shown only when that
        // test is true, and the same flag is returned.
        boolean emergencyToDisplay = TelephonyCoreUtil.isEmergencyPhoneNumber(telephonyNumber);

        if (emergencyToDisplay) {
            // a shell of its own: the active one may be the invite dialog, which closes (and its shells with it) once the number is sent
            EmergencyNumberDialog endCallMessageDisplay = new EmergencyNumberDialog(
                new Shell(Display.getCurrent(), SWT.SYSTEM_MODAL));

            // With blocking off, open returns at once, so the caller keeps running and can still
            // send the number while the warning stays up.
            endCallMessageDisplay.setBlockOnOpen(false);
            endCallMessageDisplay.open();
        }

        return emergencyToDisplay;
    }

    // Holds time stamp of when last network connection error was displayed.
    private static long _displayNetworkConnectionFailedTimestamp = 0;

    // Set while the dropped call warning is being shown
    private static boolean _disconnectMsgDisplayed = false;

    /**
     * Checks if failure to connect call due to network connectivity must be displayed to user.
     * If true then displays to user.
     * 
     * @param call
     *           Instance of call failed
     */
    public static void displayNetworkConnectionFailed(Call call) {
        // The cast requires every Call passed here to also implement CallInternal, which supplies
        // both timestamps.
        CallInternal impl = (CallInternal) call;
        long lastTimeStamp = impl.getLastTimestamp();
        // The stored value is copied before it is updated, because the display test below must
        // compare against the value from before this call.
        long previousTimeStamp = _displayNetworkConnectionFailedTimestamp;
        // The shared timestamp only moves forward; a call whose last timestamp is older leaves it
        // unchanged.
        if (lastTimeStamp > previousTimeStamp) {
            _displayNetworkConnectionFailedTimestamp = lastTimeStamp;
        }
        // The dialog is shown only for a call whose timestamp is newer than the last recorded one;
        // for example, with stored 100, a call with timestamp 150 and last timestamp 200 shows the
        // dialog and stores 200, then a call with timestamp 180 shows nothing because 180 is not
        // greater than 200.
        if (impl.getTimestamp() > previousTimeStamp) {
            MessageDialog.openInformation(null, Messages.network_connection_failed,
                Messages.connection_ended);
        }
    }

    /**
     * Display and log invalid rule file.
     *
     */
    public static void displayInvalidRuleWarning() {
        // The warning is wrapped in a runnable and posted with asyncExec, so this method can be
        // called from any thread and returns before the dialog appears.
        Runnable runnable = new Runnable() {
            public void run() {
                MessageDialog.openWarning(null,
                    Messages.invalid_rules_detected_title,
                    Messages.invalid_rules_detected_message);
            }
        };

        DisplayLoop.getDisplay().asyncExec(runnable);
    }
    
    /**
     * Starts from an empty string so that, with no preferred telephone endpoint or no address on
     * it, extractPhoneNumber still receives a non-null value.
     */
    public static String getTelephonyNumToUse(){
        String telephonyNumber = "";
        EndpointDescriptor tempEndpoint = EndpointManager
                        .getPreferredTelephoneEndpoint();
        if (tempEndpoint!= null && tempEndpoint.getAddressUri() != null){
            telephonyNumber = tempEndpoint.getAddressUri();
        }
        //Extract the phone number from the telephony number
        telephonyNumber = extractPhoneNumber(telephonyNumber);
    
        return telephonyNumber;
    }
    
    /**
     * Normalises a telephone entry: video, SIP and H.323 URIs pass through untouched, a plain
     * phone number is trimmed and turned into an address URI, and any other text is treated as a
     * labelled entry whose label is cut off first.
     */
    public static String extractPhoneNumber(String telephonyNumber) {
        String phoneNumber = telephonyNumber;
        
        // The URI checks come first so that a URI is never cut at its scheme colon by the label
        // handling further down.
        if (TelephonyCoreUtil.isVideoUri(telephonyNumber))
            return telephonyNumber;
        else if (TelephonyCoreUtil.isSipUri(telephonyNumber))
            return telephonyNumber;
        else if (TelephonyCoreUtil.isH323Uri(telephonyNumber))
            return telephonyNumber;
        else if (TelephonyCoreUtil.isPhoneNumber(telephonyNumber)) {
            phoneNumber = telephonyNumber.trim();  
            // A recognised phone number skips the label parsing and is only trimmed before
            // conversion.
            return convertPhoneNumberToAddressUri(phoneNumber);         
        }

        // Labelled entries are parsed by searching for Messages.colon, a slash and Messages.none;
        // each index is -1 when the text is absent.
        int colonIndex = telephonyNumber.indexOf(Messages.colon);
        int slashIndex = telephonyNumber.indexOf('/');
        int noneIndex = telephonyNumber.indexOf(Messages.none);
        
        // Colon wins over Messages.none, which wins over a slash; for example "Office/555 1234"
        // contains only the slash and becomes "555 1234" before trimming and conversion.
        if (colonIndex >= 0) {
            phoneNumber = telephonyNumber.substring(colonIndex + 1);
        } 
        else if (noneIndex >= 0) { 
            // Removes as many leading characters as Messages.none has, whatever index the text was
            // actually found at.
            phoneNumber = telephonyNumber.substring( Messages.none.length());
        }
        else if (slashIndex >= 0) {
            phoneNumber = telephonyNumber.substring(slashIndex + 1);
        }
        
        // The remainder is trimmed before conversion, so blanks left after the label separator do
        // not reach the address URI.
        phoneNumber = phoneNumber.trim();
        phoneNumber = convertPhoneNumberToAddressUri(phoneNumber); 
        
        return phoneNumber;
    }
    
    /**
     * Thin wrapper so UI code can convert numbers without depending on TelephonyCoreUtil directly.
     */
    public static String convertPhoneNumberToAddressUri(String phoneNumber) {
    	return TelephonyCoreUtil.convertPhoneNumberToAddressUri(phoneNumber);
    }
    
    /**
     * Thin wrapper over TelephonyCoreUtil.isPhoneNumber, used the same way as
     * convertPhoneNumberToAddressUri.
     */
    public static boolean isPhoneNumber(String address) {
    	return TelephonyCoreUtil.isPhoneNumber(address);
    }

    /**
     * Updates the preferred device toolbar actions. This should be called when preferred device changes. 
     */
    public static void updatePreferredDeviceControl() {
        
        // The toolbar refresh runs on the UI thread through asyncExec, so callers on any thread
        // can report a changed preferred device.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ImHub imHub = ImHub.getDefault();
                // ImHub.getDefault may return null, in which case nothing is refreshed.
                if (imHub != null) {
                    // Refreshes the buddy list telephony action and the status toolbar's preferred
                    // devices action so both reflect the new preferred device.
                    String actionId = "com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyBuddyListDelegate";
                    imHub.updateToolbarAction(actionId);
                    imHub.updateStatusToolbarAction("com.ibm.collaboration.realtime.telephony.ui.actions.PreferredDevicesAction");
                }
            }            
        };
        DisplayLoop.getDisplay().asyncExec( runnable );
    }

    /**
     * Checks that all properties required by the service provider are set up
     * @param communityId String id of community
     * @param serviceProviderId String id of service provider
     * @return <code>true</code> if no problem
     */
    public static boolean validateTelephonyPreferences(String communityId, String serviceProviderId) {
        // Starts true and turns false on the first required setting found empty; with no provider
        // properties at all nothing is required and true is returned.
        boolean bContinue = true;
        if(TelephonyCallHandler.getProperties(communityId, serviceProviderId) != null) {        
            // Boolean.valueOf gives false for a missing or non-"true" property, so a rule applies
            // only when the provider explicitly marks the field required.
            if (Boolean.valueOf(TelephonyCallHandler.getProperties(
                    communityId, serviceProviderId)
                    .getProperty("ClientIdRequired"))
                    && Preferences
                    .getClientID(serviceProviderId).trim()
                    .equals("")) {
                // The branches form an else-if chain: the first required field that is blank sets
                // the result and is logged, and later fields are not examined.
                bContinue = false;
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER
                    .log(
                        Level.FINE,
                        LogMessages.TelephonyInviteDialog_9);
                }
            } else if (Boolean.valueOf(
                TelephonyCallHandler.getProperties(
                    communityId, serviceProviderId)
                    .getProperty("ClientPasswordRequired"))
                    && Preferences
                    .getClientPassword(serviceProviderId)
                    .trim().equals("")) {
                // Reached only when the client id rule passed; a required but blank client
                // password fails the check.
                bContinue = false;
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER
                    .log(
                        Level.FINE,
                        LogMessages.TelephonyInviteDialog_11);
                }
            } else if (Boolean.valueOf(
                TelephonyCallHandler.getProperties(
                    communityId, serviceProviderId)
                    .getProperty("PasscodeRequired"))
                    && Preferences.getPasscode(serviceProviderId)
                    .trim().equals("")) {
                // Reached only when the id and password rules passed; a required but blank
                // passcode fails the check.
                bContinue = false;
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER
                    .log(
                        Level.FINE,
                        LogMessages.TelephonyInviteDialog_13);
                }
            } else if (Boolean.valueOf(
                TelephonyCallHandler.getProperties(
                    communityId, serviceProviderId)
                    .getProperty("ConferenceOption1Required"))
                    && Preferences
                    .getOption(1, serviceProviderId).trim()
                    .equals("")) {
                // Conference option fields are numbered 1 to 4 and each has its own
                // "ConferenceOptionNRequired" flag checked in turn.
                bContinue = false;
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER
                    .log(
                        Level.FINE,
                        LogMessages.TelephonyInviteDialog_15);
                }
            } else if (Boolean.valueOf(
                TelephonyCallHandler.getProperties(
                    communityId, serviceProviderId)
                    .getProperty("ConferenceOption2Required"))
                    && Preferences
                    .getOption(2, serviceProviderId).trim()
                    .equals("")) {
                // Same rule as option 1, applied to conference option 2.
                bContinue = false;
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER
                    .log(
                        Level.FINE,
                        LogMessages.TelephonyInviteDialog_17);
                }
            } else if (Boolean.valueOf(
                TelephonyCallHandler.getProperties(
                    communityId, serviceProviderId)
                    .getProperty("ConferenceOption3Required"))
                    && Preferences
                    .getOption(3, serviceProviderId).trim()
                    .equals("")) {
                // Same rule as option 1, applied to conference option 3.
                bContinue = false;
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER
                    .log(
                        Level.FINE,
                        LogMessages.TelephonyInviteDialog_19);
                }
            } else if (Boolean.valueOf(
                TelephonyCallHandler.getProperties(
                    communityId, serviceProviderId)
                    .getProperty("ConferenceOption4Required"))
                    && Preferences
                    .getOption(4, serviceProviderId).trim()
                    .equals("")) {
                // Last rule in the chain; here the log entry is written before the result is set,
                // which does not change the outcome.
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER
                    .log(
                        Level.FINE,
                        LogMessages.TelephonyInviteDialog_21);
                }
                bContinue = false;
            }
        }// end if properties
        // True means either no provider properties exist or every required field has a non-blank
        // value.
        return bContinue;           
    }

    /**
     * Check the preferred telephone endpoint of the local user that is initiating the invitation, or other telephone endpoints
     * if no preferred telephone endpoint. The identified telephone endpoint is used as the participant for the call,
     * and it is rung as the device to use for the call
     * @param communityId
     * @param localPersonID
     * @return String
     */
    public static String getPreferredTelephone(String communityId, String localPersonID) {
        // Returns the address URI of the device to ring for the local user, or null when neither a
        // preferred telephone endpoint nor any mapped telephone endpoint exists.
        String phoneNumber = null;
        EndpointDescriptor tempEndpoint = EndpointManager
            .getPreferredTelephoneEndpoint();
        // Without a preferred telephone endpoint, the first telephone endpoint mapped to this user
        // in the community is used, in the order getMappedEndpoints returns them.
        if(tempEndpoint == null) {
            Iterator i = EndpointManager.getMappedEndpoints(communityId, localPersonID).iterator();
            while (i.hasNext()) {
                EndpointDescriptor ed = (EndpointDescriptor) i.next();
                if (ed.isTelephone()) {
                    phoneNumber = ed.getAddressUri();
                    break;
                }
            }
        } else {
            // map a proxy computer endpoint to its real endpoint
            if (tempEndpoint instanceof EndpointDescriptorInternal && ((EndpointDescriptorInternal)tempEndpoint).isProxyComputer()) {
                // A proxy computer endpoint is replaced by the real endpoint it stands for, so the
                // returned address is the one that can actually be rung.
                tempEndpoint = EndpointManager.mapProxyComputerEndpoint(tempEndpoint, communityId, localPersonID);
            }
            
            phoneNumber = tempEndpoint.getAddressUri();
        }
        return phoneNumber;
    }

    /**
     * Determines the telephone number of the person from the local endpoints, the directory info or the contacts
     * @return String
     */
    public static String getTelephone(Person person) {
        // Resolves a number in a fixed order: local endpoints for the local user; otherwise the
        // addressUri data, the directory Telephone field, then the first stored contact number for
        // non-SUT users; finally the contact id if it is a phone number.
        String telephoneNumber = null;

        if (person != null) {
            // The person is the local user when its id equals the local person id of the same
            // community.
            if (person.getId().equals(
                PeopleUtil.getLocalPerson(person.getCommunityId())
                    .getId())) {
                // This is a local person.
                EndpointDescriptor tempEndpoint = EndpointManager
                    .getPreferredTelephoneEndpoint();
                // With no preferred telephone endpoint, the first telephone endpoint among all
                // local endpoints is taken.
                if (tempEndpoint == null) {
                    Iterator i = EndpointManager.getEndpoints().iterator();
                    while (i.hasNext()) {
                        EndpointDescriptor ed = (EndpointDescriptor) i.next();
                        if (ed.isTelephone()) {
                            telephoneNumber = ed.getAddressUri();
                            break;
                        }
                    }
                } else
                    telephoneNumber = tempEndpoint.getAddressUri();
                if (LOGGER.isLoggable(Level.FINER)) {
                    LOGGER.finer("Local person telephone endpoint = " //$NON-NLS-1$
                        + telephoneNumber);
                }
            } else {
                // This is not a local person.
                telephoneNumber = (String) ((PersonInternal) person).getData("addressUri");
                // The addressUri data set on the person, for example by startVideoCall or
                // startAudioCall, takes precedence over the directory entry.
                if (telephoneNumber == null){
                    if (person.getDirectoryInfo() != null) {
                        telephoneNumber = (String) person.getDirectoryInfo().get("Telephone");
                        if (LOGGER.isLoggable(Level.FINER)) {
                            LOGGER
                            .finer("Person directory info = " //$NON-NLS-1$
                                + telephoneNumber);
                        }
                    }
                }
                // Stored contacts are consulted only for people who are not SUT users, and only
                // when the earlier sources gave nothing.
                if (telephoneNumber == null) {
                    if (!TelephonyCoreUtil.isSutUser(person)){
                        ContactStorage cutStorage = new ContactStorage();
                        // Contacts are looked up by display name and only the first number
                        // returned is used, trimmed.
                        List phoneNumbers = cutStorage.getPhoneNumbers(person.getDisplayName());
                        if (phoneNumbers != null && phoneNumbers.size() > 0) {
                            PhoneNumber pn = (PhoneNumber) phoneNumbers.get(0);
                            telephoneNumber = pn.getValue().trim();
                        }
                        if (LOGGER.isLoggable(Level.FINER)) {
                            LOGGER
                            .finer("Contact phone number = " //$NON-NLS-1$
                                + telephoneNumber +
                                " (" + person.getDisplayName() + ")");
                        }
                    }
                }
            }
        }

        // Fallback: a contact id that is itself a phone number is used; otherwise a PersonImpl's
        // addressUri data, which may still be null; otherwise, including for a null person, the
        // empty string.
        if (telephoneNumber == null) {
            if (person != null
                && TelephonyCoreUtil.isPhoneNumber(person.getContactId()))
                telephoneNumber = person.getContactId();
            else if (person instanceof PersonImpl)
                telephoneNumber = (String) ((PersonImpl) person).getData("addressUri");
            else
                telephoneNumber = "";
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.finer("Default phone number = " + telephoneNumber + " (" //$NON-NLS-1$ //$NON-NLS-2$
                    + (person != null ? person.getContactId() : null) + ")"); //$NON-NLS-1$
            }
        }

        // The result may be null only through the PersonImpl branch of the fallback; callers such
        // as isPhoneNumberRequired test for both null and blank.
        return telephoneNumber;
    }

    /**
     * Register theme css stylesheet
     * @param cssFile String name of css
     * @param bundle Bundle resource
     */
    public static void initializeThemesCSS(String cssFile, Bundle bundle) {
        // A stylesheet is applied only once, and never while high contrast is active; in high
        // contrast the file is not recorded, so a later call after contrast is turned off can
        // still apply it.
        if (!_loadedThemeCSS.contains(cssFile) && !SwtUtils.usingHighContrast()) {
            // The name is recorded before loading, so a stylesheet that fails to load is not tried
            // again in this session.
            _loadedThemeCSS.add(cssFile);
            try{
                // The stylesheet path is resolved against the root entry of the given bundle, so
                // cssFile is a path relative to that bundle.
                URL baseURL = bundle.getEntry("/"); //$NON-NLS-1$
                URL styleURL = new URL(
                    baseURL, cssFile);
                IThemeService themeService = TelephonyUIPlugin.getDefault()
                    .getThemeService();
                // Without a theme service the stylesheet is silently skipped, yet stays recorded
                // as loaded.
                if (themeService != null) {
                    themeService.applyUserStyleSheet(styleURL);
                }
            }
            catch(Exception e){
                if (LOGGER.isLoggable(Level.WARNING)) {
                    LOGGER.log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Indicates if a phone number is required for the telephone call to the specified participant
     * @param person participant to check
     * @return boolean
     */
    public static boolean isPhoneNumberRequired(Person person) {          
        // A number is required only when the callee must be reached by phone and no non-blank
        // number could be resolved for them through getTelephone.
        String telephoneNumber = getTelephone(person);      
        if (isPhoneNumberUsed(person) && (telephoneNumber == null || telephoneNumber.trim().length() == 0))
            return true;
        return false;             
    }

    /**
     * Indicates if multiple phone number entries are found AND the addressUri or matchingPhoneNumber property is not set, which indicates
     * that a particular phone number is to be used. This method assumes that the phone number is required.
     * 
     * @param person Instance of person
     * @return boolean indication if multiple phones were found for this person
     */
    public static boolean isMultiplePhoneNumbersFound(Person person) {
        // Counts the stored contact numbers for the person; the answer is true only with more than
        // one number and neither addressUri nor matchingPhoneNumber data to pick one.
        ContactStorage cutStorage = new ContactStorage();
        PhoneNumber[] pns = cutStorage.getPhoneNumbers(person);
        String telephoneNumber = (String) ((PersonInternal) person).getData("addressUri");
        if (telephoneNumber == null) {
            telephoneNumber = (String) ((PersonInternal) person).getData("matchingPhoneNumber");
        }
        
        // One stored number, or any preset address, means no choice has to be offered.
        if (pns.length > 1 && telephoneNumber == null) {
            return true;
        }

        return false;
    }

    /**
     * Indicates if multiple phone number entries are found AND the addressUri or matchingPhoneNumber property is not set for
     * any of the persons that use a phone number.
     * 
     * @param persons Instances of person
     * @return boolean indication if multiple phones were found for one of these persons
     */
    public static boolean isMultiplePhoneNumbersFound(Person[] persons) {
        // Only participants that are reached by phone are checked, and the loop returns on the
        // first one with an unresolved choice between numbers.
        for (int i = 0; i < persons.length; i++) {
            if (isPhoneNumberUsed(persons[i]) && isMultiplePhoneNumbersFound(persons[i])) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Indicates if a phone number is required for the telephone call to any of the specified participants
     * @param persons participants to check
     * @return boolean
     */
    public static boolean isPhoneNumberRequired(Person[] persons) {
        // Returns true on the first participant still lacking a number; an empty array gives
        // false.
        for (int i = 0; i < persons.length; i++) {
            if (isPhoneNumberRequired(persons[i])) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Gives pending directory lookups a chance to supply numbers before deciding; with a delay of
     * 0 it behaves exactly like isPhoneNumberRequired.
     */
    public static boolean isPhoneNumberRequiredDelay(Person[] persons) {
        long delay = getNumberLookupDelay();
        // The delay comes from getNumberLookupDelay, which is read once per session.
        if (0 != delay) {
            ArrayList pendingPersons = new ArrayList();
            for (int i = 0; i < persons.length; i++) {
                // Only people still lacking a number are queued, so already resolved people cost
                // no lookup.
                if (isPhoneNumberRequired(persons[i])) {
                    pendingPersons.add(persons[i]);
                    if (LOGGER.isLoggable(Level.FINER)) {
                        String msg = NLS.bind("Person info for {0} will be loaded", persons[i].getContactId());
                        LOGGER.finer(msg);
                    }
                }
            }
            
            if (!pendingPersons.isEmpty()) {
                // Requests person data for all pending people in one call before waiting.
                PeopleUtil.getPeopleService().loadPersonData(
                    (Person[]) pendingPersons.toArray(new Person[pendingPersons.size()]));
                if (LOGGER.isLoggable(Level.FINER)) {
                    String msg = NLS.bind("Waiting {0}ms for {1} phone number(s) to load", new Object[] {
                        delay, new Integer(pendingPersons.size())});
                    LOGGER.finer(msg);
                }
                // wait needs the list's monitor; since the list is created in this method, only
                // the timeout ends the wait in the shown code, and any exception, including
                // interruption, is ignored.
                synchronized (pendingPersons) {
                    try {
                        pendingPersons.wait(delay);
                    } catch (Exception e) {
                    }
                }
            }
        }
        
        // The full check runs again on all persons after the wait, so numbers that arrived in the
        // meantime are taken into account.
        return isPhoneNumberRequired(persons);
    }

    /**
     * Indicates if a phone number is required to call this specific participant
     * @param participant participant to check
     * @return boolean
     */
    public static boolean isPhoneNumberUsed(Person participant) {   
        // With SUT enabled every participant is reached through a phone number.
        if (PlatformUtil.isSutEnabled()) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.finer("isPhoneNumberUsed: Caller is a SUT user: "
                    + participant.getDisplayName());
            }
            return true;
        } else {
            EndpointDescriptor preferredEndpoint = EndpointManager
                .getPreferredEndpoint();
            // The community is the one serving the audio provider chosen for the preferred
            // endpoint and this participant.
            String communityId = ServiceProviderUtil
                .getServiceProviderCommunityId(ServiceProviderUtil
                    .getAudioServiceProviderId(preferredEndpoint),
                    new Person[] { participant });  
            // A phone number is used exactly when the participant cannot receive a telephony
            // invite in that community.
            return !TelephonyCoreUtil.canReceiveTelephonyInvite(
                (PersonInternal) participant, communityId);
        }
    }
    
    /**
     * Opens the telephony invite dialog, or focuses the one already open, after checking that a
     * preferred endpoint exists.
     */
    public static void showInvite(String callType){
        EndpointDescriptor sourceEndpoint = EndpointManager
            .getPreferredEndpoint();
        // Without a preferred endpoint the user is told to set a number and no dialog opens.
        if (sourceEndpoint == null) {
            MessageDialog
                .openInformation(
                    Display.getCurrent().getActiveShell(),
                    Messages.set_preferred_num,
                    Messages.set_phone_number_short);
        } else {
            // Voice chat is chosen when callType is "voice", or when no call type is given and the
            // preferred endpoint is a computer that is not also a telephone; any other given call
            // type leaves it false.
            boolean bVoiceChat = false;
            if ((callType != null)){
            	if (callType.equals("voice")){
            		bVoiceChat = true;
            	}
            } else if((callType == null) && sourceEndpoint.isComputer() && (!sourceEndpoint.isTelephone())){
            	bVoiceChat = true;
            } 
            // only allow one instance of invite dialog to be opened at any one time
            synchronized (_inviteDialogSynchLock) {
                // Holding the lock with the reference set means a dialog is open, so it is only
                // brought to focus instead of opening a second one.
                if (_telephonyInviteDialog != null && _telephonyInviteDialog.getShell() != null) {
                    // set focus to open dialog and return
                    Shell shell = _telephonyInviteDialog.getShell();
                    shell.setFocus();
                } else {
                    // A voice-chat dialog is tied to the local person's community before it opens.
                    _telephonyInviteDialog = new TelephonyInviteDialog(null, SWT.NONE);
                    if (bVoiceChat){
                        _telephonyInviteDialog.setVoiceChat(true);
                        _telephonyInviteDialog.setCommunity(PeopleUtil.getLocalPerson().getCommunityId());
                    }
                    _telephonyInviteDialog.open();
                    Shell shell = _telephonyInviteDialog.getShell();
                    if (shell!=null){
                        // forceActive and forceFocus bring the new dialog's shell to the front
                        // when it still exists after open returns.
                        shell.forceActive();
                        shell.forceFocus();
                    }
                    // The reference is cleared as soon as open returns, so the single-instance
                    // guard only covers the time open runs.
                    _telephonyInviteDialog = null;
                }
            }
        }
    }

    /**
     * Shared by showInvite, openTelephonyInviteDialog and handleShutdown; non-null only while one
     * of the open methods is running open.
     */
    private static TelephonyInviteDialog _telephonyInviteDialog = null;
    /**
     * Monitor that serialises the two invite-dialog open methods so their check and create steps
     * do not interleave.
     */
    private static Object _inviteDialogSynchLock = new Object();

    
    /**
     * With SUT disabled, statuses 1, 2, 4 and 5 can take any call, and a "c2c" call may also reach
     * statuses 6, 7, 10 and 0; with SUT enabled every status is accepted.
     */
    public static boolean isCallable(int status, String callType){
    	// This branch runs only when SUT is not enabled; the final else returns true for every
    	// status and call type.
    	if(!CommunityAdapter.isSUTEnabled()){
    		// online statuses are always callable
    		if ((status == 1) ||
    	            (status == 2) ||
    	            (status == 4)||
    	            (status == 5)){
    				return true;    		
    		}
    		// telephone calls can also reach mobile and offline users
    		else if("c2c".equals(callType)
    				&& ((status == 6) || 
	            		(status == 7) || 
	            		(status == 10) ||
	            		(status == 0))) {    
	            	// Only the "c2c" type widens the accepted set; "voice" and "video" stop at the
	            	// online statuses.
	            	return true;
	        }
	        return false;
    	}
    	else
    		return true;
    }
    
    /**
     * Filter list of candidates for all 'n-way' constraints. For video each individual must be video enabled. For multpoint calls, this
     * extension does not allow for mobile participation nor multiple chats.
     * 
     * @param persons all persons to check
     * @param callType call type selected
     * @param checkChat
     * @param limitToCommunityID community the callees must belong to, or null for the first callee's community
     * @return
     */
    public static Person[] filterCallList(final Person[] persons, final String callType, final boolean checkChat, String limitToCommunityID){
        // Returns the callable subset of persons, or null when the user cancels, a single callee
        // is refused, or nobody is left; refused callees in a multi-person call are listed with
        // reasons in an NwayStatusDialog.
        Person[] filteredList = persons;
        List statusList = new ArrayList();
        // Video calls never include the local user, so it is removed before any other filter runs.
        if ("video".equals(callType)) {
        	filteredList = removeMyPerson(filteredList);
        }
        // The chattable filter runs only when checkChat is false and the call is not "c2c";
        // because it works on the list after the local user was removed, a video call keeps that
        // user excluded.
        if (!checkChat && !"c2c".equals(callType)) {
        	// Chattability is applied to the list after the local user was removed, so for video
        	// the local user stays excluded.
        	Person[] candidates = filteredList;
        	filteredList = PeopleUtil.getChattablePersons(candidates);
        	if (filteredList.length != candidates.length) {
        		// A single callee who cannot chat stops the whole request with one information
        		// dialog; an external callee gets the dedicated external message.
        		if (persons.length == 1) {
        			String reason = Messages.tooltip_cannot_chat;
        			if (persons[0].isExternal()) {
           			 	reason = Messages.cannot_call_external;
        			}
        			MessageDialog.openInformation(null, Messages.cannot_call_title, reason);
        			return null;
        		} else {
        			// With several callees, each one dropped by the chattable filter gets a reason
        			// entry instead of aborting the call.
        			filterCallableList(candidates, filteredList, statusList);
        		}
        	}
        }
    	List callableList = new ArrayList();
    	for (int i=0; i < filteredList.length; i++) {
    		Person candidate = filteredList[i];
            boolean isCallable = true;
            
            if (!"c2c".equals(callType)) {
                // Except for "c2c", each candidate's product version capability is checked; a null
                // value, a value starting with "8.0" such as "8.0.2", or "unknown" counts as
                // incompatible.
                String version = ((PersonInternal) candidate).getCapablityValue("com.ibm.st.cap.prodVersion");
                if (version == null || version.startsWith("8.0") || version.equals("unknown")) {
                    // A single incompatible callee ends the request with an information dialog and
                    // null.
                    if (persons.length == 1) {
                        
                        MessageDialog.openInformation(
                                Display.getCurrent().getActiveShell(),
                                Messages.incompatible_version,
                                Messages.bind(
                                        Messages.person_incompatible_version_msg,
                                        candidate.getDisplayName()));
                        return null;
                    }
                    statusList
                        .add(new NwayPersonStatus(
                            (PersonInternal) candidate,
                            Messages
                                .bind(
                                    Messages.person_incompatible_version_msg,
                                    candidate.getDisplayName())));
                    isCallable = false;
                }
            }
    		if (isCallable) {
    			// Status and capability rules come from canCall; a single refused callee gets a
    			// dialog, after which the empty result makes the method return null.
    			isCallable = canCall(candidate, callType);
				if (!isCallable) {
    				if (persons.length == 1) {
    					MessageDialog.openInformation(null, Messages.cannot_call_title, Messages.cannot_participate_warning);
    				}
    				else {
    					String reason = Messages.bind(Messages.no_voice_or_video, candidate.getDisplayName());
    					// DND and status 8 get the do-not-disturb reason; every other refusal gets
    					// the generic no voice or video message.
    					if (candidate.getStatus() == PeopleUtil.STATUS_DND || candidate.getStatus() == 8) {
    						reason = Messages.bind(Messages.person_to_call_is_dnd_title, candidate.getDisplayName());
    					}
    					statusList.add(new NwayPersonStatus((PersonInternal) candidate, reason));
    				}
    			}
    		}
    		if (isCallable && !"c2c".equals(callType)) {
    			// When no community was given, the first callable candidate fixes it and every
    			// later candidate must belong to that same community.
    			if (limitToCommunityID == null) {
    				limitToCommunityID = candidate.getCommunityId();
    			}
    			if (!limitToCommunityID.equals(candidate.getCommunityId())) {
    				String reason = Messages.bind(Messages.diff_community, candidate.getDisplayName());
    				statusList.add(new NwayPersonStatus((PersonInternal) candidate, reason));
    				isCallable = false;
    			}
    		}
    		// Statuses 6, 7 and 10 are kept out of these calls even after passing the other
    		// checks; each gets its own reason entry.
    		if (isCallable) {
    			int status = candidate.getStatus();
    			// mobile users
	    		if (status == 6 || status == 7 || status == 10) {
					statusList.add(new NwayPersonStatus((PersonInternal) candidate, Messages.bind(Messages.person_incompatible_version_msg, candidate.getDisplayName())));
	    			isCallable = false;
	    		}
    		}
    		if (isCallable) {
    			callableList.add((PersonInternal)candidate);
    		}
		}
    	// The status dialog appears only when at least one candidate was refused; otherwise the
    	// callable list is returned without prompting.
    	if (statusList.size() > 0) { //display 
		    NwayStatusDialog dlg = new NwayStatusDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), statusList, callableList);
		    int ret = dlg.open(); 
		    // A dialog return code of 1 is handled as cancel and aborts the whole call with null.
		    if (ret == 1) { // cancelled
		    	return null;
		    }
		    
    	}
		// An empty callable list gives null, not an empty array, so callers need one null check
		// for cancel and for no one left.
		Person[] listOfValid = null;
		if (callableList.size() > 0) {
			listOfValid = (Person[]) callableList.toArray(new Person[callableList.size()]);
		}
    	return listOfValid;
	}

	/**
	 * For every original person not found by equals in the filtered list, adds a NwayPersonStatus
	 * explaining why; the scan is nested, so cost grows with both list sizes.
	 */
	private static void filterCallableList(final Person[] persons, Person[] filteredList, List statusList) {
		for (int i = 0; i < persons.length; i++) {
			Person check = persons[i];
			boolean isCallable = false;
			for (int j=0; j<filteredList.length;j++) {
				if (check.equals(filteredList[j])) {
					isCallable = true;
					break;
				}
			}
			if (!isCallable) {
				// The reason stays empty when none of offline, DND or status 8, or external
				// applies; that case is only logged at INFO.
				String reason = "";
				if (check.getStatus() == PeopleUtil.STATUS_OFFLINE) {
					reason = Messages.bind(Messages.person_cannot_be_called, check.getDisplayName());
				} else if (check.getStatus() == PeopleUtil.STATUS_DND || check.getStatus() == 8) {
					reason = Messages.bind(Messages.person_to_call_is_dnd_title, check.getDisplayName());					
				} else if (check.isExternal()) {
					reason = Messages.cannot_call_external;
				} else {
					if (LOGGER.isLoggable(Level.INFO)) {
						LOGGER.log(Level.INFO,
						                   "No reason for user not being callable: "
				                           + check.getDisplayName());
					}
				}
				// Every dropped person gets exactly one entry, even with an empty reason.
				statusList.add(new NwayPersonStatus((PersonInternal) check, reason));
			}
		}
	}


	/**
	 * Builds or reuses a person for a typed number: a stored contact owning the number supplies
	 * the name and number label, otherwise the number itself becomes the display name with a fresh
	 * external contact id.
	 */
	public static Person createIPerson(String phoneNumber) {
		// The people service is requested first and its result is not kept.
		PeopleUtil.getPeopleService();
		
		// Lookup externalContact by number 
		boolean bFound = false;
		String displayName = null;
		String numberType = null;
		String contactID = null;
		
		ContactMgr contactMgr = ContactMgr.getInstance();	
		List contacts = contactMgr.getAllContacts();
		Iterator i = contacts.iterator();
		// Both loops stop once bFound is set, so the first matching contact number in contact
		// order wins.
		while (i.hasNext() && !bFound) {
		    Contact contact = (Contact) i.next();
	            Iterator j = contact.getPhoneNumbers().iterator();
	            while(j.hasNext() && !bFound)
	    		{
			        PhoneNumber phoneNum = (PhoneNumber) j.next();
			        String number = phoneNum.getValue().trim();
			        if (TelephonyCoreUtil.isSamePhoneNumber(number, phoneNumber.trim()))	
			        {
			            String label = phoneNum.getLabel();
						// Numbers labelled with Messages.numtype_conf are skipped even when they
						// match, and the search goes on with the next number.
						if (label.equalsIgnoreCase(Messages.numtype_conf.trim()))
							continue;

						bFound = true;
				        displayName = contact.getName().trim();
						// When the only colon in the contact name is its first character, the
						// typed number is appended after ": ".
						if (displayName.lastIndexOf(':') == 0)
							displayName += ": "+phoneNumber;
				        numberType = phoneNum.getLabel().trim();
				        contactID = contact.getContactId();
			        }
	    		}
		}
		
		// Any of the three values missing means no usable match, and the external-number defaults
		// are used.
		if (displayName == null || numberType == null || contactID == null)
		{
			displayName = phoneNumber;
			numberType = Messages.external_num;
			contactID = TelephonyCoreUtil.createExternalNumberContactId();
		}
		
		// Lookup iPerson by contactID 
		PersonInternal iPerson = TelephonyCoreUtil.getPersonForContact(contactID, CommunityUtil.getDefaultCommunityId(), true);
		// The display name is replaced only while it still equals the contact id, so a real name
		// already on the person is kept.
		if(iPerson.getContactId().equals(iPerson.getDisplayName())){
                   iPerson.setDisplayName(displayName);
		}
        // Directory info is created only when missing, holding the name and the number so
        // getTelephone and isVideoCallOverride can find the number later.
        if (iPerson.getDirectoryInfo() == null) {
            DirectoryInfo directoryInfo = new DirectoryInfoImpl();
            directoryInfo.put("Name", displayName);
            directoryInfo.put("Telephone", phoneNumber);
            iPerson.setDirectoryInfo(directoryInfo);
        }
		
		// Store the name & number in the contact store 
		ContactStorage cutStorage = new ContactStorage();
		PhoneNumber pn = new PhoneNumber();
		// Only numbers found in a contact keep their label and are written back to the phone book,
		// and only when saving to the phone book is enabled; external numbers are never stored.
		if (!numberType.equalsIgnoreCase(Messages.external_num)){
			pn.setLabel(numberType);
			pn.setValue(phoneNumber);
			if (TelephonyUIPlugin.isSaveToPhoneBook())
				cutStorage.addPhoneNumber(iPerson,pn);								
		}

		return iPerson;
	}
	
	/**
	 * Check if all the participants can be called for the particular call type selected
	 * @param candidates
	 * @param call type
	 * @return
	 */
    public static boolean canCallParticipants(Person[] candidates, String callType) {
    	// Every candidate must pass canCall; an empty array gives true.
    	boolean isCallable = true;
    	StringBuffer canCall = null;
    	// The log buffer exists only when FINE logging is on, and each later use of it is guarded
    	// by the same check.
    	if (LOGGER.isLoggable(Level.FINE)) {
    		canCall = new StringBuffer();
    	}
		for (int i=0; i<candidates.length; i++) {
    		boolean status = canCall(candidates[i], callType);
    		// With &= the loop keeps going after a refusal, so every candidate is still checked
    		// and logged.
    		isCallable &= status;
    		if (LOGGER.isLoggable(Level.FINE)) {
    			canCall.append(" "+candidates[i].getDisplayName()+",status="+MessageEventConstants.mapPartnerStatusToText(candidates[i].getStatus())+",canCall="+Boolean.toString(status));
    		}
    	}
    	if (LOGGER.isLoggable(Level.FINE)) {
    		LOGGER.log(Level.FINE, "canCallParticipants(["+canCall.toString()+" ],"+callType+")="+Boolean.toString(isCallable));
    	}
		return isCallable;
	}  
    
    /**
     * Check if the particular participant, and the calltype is allowed for each of the capabilities
     * @param candidate
     * @param call type
     * @return
     */
    public static boolean canCall(Person candidate, String callType) {
    	boolean isCallable = false;
    	boolean isStatusCable = true;
    	if (candidate != null) {
    		// check for support of sip uri handling
    		if (TelephonyCallHandler.getCallManager().isCapabilitySupported("sipUri") && candidate.getDisplayName().startsWith("sip")) {
    			// When the call manager supports the "sipUri" capability, a candidate whose
    			// display name starts with "sip" is callable whatever their status.
    			isCallable = true;     
    		}
    		else {
    			// The status rule from isCallable is checked first; each call type then adds its
    			// own capability test.
    			isStatusCable = isCallable(candidate.getStatus(), callType);    		
    			// "c2c" needs only the status check.
    			if (callType.equals("c2c")) {
    				isCallable = isStatusCable;
    			}
    			else if (callType.equals("video")) {
    				// Video also needs the com.ibm.st.capVideoChat capability on the candidate.
    				isCallable = isStatusCable && ((PersonInternal) candidate).isCapabilitySupported("com.ibm.st.capVideoChat");
    			} else {
    				// Any type other than "c2c" and "video" is treated as voice and needs the
    				// voiceChat capability.
    				isCallable = isStatusCable && ((PersonInternal) candidate).isCapabilitySupported("voiceChat");
    			}
    		}
    		// A null candidate skips all checks and logging, and the method returns false.
    		if (LOGGER.isLoggable(Level.FINER)) {
    			LOGGER.log(Level.FINER, "canCall("+candidate.getDisplayName()+",status="+MessageEventConstants.mapPartnerStatusToText(candidate.getStatus())+","+callType+")="+Boolean.toString(isCallable)+",isCallable="+isStatusCable);
    		}
    	}
		return isCallable;
	}
	
	/** Returns the Person instance that matches the phone number.
	 * 
	 * @param phoneNumber phone number of the person to be searched
	 * @param excludeExternal indication of whether external persons should be excluded
	 */
	public static PersonInternal getPersonFromPhoneNumber (String phoneNumber, boolean excludeExternal)
	{
		// Returns null for a null number; a "tel:" prefix is removed first, so "tel:+15551234" is
		// searched as "+15551234".
		if (phoneNumber == null) return null;
                if (phoneNumber.startsWith("tel:"))
                {
                        phoneNumber = phoneNumber.substring( 4 );
                }
		
		// Stored contacts are searched first; a hit there is returned without looking at the
		// people list.
		ContactStorage cutStorage = new ContactStorage();
                PersonInternal target = cutStorage.getPersonFromPhoneNumber( phoneNumber, excludeExternal );
                if (target != null)
                {
                        return target;
                }

		// Otherwise the known people are scanned in order and the first match is returned.
		Person [] persons = PeopleUtil.getPersons();
		for (int i = 0; i<persons.length; i++)
		{
			PersonInternal p = (PersonInternal) persons[i];
			DirectoryInfo info = p.getDirectoryInfo();
			if (info != null)
			{
				String phone = (String)info.get("Telephone");
				// A directory number that matches is stored as matchingPhoneNumber, so later
				// lookups for this person, including those by isMultiplePhoneNumbersFound, find it
				// directly.
				if (TelephonyCoreUtil.isSamePhoneNumber(phone, phoneNumber)) {
					// This is a matching number, so save this number in the Person object.
					p.setData("matchingPhoneNumber", phone);
					return p;
				}
			}
			
			// For persons without directory info, compare against the stored matching phone number.
			else if (excludeExternal && p.isExternal()) continue;
			else if (TelephonyCoreUtil.isSamePhoneNumber((String)p.getData("matchingPhoneNumber"), phoneNumber))
				return p;
		}
		// Null when neither contacts nor the people list have the number.
		return null;
	}

        /**
         * Unlike getPersonFromPhoneNumber, collects every match: first the contact storage
         * results, then each directory person whose number contains the query.
         */
        public static List<PersonInternal> getMatchingPersonsFromPhoneNumber (String phoneNumber)
        {
                // Contact matches come first in the returned list, followed by directory matches
                // in the people list's order.
                List<PersonInternal> matchedPersons = new ArrayList<PersonInternal>();
                ContactStorage cutStorage = new ContactStorage();
                // Add the people from the Contacts database
                matchedPersons.addAll( cutStorage.getMatchingPersonsFromPhoneNumber(phoneNumber) );
                // Add all the people in the directory with phone numbers that fall in the set
                phoneNumber = TelephonyCoreUtil.unformatPhoneNumber(phoneNumber);
                // The query is unformatted once before the loop so each directory number is
                // compared in the same unformatted form.
                Person [] persons = PeopleUtil.getPersons();
                for (int i = 0; i<persons.length; i++)
                {
                        PersonInternal p = (PersonInternal) persons[i];
			// People that are themselves bare telephone numbers are skipped.
			if (p.isTelephoneNumber()) {
				continue;
			}
                        DirectoryInfo info = p.getDirectoryInfo();
                        if (info != null)
                        {
                                        String phone = (String)info.get("Telephone");
					if (phone != null) {
	                                        String unformattedPhone = TelephonyCoreUtil.unformatPhoneNumber(phone);
	                                        // A substring test, so a partial query matches: if the
	                                        // unformatted query appears anywhere inside the
	                                        // unformatted directory number, the person matches and
	                                        // the directory number is saved as
	                                        // matchingPhoneNumber.
	                                        if (unformattedPhone.indexOf(phoneNumber) >= 0)
	                                        {
	                                                p.setData("matchingPhoneNumber", phone);
	                                                matchedPersons.add( p );
	                                        }
					}
                        }
                }
                return matchedPersons;
        }

    /**
     * Request start of a many-to-many Place
     * @param placeID String placeID
     */
    public static void joinPlace(String placeID, String communityID,
        String connectionDisplayName, String[] contactIDs)  {

        // Builds a ManyToManyCreate event carrying the community as connectionUID and the place
        // id; display name and invite list are added only when given.
        MessageEvent mevent = new MessageEvent(
            MessageEventConstants.ManyToManyCreate);
        mevent.setProperty("connectionUID", communityID);
        if (connectionDisplayName != null) {
            mevent.setProperty("displayName", connectionDisplayName);
        }
        mevent.setProperty("placeID", placeID);
        if (contactIDs != null) {
            mevent.setProperty("inviteList", contactIDs);
        }
        // The FINEST log lists the place, the community and each invited contact id, for example
        // placeId=p1,communityId=c1,contactIDs[a,b].
        if (TLOGGER.isLoggable(Level.FINEST)) {
            StringBuilder sb = new StringBuilder();
            sb.append("placeId=" + placeID);
            sb.append(",communityId=" + communityID);
            if (contactIDs != null) {
                sb.append(",contactIDs[");
                for (int i = 0; i < contactIDs.length; i++) {
                    sb.append(contactIDs[i]);
                    if (i + 1 == contactIDs.length) {
                        sb.append("]");
                    } else {
                        sb.append(",");
                    }
                }
            }
            TLOGGER.logp(Level.FINEST, CNAME, "joinPlace", sb.toString());
        }
        // The event is posted to the shared MessageProcessor, which handles the actual place
        // creation.
        MessageProcessor.getInstance().postMessageEvent(mevent);
    }
	
	/**
	 * Posts an ImTextConnectionOpen event for the person; the conversation id is added only when
	 * given, to open that specific conversation.
	 */
	public static void chatWith(Person person, String conversationID){
		MessageEvent mevent = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
		if (conversationID != null)
			mevent.setProperty("conversationID", conversationID);
		mevent.setProperty("partnerID", person.getContactId());
		mevent.setProperty("connectionUID", person.getCommunityId());
		mevent.setProperty("partnerUID", person.getId());
		MessageProcessor.getInstance().postMessageEvent(mevent);
	}
	
	
	/**
	 * Runs the registered SendEmailAction for the given people; when that group action is not
	 * registered nothing happens.
	 */
	public static void sendEmailTo(Person[] persons){
        GroupAction sendEmailAction = PeoplePlugin
            .getDefault()
            .getGroupAction(
                "com.ibm.collaboration.realtime.imhub.actions.SendEmailAction");
        if (sendEmailAction != null) {
                    // Groups are cleared first so the action works on exactly these persons and
                    // not on groups left from an earlier run.
                    sendEmailAction.setGroups(null);
                    sendEmailAction.setPersons(persons);
                    sendEmailAction.run();
                }
	}

    /**
     * Indicates if a mail address can be used for the person
     * @param person person to check
     * @return boolean
     */
    public static boolean isMailAddressAvailable(PersonInternal person) {
        // Decides whether mail can be offered for the person: offline from every community this
        // needs an email address, online it depends on the server version of the person's
        // community.
        boolean available = false;
        // With no community logged in, only the person's own email address matters.
        if (!CommunityUtil.isAnyCommunityLoggedIn()) {
            if (person != null && PeopleInternalUtil.getEmail(person) != null) {
                available = true;
            }
        } else {
            CommunityInternal community = CommunityUtil.getCommunity(person.getCommunityId());
            try {
                // The part after the first comma is parsed and compared with 7500; for example
                // "abc,8000" gives 8000 and true, and a version with no comma is parsed whole
                // because indexOf returns -1.
                String serverVersion = community.getServerVersion();
                // compare the part after the comma with the minimum server version
                if (!"unknown".equals(serverVersion)
                    && Integer.parseInt(serverVersion.substring(serverVersion.indexOf(",") + 1)) >= 7500) {
                    available = true;
                }
            } catch (Exception e) {
                // Any failure, such as a version that is not a number or a missing community,
                // means no mail.
                available = false;
            }
        }
        return available;
    }

    /**
     * Synchronized so concurrent callers start the listener one at a time; the service lookup
     * comes first and its result is not kept.
     */
    public static synchronized void loadTelephonyServices() {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, LogMessages.loading_telephony_service);
        }
        try {
            ServiceHub.getService(CallServiceProvider.SERVICE_TYPE);
            TelephonyCallHandler.startListening();
        } catch (Throwable t) {
            // Any Throwable, including linkage errors, is logged at SEVERE and not rethrown, so
            // startup continues without telephony.
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, t.getMessage(), t);
            }
        }
    }

    /**
     * Indicates if the local participant is moderator of the call
     * @param callId id of the call
     * @return boolean
     */
    public static boolean isModerator(String callId) {
        // False for an unknown call, a call without local participant, or any service exception;
        // otherwise the local participant's own moderator flag.
        try {
            Call call = CallHandler.getCall(callId);
            if (call == null) {
                return false;
            }
            Participant localParticipant = call.getLocalParticipant();
            if (localParticipant == null) {
                return false;
            }
            return localParticipant.isModerator();
        } catch (TelephonyServiceException e) {
            return false;
        }
    }

    /**
     * Closes the invite dialog only when one is referenced and its shell has not been disposed
     * yet.
     */
    public static void handleShutdown() {
        if (_telephonyInviteDialog != null && _telephonyInviteDialog.getShell() != null
            && !_telephonyInviteDialog.getShell().isDisposed()) {
            _telephonyInviteDialog.close();
        }
    }

    /**
     * Removes the local user from the list of persons
     * @param persons persons to filter
     * @return persons other than the local user
     */
    public static Person[] removeMyPerson(Person[] persons) {
        // Builds a new array in the original order, leaving out every entry PeopleUtil.isMe
        // recognises; the input array is not changed.
        List<Person> others = new ArrayList<Person>();
        for (int i = 0; i < persons.length; i++) {
            if (!PeopleUtil.isMe(persons[i])) {
                others.add(persons[i]);
            }
        }
        return others.toArray(new Person[others.size()]);
    }

    /**
     * Counts the call's active participants and adds the newcomers before comparing with the
     * limit.
     */
    public static boolean exceedsMaxParticipants(String callId, int newParticipants) {
        return exceedsMaxParticipants(callId, newParticipants, getActiveParticipants(callId, true).length);
    }

    /**
     * Starts from Integer.MAX_VALUE so that, when no limit can be found, nothing exceeds it.
     */
    public static boolean exceedsMaxParticipants(String callId, int newParticipants, int activeParticipants) {
        int maxParticipants = Integer.MAX_VALUE;
        int totalParticipants;
        Call call = CallHandler.getCall(callId);
        if (call != null) {
            // For an existing call the limit comes from the call's own provider, and the new
            // participants are added to the active count.
            maxParticipants = getMaxNumberParticipants(call);
            totalParticipants = newParticipants + activeParticipants;
        } else {
            // Without a call only the new participants count, checked against the audio limit of
            // the provider serving the preferred endpoint.
            totalParticipants = newParticipants;
            ServiceProvider audioServiceProvider = ServiceProviderUtil.getAudioServiceProvider(
                EndpointManager.getPreferredEndpoint(), null);
            if (audioServiceProvider != null) {
                maxParticipants = audioServiceProvider.getMaximumAudioParticipants();
            }
        }
        // Strictly greater: with a limit of 2, two active and one new participant give 3 > 2 and
        // true, while exactly 2 is allowed.
        if (totalParticipants > maxParticipants) {
            return true;
        }
        return false;
    }

    /**
     * Participants whose own state is connected, mapped to their persons.
     */
    public static Person[] getConnectedParticipants(String callId) {
        return getCallParticipants(callId, true, true);
    }

    /**
     * With activeOnly true only active participants are kept; with false every participant of the
     * active call is returned.
     */
    public static Person[] getActiveParticipants(String callId, boolean activeOnly) {
        return getCallParticipants(callId, activeOnly, false);
    }

    /**
     * Returns an empty array, never null, for a missing or inactive call or on a service
     * exception.
     */
    private static Person[] getCallParticipants(String callId, boolean filter, boolean connectedOnly) {
        try {
            Call call = CallHandler.getCall(callId);
            // A call that exists but is not active yields no participants at all, even though it
            // may still list some.
            if (call != null && call.isActive()) {
                List participants = call.getParticipants();
                if (filter) {
                    List filtered = new ArrayList();
                    for (int i = 0; i < participants.size(); i++) {
                        ParticipantInternal participant = (ParticipantInternal) participants.get(i);
                        // connectedOnly selects isConnected, otherwise isActive is tested; filter
                        // false keeps the whole list.
                        if (connectedOnly) {
                            if (participant.isConnected()) {
                                filtered.add(participant);
                            }
                        } else if (participant.isActive()) {
                            filtered.add(participant);
                        }
                    }
                    participants = filtered;
                }
                // Each participant is mapped to its person in list order.
                Object[] participantArray = participants.toArray();
                Person[] persons = new Person[participantArray.length];
                for (int i = 0; i < persons.length; i++) {
                    persons[i] = ((ParticipantInternal) participantArray[i]).getPerson();
                }
                return persons;
            }
            return new Person[0];
        } catch (TelephonyServiceException e) {
            if (LOGGER.isLoggable(Level.WARNING)) {
                LOGGER.log(Level.WARNING, e.getMessage(), e);
            }
            return new Person[0];
        }
    }

    /**
     * The first person's community is the reference and every person, including the first, is
     * compared to it; an empty array gives true.
     */
    public static boolean isAllFromSameCommunity(Person[] persons) {
        String communityId = null;
        boolean sameCommunity = true;
        for (int i = 0; i < persons.length; i++) {
            if (communityId == null) {
                communityId = persons[i].getCommunityId();
            }
            sameCommunity &= communityId.equals(persons[i].getCommunityId());
        }
        return sameCommunity;
    }

    /**
     * Uses the preferred video area size without a specific call.
     */
    public static VideoResolution getVideoResolution() {
        return getVideoResolution(null);
    }

    /**
     * The preferred client area size, for the given call when an id is passed, becomes the width
     * and height of a new VideoResolution.
     */
    public static VideoResolution getVideoResolution(String callId) {
        Point size = Preferences.getPreferredVideoClientAreaSize(callId == null ? null
            : CallHandler.getCall(callId));
        VideoResolution resolution = DeviceFactoryInternal.getInstanceInternal().createVideoResolution();
        resolution.setWidth(size.x);
        resolution.setHeight(size.y);
        return resolution;
    }

    /**
     * Returns the service provider id for the community unless it is one of the internal providers
     * @param communityId id of community
     * @return id of external provider or null
     */
    public static String getExternalServiceProviderId(String communityId) {
        // Null for the ConferenceService and the sti service, which are the internal providers;
        // any other id, or null itself, is returned as is.
        String serviceProviderId = getServiceProviderId(communityId, null);
        if (!"com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(serviceProviderId)
            && !"com.ibm.collaboration.realtime.telephony.sti.service".equals(serviceProviderId)) {
            return serviceProviderId;
        }
        return null;
    }

    /**
     * Picks the provider id for a community and call type; the result can be null only in the
     * branch with neither a call type nor a preferred endpoint.
     */
    public static String getServiceProviderId(String communityId, String callType) {
        // Forcing internal A/V overrides every other rule and always selects ConferenceService.
        if (isForceInternalAV()) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.finer("isForceInternalAV is true, returning com.ibm.mediaserver.telephony.conferencing.service.ConferenceService for community "
                    + communityId + " and call type " + callType);
            }
            return "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
        }
        EndpointDescriptor preferredEndpoint = EndpointManager.getPreferredEndpoint();
        // With neither a call type nor a preferred endpoint, the community's registered providers
        // are used directly.
        if (callType == null && preferredEndpoint == null) {
            String serviceProviderId = null;
            Set serviceProviderIds = TelephonyCallHandler.getServiceProviderIds(communityId);
            if (serviceProviderIds != null) {
                for (String id : (Set<String>) serviceProviderIds) {
                    // The loop does not stop at the first hit, so the last non-internal id in the
                    // set's iteration order is returned.
                    if (id != null && !id.startsWith(TelephonyCallHandler.INTERNAL_SERVICE_PROVIDER_PREFIX)) {
                        serviceProviderId = id;
                    }
                }
            }
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.finer("No call type and no endpoint, returning " + serviceProviderId
                    + " for community " + communityId);
            }
            return serviceProviderId;
        }
        if (preferredEndpoint != null) {
            preferredEndpoint.isComputer();
        }
        String serviceProviderId;
        // Video calls take the provider chosen for video on the preferred endpoint.
        if (callType != null && callType.equals("video")) {
            serviceProviderId = ServiceProviderUtil.getVideoServiceProviderId(preferredEndpoint);
        } else if (CommunityAdapter.isSUTEnabled() && preferredEndpoint != null
            && TelephonyCoreUtil.isTelUri(preferredEndpoint.getAddressUri())) {
            // With SUT enabled and a tel URI as the preferred endpoint, audio goes through the sti
            // service.
            serviceProviderId = "com.ibm.collaboration.realtime.telephony.sti.service";
        } else {
            serviceProviderId = ServiceProviderUtil.getAudioServiceProviderId(preferredEndpoint);
        }
        // When no provider was found, ConferenceService is the default.
        if (serviceProviderId == null) {
            serviceProviderId = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.finer("Returning " + serviceProviderId + " for community " + communityId
                + " call type " + callType + " and endpoint " + preferredEndpoint);
        }
        return serviceProviderId;
    }

    /**
     * Returns the first community, in the set's iteration order, whose provider id is external;
     * later ones do not replace it.
     */
    public static String getExternalServiceProviderCommunityId() {
        String communityId = null;
        Set communities = TelephonyCallHandler.getCommunitiesWithServiceProviders();
        if (communities != null) {
            for (String id : (Set<String>) communities) {
                // The null test keeps the first match, while the loop still evaluates every
                // community.
                if (getExternalServiceProviderId(id) != null && communityId == null) {
                    communityId = id;
                }
            }
        }
        return communityId;
    }

    /**
     * Returns the properties of the first non-internal provider found across all communities, or
     * null when there is none.
     */
    public static Properties getExternalServiceProviderProperties() {
        Set communities = TelephonyCallHandler.getCommunitiesWithServiceProviders();
        if (communities != null) {
            for (String communityId : (Set<String>) communities) {
                Set serviceProviderIds = TelephonyCallHandler.getServiceProviderIds(communityId);
                if (serviceProviderIds != null) {
                    for (Iterator i = serviceProviderIds.iterator(); i.hasNext();) {
                        String serviceProviderId = (String) i.next();
                        // Both internal provider ids are skipped; any other id counts as external.
                        if (!"com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(serviceProviderId)
                            && !"com.ibm.collaboration.realtime.telephony.sti.service".equals(serviceProviderId)) {
                            return TelephonyCallHandler.getProperties(communityId, serviceProviderId);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects every provider's properties across all communities, keyed by provider id only.
     */
    public static Map<String, Properties> getAllServiceProviderProperties() {
        Set communities = TelephonyCallHandler.getCommunitiesWithServiceProviders();
        Map<String, Properties> propertiesMap = new HashMap<String, Properties>();
        if (communities != null) {
            for (String communityId : (Set<String>) communities) {
                Set serviceProviderIds = TelephonyCallHandler.getServiceProviderIds(communityId);
                if (LOGGER.isLoggable(Level.FINE)) {
                    String msg = NLS.bind("Service providers for community {0} are {1}", communityId, serviceProviderIds);
                    LOGGER.fine(msg);
                }
                if (serviceProviderIds != null) {
                    for (String serviceProviderId : (Set<String>) serviceProviderIds) {
                        // When the same provider id appears in several communities, the entry from
                        // the community visited last remains in the map.
                        propertiesMap.put(serviceProviderId, TelephonyCallHandler.getProperties(communityId, serviceProviderId));
                    }
                }
            }
        }
        return propertiesMap;
    }

    /**
     * Invite during do-not-disturb needs an open window with an active call that has an id, a
     * connected local participant, and the rules in ActionUtils.isInviteOthersAllowed.
     */
    public static boolean isDNDInviteOthersAllowed(ICallWindow window) {
        if (window == null) {
            return false;
        }
        Call call = window.getCall();
        if (call == null) {
            return false;
        }
        if (call.getId() == null) {
            return false;
        }
        if (!call.isActive()) {
            return false;
        }
        Participant localParticipant = null;
        try {
            localParticipant = call.getLocalParticipant();
            if (localParticipant == null) {
                return false;
            }
            // The local participant must be in the "connected" state; a service exception skips
            // these checks and continues with the participant found so far.
            if (!"connected".equals(localParticipant.getStatus().getStatus())) {
                return false;
            }
        } catch (TelephonyServiceException e) {
        }
        // The connected count comes from the window's helper, not from the call, and is passed on
        // together with the call's participant limit.
        int connectedCount = window.getHelper().getConnectedPeople().length;
        return ActionUtils.isInviteOthersAllowed(call, localParticipant, call.isConferenceCall(), connectedCount,
            getMaxNumberParticipants(call), CallHandler.isCallConnected(call.getId()));
    }

    /**
     * Reads the provider id from the call options; without options or without a ServiceProviderId
     * property the limit is 2.
     */
    public static int getMaxNumberParticipants(Call call) {
        String communityId = getCommunityIdOfFirstCallParticipant(call);
        // 2 is returned when the call cannot name its provider, which keeps such a call to two
        // parties.
        int defaultMax = 2;
        Properties properties = null;
        if (call != null) {
            CallOptions callOptions = call.getCallOptions();
            if (callOptions != null) {
                properties = callOptions.getProperties();
            }
        }
        if (properties == null) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE,
                    "Call options properties are null. Setting the max number of participants for this call as 2");
            }
            return defaultMax;
        }
        String serviceProviderId = properties.getProperty("ServiceProviderId");
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "Service Provider id from call options is:" + serviceProviderId);
        }
        if (serviceProviderId == null) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE,
                    "Service Provider id from call options is null. Setting the max number of participants for this call as 2");
            }
            return defaultMax;
        }
        // The community of the first participant is passed on; when it is null, the four-argument
        // method finds no limit and returns Integer.MAX_VALUE.
        return getMaxNumberParticipants(communityId, serviceProviderId, call.isVideoCall(),
            call.isTelephoneCall());
    }

    /**
     * Returns the participant limit of a provider; without a provider or community the result is
     * Integer.MAX_VALUE.
     */
    public static int getMaxNumberParticipants(String communityId, String serviceProviderId, boolean isVideoCall,
        boolean isTelephoneCall) {
        // Without an id, one is chosen by call type: "voice" by default, "c2c" for telephone
        // calls, and "video" when isVideoCall is set, which wins if both flags are true.
        if (serviceProviderId == null) {
            String callType = "voice";
            if (isTelephoneCall) {
                callType = "c2c";
            }
            if (isVideoCall) {
                callType = "video";
            }
            serviceProviderId = getServiceProviderId(communityId, callType);
        }
        int maxParticipants = Integer.MAX_VALUE;
        ServiceProvider serviceProvider = ServiceProviderUtil.getServiceProvider(serviceProviderId, communityId);
        if (serviceProvider != null && communityId != null) {
            // A Sametime audio/video provider in a community that forbids multipoint calls is
            // limited to 2 whatever the call type.
            if (serviceProvider.isSametimeAudioVideoProvider() && !CommunityAdapter.isAllowMultipointCalls(communityId)) {
                maxParticipants = 2;
                if (LOGGER.isLoggable(Level.FINER)) {
                    LOGGER.log(Level.FINER,
                        "Multi-point calls not allowed for this community, seting max participants to 2");
                }
            } else if (isVideoCall) {
                // Otherwise video calls use the provider's video limit and all other calls its
                // audio limit.
                maxParticipants = serviceProvider.getMaximumVideoParticipants();
            } else {
                maxParticipants = serviceProvider.getMaximumAudioParticipants();
            }
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.log(Level.FINEST, "Max participants for " + serviceProviderId + " is " + maxParticipants);
            }
        } else if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "No service provider found, returning default value of " + maxParticipants);
        }
        return maxParticipants;
    }

    /**
     * Reacts to a community losing its connection: computer calls in that community are stopped,
     * the other windows get missed-call updates, and all call toolbars are refreshed.
     */
    public static void disconnectCallWindows(String communityId, List<ICallWindow> callWindows) {
        // Acts only when a community id is given and it matches the telephony service community,
        // or no such community is configured.
        if (communityId != null && (CommunityAdapter.getTelephonyServiceCommunityId() == null
            || communityId.equals(CommunityAdapter.getTelephonyServiceCommunityId()))) {
            boolean callStopped = false;
            for (final ICallWindow callWindow : callWindows) {
                if (callWindow != null) {
                    ParticipantInternal localParticipant = callWindow.getHelper().getLocalParticipant();
                    // A window's community is its local participant's, falling back to the
                    // telephony service community when that participant or person is unknown.
                    String windowCommunityId;
                    if (localParticipant != null && localParticipant.getPerson() != null) {
                        windowCommunityId = localParticipant.getPerson().getCommunityId();
                    } else {
                        windowCommunityId = CommunityAdapter.getTelephonyServiceCommunityId();
                    }
                    // Only connected calls on a computer endpoint in the affected community are
                    // stopped; telephone-device calls keep running.
                    if (callWindow.isConnected() && callWindow.getCall().getEndpoint() != null
                        && callWindow.getCall().getEndpoint().isComputer() && communityId.equals(windowCommunityId)) {
                        callWindow.stopCall(callWindow.getCall(), false);
                        callStopped = true;
                        // A stopped window skips the missed-call update below.
                        continue;
                    }
                    // Every other window gets the missed-call UI update on the UI thread.
                    DisplayLoop.getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            CallWindowHandler.handleMissedCallUIUpdates(callWindow, true);
                        }
                    });
                }
            }
            // However many calls were stopped, one warning runnable is queued.
            if (callStopped) {
                DisplayLoop.getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is set while the blocking warning is open, so another queued
                        // warning that runs during the dialog's event loop sees it and shows
                        // nothing.
                        if (!_disconnectMsgDisplayed) {
                            _disconnectMsgDisplayed = true;
                            MessageDialog.openWarning(null, Messages.network_connection_failed,
                                Messages.call_dropped_loss_of_network);
                            _disconnectMsgDisplayed = false;
                        }
                    }
                });
            }
            // The toolbar refresh runs only when CallWindowHandler has an open-window table, which
            // updateAllOpenWindows needs.
            if (CallWindowHandler.getAllOpenCallWindows() != null) {
                updateAllOpenWindows();
            }
            return;
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine(LogMessages.disconnectCallWindowsNoCommunityId);
        }
    }

    /**
     * For each open call window, queues a toolbar update on the UI thread that refreshes the
     * enabled state first and then the images of all call actions.
     */
    public static void updateAllOpenWindows() {
        Enumeration windows = CallWindowHandler.getAllOpenCallWindows().elements();
        while (windows.hasMoreElements()) {
            final ICallWindow callWindow = (ICallWindow) windows.nextElement();
            if (callWindow != null) {
                DisplayLoop.getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        CallActionToolBar callActionToolBar = callWindow.getCallActionToolBar();
                        if (callActionToolBar != null) {
                            callActionToolBar.updateAllCallActions("enabled");
                            callActionToolBar.updateAllCallActions("image");
                        }
                    }
                });
            }
        }
    }

    /**
     * With FPCC enabled every selection is valid; otherwise the first person must be non-null and
     * the provider is chosen from the preferred endpoint and the persons.
     */
    public static boolean isValidAudioCallSelection(Person[] persons) {
        if (PlatformUtil.isFPCCEnabled()) {
            return true;
        }
        if (persons != null && persons.length != 0 && persons[0] != null) {
            EndpointDescriptor preferredEndpoint = EndpointManager.getPreferredEndpoint();
            return isValidAudioCallSelection(ServiceProviderUtil.getAudioServiceProviderId(preferredEndpoint, persons),
                preferredEndpoint, persons);
        }
        return false;
    }

    /**
     * Decides the call type from the provider and endpoint, then applies isValidCallSelection; an
     * unknown provider or no usable endpoint makes the selection invalid.
     */
    public static boolean isValidAudioCallSelection(String serviceProviderId, EndpointDescriptor endpoint, Person[] persons) {
        boolean valid = false;
        String callType = null;
        ServiceProvider provider = ProviderFactory.getInstance().createServiceProviderManager().getProvider(serviceProviderId);
        String communityId = getAudioProviderCommunityId(serviceProviderId, persons);
        if (provider != null) {
            // Without an explicit endpoint, the provider's audio endpoint in the callees'
            // community is used.
            if (endpoint == null) {
                endpoint = EndpointManager.getAudioEndpoint(provider.getId(), communityId);
            }
            if (endpoint != null) {
                // A telephone call, as judged by ServiceProviderUtil, is validated as "c2c",
                // anything else as "voice".
                if (ServiceProviderUtil.isTelephoneCall(provider.getId(), communityId, persons, endpoint)) {
                    callType = "c2c";
                } else {
                    callType = "voice";
                }
            }
        }
        if (callType != null) {
            valid = isValidCallSelection(persons, callType);
        }
        return valid;
    }

    /**
     * Runs a sequence of gates and returns false at the first that fails; the first person's
     * community is used for every community check.
     */
    public static boolean isValidCallSelection(Person[] persons, String callType) {
        if (persons == null || persons.length == 0 || persons[0] == null) {
            return false;
        }
        String communityId = persons[0].getCommunityId();
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.log(Level.FINEST, CNAME + "##isValidCallSelection##call type: " + callType);
        }
        // With FPCC enabled and the IM service down, only FPCC calls are possible: valid when an
        // FPCC endpoint exists and the callee's number differs from this computer's own FPCC
        // number.
        if (PlatformUtil.isFPCCEnabled() && !CommunityAdapter.isImServiceAvailable()) {
            EndpointDescriptor fpccEndpoint = EndpointManagerInternal.getFPCCComputerEndpoint(communityId);
            if (fpccEndpoint != null) {
                // not valid when calling the own FPCC number
                if (!EndpointManagerInternal.getFPCCComputerEndpoint(communityId).getAddressUri()
                    .equals(getTelephone(persons[0]))) {
                    return true;
                }
                return false;
            }
            return false;
        }
        // Apart from that case, no call is valid without the IM service.
        if (!CommunityAdapter.isImServiceAvailable()) {
            return false;
        }
        // "c2c" needs telephony allowed in the community or SUT lite enabled.
        if (callType != null && callType.equals("c2c") && !CommunityAdapter.isAllowTelephony()
            && !TelephonyCoreUtil.isSutLiteEnabled()) {
            return false;
        }
        // Outside FPCC, video and voice calls need the community's video or voice chat policy
        // respectively.
        if (!TelephonyCoreUtil.isFPCCEnabled() && communityId != null
            && (callType != null && "video".equals(callType) && !CommunityAdapter.isAllowVideoChat(communityId)
                || callType != null && "voice".equals(callType) && !CommunityAdapter.isAllowVoiceChat(communityId))) {
            return false;
        }
        // A single callee who is the local user cannot be called.
        if (persons.length == 1 && communityId != null) {
            PersonInternal localPerson = PeopleUtil.getLocalPerson(CommunityUtil.getCommunity(communityId));
            if (localPerson != null && localPerson.equals(persons[0])) {
                return false;
            }
        }
        // The callee and provider checks below run only when a local person exists for the
        // community.
        PersonInternal localPerson = PeopleUtil.getLocalPerson(CommunityUtil.getCommunity(communityId));
        if (localPerson != null) {
            EndpointDescriptor preferredEndpoint = EndpointManager.getPreferredEndpoint();
            // Voice checks the callee policy for voiceChat; with an internal conferencing provider
            // that is not a SIP trunk call, at least one online, non-anonymous callee other than
            // the local user is also needed.
            if ("voice".equals(callType)) {
                if (!validateCalleePolicy(persons, localPerson, "voiceChat")) {
                    return false;
                }
                String audioServiceProviderId = ServiceProviderUtil.getAudioServiceProviderId(preferredEndpoint);
                if (audioServiceProviderId != null
                    && ServiceProviderUtil.isInternalConferencingProvider(audioServiceProviderId)
                    && !ServiceProviderUtil.isSIPTrunkCall(audioServiceProviderId, persons)
                    && !hasValidOnlineCallee(persons, localPerson)) {
                    return false;
                }
            } else if ("video".equals(callType)) {
                // Video to an online person needs the ConferenceService provider to be present.
                if (!isAVProviderEnabled() && PeopleUtil.isOnline(persons[0])) {
                    return false;
                }
                // With FPCC registered and no A/V provider, video to an offline person is accepted
                // at once.
                if (TelephonyCoreUtil.isFPCCEnabled()
                    && EndpointManagerInternal.getFPCCComputerEndpoint(communityId) != null
                    && !isAVProviderEnabled() && !PeopleUtil.isOnline(persons[0])) {
                    return true;
                }
                // The video capability policy can be bypassed only by an FPCC computer endpoint.
                if (!validateCalleePolicy(persons, localPerson, "com.ibm.st.capVideoChat")
                    && EndpointManagerInternal.getFPCCComputerEndpoint(communityId) == null) {
                    return false;
                }
                String videoServiceProviderId = ServiceProviderUtil.getVideoServiceProviderId(preferredEndpoint);
                // Same online-callee rule as for voice, again lifted when an FPCC endpoint exists.
                if (videoServiceProviderId != null
                    && ServiceProviderUtil.isInternalConferencingProvider(videoServiceProviderId)
                    && !ServiceProviderUtil.isSIPTrunkCall(videoServiceProviderId, persons)
                    && !hasValidOnlineCallee(persons, localPerson)
                    && EndpointManagerInternal.getFPCCComputerEndpoint(communityId) == null) {
                    return false;
                }
                // With an external video provider an online callee is always required.
                if (!ServiceProviderUtil.isInternalConferencingProvider(videoServiceProviderId)
                    && !hasValidOnlineCallee(persons, localPerson)) {
                    return false;
                }
            }
        }
        // Without a call type, either voice chat or telephony must be allowed; otherwise any type
        // that passed the gates is valid.
        if (callType == null) {
            if (!CommunityAdapter.isAllowVoiceChat() && !CommunityAdapter.isAllowTelephony()) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Checks that the callee of a one-to-one call supports the capability; with two callees other than the local user
     * one of them must support it.
     */
    private static boolean validateCalleePolicy(Person[] persons, Person localPerson, String capability) {
        // Only one or two persons are checked; any larger group passes. With [me, bob] or [bob,
        // me] bob is the callee; with two people who are both not the local user, one of them
        // supporting the capability is enough.
        if (persons.length == 1 || persons.length == 2) {
            Person callee;
            if (persons.length == 1) {
                callee = persons[0];
            } else if (localPerson.equals(persons[0])) {
                callee = persons[1];
            } else if (localPerson.equals(persons[1])) {
                callee = persons[0];
            } else {
                // External people count as supporting the capability, since they are not reached
                // through chat capabilities.
                boolean firstSupported = persons[0].isExternal()
                    || ((PersonInternal) persons[0]).isCapabilitySupported(capability);
                boolean secondSupported = persons[1].isExternal()
                    || ((PersonInternal) persons[1]).isCapabilitySupported(capability);
                return firstSupported || secondSupported;
            }
            // A non-external callee must support the capability.
            if (!callee.isExternal() && !((PersonInternal) callee).isCapabilitySupported(capability)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks for at least one person who is online, is not the local user and is not anonymous; the
     * scan stops at the first one.
     */
    private static boolean hasValidOnlineCallee(Person[] persons, Person localPerson) {
        boolean found = false;
        for (int i = 0; i < persons.length; i++) {
            if (PeopleUtil.isOnline(persons[i]) && !localPerson.equals(persons[i])
                && !((PersonInternal) persons[i]).isAnonymous()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Registers an action to be run on a key press anywhere in the display
     * @return id of the handler to use for removal
     */
    public static synchronized String addGlobalKeyHandler(Action action, int modifier, int keyCode) {
        // Registers a handler for a key and modifier combination; the returned id is needed to
        // remove it again.
        GlobalKeyAction keyAction = new GlobalKeyAction(action, modifier, keyCode);
        // New handlers go to the front, so the most recently added handler for a combination is
        // tried first and shadows older ones.
        _globalKeyHandlerList.add(0, keyAction);
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("Adding global key handler for " + action.getClass() + " with id " + keyAction.getId());
        }
        // A single filter serves all handlers; it is created and added to the display only for the
        // first handler.
        if (_globalKeyListener == null) {
            _globalKeyListener = new Listener() {
                public void handleEvent(Event event) {
                    for (Iterator<GlobalKeyAction> i = _globalKeyHandlerList.iterator(); i.hasNext();) {
                        GlobalKeyAction handler = i.next();
                        handler.handleEvent(event);
                        // Dispatch stops at the first handler whose keys matched, even when its
                        // action is disabled; event.doit itself is not changed, so the key still
                        // reaches its widget.
                        if (_doit) {
                            break;
                        }
                    }
                }
            };
            LOGGER.finer("Adding filter for global key handler");
            // A display filter sees KeyDown events for every widget of the display, before the
            // widgets' own listeners.
            Display.getDefault().addFilter(SWT.KeyDown, _globalKeyListener);
        }
        return keyAction.getId();
    }

    /**
     * Removes the first handler with this id, which is the most recently added one when ids
     * repeat.
     */
    public static synchronized void removeGlobalKeyHandler(String id) {
        for (int i = 0; i < _globalKeyHandlerList.size(); i++) {
            GlobalKeyAction keyAction = _globalKeyHandlerList.get(i);
            if (keyAction.getId().equals(id)) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("Removing global key handler " + keyAction.action.getClass() + " with id " + id);
                }
                _globalKeyHandlerList.remove(i);
                break;
            }
        }
        // When the last handler is gone, the filter is removed and cleared so the next add
        // installs a fresh one.
        if (_globalKeyHandlerList.isEmpty() && _globalKeyListener != null) {
            LOGGER.finer("Removing filter for global key handler");
            Display.getDefault().removeFilter(SWT.KeyDown, _globalKeyListener);
            _globalKeyListener = null;
        }
    }

    /**
     * Pairs an action with a key code and modifier mask, and reports through the shared _doit flag
     * whether a key event matched.
     */
    private static class GlobalKeyAction implements Listener {
        private Action action;
        private String id;
        private int modifier;
        private int keyCode;

        GlobalKeyAction(Action action, int modifier, int keyCode) {
            this.action = action;
            this.modifier = modifier;
            this.keyCode = keyCode;
            // The id is the action id plus the current time in milliseconds; two handlers for the
            // same action added in the same millisecond get the same id.
            id = action.getId() + ":" + System.currentTimeMillis();
        }

        public void handleEvent(Event event) {
            // All modifier bits must be held, extra ones are allowed: modifier CTRL matches
            // CTRL+SHIFT, and modifier 0 matches any state.
            if (event.keyCode == keyCode && (event.stateMask & modifier) == modifier) {
                // Set on every match so the dispatch loop stops, whether or not the action is
                // enabled and runs.
                _doit = true;
                if (action.isEnabled()) {
                    action.run();
                }
            } else {
                _doit = false;
            }
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Null for a null or empty array; otherwise only the first person's community, with no check
     * of the others.
     */
    public static String getCommunityIdFirstPerson(Person[] persons) {
        String communityId = null;
        if (persons != null && persons.length > 0) {
            communityId = persons[0].getCommunityId();
        }
        return communityId;
    }

    /**
     * Community of the first listed participant's person, or null when there are no participants
     * or a service exception occurs, which is logged.
     */
    private static String getCommunityIdOfFirstCallParticipant(Call call) {
        String communityId = null;
        try {
            if (call != null && call.getParticipants() != null && call.getParticipants().size() > 0) {
                communityId = ((ParticipantInternal) call.getParticipants().get(0)).getPerson().getCommunityId();
            }
        } catch (TelephonyServiceException e) {
            if (LOGGER.isLoggable(Level.WARNING)) {
                LOGGER.log(Level.WARNING, e.getMessage(), e);
            }
        }
        return communityId;
    }

    /**
     * True when an FPCC computer endpoint is registered for the community.
     */
    public static boolean isFPCCRegistered(String communityId) {
        if (EndpointManagerInternal.getFPCCComputerEndpoint(communityId) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the showCallComputer preference, or false when the telephony UI is hidden.
     * @return boolean
     */
    public static boolean isShowCallComputer() {
        // A hidden telephony UI always hides the call-computer option; this result is not cached,
        // so the preference can still be read once the UI is shown.
        if (TelephonyUIPlugin.isHideTelephonyUI()) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("Not checking showCallComputer preference because hideTelephonyUI=true");
            }
            return false;
        }

        // Only need to retrieve the preference once per session.
        synchronized (_showCallComputerSynchLock) {
            // The preference is read once under the lock and kept for the session.
            if (_showCallComputer == null) {
                _showCallComputer = TelephonyUIPlugin.getDefault()
                    .getPreferenceStore().getBoolean(
                        "showCallComputer");
                if (LOGGER.isLoggable(Level.INFO)) {
                    String msg = LogMessages.show_call_computer;
                    LOGGER.info(NLS
                        .bind(msg,_showCallComputer));
                }
            }
        }

        return _showCallComputer;
    }

    /**
     * Reads allowSipUri once per session and logs the value at INFO on that first read.
     */
    public static boolean isAllowSipUri() {
        // Only need to retrieve the preference once per session.
        if (_allowSipUri == null) {
            _allowSipUri = TelephonyUIPlugin.getDefault().getPreferenceStore()
                .getBoolean("allowSipUri");
            if (LOGGER.isLoggable(Level.INFO)) {
                String msg = LogMessages.allow_sip_uri;
                LOGGER.info(NLS.bind(msg, _allowSipUri));
            }
        }
        return _allowSipUri;
    }

    /**
     * Reads allowH323Uri once per session, like isAllowSipUri.
     */
    public static boolean isAllowH323Uri() {
        // Only need to retrieve the preference once per session.
        if (_allowH323Uri == null) {
            _allowH323Uri = TelephonyUIPlugin.getDefault().getPreferenceStore()
                .getBoolean("allowH323Uri");
            if (LOGGER.isLoggable(Level.INFO)) {
                String msg = LogMessages.allow_h323_uri;
                LOGGER.info(NLS.bind(msg, _allowH323Uri));
            }
        }
        return _allowH323Uri;
    }

    /**
     * @return boolean
     */
    public static boolean isHideMissingNumberError() {
        // Only need to retrieve the preference once per session.
        if (_hideMissingNumberError == null) {
            // Read and logged only on the first call; later calls return the cached value.
            _hideMissingNumberError = TelephonyUIPlugin.getDefault()
                .getPreferenceStore().getBoolean("hideMissingNumberError");
            if (LOGGER.isLoggable(Level.INFO)) {
                LOGGER.info(NLS.bind("Hide missing number error {0}",
                    _hideMissingNumberError));
            }
        }
        return _hideMissingNumberError;
    }

    /**
     * Indicates the interval to wait for loading person data for unresolved numbers.
     * <p>The display name lookup process will be short circuited when this value is zero.
     * @return
     */
    public static long getNumberLookupDelay() {
        // Only need to retrieve the preference once per session.
        if (_numberLookupDelay == null) {
            // getLong gives 0 when the preference is unset, which turns off the wait in
            // isPhoneNumberRequiredDelay.
            _numberLookupDelay = TelephonyUIPlugin.getDefault()
                .getPreferenceStore().getLong("numberLookupDelay");
            if (LOGGER.isLoggable(Level.INFO)) {
                LOGGER.info(NLS.bind("Number lookup delay {0}", _numberLookupDelay));
            }
        }
        return _numberLookupDelay;
    }

    /**
     * Indicates if the call manager implementation supports ring-no-answer
     * @return
     */
    public static boolean isRnaSupported() {
    	// A missing call manager counts as no support for the endpointRingNoAnswerTimeout
    	// capability.
    	CallManager callManager = TelephonyCallHandler.getCallManager();

	if ( (callManager != null) && (callManager.isCapabilitySupported(
	        "endpointRingNoAnswerTimeout")) )
	{
            return true; 
	}
        
        return false;
    }
    /**
     * Indicates if the call manager implementation supports ring-no-answer
     * @return
     */
    public static boolean isRnaSupported(String toNumber) {
        
        // With SUT enabled, ring-no-answer also needs the target to be a tel URI; otherwise only
        // the call manager's capability counts.
        if (CommunityAdapter.isSUTEnabled()){
            if (isRnaSupported() && TelephonyCoreUtil.isTelUri(toNumber)){
                return true;
            }else{
                return false;
            }
        }
        else {
            return isRnaSupported();
        }
    }
    
    /**
     * When set, getServiceProviderId returns ConferenceService for every community and call type.
     */
    private static boolean _forceInternalAV = false;

    public static boolean isForceInternalAV()
    {
    	return _forceInternalAV;
    }
    
    public static void setIsForceInternalAV(boolean bForceInternalAV)
    {
    	_forceInternalAV = bForceInternalAV;
    }
    
    /**
     * Sends an incoming call to the local user's voicemail endpoint; without one the method
     * returns and the call is untouched.
     */
    public static void divertToVoicemail(String contactId, IncomingCallEvent icevent, ICallWindow callWnd)
    {
        LOGGER.entering("TelephonyUtil", "divertToVoicemail");
    	EndpointDescriptor voicemailEndpoint = EndpointManager.getVoicemailEndpoint();
    	if (voicemailEndpoint == null) {
    		return;
    	}
    	LOGGER.log(Level.FINE, "Local User has Voicemail endpoint - label :"+voicemailEndpoint.getLabel()+", uri:"+voicemailEndpoint.getAddressUri());
    	Properties voicemailProperties = new Properties();
    	// The event object goes in with put rather than setProperty because it is not a string;
    	// the voicemail address is a normal string property.
    	voicemailProperties.put("incomingCallEvent", icevent);
    	voicemailProperties.setProperty("addressUri", voicemailEndpoint.getAddressUri());
    	CallOptions voicemailOptions = CallFactory.getInstance().createCallOptions();
    	voicemailOptions.setProperties(voicemailProperties);
		try {
			// The call listener already registered for this contact is reused; only when none
			// exists is a new call window listener created.
			CListener cListener = CListener.getListener(contactId);
			if (cListener == null) {
				cListener = TelephonyUtil.createCallListener(contactId);
			}
			// With a call window the window's own call is connected to voicemail; otherwise the
			// call manager connects the pending call by contact id.
			if (callWnd != null) {
				LOGGER.log(Level.FINE, "connecting call to voicemail where there is a call window");
				Call call = callWnd.getCall();
				call.addListener(cListener);
				call.connectIncomingCall(voicemailOptions);
			}
			else {
				LOGGER.log(Level.FINE, "connecting call to voicemail where there is no call window");
				TelephonyCallHandler.getCallManager().connectIncomingCall(contactId, voicemailOptions , cListener);
			}
		} catch (TelephonyServiceException e) {
			if (LOGGER.isLoggable(Level.WARNING)) {
				LOGGER.log(Level.WARNING,
		                 e.getMessage(), e);
	 	   }
	    }
        LOGGER.exiting("TelephonyUtil", "divertToVoicemail");
    }
    
	/**
	 * Defined only for two-party calls: null for a null call or any other participant count.
	 */
	public static Participant getOtherParticipant(Call call)
			throws TelephonyServiceException {
		if (call == null) {
			return null;
		}
		List participants = call.getParticipants();
		if (participants.size() != 2) {
			return null;
		}
		Participant firstParticipant = (Participant) participants.get(0);
		// Whichever of the two participants does not share the local participant's id is returned.
		if (!call.getLocalParticipant().getId().equals(
				firstParticipant.getId())) {
			// The first participant is not me, so he is the other participant.
			return firstParticipant;
		}
		// The second participant must be the other participant.
		return (Participant) participants.get(1);
	}

	/**
	 * Checks to see if we should show the call action.
	 * 
	 * @return
	 */
	public static boolean isShowCallAction() {
		// Decides whether the call action is shown for the buddy list selection; nothing is shown
		// without a selected person or when the telephony UI is hidden.
		Person[] persons = BuddyListUtil.getSelectedPersons();
		if (persons == null || persons.length == 0 || persons[0] == null
				|| TelephonyUIPlugin.isHideTelephonyUI()) {
			return false;
		}
		
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.log(Level.FINEST, CNAME + " @@isShowCallAction "
					+ "3rd a/v & allow? " + isThirdPartyAvailableAndAllowed()  
					+ ", is av? " + CommunityAdapter.isAllowVoiceChat()
					 			   + ", SUT service? " + CommunityAdapter.isSUTServiceAvailable() 
					 			   + ", SUT enabled? " + CommunityAdapter.isSUTEnabled()
					 			   + ", isAllow tel?" + CommunityAdapter.isAllowTelephony()
					 			   + ", sutlite enable?" + TelephonyCoreUtil.isSutLiteEnabled()
					);
		}
		
		//this is sut enable
		if (CommunityAdapter.isSUTServiceAvailable() && CommunityAdapter.isSUTEnabled()){
			// With the SUT service available and enabled, the action is always shown.
			return true;
		} 
		//offline user while SUT is disabled but the SUT service is available
		else if (persons[0].getStatus() == PeopleUtil.STATUS_OFFLINE &&
				!CommunityAdapter.isSUTEnabled() && CommunityAdapter.isSUTServiceAvailable()){
			// With SUT available but disabled, an offline first person hides the action.
			return false;
		}
		//sut disable
		else if (CommunityAdapter.isAllowVoiceChat() & !CommunityAdapter.isSUTEnabled() && CommunityAdapter.isSUTServiceAvailable()) {
			// With SUT available but disabled and voice chat allowed, the action is shown for a
			// person who is not offline.
			return true;
		}
		else if (PlatformUtil.isFPCCEnabled() && isFPCCRegistered(CommunityAdapter.getTelephonyServiceCommunityId()) && persons != null && persons.length > 0 && persons.length != 0) {
        	//test for offline status
    		return persons[0].getStatus() == PeopleUtil.STATUS_OFFLINE;
		}
		// Remaining cases depend on whether a third-party provider is available and allowed.
		boolean isThirdPartyAvailableAndAllowed = isThirdPartyAvailableAndAllowed();
		
		if (!CommunityAdapter.isAllowVoiceChat()
				&& isThirdPartyAvailableAndAllowed
				&& persons[0].getStatus() == PeopleUtil.STATUS_OFFLINE) {
			// Voice chat forbidden but a third-party provider usable: offline people can be called
			// through it.
			return true;
		} else if (isThirdPartyAvailableAndAllowed && persons != null
                && persons.length > 0) {
		    // With a third-party provider and voice chat allowed, only offline people get the
		    // action.
		    if (persons[0].getStatus() == PeopleUtil.STATUS_OFFLINE) {
		        return true;
		    } else {
		        return false;
		    }
        }
		else
		    if (!isThirdPartyAvailableAndAllowed) {
		        // The last branch is reached only without a usable third-party provider, so it
		        // hides the action.
		        return false; 
		    } else {
		        return true;
		    }
	}

	private static boolean isThirdPartyAvailableAndAllowed() {
		// A third-party provider counts when one is available and either the community allows
		// third-party providers or the SUT service is available.
		boolean isThirdPartyAvailableAndAllowed = (ServiceProviderUtil.isThirdPartyProviderAvailable(false)) 
				&& (CommunityAdapter.isAllowThirdPartyProvider() || CommunityAdapter.isSUTServiceAvailable());
		return isThirdPartyAvailableAndAllowed;
	}
	
	/**
	 * Call-computer action: hidden with the telephony UI hidden or voice chat forbidden.
	 */
	public static boolean isShowCallComputerAction() {
		if (TelephonyUIPlugin.isHideTelephonyUI()) {
			return false;
		}
		if (!CommunityAdapter.isAllowVoiceChat()){
			return false;
		}
		boolean isThirdPartyAvailableAndAllowed = isThirdPartyAvailableAndAllowed();
		boolean isShowCallComputer = isShowCallComputer();

		// Shown when no third-party provider is usable, or when the showCallComputer preference
		// asks for it alongside one.
		if (!isThirdPartyAvailableAndAllowed || isShowCallComputer) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A call whose provider is ConferenceService and which is a telephone call counts as a SUT
	 * lite call.
	 */
	public static boolean isSUTLiteCall(Call call) {
		if (call != null && ((CallInternal) call).getServiceProvider() != null
				&& "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService"
						.equals(((CallInternal) call).getServiceProvider()
								.getId()) && call.isTelephoneCall()) {
			return true;
		} else {
			return false;
		}
	}
	
    /**
     * A call whose provider id is the sipphone provider counts as an FPCC call.
     */
    public static boolean isFPCCCall(final Call call) {
        if (call != null && ((CallInternal) call).getServiceProvider() != null
                && "com.ibm.collaboration.realtime.telephony.sipphone".equals(((CallInternal) call).getServiceProvider().getId()) ) {
            return true;
        } else {
            return false;
        }
    }
	
    /**
     * Opens the dialog without a label or header text.
     */
    public static void openTelephonyInviteDialog(final Person[] persons, final boolean isVideoCall) {
    	openTelephonyInviteDialog(persons,isVideoCall,null,null);
    }
    
    /**
     * 
     * @param persons
     * @param isVideoCall
     * @param label
     * @param value
     */
    public static void openTelephonyInviteDialog(final Person[] persons, final boolean isVideoCall, String label, String value) {
        // only allow one instance of invite dialog to be opened at any one time
        synchronized (_inviteDialogSynchLock) {
            // Same single-instance rule as showInvite: an open dialog is focused instead of
            // creating a second.
            if (_telephonyInviteDialog != null && _telephonyInviteDialog.getShell() != null) {
                // set focus to open dialog and return
                Shell shell = _telephonyInviteDialog.getShell();
                shell.setFocus();
            } else {
                _telephonyInviteDialog = new TelephonyInviteDialog(null, SWT.NONE);
                _telephonyInviteDialog.setPersons(persons);
                _telephonyInviteDialog.setIsVideoCall(isVideoCall);
                _telephonyInviteDialog.setText(label);
                _telephonyInviteDialog.setHeaderMessage(value);
                _telephonyInviteDialog.open();
                // Cleared after open returns, as in showInvite.
                _telephonyInviteDialog = null;
            }
        }
    }
    
    
    /**
     * Starts an audio call that always goes through ConferenceService, signalling from the local
     * A/V computer endpoint of that provider's community.
     */
    public static void startSTAudio(Person[] persons) {
    	if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.entering(CNAME, "startSTAudio", persons);
		}
    	Properties properties = null;
    	String serviceProviderId = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
     	String communityId = ServiceProviderUtil.getServiceProviderCommunityId(serviceProviderId, persons);
    	EndpointDescriptor signalEndpoint  = EndpointManager.getAvComputerEndpoint(communityId);   	
    	CListener cListener = TelephonyUtil.createCallListener(null);
    	String callId = cListener.generateCallId();
       	// A missing computer endpoint gives an empty endpoint URI in the call properties instead
       	// of null.
       	String endpointURI =  signalEndpoint == null ? "" : signalEndpoint.getAddressUri();
        // The call counts as a telephone call when ConferenceService judges it a SIP trunk call
        // for these persons.
        boolean isTelephoneCall = ServiceProviderUtil.isSIPTrunkCall("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", persons);
       	properties = CallUtil.createCallProperties(communityId, serviceProviderId, endpointURI, callId);
        try {
        // The listener's generated call id is in the properties; a window opens only when a call
        // object is returned, and failures are logged.
        Call call = CallUtil.startCall(persons, signalEndpoint,	isTelephoneCall, false, cListener, new CallValidationHandlerImpl(), properties);
            if (call != null) {
                CallWindowHandler.openCallWindow(call);
            }
        } catch (TelephonyServiceException e) {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.exiting(CNAME, "startSTAudio", properties);
		}
    }
    
    /**
     * Start an audio call, or a video call when the number matches the video call override.
     * @param persons to call
     */
    public static void startAudioCall(Person[] persons) {
		// Starts an audio call for the persons, or a video call instead when a single
		// telephone-number callee matches the video override pattern.
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.entering(CNAME, "startAudioCall", persons);
		}
		Properties properties = null;
		
		
		if (isVideoCallOverride(persons)) {
			startVideoCall(persons);
		}
		else {
			EndpointDescriptor outboundEndpoint = EndpointManager.getPreferredEndpoint();
			String serviceProviderId = ServiceProviderUtil.getAudioServiceProviderId(outboundEndpoint , persons);
			String communityId = getAudioProviderCommunityId(serviceProviderId, persons);
			// the proxy computer places the call from the provider's own computer (as a typed number's call does)
			if (outboundEndpoint == null || ((EndpointDescriptorInternal) outboundEndpoint).isProxyComputer()) {
				// With no preferred endpoint, or a proxy computer, the provider's own audio
				// endpoint in the callees' community places the call.
				outboundEndpoint = EndpointManager.getAudioEndpoint(serviceProviderId, communityId);
			}
			// The telephone-call decision depends on the provider, community, callees and the
			// final endpoint; see isTelephoneCall.
			boolean isTelephoneCall = isTelephoneCall(serviceProviderId, communityId, persons, outboundEndpoint); 
	    	CListener cListener = TelephonyUtil.createCallListener(null);
	    	// The call id is generated by the listener before the call starts, so the properties
	    	// and the later window lookup share it.
	    	String callId = cListener.generateCallId();
	    	properties = CallUtil.createCallProperties(communityId, serviceProviderId, outboundEndpoint == null ? "" : outboundEndpoint.getAddressUri(), callId);
			
	    	Call call;
			try {
				call = CallUtil.startCall(persons, outboundEndpoint, isTelephoneCall, false, cListener, new CallValidationHandlerImpl(), properties);
		        if (call != null) {
			         CallWindowHandler.openCallWindow(call);
			    }
			} catch (TelephonyServiceException e) {
				LOGGER.log(Level.WARNING, e.getMessage(), e);
			}
		}
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.exiting(CNAME, "startAudioCall", properties);
		}
    }
    
    /**
     * Same flow as startAudioCall, except that a proxy computer endpoint is kept, and the
     * generated call id is returned; it is null when the video override path was taken.
     */
    public static String startFPCCAudioCall(Person[] persons) {
    	String callId = null;
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.entering(CNAME, "startAudioCall", persons);
		}
		Properties properties = null;
		
		
		if (isVideoCallOverride(persons)) {
			startVideoCall(persons);
		}
		else {
			EndpointDescriptor outboundEndpoint = EndpointManager.getPreferredEndpoint();
			String serviceProviderId = ServiceProviderUtil.getAudioServiceProviderId(outboundEndpoint , persons);
			String communityId = getAudioProviderCommunityId(serviceProviderId, persons);
			// Only a missing preferred endpoint is replaced by the provider's audio endpoint.
			if (outboundEndpoint == null) {
				outboundEndpoint = EndpointManager.getAudioEndpoint(serviceProviderId, communityId);
			}
			boolean isTelephoneCall = isTelephoneCall(serviceProviderId, communityId, persons, outboundEndpoint); 
	    	CListener cListener = TelephonyUtil.createCallListener(null);
	    	callId = cListener.generateCallId();
	    	properties = CallUtil.createCallProperties(communityId, serviceProviderId, outboundEndpoint == null ? "" : outboundEndpoint.getAddressUri(), callId);
			
	    	Call call;
			try {
				call = CallUtil.startCall(persons, outboundEndpoint, isTelephoneCall, false, cListener, new CallValidationHandlerImpl(), properties);
		        if (call != null) {
			         CallWindowHandler.openCallWindow(call);
			    }
			} catch (TelephonyServiceException e) {
				LOGGER.log(Level.WARNING, e.getMessage(), e);
			}
		}
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.exiting(CNAME, "startAudioCall", properties);
		}
		return callId;
    }
    
	/**
	 * Begins a transfer of the current call.
	 * 
	 * @param isConferenceFlag
	 *            (IN) whether the transfer is for a conference
	 */
	public static void beginTransfer(boolean isConferenceFlag) {
		// Delegates to CallUtil, which holds the transfer logic.
		CallUtil.beginTransfer(isConferenceFlag);
	}
    
    
    /**
     * Connect the call with the given telephone number
     * @param telephoneNumber telephone to connect
     */
    public static void startVideoCall(String telephoneNumber) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.entering(CNAME, "startVideoCall", telephoneNumber);
		}
		// The number becomes a person through createIPerson, possibly named after a stored
		// contact.
		Person iPerson = createIPerson(telephoneNumber);
		// Provider and community come from the number alone, without a preferred endpoint or
		// persons.
		String serviceProviderId = ServiceProviderUtil.getVideoServiceProviderId(null, telephoneNumber);
     	String communityId = ServiceProviderUtil.getServiceProviderCommunityId(serviceProviderId, null);
    	EndpointDescriptor signalEndpoint  = EndpointManager.getVideoEndpoint(serviceProviderId, communityId);

       	CallWindowCListener cListener = new CallWindowCListener();
    	String callId = cListener.generateCallId();
            	
       	String endpointURI =  signalEndpoint == null ? "" : signalEndpoint.getAddressUri();
       	final Properties properties = CallUtil.createCallProperties(communityId, serviceProviderId, endpointURI, callId);
       	PersonInternal internalPerson = (PersonInternal) iPerson;
       	// The extracted number is placed on the person as addressUri for the duration of the
       	// start, so it is the address dialled.
       	internalPerson.setData("addressUri", extractPhoneNumber(telephoneNumber));

        try {
        Call call = CallUtil.startCall(new Person[]{iPerson}, signalEndpoint,	true, true, cListener, new CallValidationHandlerImpl(), properties);
            if (call != null) {
                CallWindowHandler.openCallWindow(call);
            }
        } catch (TelephonyServiceException e) {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
        finally {
        	// Cleared in finally, so the shared person object does not keep the number after the
        	// attempt, whether or not it succeeded.
        	internalPerson.setData("addressUri", null);
        }
        if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.exiting(CNAME, "startVideoCall", properties);
		}
    }
    
    /**
     * Only a single callee who is a bare telephone number is checked against the video pattern;
     * any other selection gives false.
     */
    public static boolean isVideoCallOverride(Person[] persons) {
		if (persons != null && persons.length == 1)
		{
			final PersonInternal internalPerson = (PersonInternal) persons[0];
			if (internalPerson.isTelephoneNumber())
			{
			    // The number is taken from addressUri, then matchingPhoneNumber, then the
			    // directory Telephone field, and finally the display name.
			    String phoneNumber = (String) internalPerson.getData("addressUri");
				if (phoneNumber == null) {
					phoneNumber = (String) internalPerson.getData("matchingPhoneNumber");
				}
				if (phoneNumber == null && internalPerson.getDirectoryInfo() != null) {
					phoneNumber = (String)internalPerson.getDirectoryInfo().get("Telephone");
				}
				if (phoneNumber == null) {
					phoneNumber = internalPerson.getDisplayName();
				}
				return isVideoCallOverride(phoneNumber);
			}
		}
		return false;
    }
    
    /**
     * Returns true when the videoCallNumberMatcher preference is a regular expression that matches
     * the whole number; an empty preference never matches.
     */
    private static boolean isVideoCallOverride(String phoneNumber) {
    	if (phoneNumber == null) {
    		return false;
    	}
		String videoCallMatcher = TelephonyUIPlugin.getDefault().getPreferenceStore().getString("videoCallNumberMatcher"); 
		boolean doVideoCall = false;
		if (videoCallMatcher != null && videoCallMatcher.length() > 0)
		{
			try {
				// The pattern is compiled on every call, so a changed preference takes effect at
				// once.
				Pattern pattern = Pattern.compile(videoCallMatcher);
				Matcher matcher = pattern.matcher(phoneNumber);
				// matches needs the entire number to match: the pattern 9\d+ accepts "9123" but
				// not "19123".
				doVideoCall = matcher.matches();
				if (LOGGER.isLoggable(Level.FINER)) {
					String text = MessageFormat.format("Video call matcher regex: {0} matches: {1} with phone number: {2}", new Object[]{videoCallMatcher, Boolean.valueOf( doVideoCall ), phoneNumber});
					LOGGER.finer( text );
				}
			}
			catch (Throwable t) {
				// An invalid pattern is logged at WARNING and treated as no match.
				LOGGER.log( Level.WARNING, "Unabled to compile Video Call number matcher: " + videoCallMatcher, t );
			}
		}

		return doVideoCall;
	}

	/**
	 * Decides whether an audio call goes out as a telephone call, by provider id first and by
	 * provider capabilities after.
	 */
	private static boolean isTelephoneCall(String serviceProviderId, String communityId, Person[] persons, EndpointDescriptor preferredEndpoint) {
   		// For ConferenceService only SIP trunk calls are telephone calls.
   		if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(serviceProviderId)) {
   			return ServiceProviderUtil.isSIPTrunkCall(serviceProviderId, persons);
   		} 
   		else if ("com.ibm.collaboration.realtime.telephony.sipphone".equals(serviceProviderId)
   		 		 || "com.ibm.collaboration.realtime.telephony.sti.service".equals(serviceProviderId)){
   			// The sipphone and sti services always place telephone calls.
   			return true;
   		}
   		else {
            // Other providers are looked up; without one the call is not a telephone call.
            ServiceProvider serviceProvider = ServiceProviderUtil.getProvider(serviceProviderId, communityId);
			boolean isTelephoneCall = false;
			if (serviceProvider != null) {
				if (serviceProvider.isCapabilitySupported("telephony")
		    			&& serviceProvider.isCapabilitySupported("audio")) {
			    	// A provider with both telephony and audio still needs telephony allowed in
			    	// the community.
			    	if (!CommunityAdapter.isAllowTelephony(communityId)) {
			    		return false;
			    	}
			    	// A telephone device that is not a computer makes the call a telephone call
			    	// right away.
			    	if (TelephonyCoreUtil.isTelephoneDevice(preferredEndpoint) && !preferredEndpoint.isComputer()) {
			    		return true;
			    	}
                    // Otherwise the call is local only if every callee can be reached by computer:
                    // number callees need SIP URIs, other callees must be online, not anonymous
                    // and support voiceChat; the first failure makes it a telephone call.
                    boolean bLocalCall = true;
                    for (Person p : persons) {
                        if (((PersonInternal) p).isTelephoneNumber()) {
                            String conNumber = null;
                            // A number callee's number is its contact id when that is a phone
                            // number, else its display name when that is.
                            if (TelephonyCoreUtil.isPhoneNumber(p.getContactId())) {
                                conNumber = p.getContactId();
                            } else if (TelephonyCoreUtil.isPhoneNumber(p.getDisplayName())) {
                                conNumber = p.getDisplayName();
                            }
                            if (!TelephonyCoreUtil.isSipUri(conNumber)) {
                                bLocalCall = false;
                                break;
                            }
                        }
                        else if (!PeopleUtil.isOnline(p) || ((PersonInternal) p).isAnonymous()) {
                            bLocalCall = false;
                            break;
                        }
                        else if (!((PersonInternal)p).isCapabilitySupported("voiceChat")) {
                            bLocalCall = false;
                            break;
                        }
                    }
                    return !bLocalCall;
                }
				// A provider without audio counts as telephone when it supports telephony.
				isTelephoneCall = serviceProvider.isCapabilitySupported("telephony");
		    }
			return isTelephoneCall;
		}
    }
    
    /**
     * Starts a video call with the provider chosen for the preferred endpoint and the persons,
     * signalling from the provider's video endpoint.
     */
    public static void startVideoCall(Person[] persons) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.entering(CNAME, "startVideoCall", persons);
		}
		String serviceProviderId = ServiceProviderUtil.getVideoServiceProviderId(EndpointManager.getPreferredEndpoint(), persons);
     	String communityId = ServiceProviderUtil.getServiceProviderCommunityId(serviceProviderId, persons);
    	EndpointDescriptor signalEndpoint  = EndpointManager.getVideoEndpoint(serviceProviderId, communityId);
       	CListener cListener = TelephonyUtil.createCallListener(null);
    	String callId = cListener.generateCallId();
    	final Properties properties = CallUtil.createCallProperties(communityId, serviceProviderId, signalEndpoint == null ? "" : signalEndpoint.getAddressUri(), callId);
    	// ServiceProviderUtil decides the telephone-call flag here, not the local isTelephoneCall.
    	boolean isTelephoneCall = ServiceProviderUtil.isTelephoneCall(serviceProviderId, communityId, persons, signalEndpoint);
        try {
    		Call call = CallUtil.startCall(persons, signalEndpoint, isTelephoneCall, true, cListener, new CallValidationHandlerImpl(), properties);
            if (call != null) {
                CallWindowHandler.openCallWindow(call);
                ICallWindow window = CallWindowHandler.getCallWindow(callId);
                // The window is looked up by the call id generated above; only a CallWindow gets
                // its toolbar's collapse button area hidden.
                if (window instanceof CallWindow) {
                    // hide the collapse button area of the tool bar
                    ((CallWindow)window).getToolBarRenderer().setCollapseButtonAreaVisible(false);
                }
            } 
        } catch (TelephonyServiceException e) {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.exiting(CNAME, "startVideoCall", properties);
		}
    }
    
    /**
     * Dials a typed number: a number matching the video pattern starts a video call; otherwise a
     * person is built for the number and an audio call placed through the provider chosen for that
     * number.
     */
    public static void startAudioCall(String number) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.entering(CNAME, "startAudioCall", number);
		}
    	Properties properties = null;
    	
    	if (isVideoCallOverride(number)) {
			startVideoCall(number);
		}
    	else {
			Person iPerson = TelephonyUtil.createIPerson(number);
        	String serviceProviderId = ServiceProviderUtil.getAudioServiceProviderId(null, number);
        	String communityId = ServiceProviderUtil.getServiceProviderCommunityId(serviceProviderId, null);
        	EndpointDescriptor signalEndpoint  = EndpointManager.getAudioEndpoint(serviceProviderId, communityId);
        	CListener cListener = TelephonyUtil.createCallListener(null);
        	String callId = cListener.generateCallId();
                	
           	String endpointURI =  signalEndpoint == null ? "" : signalEndpoint.getAddressUri();
           	properties = CallUtil.createCallProperties(communityId, serviceProviderId, endpointURI, callId);
           	PersonInternal internalPerson = (PersonInternal) iPerson;
           	// As in startVideoCall, the number is set as addressUri for the start and cleared in
           	// the finally block below.
           	internalPerson.setData("addressUri", extractPhoneNumber( number ));
           	
       		// ignore request if the FPCC endpoint of this computer is being dialed
    		String locallyPlacedNumber = extractPhoneNumber( number );                    		
            // Everything up to and including the first colon is removed; for example "tel:1234"
            // becomes "1234".
            locallyPlacedNumber = locallyPlacedNumber.substring(locallyPlacedNumber.indexOf(":") + 1);
            String registeredNumber = null;
            EndpointDescriptor localEP = EndpointManagerInternal.getFPCCComputerEndpoint(communityId);
            if (localEP != null) {
                String contact = localEP.getAddressUri();
                // The registered number is the part between the first colon and the first "@"; for
                // example "sip:1234@pbx" gives "1234".
                registeredNumber = contact.substring(contact.indexOf(":") + 1, contact.indexOf("@"));
            }    		
       		// Dialling the number this computer is registered under is ignored, so no call is
       		// started; with no FPCC endpoint the registered number is null and the call proceeds.
       		if (!locallyPlacedNumber.equals(registeredNumber)) {
                try {
                Call call = CallUtil.startCall(new Person[]{iPerson}, signalEndpoint,	true, false, cListener, new CallValidationHandlerImpl(), properties);
                    if (call != null) {
                        CallWindowHandler.openCallWindow(call);
                    }
                } catch (TelephonyServiceException e) {
                    LOGGER.log(Level.WARNING, e.getMessage(), e);
                }
                finally {
                	internalPerson.setData("addressUri", null);
                }
       		}
       	}
        
        if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.exiting(CNAME, "startAudioCall", properties);
		}
    }


	/**
	 * Returns the unified number configured on the sti service for the SUT user, with a tel prefix
	 * removed, or the unavailable message when there is no SUT user or no service.
	 */
	public static String getMyUnifiedNumber(){
		String USNumber =  Messages.sut_number_unavailable;
		PersonInternal sutUser = getLocalSUTUser();
		if (sutUser != null){
			try {
				ServiceProvider telephonyService = ProviderFactory
						.getInstance().createServiceProviderManager()
						.getProvider("com.ibm.collaboration.realtime.telephony.sti.service",
								sutUser.getCommunityId()); 
				if (telephonyService != null) {
					USNumber = telephonyService.getConfigurationProperty("UnifiedNumber");
				}
				// A tel URI such as "tel:+15551234" loses its four-character prefix, giving
				// "+15551234".
				if (USNumber != null && TelephonyCoreUtil.isTelUri(USNumber)) // strip the tel prefix
					USNumber = USNumber.substring(4);
			} catch (Throwable e) {
				// Any failure returns the value reached so far, which is the unavailable message
				// unless the property was already read.
				return USNumber;
			}
		}
		return USNumber;
	}

	    /**
     * Retrieve the local person for the SUT community configuration
     * Will return null when not enabled.
     * @return
     */
    public static PersonInternal getLocalSUTUser(){
        // With SUT enabled, the local person of the first community served by the sti service;
        // null if SUT is off or no such community exists.
        if (CommunityAdapter.isSUTEnabled()){
            List sutCommunities = CommunityAdapter.getCommunitiesForProvider("com.ibm.collaboration.realtime.telephony.sti.service");
            if (!sutCommunities.isEmpty()){
                if(sutCommunities.get(0) != null){
                    return PeopleUtil.getLocalPerson((String)sutCommunities.get(0));
                }
            }
        }
        return null;
    }
    
	    /**
     * Retrieve the local person for the SUT LITE community configuration
     * Will return null when not enabled.
     * @return
     */
    public static PersonInternal getLocalSUTLiteUser(){
        // Returns the local person of the first listed ConferenceService community as soon as any
        // listed community reports SUT lite enabled; null otherwise.
        if (TelephonyCoreUtil.isSutLiteEnabled()){
            List sutCommunities = CommunityAdapter.getCommunitiesForProvider("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService");
            for (Iterator iterator = sutCommunities.iterator(); iterator.hasNext();) {
				String communityID = (String) iterator.next();
				if(CommunityAdapter.isSutLiteEnabled(communityID)) {			
					return PeopleUtil.getLocalPerson((String)sutCommunities.get(0));
				}
            }
        }
        return null;
    }
	/**
     * Get the community for the given service provider.
     * This checks for SIP trunk handling.
     * @param serviceProviderId
     * @param persons
     * @return
     */
    public static String getAudioProviderCommunityId(String serviceProviderId, Person[] persons) {
    	// SIP trunk calls use the community of a telephony-capable ConferenceService provider with
    	// SUT lite enabled; every other call uses the provider's usual community.
    	String audioProviderCommunityId;
		if (ServiceProviderUtil.isSIPTrunkCall(serviceProviderId, persons)) {
			String[] capabilities = {"telephony"};
			Iterator i = ProviderFactory.getInstance().createServiceProviderManager()
					.getProvidersByCapability(capabilities ).iterator();
			ServiceProvider pro = null;
			while (i.hasNext()) {
				pro = (ServiceProvider) i.next();
				// Providers are taken in the order the manager returns them; the first
				// ConferenceService provider with SUT lite enabled in its community wins.
				if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(pro.getId())) {
				    if(TelephonyCoreUtil.isSutLiteEnabled(pro.getCommunityId())){
				        return pro.getCommunityId();
				    }
				}
			}
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine("WARNING: No telephony-enabled Sametime A/V provider found for SIP trunking call");
			}
			// Without such a provider, the normal community lookup is the fallback and a warning
			// is logged at FINE.
			audioProviderCommunityId = ServiceProviderUtil.getServiceProviderCommunityId(serviceProviderId, persons);
		} 
		else {
			audioProviderCommunityId = ServiceProviderUtil.getServiceProviderCommunityId(serviceProviderId, persons);
		}
		return audioProviderCommunityId;
    }
    
    /**
     * True when any registered provider's id equals the ConferenceService id, ignoring case.
     */
    public static boolean isAVProviderEnabled() {
    	final List providers = ProviderFactory.getInstance().createServiceProviderManager().getProviders();
    	if (providers.size() != 0) {
    		for (final Iterator iterator = providers.iterator(); iterator.hasNext();) {
    			final ServiceProvider serviceProvider = (ServiceProvider) iterator.next();
    			if (serviceProvider.getId().equalsIgnoreCase("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService"))
    				return true;
    		}
    	}
    	return false;
    }
    
    
	/**
	 * Name shown when merging calls: for a conference, the moderator's name, or the last
	 * participant's name when none is moderator; for a two-party call, the other participant's
	 * name; otherwise empty.
	 */
	public static String getNameToDisplayForMerging(ICallWindow window) {
		String nameToDisplay = "";
		if (window == null || window.getCall() == null) {
			return nameToDisplay;
		}
		if (window.getCall().isConferenceCall()) {
			ParticipantInternal[] participants = window.getParticipants();
			for (ParticipantInternal p : participants) {
				// Each participant overwrites the name, so without a moderator the last one listed
				// remains.
				nameToDisplay = p.getDisplayName();
				if (p.isModerator()) {
					return nameToDisplay;
				}
			}
		} else {
			ParticipantInternal otherParticipant = window.getHelper()
					.getOtherParticipant();
			if (otherParticipant != null) {
				nameToDisplay = otherParticipant.getDisplayName();
			}
		}
		return nameToDisplay;
	}
	
		
	/**
	 * SIP numbers are allowed by core policy, by the allowSipUri preference, or when any local
	 * endpoint other than the Sametime A/V computer has a SIP URI.
	 */
	public static boolean isSipNumberAllowed() {
		if (TelephonyCoreUtil.isSipUriAllowed()) {
			return true;
		}
		if (TelephonyUtil.isAllowSipUri()) {
			return true;
		}
		for (final Iterator i = EndpointManager.getEndpoints().iterator(); i
				.hasNext();) {
			final EndpointDescriptor descriptor = (EndpointDescriptor) i.next();
			// The A/V computer endpoint is skipped, so its own SIP address does not switch the
			// option on.
			final boolean isAvComputerEndpoint = descriptor
					.isSametimeAvComputer();
			final String address = descriptor.getAddressUri();

			if (!isAvComputerEndpoint && TelephonyCoreUtil.isSipUri(address)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * H.323 numbers are allowed by core policy or when any local endpoint has an H.323 URI; there
	 * is no preference check here.
	 */
	public static boolean isH323NumberAllowed() {
		if (TelephonyCoreUtil.isH323UriAllowed()) {
			return true;
		}
		for (final Iterator i = EndpointManager.getEndpoints().iterator(); i
				.hasNext();) {
			final EndpointDescriptor descriptor = (EndpointDescriptor) i.next();
			final String address = descriptor.getAddressUri();

			if (TelephonyCoreUtil.isH323Uri(address)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Builds the number formatting help: the header text receives the phone number help plus the
	 * SIP and H.323 parts, each empty when that kind of number is not allowed.
	 */
	public static String getFormatNumberMessage() {
		final String msgHeader = Messages.how_to_format_my_number;
		final String sipMsg = isSipNumberAllowed()
				? Messages.how_to_format_my_sip_number_message_pref_page
				: "";
		final String h323Msg = isH323NumberAllowed()
				? Messages.how_to_format_my_h323_number_message_pref_page
				: "";

		return NLS.bind(msgHeader, new String[] {
				Messages.how_to_format_my_phone_number_message, sipMsg, h323Msg });
	}
	
    /**
     * Package-private factory for the listener every call start uses; a null id is passed by the
     * start methods, which then ask the listener to generate one.
     */
    static CListener createCallListener(String callId) {
        return new CallWindowCListener(callId);
    }
    
    /**
     * Uses a header height of 50.
     */
    public static Composite createTopBlackCompositeForPopUpDialogs(Composite parent, String labelText) {
	return createTopBlackCompositeForPopUpDialogs(parent, labelText, 50);
    }

    
    /**
     * Returns the index of the character after the first single ampersand, skipping escaped double
     * ampersands, or -1 for null or no mnemonic; for example "Save &As" gives 6, "a&&b&c" gives 5,
     * and "a&" gives -1.
     */
    public static int getMnemonicCharacter(String str) {
    	if (str == null) {
    		return -1;
    	}
		int position = 0;
		int size = str.length();

		while (true) {
			// search for an ampersand than keep going if it is double.
		    while ((position < size) && (str.charAt(position) != '&'))
		        position++;
			// Steps past the ampersand just found, or past the end when none was found, which ends
			// the search.
			position++;

			if (position >= size) {
				return -1;
			}
			
			// A character other than a second ampersand is the mnemonic.
			if (str.charAt(position) != '&') {
				return position;
			}

			// A doubled ampersand is skipped as a literal, and the search resumes after it.
			position++;

			if (position >= size) {
				return -1;
			}
		}
    }
	
	
    /**
     * Creates a full-width header strip of the given height hint with one label; the colours
     * depend on high contrast, then on Japanese, Thai or Korean locales, then on the cached theme
     * colours.
     */
    public static Composite createTopBlackCompositeForPopUpDialogs(Composite parent, String labelText, int preferredHeight) {
    	final GridData toolbarGridData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
    	toolbarGridData.grabExcessHorizontalSpace = true;    	
    	toolbarGridData.heightHint = preferredHeight;
    	toolbarGridData.horizontalAlignment = GridData.FILL;
    	toolbarGridData.verticalAlignment = SWT.CENTER;
    	toolbarGridData.horizontalIndent = 0;
    	
    	final Composite composite = new Composite(parent, SWT.NONE);
    	composite.setLayout(new GridLayout());
    	composite.setLayoutData(toolbarGridData);
    		
		// High contrast takes the system widget colours so the header follows the user's contrast
		// scheme.
		if (SwtUtils.usingHighContrast()) {
			composite.setBackground(Display.getCurrent()
					.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		} else if (isJapanese() || isThai() || isKorean()) {
			composite.setBackground(Display.getCurrent()
					.getSystemColor(SWT.COLOR_BLACK));
		} else {
			composite
					.setBackground(ColorCache
							.getCachedColor("POP_UP_DIALOGS_UPPER_TASKBAR_COLOR"));
		}
		
		final Label toolbarLabel = new Label(composite, SWT.NONE);
    	toolbarLabel.setText(labelText);
		// The label repeats the background choice of the strip so no differently coloured area
		// shows around the text.
		if (SwtUtils.usingHighContrast()) {
			toolbarLabel.setForeground(Display.getCurrent()
					.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			toolbarLabel.setBackground(Display.getCurrent()
					.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		} else if (isJapanese() || isThai() || isKorean()) {
			toolbarLabel.setForeground(Display.getCurrent().getSystemColor(
					SWT.COLOR_WHITE));
			toolbarLabel.setBackground(Display.getCurrent().getSystemColor(
					SWT.COLOR_BLACK));
		} else {
			toolbarLabel
					.setForeground(ColorCache
							.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
			toolbarLabel
					.setBackground(ColorCache
							.getCachedColor("POP_UP_DIALOGS_UPPER_TASKBAR_COLOR"));
		}
		// The label font comes from the shared font cache, so this method does not create or
		// dispose a font.
		toolbarLabel.setFont(FontCache
				.getCachedFont("PARTICIPANT_NAME_FONT"));
    	        
    	return composite;
    }
      
    /**
     * resolve DN if not already resolved
     */
    public static void loadPersonData(Person person) {       
    	// Requests person data only when the cache says a lookup is needed; any exception is
    	// ignored.
    	try {
            if (PeopleCacheMgr.getInstance().lookupNeeded(person))       
                PeopleUtil.getPeopleService().loadPersonData(new Person[] { person });
    	}
    	catch (Exception e) {}
    }
    
    /**
     * Truncate the given text to the width specified.
     * Returns the truncated string.
     */
    public static String truncateString(GC gc, String text, int width)
    {
        // Cuts the text from the end until it plus an ellipsis fits the width, then completes the
        // ellipsis; for example "Conference" may become "Confer...", and a cut ending in "Conf."
        // becomes "Conf...".
        String statusText = text;
        
        Point e = gc.stringExtent(statusText);
        // Text that already fits is returned unchanged, without an ellipsis.
        if (e.x <= width)
                return text;
            
        String elipses = "...";
        Point ee = gc.stringExtent(elipses);
        int start = 0;
        int dw = e.x + ee.x;          

        // One character is removed per pass and the text is measured again; at least one character
        // always remains.
        while(dw > width && statusText.length() > start + 1)
        {
            statusText = statusText.substring(start, statusText.length() - 1);   
            dw = gc.stringExtent(statusText).x + ee.x;  
        }
        if (statusText == null) {
        	return statusText;
        }
        else if (!statusText.endsWith("...")) {
        	// An existing trailing "." or ".." is extended to exactly three dots instead of
        	// appending a full ellipsis.
        	if (statusText.endsWith("..")) {
        		statusText += ".";
        	}
        	else if (statusText.endsWith(".")) {
        		statusText += "..";
        	}
        	else {
              statusText += elipses;
        	}
        }
        
        return statusText;
    }
    
    public static String removeAltTag(String text) {
    	//remove "<1>" and "<10>"  that means there is alt image tag in buddy list before or behind
    	text = text.replaceAll("<.>","");
    	// "." matches any single character, so the first pass drops tags such as "<1>" and this
    	// pass drops two-character tags such as "<10>"; longer tags stay.
    	text = text.replaceAll("<..>","");
    	return text;
    }
    
    /**
     * Measures the text with a temporary GC on the parent and treats a height above 15 pixels as a
     * large font; the GC is disposed straight away.
     */
    public static boolean checkFontSize(Composite parent, String text) {
		final GC gc = new GC(parent);
		final int fontHeigth = gc.stringExtent(text).y;
		gc.dispose();
		if(fontHeigth>15){
			return true;
		} else {
			return false;
		}
    }
    
  public static boolean isLargeFont(){
	  // A 1 by 50 image serves only as a drawing surface for measuring Messages.accept in the
	  // default font; both the GC and the image are disposed before returning.
	  Image img = new Image(Display.getDefault(), 1, 50);
	  GC gc0 = new GC(img);
	  int i = gc0.stringExtent(Messages.accept).y;
	  gc0.dispose();
	  img.dispose();
	  if(i>15){
		  return true; 
	  }else{
		  return false;
	  }
    }

  /**
   * Statuses 6, 7 and 10 are the ones this class treats as mobile, as also in filterCallList.
   */
  public static boolean checkMobileUser(Person person){
		int status = person.getStatus();
		// mobile statuses
		if (status == 6 
				|| status == 7 
				|| status == 10){
			return true;
		}else{
			return false;
		}
  }
  /**
   * Returns true at the first mobile participant and shows a dialog for it; participants without a
   * person are skipped.
   */
  public static boolean checkMobileUserInCall(String callID){
	  boolean result = false;
	  try{
		  // Any failure, including an unknown call id, is logged at WARNING and gives false.
		  Call call = CallHandler.getCall(callID);  
		  List participantsList = call.getParticipants();
		  if(participantsList!=null && participantsList.size()>0){
			  for(int i=0; i<participantsList.size(); i++){  
				  ParticipantInternal participant = (ParticipantInternal)participantsList.get(i);
				  Person p = participant.getPerson();
				  if(p!=null){
					  result = checkMobileUser(p);
					  if (result==true){
						  MessageDialog.openInformation(null, Messages.cannot_call_title, Messages.cannot_call_title);
						  break;
					  }
				  }
			  }
		  }
	  }catch(Exception e){
		  LOGGER.warning("TelephonyUtil :: checkMobileUserInCall :: " + e);
	  }
	  return result;		
  }
  
  /**
   * True when at least one person is online with status 1, 2, 4 or 5 and supports voiceChat; null,
   * empty, or only the local user gives false.
   */
  public static boolean checkOnlinePersonVoiceCapability(Person[] persons) {      
	  try{
		  Person person;
		  if(persons == null || persons.length == 0)
			  return false;
		  // A lone local user is refused before the loop, but in a longer list the local user is
		  // checked like anyone else.
		  if (persons.length == 1 && PeopleUtil.isMe(persons[0]))
			  return false;
		  for(int i=0; i<persons.length; i++) {
			  person = persons[i];
			  int personStatus = person.getStatus();
			  boolean isOnline = personStatus == 1 ||
	                    personStatus == 2 ||
	                    personStatus == 4 ||
	                    personStatus == 5;
			  if (isOnline && (((PersonInternal)person).isCapabilitySupported("voiceChat"))) {
				  LOGGER.finest("voice capability supported for " + person.getDisplayName());
				  return true;
			  }       
		  }
	  	}
	  	catch(Exception e){
	  		e.printStackTrace();
	  	}
	  return false;
  }
  
  //customDTMF support
  public static int getDTMFDigit(char key) {
      // process digits
      int keyCode = -1;
      // Digits 0 to 9 map to themselves, '*' to 10, '#' to 11, and any other key to -1;
      // Character.isDigit also accepts digits from other scripts, which map to their numeric
      // value.
      if(Character.isDigit(key)) {
          int digit = Character.getNumericValue(key);
          if (digit >= 0 && digit <= 9) {
              keyCode = digit;
          } else {
              if(LOGGER.isLoggable(Level.FINE)) {
                  LOGGER.log(Level.FINE, "keystroke for digit ignored:" + key);
              }
          }
      } else {
          // handle special keys
          switch(key) {
          case '*':
              keyCode = 10;
              break;
          case '#':
              keyCode = 11;
              break;
          default:
              break;
          }
      }
      return keyCode;
  }
  
  /**
   * Sends a DTMF code on the call when it supports either dtmfEvent or dtmfDigits; a null call is
   * ignored and send failures are logged at FINE.
   */
  public static void sendDTMFDigit(Call call, int keyCode) {
      if(LOGGER.isLoggable(Level.FINE)) {
          LOGGER.fine("sendDTMFDigit attempt for value : " + keyCode);
      }
      if(call == null) {
          return;
      }

      // Without either capability the digit is dropped with a FINER log entry.
      if (!call.isCapabilitySupported("dtmfEvent")  
          && !call.isCapabilitySupported("dtmfDigits")) {
          LOGGER.finer("Could not send digit. Call does not support sending dtmf");
      } else {
          try {
              call.sendDtmfEvent(keyCode);
                          
          } catch (TelephonyServiceException tse) {
              if(LOGGER.isLoggable(Level.FINE)) {
                  LOGGER.log(Level.FINE, tse.getMessage(), tse);
              }
          }
      }
  }
  
  /**
   * Null for a conference call, or when there is no single other participant or a service
   * exception occurs.
   */
  public static String getParticipantNameForP2PCall(Call call) {
      String displayName = null;
      
      if (!call.isConferenceCall()) {
          Participant otherParticipant;
          try {
                  otherParticipant = TelephonyUtil.getOtherParticipant(call);
                  if (otherParticipant != null) {
                      displayName = otherParticipant.getDisplayName();
                  }
            } catch (TelephonyServiceException e) {
                LOGGER.log(Level.WARNING, e.getMessage());
            }
          }
          
   return  displayName;      
   }
  
  /**
   * Null for a null call, a call without local participant, or a service exception, which is
   * logged at WARNING.
   */
  public static String getLocalParticipantName(Call call) {
      String displayName = null;
      if (call != null) {
              try {
                  Participant participant = call.getLocalParticipant();
                  if (participant != null) {
                      displayName = participant.getDisplayName();
                  }
              } catch (TelephonyServiceException e) {
                  LOGGER.log(Level.WARNING, e.getMessage());
              }
          }

      return displayName;
  }
  
}
