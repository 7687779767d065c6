/*
 * Answers feature and environment questions for the real-time client by reading OSGi bundle
 * presence and manifest versions, Eclipse preferences and the secure-platform login subject. Most
 * flag getters read a preference once into a static field. Later calls reuse that field, and only
 * the limited-use flag can be changed afterwards, through its setter. Many feature flags need
 * their required bundle to be installed, which isPreferenceEnabled checks. They are then vetoed by
 * isLimitedUse at return time, so a changed limited-use value reaches them on their next call. The
 * standalone flag set through setIsStandalone decides isNotes, which in turn controls the Notes
 * user id and managed-account answers.
 */
package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.rcp.security.auth.SecurePlatform;

import java.security.Principal;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Holds no instance state; every field and method is static, so cached flags and versions are
 * shared by all callers in the process, and the lazy fills are not synchronized.
 */
public class PlatformUtil {
 
	
/**
 * Logger is keyed by the package name, so Logger.getLogger hands back the same logger instance to
 * any class in this package that asks by that name.
 */
private static final Logger logger = Logger.getLogger(PlatformUtil.class.getPackage().getName());
	
	public static final String NOTES_BRANDING_PLUGIN_ID = "com.ibm.notes.branding"; //$NON-NLS-1$
	public static final String RCP_BASE_PLUGIN_ID = "com.ibm.rcp.base"; //$NON-NLS-1$
	
	public static final String GLOBAL_PREF_QUALIFIER = "com.ibm.collaboration.realtime"; //$NON-NLS-1$
	/**
	 * Resolves to the global qualifier plus ".telephony.ui", so hideTelephonyUI reads from its own
	 * preference node rather than the global one used by isPreferenceEnabled.
	 */
	public static final String TELEPHONYUI_PREF_QUALIFIER  = GLOBAL_PREF_QUALIFIER + ".telephony.ui"; //$NON-NLS-1$
	
	public static final String PERSONALITY_FRAMEWORK_BUNDLE_ID="com.ibm.rcp.personality.framework";
	public static final String PREF_DEFAULT_PERSONALITY_ID = "DEFAULT_PERSONALITY_ID";
	
	public static final String IMHUB_PERSONALITY_ID = "com.ibm.collaboration.realtime.imhub.personality";
	
	public static final String EXTENDED_STATUS_ENABLED_PREF = "enableExtendedStatus"; //$NON-NLS-1$
	public static final String SUT_ENABLED_PREF = "enableSUT"; //$NON-NLS-1$
	public static final String TELEPHONY_STATUS_ENABLED_PREF = "enableTelephonyStatus"; //$NON-NLS-1$
	public static final String HIDE_TELEPHONYUI_PREF = "hideTelephonyUI"; //$NON-NLS-1$
	public static final String PREF_HIDE_SCREEN_CAPTURE = "hideScreenCapture"; //$NON-NLS-1$
	public static final String ENABLE_MGD_ACCOUNTS = "enableManagedAccounts"; //$NON-NLS-1$
	public static final String FPCC_ENABLED_PREF = "enableFirstPartySip"; //$NON-NLS-1$
	/**
	 * Required bundle for both the FPCC flag and the FPCC no-SUT-lite flag.
	 */
	private static final String FPCC_BUNDLE_ID = "com.ibm.collaboration.realtime.telephony.sipphone"; //$NON-NLS-1$

	public static final String FPCC_NO_SUTLite = "fpccNoSutLite"; //$NON-NLS-1$
	
	public static final String AUDIO_VIDEO_STATUS_ENABLED_PREF = "enableAudioVideoStatus"; //$NON-NLS-1$
	private static final String POLICY_BUNDLE_ID = "com.ibm.collaboration.realtime.policy"; //$NON-NLS-1$
	private static final String EMBEDDED_CLIENT_FULL_ACCESS_PREF = "IntegratedClientFullAccess"; //$NON-NLS-1$
	private static final String BRANDING_INFO_PREF = "BrandingInfo"; //$NON-NLS-1$
	private static final String EXTENDED_STATUS_BUNDLE_ID = "com.ibm.collaboration.realtime.status.ext"; //$NON-NLS-1$
	private static final String SUT_BUNDLE_ID = "com.ibm.collaboration.realtime.telephony.sti"; //$NON-NLS-1$
	/**
	 * Required bundle for both the telephony status and the audio-video status preferences.
	 */
	private static final String TELEPHONY_STATUS_BUNDLE_ID = "com.ibm.collaboration.realtime.telephony.status"; //$NON-NLS-1$
	
	//advanced-enabled flag; when set, instant share is enabled as well
    public static final String PREF_ENABLE_ADVANCED = "enableAdvanced"; //$NON-NLS-1$
    
	public static final String PREF_ENABLE_INSTANTSHARE = "enableInstantShare"; //$NON-NLS-1$
	
	//integrated client recording enabled flag
	public static final String PREF_ENABLE_APP_RECORDING = "enableAppRecording"; //$NON-NLS-1$
	
	//enable/disable the new font
	public static final String PREF_ENABLE_FONT = "enableNewFont"; //$NON-NLS-1$
	
	//The liveupdate
	public static final String PREF_ENABLE_LIVEUPDATE = "enableLiveUpdate"; //$NON-NLS-1$
	public static final String PREF_DISABLE_LIVEUPDATE_FORLINUX = "disableLiveUpdateForLinux"; //$NON-NLS-1$
	public static final String PLUG_IN_LIVEUPDATE_ACTION = "com.ibm.collaboration.realtime.liveupdate.actions"; //$NON-NLS-1$
	
	// images lazy loading properties
	public static final String PREF_ENABLE_LAZYLOADING = "enableImagesLazyLoading"; //$NON-NLS-1$
	public static final String PREF_PRELOAD_OFFSET = "imagesPreloadOffset"; //$NON-NLS-1$
	
	// AWT API enable flag
	private static final String PREF_ENABLE_AWT = "enableAwtApi"; //$NON-NLS-1$
	
	/**
	 * Matched against the exact runtime class name of each principal, so a subclass with a
	 * different name would not match.
	 */
	private static final String STR_NOTES_PRINCIPAL = "com.ibm.workplace.notes.security.NotesPrincipal"; //$NON-NLS-1$
	
	//default Orgtree host
	public static final String PREF_DEF_ORG_TREE_HOST = "defaultOrgTreeHost";//$NON-NLS-1$
	
	// chatwindow preference qualifier
	public static final String PREF_CHATWINDOW = "com.ibm.collaboration.realtime.chatwindow";
	public static final String SCROLL_TO_BOTTOM = "scrollToBottom";

	/**
	 * Defaults to false until setIsStandalone is called, so isNotes depends only on the branding
	 * bundle until then.
	 */
	private static boolean isStandalone;
	/**
	 * Version caches stay null when the bundle is absent, so the lookup repeats on every call in
	 * that case.
	 */
	private static Version notesBrandingVersion;
	private static Version sametimeCoreVersion;
	private static Version rcpBaseVersion;

	/**
	 * Tri-state caches: null means not read yet, and once filled the value is kept for the life of
	 * the process.
	 */
	private static Boolean _isExtendedStatusEnabled = null;
	private static Boolean _isLimitedUse = null;
	private static Boolean _isSutEnabled = null;
	private static Boolean _isFpccEnabled = null;
	private static Boolean _isTelephonyStatusEnabled = null;
	private static Boolean _isAudioVideoStatusEnabled = null;
	private static Boolean _hideTelephonyUI = null;
	private static Boolean _advancedEnabled = null;
	private static Boolean _instantShareEnabled = null;
	
	/**
	 * Kept as a String rather than a Boolean because the value "completeFalse" has its own meaning
	 * in isLiveUpdateCompleteDisabled.
	 */
	private static String _liveupdateEnabled = null;
	private static Boolean _liveupdateDisabledForLinux = null;
	private static Boolean _imagesLazyLoadingEnabled = null;

	/**
	 * Caches the preference already combined with isFPCCEnabled at first call, including the
	 * limited-use veto in effect at that moment.
	 */
	private static Boolean _isFPCCNoSutLiteEnabled = null;

	public static boolean isStandalone() {
		return isStandalone;
	}

	public static void setIsStandalone(boolean standalone) {
		isStandalone = standalone;
	}

  public static String getPersonalityId() {
    IPreferencesService prefService = Platform.getPreferencesService();
    // An unset preference yields the empty string, so isSametimePersonality then returns false.
    String currPersonaId =prefService.getString(
        PERSONALITY_FRAMEWORK_BUNDLE_ID,
        PREF_DEFAULT_PERSONALITY_ID, "", null); //$NON-NLS-1$
    return currPersonaId;
  }
	
  public static boolean isSametimePersonality() {
    String desktopID =getPersonalityId();
    int unused = 0;
    // Calling equals on the constant gives false, not an exception, when the id is null.
    return IMHUB_PERSONALITY_ID.equals(desktopID);
  }

	public static String getBundleStateDesc (String bundleId)
	{
		Bundle b = Platform.getBundle(bundleId);
		return getBundleStateDesc (b.getState());
	}

	public static String getBundleStateDesc(int state) {
		// Any state that matches none of the single constants, such as a combined bit mask, falls
		// through to "unknown".
		String st = "unknown";
		if (state == Bundle.ACTIVE)
			st = "ACTIVE";
		else if (state == Bundle.INSTALLED)
			st = "INSTALLED";
		else if (state == Bundle.RESOLVED)
			st = "RESOLVED";
		else if (state == Bundle.STARTING)
			st = "STARTING";
		else if (state == Bundle.STOPPING)
			st = "STOPPING";
		else if (state == Bundle.UNINSTALLED)
			st = "UNINSTALLED";

		return st;
	}


	public static boolean isNotes()
	{
		boolean result = false;
		// Standalone mode overrides branding: with isStandalone true this returns false even if
		// the Notes branding bundle is installed.
		if (!isStandalone && org.eclipse.core.runtime.Platform.getBundle(NOTES_BRANDING_PLUGIN_ID) != null) result = true;
		return result;
	}

	public static Version getNotesBrandingVersion()
	{
		if (notesBrandingVersion == null)
		{
			notesBrandingVersion = getVersion(NOTES_BRANDING_PLUGIN_ID);
		}

		return notesBrandingVersion;
	}

	public static Version getSametimeCoreVersion()
	{
		if (sametimeCoreVersion == null)
		{
			sametimeCoreVersion = getVersion("com.ibm.collaboration.realtime.core"); //$NON-NLS-1$
		}

		return sametimeCoreVersion;
	}

	public static Version getRcpBaseVersion()
	{
		if (rcpBaseVersion == null)
		{
			rcpBaseVersion = getVersion(RCP_BASE_PLUGIN_ID);
		}

		return rcpBaseVersion;
	}
	
	public static int getVersionAsInt(Version version) {
		StringBuilder builder = new StringBuilder();
		// Digits are joined without separators, so 8.5.2 becomes "852" and then 852, and 10.0.1
		// becomes "1001" and then 1001.
		builder.append(version.getMajor()).append(version.getMinor()).append(version.getMicro());// ignore service qualifier
		return Integer.parseInt(builder.toString());
	}
	public static Version getVersion(String bundleId) {
		Version version = null;

		Bundle bundle = Platform.getBundle(bundleId);
		if (bundle != null) {
			// Reads the raw Bundle-Version manifest header and parses it into a Version.
			String versStr = (String)bundle.getHeaders("").get("Bundle-Version"); //$NON-NLS-1$
			version = new Version(versStr);
		}
		// Null when the bundle is not installed.
		return version;
	}

	public static boolean isLimitedUse()
	{
		if (_isLimitedUse == null)
		{
			IPreferencesService prefService = Platform.getPreferencesService();
			
		  	// A branding value of "entry" alone makes the client limited-use.
		  	String brandingKey = prefService.getString(POLICY_BUNDLE_ID, BRANDING_INFO_PREF, null, null);
		  	boolean limitedUse = ("entry".equals(brandingKey)); //$NON-NLS-1$

		  	if (!limitedUse) {
		  		// The full-access preference defaults to true, so with both preferences unset the
		  		// result is false, meaning full use.
		  		limitedUse = !prefService.getBoolean(POLICY_BUNDLE_ID, EMBEDDED_CLIENT_FULL_ACCESS_PREF, true, null);
		  	}
		  	
		  	_isLimitedUse = limitedUse;
		  	
		    if (logger.isLoggable(Level.CONFIG))
		    	logger.config(NLS.bind(LogMessages.info_LimitedUse, _isLimitedUse));
		}
		return _isLimitedUse;
	}

  public static void setIsLimitedUse(boolean newLimitedUse) {
    // Writes and logs only when the cache is unset or the value changes; getters that apply the
    // limited-use veto at return time see the new value on their next call.
    if (_isLimitedUse == null || newLimitedUse != _isLimitedUse) {
      _isLimitedUse = newLimitedUse;
      if (logger.isLoggable(Level.CONFIG))
          logger.config(NLS.bind(LogMessages.info_LimitedUse, _isLimitedUse));
    }
  }

	public static boolean isExtendedStatusEnabled() {
		if (_isExtendedStatusEnabled == null)
			_isExtendedStatusEnabled = isPreferenceEnabled(EXTENDED_STATUS_ENABLED_PREF, EXTENDED_STATUS_BUNDLE_ID);
		
		// These two caches are shared with isTelephonyStatusEnabled. Whichever method runs first
		// fixes their values, and this path does not check for the extended-status bundle.
		if (_isTelephonyStatusEnabled == null)
			_isTelephonyStatusEnabled = isPreferenceEnabled(TELEPHONY_STATUS_ENABLED_PREF, TELEPHONY_STATUS_BUNDLE_ID);
		
		if (_isAudioVideoStatusEnabled == null)
			_isAudioVideoStatusEnabled = isPreferenceEnabled(AUDIO_VIDEO_STATUS_ENABLED_PREF, TELEPHONY_STATUS_BUNDLE_ID);

		// Limited use vetoes everything; otherwise any one of the five sources is enough, e.g.
		// only SUT enabled gives true.
		if (!isLimitedUse() && (_isExtendedStatusEnabled || _isTelephonyStatusEnabled || _isAudioVideoStatusEnabled || isSutEnabled() || isFPCCEnabled()))
			return true;
		else
			return false;
	}

	public static boolean isTelephonyStatusEnabled() {
		if (_isTelephonyStatusEnabled == null)
		{
			// Besides the telephony-status bundle checked inside isPreferenceEnabled, this path
			// also needs the extended-status bundle, else the flag is cached as false.
			if (Platform.getBundle(EXTENDED_STATUS_BUNDLE_ID) == null)
			{
				if (logger.isLoggable(Level.FINE))
					logger.fine(NLS.bind(LogMessages.prefMissingRequiredBundle, EXTENDED_STATUS_BUNDLE_ID, getPreferenceDisplayName(TELEPHONY_STATUS_ENABLED_PREF)));
				_isTelephonyStatusEnabled = false;
			}
			else
				_isTelephonyStatusEnabled = isPreferenceEnabled(TELEPHONY_STATUS_ENABLED_PREF, TELEPHONY_STATUS_BUNDLE_ID);
		}
		
		if (_isAudioVideoStatusEnabled == null)
		{
			if (Platform.getBundle(EXTENDED_STATUS_BUNDLE_ID) == null)
			{
				if (logger.isLoggable(Level.FINE))
					logger.fine(NLS.bind(LogMessages.prefMissingRequiredBundle, EXTENDED_STATUS_BUNDLE_ID, getPreferenceDisplayName(AUDIO_VIDEO_STATUS_ENABLED_PREF)));
				_isAudioVideoStatusEnabled = false;
			}
			else
				_isAudioVideoStatusEnabled = isPreferenceEnabled(AUDIO_VIDEO_STATUS_ENABLED_PREF, TELEPHONY_STATUS_BUNDLE_ID);
		}

		// Same veto rule as isExtendedStatusEnabled, but without the extended-status preference
		// itself.
		if (!isLimitedUse() && (_isTelephonyStatusEnabled|| _isAudioVideoStatusEnabled || isSutEnabled() || isFPCCEnabled()))
			return true;
		else
			return false;
	}

	public static boolean isSutEnabled() {
		if (_isSutEnabled == null)
		{
			// Caches the raw preference only; the limited-use check is applied fresh on each call
			// below.
			_isSutEnabled = isPreferenceEnabled(SUT_ENABLED_PREF, SUT_BUNDLE_ID);
			if (logger.isLoggable(Level.CONFIG) )
				logger.config(_isSutEnabled?LogMessages.info_SutEnabled:LogMessages.info_SutDisabled);
		}

		if (_isSutEnabled && !isLimitedUse())
			return true;
		else
			return false;
	}
    
	public static boolean hideTelephonyUI() {
	    if( _hideTelephonyUI == null){
	        IPreferencesService prefService = Platform.getPreferencesService();          
	        // Defaults to false and is not subject to the limited-use veto or any bundle check.
	        _hideTelephonyUI = prefService.getBoolean(TELEPHONYUI_PREF_QUALIFIER,
	            HIDE_TELEPHONYUI_PREF, false, null);
	        if (logger.isLoggable(Level.CONFIG))
	          logger.config(_hideTelephonyUI?"hideTelephonyUI() is true":"hideTelephonyUI() is false"); //$NON-NLS-1$ //$NON-NLS-2$
	    }
	    return _hideTelephonyUI;
	}
	
	public static boolean isFPCCEnabled() {
		if (_isFpccEnabled == null)
		{
			// Raw preference is cached; the limited-use veto is applied on every call.
			_isFpccEnabled = isPreferenceEnabled(FPCC_ENABLED_PREF, FPCC_BUNDLE_ID);
			if (logger.isLoggable(Level.FINE))
				logger.config(_isFpccEnabled?"FPCC enabled":"FPCC disabled"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (_isFpccEnabled && !isLimitedUse())
			return true;
		else
			return false;
	}

	public static boolean isFPCCNoSutLiteEnabled() {
		if (_isFPCCNoSutLiteEnabled == null)
		{
			_isFPCCNoSutLiteEnabled = isPreferenceEnabled(FPCC_NO_SUTLite, FPCC_BUNDLE_ID);
			// Stays true only if FPCC is also on; because isFPCCEnabled includes the limited-use
			// veto, a client that is limited-use at this first call caches false for good.
			if (_isFPCCNoSutLiteEnabled && isFPCCEnabled())		// only enabled together with FPCC
				_isFPCCNoSutLiteEnabled = true;
			else
				_isFPCCNoSutLiteEnabled = false;

			if (logger.isLoggable(Level.FINE))
				logger.config(_isFPCCNoSutLiteEnabled?"FPCC no sut lite enabled":"FPCC no sut lite disabled"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (_isFPCCNoSutLiteEnabled && !isLimitedUse())
			return true;
		else
			return false;
	}



	public static boolean isSutInstalled() {
		// Equivalent to isExtendedStatusEnabled, so it is true whenever any status or telephony
		// source is on and the client is not limited-use.
		return isExtendedStatusEnabled();
	}

	private static boolean isPreferenceEnabled(String pref, String requiredBundleId) {
		// A null preference name yields false without touching any bundle or preference.
		if (pref == null)
			return false;

		// A null bundle id skips the bundle check entirely; a missing bundle short-circuits to
		// false before the preference is read.
		if (requiredBundleId != null) {
			if (Platform.getBundle(requiredBundleId) == null) {
				if (logger.isLoggable(Level.FINE))
					logger.fine(NLS.bind(LogMessages.prefMissingRequiredBundle, requiredBundleId, getPreferenceDisplayName(pref)));
				return false;
			}
		}

	  IPreferencesService prefService = Platform.getPreferencesService();
	  // Always read from the global qualifier, defaulting to false when unset.
	  boolean isEnabled = prefService.getBoolean(PlatformUtil.GLOBAL_PREF_QUALIFIER, pref, false, null);

	  if (logger.isLoggable(Level.FINE))
	    logger.fine(NLS.bind(LogMessages.prefValue, getPreferenceDisplayName(pref), Boolean.valueOf(isEnabled)));

	  return isEnabled;
	}

	private static String getPreferenceDisplayName(String preference) {
		// For example "enableSUT" becomes "com.ibm.collaboration.realtime/enableSUT"; a null
		// preference yields null.
		return preference == null ? null : new StringBuilder(GLOBAL_PREF_QUALIFIER).append('/').append(preference).toString();
	}

	//return the UID of the user account which user logged in notes
	public static String getPlatformUserId()
	{
		String UID = null;
		// Outside Notes the result is null without consulting the secure platform.
		if (isNotes())
		{
			UID = getNotesUserId();
		}

		return UID;
	}

	private static String getNotesUserId(){
		String sNotesUserId = null;
		try {
			// With the secure platform disabled the id stays null; any exception from the login
			// context is logged at FINE and also produces null.
			if (SecurePlatform.isEnabled()) {
				Subject subject = SecurePlatform.getLoginContext().getSubject();
				sNotesUserId = getNotesUserId(subject);
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST,"GetNotesUserID:" +  sNotesUserId); //$NON-NLS-1$
				}
			}
		}
		catch( Exception exp){
			if (logger.isLoggable(Level.FINE)) {
				logger.log (Level.FINE, LogMessages.failedToGetNotesUserId, exp);
			}
		}
		return sNotesUserId;
	}

	private static String getNotesUserId(Subject subject)
	{
		String sUserName = null;

		if (subject != null)
		{
			// Takes the first matching principal's name; it returns null when the subject is null
			// or no principal has the Notes class name.
			Iterator<Principal> iterator = subject.getPrincipals().iterator();
			while (iterator.hasNext()) {
				Principal principal = iterator.next();
				if (principal.getClass().getName().equals(STR_NOTES_PRINCIPAL)) {
					sUserName = principal.getName();
					break;
				}
			}
		}

		return sUserName;
	}
	
	public static boolean useManagedAccounts()
	{
		boolean managed = false;
		// Outside Notes the answer is false whatever the preference says.
		if (isNotes())
		{
		    IPreferencesService prefService = Platform.getPreferencesService();		    
            // Under Notes an unset preference means managed accounts are used, because the default
            // is true.
            managed = prefService.getBoolean(GLOBAL_PREF_QUALIFIER, PlatformUtil.ENABLE_MGD_ACCOUNTS, true, null);
		}

		return managed;
	}

	public static boolean isAdvancedEnabled()
	{
		if (_advancedEnabled == null)
		{
		    IPreferencesService prefService = Platform.getPreferencesService();          
		    String advEnabled = prefService.getString(GLOBAL_PREF_QUALIFIER,
		        PREF_ENABLE_ADVANCED, "false", null); //$NON-NLS-1$
		    // Boolean.valueOf accepts "true" in any case; every other string, including the
		    // default "false", gives false.
		    _advancedEnabled = Boolean.valueOf(advEnabled);
		    if (logger.isLoggable(Level.CONFIG))
		    	logger.config(_advancedEnabled?LogMessages.info_AdvEnabled:LogMessages.info_AdvDisabled);
		}
		return _advancedEnabled;
	}

	/**
	 * Returns false on Linux unless the disableLiveUpdateForLinux preference is set to false.
	 */
	public static boolean isLiveUpdateEnabled()
	{
		// "TRUE" enables live update unless it is hidden on Linux; "completeFalse" parses to false
		// here.
		return Boolean.valueOf(getLiveUpdateEnabled()) && !hideLiveUpdateActionForLinux();
	}

	public static boolean isLiveUpdateCompleteDisabled() {
		// The match is case-insensitive, so "CompleteFalse" counts as well; hiding on Linux also
		// counts as completely disabled.
		return "completeFalse".equalsIgnoreCase( getLiveUpdateEnabled() ) || hideLiveUpdateActionForLinux();
	}
	
	private static String getLiveUpdateEnabled() {
		if (_liveupdateEnabled == null) {
			IPreferencesService prefService = Platform.getPreferencesService();
			_liveupdateEnabled = prefService.getString(GLOBAL_PREF_QUALIFIER,
						PREF_ENABLE_LIVEUPDATE, "false", null); //$NON-NLS-1$
			if (logger.isLoggable(Level.CONFIG)) {
				logger.config(LogMessages.info_LiveUpdateEnabled + ':' +_liveupdateEnabled);
			}
		}
		return _liveupdateEnabled;
	}

	private static boolean hideLiveUpdateActionForLinux() {
		if (_liveupdateDisabledForLinux == null) {
			IPreferencesService prefService = Platform.getPreferencesService();
			// The default is "true", so on Linux live update stays hidden unless the preference is
			// explicitly "false"; the OS test below runs on every call.
			_liveupdateDisabledForLinux = Boolean.valueOf( prefService.getString(GLOBAL_PREF_QUALIFIER, PREF_DISABLE_LIVEUPDATE_FORLINUX, "true", null)); //$NON-NLS-1$
		}
		return _liveupdateDisabledForLinux && OSUtils.isLinux();
	}

	public static boolean isImagesLazyLoadingEnabled() {
		if (_imagesLazyLoadingEnabled == null) {
			IPreferencesService prefService = Platform.getPreferencesService();
			// Lazy loading is on unless the preference is a string other than "true", because the
			// default is "true".
			_imagesLazyLoadingEnabled = Boolean.valueOf( prefService.getString(GLOBAL_PREF_QUALIFIER, PREF_ENABLE_LAZYLOADING, "true", null)); //$NON-NLS-1$
		}
		return _imagesLazyLoadingEnabled;
	}

	public static boolean isInstantShareEnabled()
	{
		// The advanced flag short-circuits, so while it is on the instant-share preference is
		// never read or cached.
		if (isAdvancedEnabled())
			return true;

		if (_instantShareEnabled == null)
		{
		    IPreferencesService prefService = Platform.getPreferencesService();          
		    String advEnabled = prefService.getString(GLOBAL_PREF_QUALIFIER, PREF_ENABLE_INSTANTSHARE, "false", null); //$NON-NLS-1$
		    _instantShareEnabled = Boolean.valueOf(advEnabled);
		    if (logger.isLoggable(Level.CONFIG))
		    	logger.config(_instantShareEnabled?LogMessages.info_InstantShareEnabled:LogMessages.info_InstantShareDisabled);
		}
		return _instantShareEnabled;
	}

  //	return whether it is allowed to do application/desktop recording; defaults to false
  public static boolean isApplicationRecordingEnabled()
  {
    
    IPreferencesService prefService = Platform.getPreferencesService();       

    // Not cached; the preference is read again on each call.
    return prefService.getBoolean(GLOBAL_PREF_QUALIFIER, PREF_ENABLE_APP_RECORDING, false, null);
  }
  
  /**
   * Is Swing AWT controls are enabled.  Defaults to false.
   */
  public static boolean isAwtApiEnabled()
  {
    IPreferencesService prefService = Platform.getPreferencesService();    
    // Returns false when no preferences service is available.
    if( prefService != null )
    {
      // The logged value comes from a separate read of the same preference, done only when FINE is
      // enabled.
      if (logger.isLoggable(Level.FINE))
        logger.log(Level.FINE,"isAWTEnabled " +  prefService.getBoolean(PlatformUtil.GLOBAL_PREF_QUALIFIER, 
            PlatformUtil.PREF_ENABLE_AWT, false, null));
      return prefService.getBoolean(PlatformUtil.GLOBAL_PREF_QUALIFIER, 
          PlatformUtil.PREF_ENABLE_AWT, false, null);
    }
    else
    {
      return false;
    }
      
  }

}
