/*
 * Tracks, per community, which telephony, softphone, A/V and SUT services are registered and which
 * server policies allow voice, video, telephony, SIP trunking, multipoint calls and preferred
 * number changes, holding them in static sets shared by every instance. Static query methods
 * combine these sets to decide whether a feature is allowed on one community or on any. Login
 * events run in an Eclipse Job; the first login also registers a message listener that queues
 * policy changes until the cached policies are replayed, then handles them directly. Service
 * callbacks and policy changes update the sets under one of several static locks, then call enable
 * or disable helpers that register capabilities, switch preference pages, recompute the global
 * telephony flag and refresh toolbar icons. The class also adds or removes a dynamic popup menu
 * contribution as the multi-community status changes, and starts or stops a media quality service
 * provider.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.capability.CapabilityEvent;
import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.capability.ICapabilityListener;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.media.MediaQualityServiceProvider;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyConstants;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyListener;
import com.ibm.collaboration.realtime.telephony.ui.actions.CallComputerViewActionDelegate;
import com.ibm.collaboration.realtime.telephony.ui.actions.CallViewActionDelegate;
import com.ibm.collaboration.realtime.telephony.ui.actions.PreferredDevicesAction;
import com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyActionDelegate;
import com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyBuddyListDelegate;
import com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction;
import com.ibm.collaboration.realtime.telephony.ui.actions.VideoViewActionDelegate;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.ui.preferences.PreferencesUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.core.comparch.STSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;

/**
 * Almost all state is static, so every instance shares the community sets and flags. Only the
 * message event manager, the media policy listener and the policy event queue belong to the
 * instance.
 */
public class CommunityAdapter implements CommunityListener {

	/**
	 * Capability ID that enableVideo registers and disableVideoService unregisters for each
	 * community.
	 */
	public static final String CAPABILITY_VIDEO_CHAT = "com.ibm.st.capVideoChat";

	public static final String VOICE_BL_DELEGATE = "com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyBuddyListDelegate";
	public static final String PREF_DEVICE_ACTION = "com.ibm.collaboration.realtime.telephony.ui.actions.PreferredDevicesAction";

	/**
	 * Guards voice and video policy changes and softphone and A/V service changes, so that a set
	 * update and the capability registration that follows it happen together.
	 */
	private static Object _avServiceLock = new Object();
	/**
	 * Serialises login handling in doHandleCommunityLoginEvent with handleCommunityLogout. Java
	 * locks are reentrant, so the logout path can take it a second time.
	 */
	private static Object _loginLogoutLock = new Object();
	/**
	 * Serialises starting and stopping of the media quality service provider in
	 * updateMediaQualityServiceProvider.
	 */
	private static Object _mediaQualityServiceLock = new Object();
	/**
	 * Guards changes to the telephony provider map, the SIP trunking policy set, the preferred
	 * number flag and the recomputation of _telephonyAllowed.
	 */
	private static Object _telephonyServiceLock = new Object();
	/**
	 * Keeps the three steps of updateSoftphoneUi from interleaving when several threads enable or
	 * disable voice and video at once.
	 */
	private static Object _updateSoftphoneUiLock = new Object();

	// communities
	private static CopyOnWriteArraySet<String> _loggedInCommunities = new CopyOnWriteArraySet<String>();
	/**
	 * Communities reported by audioVideoServiceAvailable. Unless FPCC is enabled, video chat on a
	 * community requires membership here.
	 */
	private static CopyOnWriteArraySet<String> _avServiceCommunities = new CopyOnWriteArraySet<String>();
	/**
	 * Communities where the ConferenceService provider registered as a telephony service.
	 * Membership makes isAllowTelephony true without the third party telephony policy.
	 */
	private static CopyOnWriteArraySet<String> _sipTrunkingServiceCommunities = new CopyOnWriteArraySet<String>();
	/**
	 * Communities with a softphone service. Voice chat on a community needs the community both
	 * here and in _voicePolicyCommunities.
	 */
	private static CopyOnWriteArraySet<String> _softphoneServiceCommunities = new CopyOnWriteArraySet<String>();
	/**
	 * Communities where the sti.service provider registered as a telephony service. When SUT is
	 * enabled, these and the SIP trunking communities are the only ones where telephony is
	 * allowed.
	 */
	private static CopyOnWriteArraySet<String> _sutServiceCommunities = new CopyOnWriteArraySet<String>();

	/**
	 * Maps a community ID to the provider IDs registered for it. A key is present only while its
	 * set holds at least one provider, because disableTelephonyService removes the key once the
	 * last provider goes. Key presence is what isTelephonyServiceAvailable tests.
	 */
	private static Hashtable<String,Set<String>> _telephonyServiceProvidersByCommunity = new Hashtable<String,Set<String>>(4);

	//  Community: whether multipoint calls disabled
	private static CopyOnWriteArraySet<String> _disableMultipointCallPolicyCommunities = new CopyOnWriteArraySet<String>();

	//  Community: whether changes to preferred number disabled
	private static CopyOnWriteArraySet<String> _disablePreferredNumberChangePolicyCommunities = new CopyOnWriteArraySet<String>();

	//  Community: whether SIP Trunking allowed
	private static CopyOnWriteArraySet<String> _sipTrunkingPolicyCommunities = new CopyOnWriteArraySet<String>();

	//  Community: whether telephony allowed
	private static CopyOnWriteArraySet<String> _telephonyPolicyCommunities = new CopyOnWriteArraySet<String>();

	//  Community: whether voice chat allowed
	private static CopyOnWriteArraySet<String> _voicePolicyCommunities = new CopyOnWriteArraySet<String>();

	//  Community: whether video chat allowed
	private static CopyOnWriteArraySet<String> _videoPolicyCommunities = new CopyOnWriteArraySet<String>();
	
	//  Community: whether  multipoint calls disabled in Softclient
	private static CopyOnWriteArraySet<String> _disableMultipointCallPolicyinSCCommunities = new CopyOnWriteArraySet<String>();

	// Maximum bit-rate for a video call
	private static int  _maxVideoBitRate = 0;

	/**
	 * Set once so that registerPreferenceListener adds the restart prompt listener only on the
	 * first login.
	 */
	private static boolean _isPreferenceListenerRegistered = false;

	/**
	 * Set to true by disableRestartDialog; nothing in this class clears it.
	 */
	static boolean _restartDialogDisplayed = false;

	// Whether telephony allowed
	private static boolean _telephonyAllowed = false;


	/**
	 * Set to true when the av.noOfSwitchedVideoStreams policy equals 1. No code here sets it back
	 * to false, so it stays true for the session.
	 */
	private static boolean _onlyActiveSwitching = false;

	// Disables preferred number changes on all communities
	private static boolean _disablePreferredNumberChanges = false;

	/**
	 * Records the state reached by the last successful start or stop. A failed call leaves it
	 * unchanged, so the next update retries.
	 */
	private static boolean _isMediaQualityServiceProviderStarted = false;
	/**
	 * True while the live text popup menu contribution is in the extension registry. It keeps
	 * addContribution and removeContribution from running twice in a row.
	 */
	private static boolean _isContributionAdded = false;

	/**
	 * Cached result of the service hub lookup. It stays null if the lookup is disabled by
	 * preference or fails.
	 */
	private static MediaQualityServiceProvider _mediaQualityServiceProvider = null;
	/**
	 * Set after the first lookup attempt, whether or not that attempt succeeded, so the lookup is
	 * never repeated.
	 */
	private static boolean _checkedForMediaQualityServiceProvider = false;

	static final String CNAME = CommunityAdapter.class.getName();
	static final Logger logger = Logger.getLogger(CNAME);

	/**
	 * Created on the first login event. Being non-null also records that the policy, reset and
	 * service listeners are registered.
	 */
	private MessageEventMgr msgEventMgr;

	/**
	 * Values of the per-community A/V capability policy that handlePolicyChanged switches on. Any
	 * other value matches no case.
	 */
	private static final int NO_AUDIO_VIDEO = 0;
	private static final int AUDIO_ONLY     = 1;
	private static final int AUDIO_AND_VIDEO= 2;

	/**
	 * Registered once, on the first login, for PolicyChanged and ImDisconnected events.
	 */
	MediaPolicyListener _listener;
	/**
	 * Holds policy events that arrive before processCachedPolicies has run. All access
	 * synchronises on the vector itself.
	 */
	private Vector<MessageEvent> policyEventQueue = new Vector<MessageEvent>();
	/**
	 * While true, MessageEventMgr queues policy events instead of handling them.
	 * processCachedPolicies and a ResetUser event set it to false.
	 */
	private boolean queuePolicyEvents = true;

	/**
	 * Capability ID that, together with "ume.integration.id", makes the capability listener
	 * refresh the connection settings page.
	 */
	private static final String MEETING_PLUGIN_ID = "com.ibm.rtc.meetings.shelf";

	/**
	 * Plugin bundle file that addContribution feeds into the extension registry.
	 */
	private static final String DYNAMIC_PLUGIN_XML_FILE = "plugin.actions.xml";
	/**
	 * removeContribution uses this extension point and the two extension IDs below to find and
	 * remove the contributed popup menus.
	 */
	private static final String POPUPMENU_EXTENSIONPOINT_ID = "org.eclipse.ui.popupMenus";
	private static final String LIVETEXT_PERSON_EXTENSION_ID = "com.ibm.collaboration.realtime.telephony.ui.person.actions";
	private static final String LIVETEXT_NUMBER_EXTENSION_ID = "com.ibm.collaboration.realtime.telephony.ui.number.actions";

	/**
	 * Refreshes the telephony connection settings preference page when a
	 * meetings capability changes.
	 */
	private final ICapabilityListener meetingsCapabilityListener = new ICapabilityListener() {

		public void handleCapabilityEvent(CapabilityEvent event) {
			// Only these two capability IDs cause a refresh; every other capability event is
			// ignored.
			if (MEETING_PLUGIN_ID.equals(event.getCapabilityId()) || "ume.integration.id".equals(event.getCapabilityId())) {
				PreferencesUtil.refreshTelephonyConnectionSettingsPreferencePage();
			}
		}
	};

	/**
	 * Create a <code>CommunityAdapter</code> object.
	 */
	public CommunityAdapter() {

		// With the telephony UI hidden, nothing is registered or loaded, and the login handler
		// returns early for the same reason.
		if (TelephonyUIPlugin.isHideTelephonyUI()) {
			logger.logp(Level.FINE, CNAME, "CommunityAdapter", "TelephonyUIPlugin.isHideTelephonyUI() is true");
			return;
		}

		// Disable telephony preferences until a telephony service is available.
		PreferencesUtil.disableTelephonyPreferences();
		
		// The connection settings page is refreshed once here; after that, the capability listener
		// refreshes it when a meetings capability changes.
		PreferencesUtil.refreshTelephonyConnectionSettingsPreferencePage();
		
		CapabilityUtil.getCapabilityService().addCapabilityListener(meetingsCapabilityListener);
		
		// Initialize the EndpointManager
		EndpointManagerInternal.initialize();
		
		// Load the telephony services
		TelephonyUtil.loadTelephonyServices();
		
	}

	/**
	 * Lifecycle events need no handling; all work happens on login, on logout and in the service
	 * callbacks.
	 */
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {

	}

	/**
	 * Only type 1 (login) and type 2 (logout) are acted on. A login is handed to a background job,
	 * while a logout is handled on the calling thread.
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		
		if (TelephonyUIPlugin.isHideTelephonyUI()) {
			logger.logp(Level.FINE, CNAME, "handleCommunityLoginEvent", "TelephonyUIPlugin.isHideTelephonyUI() is true");
			return;
		}

		// 1: logged in
		if (1 == event.getType()) {
			// Running the login work in an Eclipse Job keeps service loading and endpoint work off
			// the thread that delivered the event.
			Job p = new Job("Telephony Log In Job") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					doHandleCommunityLoginEvent(event);
					return Status.OK_STATUS;
				}
			};
			p.schedule();

			// Only the first login registers the listeners. The queue flag is set first, so that
			// policy events arriving before processCachedPolicies finishes are held rather than
			// handled against incomplete state.
			if (msgEventMgr == null) {
				queuePolicyEvents = true;
				msgEventMgr = new MessageEventMgr();
				MessageProcessor.getInstance().
					registerEventListener(MessageEventConstants.PolicyChanged, msgEventMgr);
				MessageProcessor.getInstance().
					registerEventListener(MessageEventConstants.ResetUser, msgEventMgr);
				MessageProcessor.getInstance().
					registerEventListener(MessageEventConstants.ServiceAvailable, msgEventMgr);
				MessageProcessor.getInstance().
					registerEventListener(MessageEventConstants.ServiceUnavailable, msgEventMgr);
				// Cached policies are replayed only for the community of this first login; later
				// logins rely on live PolicyChanged events.
				this.processCachedPolicies(event.getCommunityId());
			}

			// Registered once per instance, however many communities log in.
			if (_listener == null) {
				_listener = new MediaPolicyListener();
				MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged,_listener);
				MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImDisconnected, _listener);
			}

		} else
		
		// 2: logged out
		if (2 == event.getType()) {
						
			// A logout runs synchronously, so its state is torn down before the event handler
			// returns.
			doHandleCommunityLoginEvent(event);
		}

	}

	/**
	 * Applies a login or logout under _loginLogoutLock and then refreshes the multi-community menu
	 * contribution. A duplicate login returns inside the lock, which also skips the contribution
	 * update and the final log.
	 */
	private void doHandleCommunityLoginEvent(CommunityLoginEvent event) {

		String communityId = event.getCommunityId();
		// The community can be null for an unknown ID; removeAVAwareness catches the resulting
		// failure.
		CommunityInternal community = CommunityUtil
				.getCommunity(communityId);

		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "doHandleCommunityLoginEvent",
					LogMessages.CommunityAdapter_1 + community);
		}

		synchronized (_loginLogoutLock) {

			if (1 == event.getType()) {

				// Ignore if already logged in
				if (_loggedInCommunities.contains(communityId)) {
					// A repeated login for a community already in the set is dropped, so the
					// services are not loaded a second time.
					return;
				}

				_loggedInCommunities.add(communityId);

				// Only the first call in the session registers the listener.
				registerPreferenceListener();
				
				// Services are loaded again on each new community login, in addition to the load
				// in the constructor.
				TelephonyUtil.loadTelephonyServices();
				// Icons refresh asynchronously on the display thread, so this does not block the
				// job.
				refreshTelephonyIcons();

				// Register preferences service listener
				PreferencesUtil.registerServiceListener();

				// Remove the A/V awareness attribute
				removeAVAwareness(community);

			} else if (2 == event.getType()) {
				
				// handleCommunityLogout takes _loginLogoutLock again; this is allowed because the
				// current thread already holds it.
				removeAVAwareness(community);
				// Update all the UI components
				handleCommunityLogout(communityId);

			}

		}
		
		// Runs after the lock is released, so menu contributions never block another login or
		// logout.
		updateMultiCommunityStatus();

		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "doHandleCommunityLoginEvent",
					NLS.bind(LogMessages.received_event_from, (new Object[] {
							event.getType(), event.getCommunityId() })));
		}
	}

    /**
     * Status 0 means no communities, so the contribution is removed. Status 1 or 2 adds it when
     * the live text preference is on; any other status changes nothing. For example, a first login
     * with live text enabled gives status 1 and adds it, a second login does nothing more, and
     * logging out of every community gives status 0 and removes it.
     */
    private void updateMultiCommunityStatus() {
         switch (CommunityUtil.getMultiCommunityStatus()) {
           // no communities
           case 0:
            if (_isContributionAdded) {
                removeContribution();
                _isContributionAdded = false;
            }
            break;

           // one or more communities
           case 1:
           case 2:

            // The preference is read from the realtime plugin node and defaults to false. It is
            // checked only while the contribution is absent, so switching it off later does not
            // remove an existing contribution.
            boolean liveTextEnabled = Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime",
                                                "enableSametimeLiveText", false, null);
            if ((!_isContributionAdded) && (liveTextEnabled)) {
                addContribution();
                _isContributionAdded = true;
            }

            break;
         }
    }

    /**
     * Removes the person and the number popup menu extensions, skipping either one that the
     * registry no longer holds.
     */
    private void removeContribution() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Remove contribution of person actions for live text.");
        }

        // Remove contributer from person extension point
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtension extensionPerson = registry.getExtension(POPUPMENU_EXTENSIONPOINT_ID, LIVETEXT_PERSON_EXTENSION_ID);
        if (extensionPerson != null) {
            registry.removeExtension(extensionPerson, null);
        }

        // Remove contributer from number extension point
        IExtension extensionNumber = registry.getExtension(POPUPMENU_EXTENSIONPOINT_ID, LIVETEXT_NUMBER_EXTENSION_ID);
        if (extensionNumber != null) {
            registry.removeExtension(extensionNumber, null);
        }
    }

    /**
     * Loads the dynamic action XML from the plugin bundle and adds it to the extension registry.
     * The bundle supplies both the contributor and the resource bundle for translated strings.
     * Encoding and I/O failures are logged as warnings and do not stop the caller.
     */
    private void addContribution() {
        
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Add contribution of person actions for live text.");
        }

        InputStream dynamicXmlInputStream = null;

        try {
        	dynamicXmlInputStream = getInputStream(DYNAMIC_PLUGIN_XML_FILE);

        	IContributor contributor = ContributorFactoryOSGi.createContributor(TelephonyUIPlugin.getDefault().getBundle());
        	ResourceBundle bundle = Platform.getResourceBundle(TelephonyUIPlugin.getDefault().getBundle());

        	// Passing false means the contribution is not persisted by the registry, so it lasts
        	// only for this session.
        	Platform.getExtensionRegistry().addContribution(dynamicXmlInputStream, contributor, false, null, bundle, null);
        } 
        catch (UnsupportedEncodingException e) {
        	if (logger.isLoggable(Level.WARNING)) {
        		logger.warning(e.getMessage());
        	}
        } 
        catch (IOException e) {
        	if (logger.isLoggable(Level.WARNING)) {
        		logger.warning(e.getMessage());
        	}
        }
        finally {
         	// The stream is closed in every case; a failure to close is ignored.
         	if (null != dynamicXmlInputStream) {
        		try {
        			dynamicXmlInputStream.close();
        		} catch (IOException e) {}
        	}
        
        }
    }

    /**
     * Open a stream to the given file in the plugin bundle, or return
     * <code>null</code> if the file is not found.
     */
    private InputStream getInputStream(String fileName) throws IOException {
        // FileLocator.find is given no substitution map and returns null when the bundle has no
        // such file; in that case no stream is opened and null is returned.
        InputStream result = null;

        Path path = new Path(fileName);
        URL url = FileLocator.find(TelephonyUIPlugin.getDefault().getBundle(), path, null);
        if (url != null) {
            result = url.openStream();
        }

        return result;
    }

	/**
	 * Service and status events are not used; service availability arrives through the static
	 * callbacks and MessageEventMgr instead.
	 */
	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
	}

	/**
	 * Return whether the IM service is up.
	 */
	public static boolean isImServiceAvailable() {
		// True while any community is in _loggedInCommunities; the last logout makes it false.
		return !_loggedInCommunities.isEmpty();
	}

	public static int getMaxVideoBitRate(){
		// Stays 0 until an im.2016 policy arrives for the default community.
		return _maxVideoBitRate;
	}

	/**
	 * Return unique ID of user on specified community.
	 */
	public static String getMyUserID(String communityId) {
		// Returns null for a null or unknown community. The community is looked up a second time
		// to read the user ID.
		if (communityId == null) {
			return null;
		}
		if (CommunityUtil.getCommunity(communityId) == null) {
			return null;
		}
		return CommunityUtil.getCommunity(communityId).getUserId();
	}

	/**
	 * Return whether multi-point calls are allowed on this community.  If there is no
	 * community supplied, this method returns <code>true</code>.
	 */
	public static boolean isAllowMultipointCalls(String communityId) {

		// On a null ID, assertThat logs and passes an InvalidParameterException to
		// ExceptionThrower. The true result is reached only if that call returns.
		if (!assertThat(communityId != null)) {
			return true;
		}

		// Allowed by default: a community counts as restricted only after it receives
		// av.allowMultipointCalls set to false.
		return !_disableMultipointCallPolicyCommunities.contains(communityId);
	}
	
	/**
	 * Return whether Meetings call in softclient are allowed on this community.  If there is no
	 * community supplied, this method returns <code>true</code>.
	 */
	public static boolean isAllowMeetingsCallsinSC(String communityId) {

		if (!assertThat(communityId != null)) {
			return true;
		}

		// Needs both the community not to be restricted by av.allowWebClientMeetings and the
		// plugin-wide setting. A community that never received that policy is not restricted.
		return !_disableMultipointCallPolicyinSCCommunities.contains(communityId) && TelephonyUIPlugin.isAllowMVinSC();
	}
	
	/**
	 * Return whether the computer can be used for calls, either by voice chat or
	 * by the SUT computer service.
	 */
	public static boolean isAllowComputer() {

		// Voice chat on any community or a registered SUT service is enough. For example, with no
		// softphone community but an SUT service present, the result is true.
		if (!isAllowVoiceChat() && !isSUTServiceAvailable()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Return whether change to preferred number allowed on at least one community.
	 */
	public static boolean isAllowPreferredNumberChanges() {
		
		// The global switch from setDisableAllowPreferredNumberChanges overrides every community
		// policy.
		if (_disablePreferredNumberChanges) {
			return false;
		}
		
		// Not allowed if disabled on a community that has a telephony service
	 	if (!_disablePreferredNumberChangePolicyCommunities.isEmpty() && !_telephonyServiceProvidersByCommunity.isEmpty()) {
	 		for (String communityId : _disablePreferredNumberChangePolicyCommunities) {
	 			if (_telephonyServiceProvidersByCommunity.containsKey(communityId)) {
	 				return false;
	 			}
	 		}
	 		
	 	}
	 	
	 	// With FPCC enabled, changes are never allowed, whatever the community policies say.
	 	if (TelephonyCoreUtil.isFPCCEnabled()) {
	 		return false;
	 	}
	 	
		return true;
	 	
	}

	/**
	 * Return whether change to preferred number allowed on specified community.
	 */
	public static boolean isAllowPreferredNumberChanges(String communityId) {
		// The community ID is ignored; the answer is the same as for all communities together.
		return isAllowPreferredNumberChanges();
	}


	/**
	 * Set whether changes to preferred numbers are disabled.
	 */
	public static void setDisableAllowPreferredNumberChanges(boolean disabled) {
		// Taken under the telephony lock so the flag does not change halfway through
		// telephonyServiceAvailable, which reads it.
		synchronized (_telephonyServiceLock) {
			_disablePreferredNumberChanges = disabled;
		}
	}

	/**
	 * Return whether voice chat allowed on specified community.
	 */
	public static boolean isAllowVoiceChat(String communityId) {
		// Both conditions are needed. For example, a community with the voice policy but no
		// softphone service yet gives false until softphoneServiceAvailable adds it.
		boolean result = _softphoneServiceCommunities.contains(communityId) && _voicePolicyCommunities.contains(communityId);
		if (!result && logger.isLoggable(Level.FINEST)) {
			logger.finest("Voice chat not allowed for community "+communityId+": " +
					"is softphone service community="+_softphoneServiceCommunities.contains(communityId)+", " + 
					"is voice community="+_voicePolicyCommunities.contains(communityId));
		}
		return result;
	}
	
	/**
	 * Return whether voice chat allowed on at least one community.
	 */
	public static boolean isAllowVoiceChat() {
		// True when at least one community is in both sets. Voice allowed on A and a softphone
		// service only on B gives false.
		boolean result = !Collections.disjoint(_voicePolicyCommunities, _softphoneServiceCommunities);
		if (!result && logger.isLoggable(Level.FINEST)) {
			logger.finest("Voice chat not allowed: " +
					"_voicePolicyCommunities (size = "+_voicePolicyCommunities.size()+") and " + 
					"_softphoneServiceCommunities (size = "+_softphoneServiceCommunities.size()+") " +
							"have no communities in commmon");
		}
		return result;
	}
	
	/**
	 * Return whether "My Computer" is available as a call end-point.
	 */
	public static boolean isSUTAudioAvailable() {
		// Needs SUT enabled and an SUT computer endpoint in the endpoint manager; the endpoint's
		// own availability then decides the result.
		if (isSUTEnabled()) {
			EndpointDescriptor endpoint = EndpointManager.getSUTComputerEndpoint();
			if (endpoint != null) {
				return endpoint.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Return whether telephony is allowed.
	 */
	public static boolean isAllowTelephony() {
		// Maintained only by updateTelephonyAvailability, so it reflects the most recent
		// recomputation.
		return _telephonyAllowed;
	}
	
	/**
	 * Return whether telephony is allowed using the specified community.
	 */
	public static boolean isAllowTelephony(String communityId) {

		// Returns false on a null ID if ExceptionThrower returns instead of throwing.
		if (!assertThat(communityId != null)) {
			return false;
		}

		// The global flag is checked first, so no single community is reported as allowed while
		// the last recomputation found telephony unavailable overall.
		if (!_telephonyAllowed) {
			return false;
		}
		if (!_telephonyServiceProvidersByCommunity.containsKey(communityId)) {
			return false;
		}
		// With SUT enabled, only SUT or SIP trunking communities qualify and the third party
		// policy is not consulted. A community with a different provider gives false.
		if (PlatformUtil.isSutEnabled()) {
			return _sutServiceCommunities.contains(communityId) || _sipTrunkingServiceCommunities.contains(communityId);
		}
		// A SIP trunking service allows telephony on its own; the third party telephony policy is
		// not needed.
		if (_sipTrunkingServiceCommunities.contains(communityId)) {
			return true;
		}
		// For any other provider, the av.allowAccessToTPartyFromCListAndIM policy must have been
		// received as true for this community.
		if (!_telephonyPolicyCommunities.contains(communityId)) {
			return false;
		}
		if (!_telephonyServiceProvidersByCommunity.containsKey(communityId)) {
			return false;
		}
		return true;
	}

	/**
	 * Return whether third party telephony provider allowed.
	 */
	public static boolean isAllowThirdPartyProvider() {
		// True when at least one community allows third party telephony by policy, whether or not
		// it has a provider.
		return !_telephonyPolicyCommunities.isEmpty();
	}

	/**
	 * Return whether third party telephony provider allowed on a specific community
	 */
	public static boolean isAllowThirdPartyProvider(String communityId) {
		// Reflects only the policy, not whether a telephony service is registered.
		return _telephonyPolicyCommunities.contains(communityId);
	}


	/**
	 * Return whether video chat allowed.
	 * @param communityId
	 */
	public static boolean isAllowVideoChat(String communityId) {
		// With FPCC enabled, only platform video support and voice chat on the community are
		// checked. Otherwise video support, the video policy and the A/V service are also required
		// for this same community.
		boolean result;
		if(TelephonyCoreUtil.isFPCCEnabled()){
			result = OSUtils.platformSupportsVideo() && isAllowVoiceChat(communityId);
		}else{
			result = OSUtils.platformSupportsVideo() && isAllowVoiceChat(communityId) && TelephonyUtil.isVideoSupported() &&
			_videoPolicyCommunities.contains(communityId) &&  _avServiceCommunities.contains(communityId);
		}
		// The log lists every factor, including those the FPCC path does not use.
		if (!result && logger.isLoggable(Level.FINEST)) {
			logger.finest("Video chat not allowed for community "+communityId+": " +
					"platform supports video="+OSUtils.platformSupportsVideo()+", " +
					"video supported="+TelephonyUtil.isVideoSupported()+", " +
					"is video community="+_videoPolicyCommunities.contains(communityId)+", " +
					"is A/V community="+_avServiceCommunities.contains(communityId));
		}
		return result;
	}
	
	/**
	 * Return whether video chat allowed on at least one community.
	 */
	public static boolean isAllowVideoChat() {
		// The conditions need not hold on the same community: voice on A and the video policy on B
		// still give true, and the A/V service set is not checked here.
		boolean result = OSUtils.platformSupportsVideo() && isAllowVoiceChat() && TelephonyUtil.isVideoSupported() && !_videoPolicyCommunities.isEmpty();
		if (!result && logger.isLoggable(Level.FINEST)) {
			logger.finest("Video chat not allowed: " +
					"platform supports video="+OSUtils.platformSupportsVideo()+", " +
					"video supported="+TelephonyUtil.isVideoSupported()+", " +
					"number of video communities="+_videoPolicyCommunities.size());
		}
		return result;
	}

	/**
	 * Return whether SUT computer service is registered.
	 */
	public static boolean isSUTServiceAvailable() {
		// True once any community has the sti.service telephony provider.
		return !_sutServiceCommunities.isEmpty();
	}

	/**
	 * Return whether "My Computer" is available as a video call end-point.
	 */
	public static boolean isSUTVideoAvailable() {
		// Same as isSUTAudioAvailable, but also needs platform video support.
		if (isSUTEnabled() && OSUtils.platformSupportsVideo()) {
			EndpointDescriptor endpoint = EndpointManager.getSUTComputerEndpoint();
			if (endpoint != null) {
				return endpoint.isAvailable();
			}
		}
		return false;
	}
	
	/**
	 * Return whether the FPCC computer end-point of the given community is available for video calls.
	 */
	public static boolean isFPCCVideoAvailable(String communityId) {
		// Unlike the SUT check, the endpoint is looked up per community.
		if (isFPCCEnabled() && OSUtils.platformSupportsVideo()) {
			EndpointDescriptor endpoint = EndpointManager.getFPCCComputerEndpoint(communityId);
			if (endpoint != null) {
				return endpoint.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Return whether video call via "My Computer" is available on the given community.
	 */
	public static boolean isSUTVideoAvailable(String communityId) {
		// The community ID is only checked for null; the answer is the global SUT video
		// availability.
		if (communityId == null) {
			return false;
		}
		return isSUTVideoAvailable();
	}
	
    /**
	 * Return whether the telephony service (TelService) is available.
	 */
	public static boolean isTelephonyServiceAvailable() {
		// True when any community has at least one registered telephony provider.
		return !_telephonyServiceProvidersByCommunity.isEmpty();
	}

	/**
	 * Return whether the telephony service (TelService) is available on the given community.
	 * @param communityId
	 */
	public static boolean isTelephonyServiceAvailable(String communityId) {

		if (!assertThat(communityId != null)) {
			return false;
		}

		// Key presence is enough, because empty provider sets are removed from the map.
		return _telephonyServiceProvidersByCommunity.containsKey(communityId);
	}
	
	/**
	 * Return whether the video view menu is disabled because only one switched video stream is allowed.
	 */
	public static boolean disableVideoViewMenu() {
		// Reads the flag set by the av.noOfSwitchedVideoStreams policy.
		return _onlyActiveSwitching;
	}

	/**
	 * Called when a telephony service is available.
	 */
	public static void telephonyServiceAvailable(String providerId, String communityId) {
		
		// Both IDs must be non-null; otherwise nothing is recorded.
		if (!assertThat(providerId != null && communityId != null)) {
			return;
		}
		
		synchronized (_telephonyServiceLock) {
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("telephonyServiceAvailable called for provider "+providerId+" on community "+communityId);
			}

			boolean isSUTLite = false;
			// Each community keeps one set of providers; a second provider on the same community
			// is added to the existing set. Putting the set back is harmless when it is already
			// mapped.
			Set<String> telephonyServiceProviders = _telephonyServiceProvidersByCommunity.get(communityId);
			if (telephonyServiceProviders == null) {
				telephonyServiceProviders = new HashSet<String>(4);
			}
			telephonyServiceProviders.add(providerId);
			_telephonyServiceProvidersByCommunity.put(communityId, telephonyServiceProviders);
			// Two provider IDs have special meaning. The sti.service provider marks an SUT
			// community, and ConferenceService marks a SIP trunking community, counted as SUT Lite
			// below.
			if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(providerId)) {
				_sutServiceCommunities.add(communityId);
			} else if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId)) {
				_sipTrunkingServiceCommunities.add(communityId);
				isSUTLite = true;
			}

			// Now telephony service is available, load the user's endpoint list
			if (TelephonyUIPlugin.getDefault().getPrefAsBoolean("legacyLoadEndpointSettings")) {
				// Legacy approach: only load endpoint settings if not already loaded
				EndpointManager.loadSettingsIfNeeded();
			} else {
				// Always (re)load endpoint settings.
				EndpointManager.forceLoadSettings();
			}
			// Called after the provider and the service sets are recorded, so isAllowTelephony and
			// updateTelephonyAvailability see the new provider.
			enableTelephony(communityId);

            // Remove user-defined endpoints if preferred number changes are not allowed.
            if(!CommunityAdapter.isAllowPreferredNumberChanges(communityId)){
            	EndpointManager.removeUserDefinedEndpoints();
            }

			TelephonyCoreUtil.addTelephonyServiceCommunity(communityId);
			
			// Preferred number pages are enabled for every provider except ConferenceService.
			if(!isSUTLite) {
				PreferencesUtil.enablePreferredNumberPreferences();
			}
		}
	}

	/**
	 * Called when a telephony service is unavailable.
	 */
	public static void telephonyServiceUnavailable(String providerId, String communityId) {
		
		// Nothing is changed when either ID is null.
		if (!assertThat(providerId != null && communityId != null)) {
			return;
		}
		
		synchronized (_telephonyServiceLock) {
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("telephonyServiceUnavailable called for provider "+providerId+" on community "+communityId);
			}

			// The special sets are updated before the provider map, so any recomputation triggered
			// below no longer counts this community as SUT or SIP trunking.
			if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(providerId)) {
				_sutServiceCommunities.remove(communityId);
				PreferencesUtil.disableCallRoutingPreferences();
			} else if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId)) {
				_sipTrunkingServiceCommunities.remove(communityId);
			}
			boolean removed = false;
			// The capability and the map entry are removed only when the last provider of the
			// community goes. With two providers on one community, removing one leaves telephony
			// registered.
			Set<String> telephonyServiceProviders = _telephonyServiceProvidersByCommunity.get(communityId);
			if (telephonyServiceProviders!= null) {
				removed = telephonyServiceProviders.remove(providerId);
				if (telephonyServiceProviders.isEmpty()) {
					disableTelephonyService(communityId);
				}
			}
			// Also reached when the community had no providers at all.
			if (!removed) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Unknown provider "+providerId+" on community "+communityId);
				}
			}
			TelephonyCoreUtil.removeTelephonyServiceCommunity(communityId);
			
		}
	}

	/**
	 * Disable SIP trunking.
	 */
	private static void disableSipTrunking(String communityId) {
		
		// Removes the policy flag and tells the core utility to switch SUT Lite off for this
		// community.
		synchronized (_telephonyServiceLock) {
			_sipTrunkingPolicyCommunities.remove(communityId);
			TelephonyCoreUtil.disableSutLite(communityId);
		}
	}

	/**
	 * Disable telephony.
	 */
	private static void disableTelephony(String communityId) {

		synchronized (_telephonyServiceLock) {

			// Acts only when telephony was allowed. After recomputation, the capability is
			// unregistered only if the community no longer qualifies. For example, a SIP trunking
			// community whose third party policy is withdrawn keeps telephony, and only the log
			// records it.
			if (isAllowTelephony(communityId)) {
				updateTelephonyAvailability();
				if (!isAllowTelephony(communityId)) {
					unregisterCapability("telephony", communityId);
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("disableTelephony: Disabling telephony for community "+communityId);
					}
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("disableTelephony: SUT or SUT Lite enabled, ignoring telephony policy for community "+communityId);
					}
				}
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("disableTelephony: Telephony already disabled for community "+communityId);
				}
			}
		}
	}

	/**
	 * Unregister telephony service for a specific community
	 */
	private static void disableTelephonyService(String communityId) {

		if (!assertThat(communityId != null)) {
			return;

		}

		synchronized (_telephonyServiceLock) {
			// Only a community that had a map entry triggers the unregistering and recomputation,
			// so repeated calls do nothing.
			if (_telephonyServiceProvidersByCommunity.remove(communityId) != null) {
				unregisterCapability("telephony", communityId);
				TelephonyCoreUtil.removeTelephonyServiceCommunity(communityId);
				updateTelephonyAvailability();
			}
		}
	}

	/**
	 * Disable Voice Chat.
	 */
	private static void disableVoice(String communityId) {

		// Removing the policy first makes the isAllowVoiceChat check in disableVoiceService see
		// the change.
		synchronized (_avServiceLock) {
			_voicePolicyCommunities.remove(communityId);
			disableVoiceService(communityId);
		}
		
	}
	
	/**
	 * Disable Voice Chat Service.
	 */
	private static void disableVoiceService(String communityId) {

		// Work happens only when the capability is registered. Preferences, the softphone UI and
		// the toolbar items are turned off only when no other community still allows voice chat.
		if (isCapabilityRegistered("voiceChat", communityId)) {
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Disabling voice for community "+communityId);
			}
			
			unregisterCapability("voiceChat", communityId);

			// Don't disable if some other community still supports it
			if (!isAllowVoiceChat()) {

				PreferencesUtil.disableVoicePreferences();

				updateSoftphoneUi();
				
                // Remove the additional chat window TB items associated with voice chat.
                removeChatWindowActivity("AllowVoiceChat");
			}
		}
		
	}

	/**
	 * Disable Video Chat.
	 */
	private static void disableVideo(String communityId) {

		// Removing the policy first makes the isAllowVideoChat check in disableVideoService see
		// the change.
		synchronized (_avServiceLock) {
			_videoPolicyCommunities.remove(communityId);
			disableVideoService(communityId);
		}
		
	}
	
	/**
	 * Disable Video Chat Service.
	 */
	private static void disableVideoService(String communityId) {

		// As with voice, video preferences stay enabled while another community still allows video
		// chat.
		if (isCapabilityRegistered(CAPABILITY_VIDEO_CHAT, communityId)) {

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Disabling video for community "+communityId);
			}
			unregisterCapability(CAPABILITY_VIDEO_CHAT, communityId);

			// Don't disable if some other community still supports it
			if (!isAllowVideoChat()) {
				PreferencesUtil.disableVideoPreferences();
				updateSoftphoneUi();
			}
		}
		
	}

	/**
	 * Enable SUT Lite and SIP trunking.
	 */
	private static void enableSipTrunking(String communityId) {

		// Adds the policy flag and tells the core utility to switch SUT Lite on for this
		// community.
		synchronized (_telephonyServiceLock) {
			_sipTrunkingPolicyCommunities.add(communityId);
			TelephonyCoreUtil.enableSutLite(communityId);
		}
	}

	/**
	 * Enable telephony for a specific community.
	 */
	private static void enableTelephony(String communityId) {

		synchronized (_telephonyServiceLock) {

			// If the community does not yet qualify, telephony is recomputed and the capability is
			// registered only when it now does. If it already qualified, the recomputation still
			// runs so the UI and flags follow the latest state.
			if (!isAllowTelephony(communityId)) {
				updateTelephonyAvailability();
				if (isAllowTelephony(communityId)) {
					registerCapability("telephony", communityId);
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("enableTelephony: Enabling telephony for community "+communityId);
					}
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("enableTelephony: No telephony service available for community "+communityId);
					}
				}
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("enableTelephony: Telephony already enabled for community "+communityId);
				}
				updateTelephonyAvailability();
			}
		}
	}

	/**
	 * Enable Voice Chat.
	 */
	private static void enableVoice(String communityId) {

		synchronized (_avServiceLock) {
			// The policy is recorded even when voice cannot be enabled yet, so a later
			// softphoneServiceAvailable or audioVideoServiceAvailable finds it and enables voice
			// then.
			_voicePolicyCommunities.add(communityId);
			
			// Each call that passes this check registers the capability again, starts call
			// listening and refreshes the UI, even if voice was already enabled.
			if (isAllowVoiceChat(communityId)) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Enabling voice for community "+communityId);
				}
				registerCapability("voiceChat", communityId);
				TelephonyCallHandler.startListening();
				
				PreferencesUtil.enableVoicePreferences();
				
				updateSoftphoneUi();
                // Add the additional chat window TB items associated with voice chat.
                addChatWindowActivity("AllowVoiceChat");
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Not enabling voice for community [" + communityId + "] voice chat not allowed.");
				}
			}

		}
		
	}

	/**
	 * Enable Video Chat.
	 */
	private static void enableVideo(String communityId) {
		synchronized (_avServiceLock) {
			// As for voice, the policy is kept so that a later A/V or softphone service can enable
			// video.
			_videoPolicyCommunities.add(communityId);
			
			if (isAllowVideoChat(communityId)) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Enabling video for community "+communityId);
				}
				registerCapability(CAPABILITY_VIDEO_CHAT, communityId);
				TelephonyCallHandler.startListening();
				
				PreferencesUtil.enableVideoPreferences();
				
				updateSoftphoneUi();
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Not enabling video for community [" + communityId + "] video chat not allowed.");
				}
			}

		}
		
	}

	/**
	 * Return whether the provided community is the default community.
	 */
	private boolean isDefaultCommunity(String communityId) {

		// A null ID is treated as not the default community.
		if ((communityId != null) && (CommunityUtil.isDefaultCommunity(communityId))) {
			return true;
		}
		return false;
	}

	/**
	 * Refresh telephony icons.
	 */
	private static void refreshTelephonyIcons() {
		
		// UI toolbars must be touched on the display thread; asyncExec queues the work and returns
		// at once. Each toolbar is refreshed only if its instance exists.
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {

				if (TelephonyActionDelegate.getInstance() != null) {
					((TelephonyPersonAction) TelephonyActionDelegate
							.getInstance().getChatAction()).refreshStatus();
				}

				if (CallViewActionDelegate.getToolBarInstance() != null) {
					CallViewActionDelegate.getToolBarInstance().refreshStatus();
				}
				if (CallComputerViewActionDelegate.getToolBarInstance() != null) {
					CallComputerViewActionDelegate.getToolBarInstance().refreshStatus();
				}
				if (VideoViewActionDelegate.getToolBarInstance() != null) {
					VideoViewActionDelegate.getToolBarInstance().refreshStatus();
				}
				if (TelephonyBuddyListDelegate.getToolBarInstance() != null) {
					TelephonyBuddyListDelegate.getToolBarInstance().refreshStatus();
				}
				if (PreferredDevicesAction.getToolBarInstance() != null) {
					PreferredDevicesAction.getToolBarInstance().refreshStatus();
				}

				// A null activity list with false refreshes the chat window toolbars without
				// adding or removing any activity.
				ImChatPlugin.getDefault().updateChatWindowToolBars(null, false);
			}
		});

	}

	/**
	 * Return whether the given capability is registered on the given community.
	 * @param capabilityId
	 * @param communityId
	 */
	private static boolean isCapabilityRegistered(final String capabilityId, final String communityId) {
		return CapabilityUtil.getCapabilityService().isCapabilitySupported(capabilityId, communityId);
	}

	/**
	 * Register capability on given community.
	 */
	private static void registerCapability(String capabilityId, String communityId) {
		// The capability value is "true" and it is registered under this plugin's ID for the given
		// community.
		CapabilityUtil.registerCapability(capabilityId, "true", TelephonyUIPlugin.getDefault().getId(),communityId);
	}

	/**
	 * Unregister capability on given community.
	 */
	private static void unregisterCapability(String capabilityId, String communityId) {
		CapabilityUtil.unregisterCapability(capabilityId, communityId);
	}

	/**
	 * Update the softphone-related UI.
	 */
	private static void updateSoftphoneUi() {

		// The order is icons, then the preferred device control, then the media quality provider,
		// which reads the voice, video and softphone state changed just before.
		synchronized (_updateSoftphoneUiLock) {
			
			refreshTelephonyIcons();
			
			TelephonyUtil.updatePreferredDeviceControl();
			
			updateMediaQualityServiceProvider();
		}
	}

	/**
	 * Update telephony availability.
	 */
	private static boolean updateTelephonyAvailability() {
		
		// Returns the new global telephony flag. Nothing is available without at least one
		// provider.
		synchronized (_telephonyServiceLock) {
			boolean available = false;

			if (!_telephonyServiceProvidersByCommunity.isEmpty()) {

				if (PlatformUtil.isSutEnabled()) {
					// With SUT enabled, an SUT or SIP trunking community makes telephony
					// available. The branches below only ever set the flag to true, so they can
					// widen this result but never cancel it.
					available = !_sutServiceCommunities.isEmpty() || !_sipTrunkingServiceCommunities.isEmpty();
				}
				// With FPCC enabled, any registered provider is enough.
				if (PlatformUtil.isFPCCEnabled()){
					available = true;
				} else if (!_sipTrunkingServiceCommunities.isEmpty()) {
					available = true;
				} else if (!_telephonyPolicyCommunities.isEmpty()) {
					// Third party telephony allowed on one or more communities;
					// ensure at least one of the telephony allowed communities has
					// a telephony service available
					for (String communityId : _telephonyPolicyCommunities) {
						// With only third party providers, at least one community must have both
						// the policy and a provider. For example, policy on A with a provider only
						// on B gives false.
						if (_telephonyServiceProvidersByCommunity.containsKey(communityId)) {
							available = true;
							break;
						}
					}
				}
			}

			// When available, the enabling steps run on every call, not only on a change. The
			// disabling steps run only when the flag goes from true to false.
			if (available) {
				_telephonyAllowed = true;
				TelephonyCallHandler.enableTelephony();
				PreferencesUtil.enableTelephonyPreferences();
				
				// Keeps the instant messaging side's telephony flag in step with this one.
				com.ibm.collaboration.realtime.imhub.CommunityAdapter.setAllowTelephony(true);
				
				updateSoftphoneUi();

				EndpointManager.updatePreferredEndpoint();
				addChatWindowActivity("AllowTelephony");
			} else if (_telephonyAllowed) {
				_telephonyAllowed = false;
				PreferencesUtil.disableTelephonyPreferences();
				
				com.ibm.collaboration.realtime.imhub.CommunityAdapter.setAllowTelephony(false);
				
				updateSoftphoneUi();
				EndpointManager.validatePreferredEndpoint();
				removeChatWindowActivity("AllowTelephony");
			}

			// Refresh the UI to reflect the telephony availability.
			refreshTelephonyIcons();
			
			TelephonyUtil.updatePreferredDeviceControl();
			
			return _telephonyAllowed;
		}
	}

	/**
	 * Process the policies cached before this adapter was listening for policy events,
	 * then the queued policy events.
	 */
	protected void processCachedPolicies(String communityId) {

		PolicyCache policyCache = PolicyCache.getInstance();
		if (policyCache != null) {
			logger.logp(Level.FINEST, CNAME, "processCachedPolicies", "processing cached policies");

			Policy pol = null;
			pol = policyCache.getPolicy(communityId,MediaPolicyConstants.getAVCapAvailablePolicyKey(communityId));
			processCachedPolicy(communityId, pol);

			pol = policyCache.getPolicy(communityId,"av.allowAccessToTPartyFromCListAndIM");
			processCachedPolicy(communityId, pol);
			pol = policyCache.getPolicy(communityId,"im.2017");
			processCachedPolicy(communityId, pol);
			pol = policyCache.getPolicy(communityId,"im.2018");
			processCachedPolicy(communityId, pol);
			pol = policyCache.getPolicy(communityId,"im.2016");
			processCachedPolicy(communityId, pol);
			pol = policyCache.getPolicy(communityId,"av.allowChangesToPrefNumbers");
			processCachedPolicy(communityId, pol);
			pol = policyCache.getPolicy(communityId,"BrandingInfo");
			processCachedPolicy(communityId, pol);
			pol = policyCache.getPolicy(communityId,"IntegratedClientFullAccess");
			processCachedPolicy(communityId, pol);
			pol = policyCache.getPolicy(communityId,"av.noOfSwitchedVideoStreams");
			processCachedPolicy(communityId, pol);
			pol = policyCache.getPolicy(communityId,"av.allowSIPTrunking");
			processCachedPolicy(communityId, pol);
			pol = policyCache.getPolicy(communityId,"av.allowMultipointCalls");
			processCachedPolicy(communityId, pol);

			refreshTelephonyIcons();
		}
		// Draining under the queue lock stops MessageEventMgr from adding events in the meantime.
		// Events that wait on the lock are handled directly once the flag is false.
		synchronized (policyEventQueue) {
			logger.logp(Level.FINEST, CNAME, "processCachedPolicies", "processing queued policies");

			for (Enumeration<MessageEvent> e= policyEventQueue.elements(); e.hasMoreElements();) {
				handlePolicyChanged(e.nextElement());
				refreshTelephonyIcons();
			}
			policyEventQueue.clear();
			queuePolicyEvents = false;
		}
	}

	/**
	 * Builds a PolicyChanged event with the same property names that live events carry, so one
	 * handler serves both. A policy missing from the cache is skipped.
	 */
	protected void processCachedPolicy(String communityId, Policy pol) {
		if (pol != null) {
			logger.logp(Level.FINEST, CNAME, "processCachedPolicy","processing cached policy " + pol.getAttrId());
			MessageEvent msgEvent = new MessageEvent(
					MessageEventConstants.PolicyChanged);
			msgEvent.setProperty("policyKey",
					pol.getAttrId());
			msgEvent.setProperty("policyValue",
					pol.getAttrValue());
			msgEvent.setProperty("policyType",
					new Byte(pol.getAttrType()));
			msgEvent.setProperty("connectionUID",
					communityId);
			handlePolicyChanged(msgEvent);
		}

	}

	/**
	 * Receives policy, reset and service events from the message processor after the first login.
	 */
	private class MessageEventMgr extends MessageEventAdapter {

		public boolean handleMessageEvent(MessageEvent msgEvent) {
			// The check and the add happen under the same lock that processCachedPolicies holds
			// while draining, so no event is lost or handled twice.
			if (msgEvent.matches(MessageEventConstants.PolicyChanged)) {
				synchronized (policyEventQueue) {
					if (queuePolicyEvents) {
						policyEventQueue.add(msgEvent);
					} else {
						handlePolicyChanged(msgEvent);
					}
				}
			} else if (msgEvent.matches(MessageEventConstants.ResetUser)) {
				synchronized (policyEventQueue) {
					// A reset drops any queued policy events and stops queuing before the endpoint
					// manager resets.
					queuePolicyEvents = false;
					policyEventQueue.clear();
				}
				handleResetUser();
			} else if (msgEvent.matches(MessageEventConstants.ServiceAvailable)
					|| msgEvent.matches(MessageEventConstants.ServiceUnavailable)) {
				// Only softphone service changes refresh the softphone UI; other service types are
				// ignored here.
				if ("typeSoftphone".equals(msgEvent.getProperty("serviceType"))) {
					updateSoftphoneUi();
				}
			}
			// Returns true for every event, whether or not it was acted on.
			return true;
		}
	}

	/**
	 * Applies one policy change by its key; a key that matches no branch is ignored. The value is
	 * cast to the type each branch expects, for example Boolean for the allow policies and Integer
	 * for ports and counts. Several keys apply only to the default community.
	 */
	private void handlePolicyChanged(final MessageEvent msgEvent) {

		final String key = (String) msgEvent
				.getProperty("policyKey");
		Object value = msgEvent
				.getProperty("policyValue");
		final String connectionUid = (String) msgEvent
				.getProperty("connectionUID");

		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "handlePolicyChanged",
					NLS.bind(LogMessages.policy_received, (new Object[] { key,
							value, connectionUid })));
		}

		// The A/V capability key depends on the community, so it is built for the connection ID of
		// each event.
		if (key.equals(MediaPolicyConstants.getAVCapAvailablePolicyKey(connectionUid))) {

			logger.logp(Level.FINEST, CNAME, "handlePolicyChanged",
					"voice chat service is registered, checking policies");

			int audioVideo;

			// The value may come as a string or an integer; for example "2" parses to 2 and
			// selects AUDIO_AND_VIDEO.
			if (value instanceof String) {
				audioVideo = Integer.parseInt((String) value);
			} else {
				audioVideo = (Integer) value;
			}

			switch (audioVideo) {
			// Level 0 turns off both voice and video for the community.
			case NO_AUDIO_VIDEO:
				logger.logp(Level.FINE, CNAME, "handlePolicyChanged",
						"ALLOW_AV_IM_MEETINGS, disabling voide and video");

				disableVoice(connectionUid);
				disableVideo(connectionUid);

				break;
			// Level 1 enables voice only when audio is supported; video is turned off in both
			// cases.
			case AUDIO_ONLY:
				if (TelephonyUtil.isAudioSupported()) {
					logger.logp(Level.FINE, CNAME, "handlePolicyChanged",
							"ALLOW_AV_IM_MEETINGS, enabling voice");

					enableVoice(connectionUid);
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger
								.logp(
										Level.FINE,
										CNAME,
										"handlePolicyChanged",
										NLS
												.bind(
														LogMessages.serviceNotRegistered,
														"VoiceChatServiceProvider"));
					}

					disableVoice(connectionUid);
				}
				disableVideo(connectionUid);
				break;
			// Level 2 decides voice and video separately from what is supported; for example,
			// audio support without video support enables voice and disables video.
			case AUDIO_AND_VIDEO:
				if (TelephonyUtil.isAudioSupported()) {
					enableVoice(connectionUid);
				} else {
					disableVoice(connectionUid);
				}
				if (TelephonyUtil.isVideoSupported()) {
					enableVideo(connectionUid);
				} else {
					disableVideo(connectionUid);
				}
				if (logger.isLoggable(Level.FINE)) {
					if (TelephonyUtil.isAudioSupported()
							&& TelephonyUtil.isVideoSupported()) {
						logger.logp(Level.FINE, CNAME, "handlePolicyChanged",
								"ALLOW_AV_IM_MEETINGS, enabling voice and video");
					} else if (TelephonyUtil.isAudioSupported()) {
						logger
								.logp(
										Level.FINE,
										CNAME,
										"handlePolicyChanged",
										NLS
												.bind(
														LogMessages.serviceNotRegistered,
														"VoiceChatServiceProvider"));
					} else if (TelephonyUtil.isVideoSupported()) {
						logger
								.logp(
										Level.FINE,
										CNAME,
										"handlePolicyChanged",
										NLS
												.bind(
														LogMessages.serviceNotRegistered,
														"VideoChatServiceProvider"));
					}
				}
				break;
			}

			// The endpoints are validated even when the value matched no case.
			EndpointManager.validatePreferredEndpoint();
			TelephonyUtil.updatePreferredDeviceControl();

		} else if (key.equals("av.allowAccessToTPartyFromCListAndIM")) {
			// The policy set changes before enableTelephony or disableTelephony runs, because
			// isAllowTelephony reads it.
			if ((Boolean) value) {
				_telephonyPolicyCommunities.add(connectionUid);
				enableTelephony(connectionUid);
			} else {
				_telephonyPolicyCommunities.remove(connectionUid);
				disableTelephony(connectionUid);
			}
		} else if (key.equals("im.2017")) {
			// The audio port applies only on the default community, and only when the call manager
			// supports setting it. A TelephonyServiceException is discarded.
			Integer audioPort = (Integer) value;
			if (isDefaultCommunity(connectionUid)) {
				try {
					if (audioPort != null) {
						CallManager callManager = TelephonyCallHandler.getCallManager();
						if (callManager.isCapabilitySupported("setAudioPort")) {
							callManager.setAudioPort(audioPort.toString());
						}
					}
				} catch (TelephonyServiceException sme) {
				}
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "handlePolicyChanged",
							LogMessages.ignoring_non_default_community_policy);
				}
			}
		} else if (key.equals("im.2018")) {
			// Same rules as the audio port, for the video port.
			Integer videoPort = (Integer) value;
			if (isDefaultCommunity(connectionUid)) {
				try {
					if (videoPort != null) {
						CallManager callManager = TelephonyCallHandler.getCallManager();
						if (callManager.isCapabilitySupported("setVideoPort")) {
							callManager.setVideoPort(videoPort.toString());
						}
					}
				} catch (TelephonyServiceException sme) {
				}
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "handlePolicyChanged",
							LogMessages.ignoring_non_default_community_policy);
				}
			}
		} else if (key.equals("im.2016")) {
			// Only the default community sets the bit rate that getMaxVideoBitRate returns; a null
			// value keeps the previous rate.
			Integer videoBitRate = (Integer) value;
			if (isDefaultCommunity(connectionUid)) {
				if (videoBitRate != null) {
					_maxVideoBitRate = videoBitRate.intValue();
				}
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "handlePolicyChanged",
							LogMessages.ignoring_non_default_community_policy);
				}
			}
		} else if (key.equals("av.allowChangesToPrefNumbers")) {
			// Disabling adds the community, and user-defined endpoints are removed only if the
			// global check then fails. For example, disabling on a community without a telephony
			// service leaves endpoints in place unless FPCC or the global switch already forbids
			// changes.
			boolean allPreferredNumberChangesAllowed = (Boolean) value;
			if (allPreferredNumberChangesAllowed) {
				_disablePreferredNumberChangePolicyCommunities.remove(connectionUid);
			} else {
				_disablePreferredNumberChangePolicyCommunities.add(connectionUid);
	            if(!CommunityAdapter.isAllowPreferredNumberChanges(connectionUid)){
	            	EndpointManager.removeUserDefinedEndpoints();
	            }
			}

		} else if ("BrandingInfo".equals(key)) {
			// A branding value of "entry" on the default community disables the preferences that
			// do not apply to it; any other value changes nothing.
			if (isDefaultCommunity(connectionUid)) {
				String brandingInfo = (String) value;
				if ((brandingInfo != null)
						&& (brandingInfo
								.equals("entry"))) {
					PreferencesUtil.disablePreferencesForSametimeEntry();
				}
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "handlePolicyChanged",
							LogMessages.ignoring_non_default_community_policy);
				}
			}
		} else if ("IntegratedClientFullAccess".equals(key)) {
			// A false value restricts preferences in the same way as the "entry" branding.
			if (isDefaultCommunity(connectionUid)) {
				if (!(Boolean) value) {
					PreferencesUtil.disablePreferencesForSametimeEntry();
				}
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "handlePolicyChanged",
							LogMessages.ignoring_non_default_community_policy);
				}
			}
		} else if (key.equals("av.noOfSwitchedVideoStreams")) {
			// A value of 1 sets the flag; any other value leaves it as it was.
			if (((Integer) value).equals(Integer.valueOf(1))) {
				_onlyActiveSwitching = true;
			}
		} else if (key.equals("av.allowSIPTrunking")) {
			// Membership in the SIP trunking policy set and SUT Lite are switched together.
			if ((Boolean) value) {
				enableSipTrunking(connectionUid);
			} else {
				disableSipTrunking(connectionUid);
			}
		} else if (key.equals("av.allowMultipointCalls")) {
			// A false value adds the community to the set that isAllowMultipointCalls checks.
			boolean allowMultipointCalls = (Boolean) value;
			if(allowMultipointCalls) {
				_disableMultipointCallPolicyCommunities.remove(connectionUid);
			} else {
				_disableMultipointCallPolicyCommunities.add(connectionUid);
			}
		}else if (key.equals("av.allowWebClientMeetings")) {
			// Any value above 0 allows meetings calls in the soft client; 0 or less restricts the
			// community.
			int policyValue = (Integer) value;
			if(policyValue > 0) {
				_disableMultipointCallPolicyinSCCommunities.remove(connectionUid);
			} else {
				_disableMultipointCallPolicyinSCCommunities.add(connectionUid);
			}
		}
		

	}

	/**
	 * Return the community on which telephony is available.  This method will return
	 * <code>null</code> if no telephony service is registered.
	 */
	public static CommunityInternal getTelephonyCommunity() {

		// Null when no community qualifies; otherwise the community object for the chosen ID.
		final String telePhonyId = getTelephonyServiceCommunityId();
		if (telePhonyId != null) {
			return CommunityUtil.getCommunity(telePhonyId);
		}
		return null;
	}

	/**
	 * Return the community ID on which telephony is available.  This method will return
	 * <code>null</code> if no telephony service is registered.
	 */
	public static String getTelephonyServiceCommunityId() {
		// With SUT enabled or only one community with a provider, the first qualifying community
		// is used. Otherwise the user's preferred audio provider decides, if it supports tel URIs
		// and its community has a telephony service. For example, with providers on A and B and a
		// preferred provider on B, B is returned.
		if (_telephonyServiceProvidersByCommunity.isEmpty()) {
			return null;
		}
		
		if(PlatformUtil.isSutEnabled()) {
			return getFirstTelephonyServiceCommunityId();
		} else if (_telephonyServiceProvidersByCommunity.size() == 1) {
			return getFirstTelephonyServiceCommunityId();
		}
		
		final String userProviderId = ServiceProviderUtil.getAudioServiceProviderId(null);
		if (userProviderId != null) {
			ServiceProvider provider = ProviderFactory.getInstance().createServiceProviderManager().getProvider(userProviderId);
			if (provider != null && provider.isTelUriSupported()) {
				// If we have a preferred provider chosen by this user, use the community used by the provider
				String communityId = provider.getCommunityId();
				if (communityId != null && _telephonyServiceProvidersByCommunity.containsKey(communityId)) {
					return communityId;
				} else if (logger.isLoggable(Level.FINE)) {
					logger.fine("getTelephonyServiceId: Audio service provider "+userProviderId+" community "+communityId+" has no telephony service");
				}
			}
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("getTelephonyServiceId: Unable to determine telephony service community from preferred preferred audio service provider, using first available service community (if any)");
		}
		
		return getFirstTelephonyServiceCommunityId();
	}

	/**
	 * Return the first community ID on which telephony is available.  This method will return
	 * <code>null</code> if no telephony service is registered.
	 */
	private static String getFirstTelephonyServiceCommunityId() {
		// SUT communities come first and then SIP trunking, both in insertion order because
		// CopyOnWriteArraySet keeps it. The map fallback follows Hashtable key order, which is not
		// insertion order.
		synchronized (_telephonyServiceLock) {
			if (PlatformUtil.isSutEnabled()) {
				if (_sutServiceCommunities.isEmpty()) {
					if (_sipTrunkingServiceCommunities.isEmpty()) {
						return null;
					}
					// Sut Lite
					return _sipTrunkingServiceCommunities.iterator().next();
				}
				return _sutServiceCommunities.iterator().next();
			}
			if (!_sipTrunkingServiceCommunities.isEmpty()) {
				return _sipTrunkingServiceCommunities.iterator().next();
			}
			if (!_telephonyServiceProvidersByCommunity.isEmpty()) {
				return _telephonyServiceProvidersByCommunity.keySet().iterator().next();
			}
			return null;
		}
	}

	/**
	 * Cleanup resources associated with the given community.
	 */
	public static void handleCommunityLogout(String communityId) {
		
		// Only a logged-in community is cleaned up, so a second logout does nothing.
		synchronized (_loginLogoutLock) {
			if (_loggedInCommunities.contains(communityId)) {

				_loggedInCommunities.remove(communityId);

				_avServiceCommunities.remove(communityId);
				_disablePreferredNumberChangePolicyCommunities.remove(communityId);
				// The SIP trunking and SUT sets are cleared before disableTelephonyService
				// recomputes availability, so this community no longer counts toward it.
				_sipTrunkingServiceCommunities.remove(communityId);
				_softphoneServiceCommunities.remove(communityId);
				_sutServiceCommunities.remove(communityId);
				_telephonyPolicyCommunities.remove(communityId);

				// Telephony is disabled before video and voice. disableVideo and disableVoice also
				// remove the community from the video and voice policy sets.
				disableSipTrunking(communityId);
				disableTelephonyService(communityId);
				disableVideo(communityId);
				disableVoice(communityId);
				
				
				// Inform other classes of logout

				TelephonyCoreUtil.handleCommunityLogout(communityId);

				// Update the endpoint list
				if(_telephonyServiceProvidersByCommunity.isEmpty()) {
					// The endpoint list is reset only when no community has a telephony provider
					// left.
					EndpointManager.handleCommunityLogout();
				}
				// After the last logout, unless FPCC is enabled, call listening stops and
				// login-dependent preferences are disabled. Otherwise the preferred endpoint is
				// checked against what remains.
				if (_loggedInCommunities.isEmpty() && !TelephonyCoreUtil.isFPCCEnabled()) {
					TelephonyCallHandler.stopListening();
					TelephonyCallHandler.stopListening();
					
					PreferencesUtil.disableLoginDependentPreferences();
				} else {
					EndpointManager.validatePreferredEndpoint();
				}
				
				refreshTelephonyIcons();
			}
		}
	}

	private void handleResetUser() {

		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "handleResetUser",
					LogMessages.resetUserEventReceived);
		}
		// Only the endpoint manager's state is reset; the community sets are left as they are.
		EndpointManager.handleResetUser();
	}

	/**
	 * Return whether SUT is enabled.
	 */
	public static boolean isSUTEnabled() {
		return PlatformUtil.isSutEnabled();
	}

	/**
	 * Return whether the SUT Lite conferencing service is registered on the given community.
	 * @param communityId
	 */
	public static boolean isSutLiteEnabled(final String communityId) {
		// Reads the SIP trunking service set, which ConferenceService providers fill in
		// telephonyServiceAvailable.
		return _sipTrunkingServiceCommunities.contains(communityId);
	}

	/**
	 * Return whether softphone service is available on any community.
	 */
	private static boolean isSoftphoneServiceAvailable() {
		return !_softphoneServiceCommunities.isEmpty();
	}
	
	/**
	 * Return whether audio/video service is available on any community.
	 */
	public static boolean isAudioVideoServiceAvailable() {
		return !_avServiceCommunities.isEmpty();
	}

	/**
	 * Called when a softphone service is available.
	 */
	public static void softphoneServiceAvailable(String communityId, String providerId) {
	
		// The argument order here is community first and then provider, the reverse of
		// telephonyServiceAvailable.
		if (communityId != null) {
		
			synchronized (_avServiceLock) {

				// ConferenceService requests provider endpoints, adds the softphone community and
				// enables voice and video if their policies already arrived. The sipphone provider
				// adds the community to both the softphone set and the voice policy set without
				// registering a capability. Other provider IDs change nothing.
				boolean softphoneService = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId);
				boolean sipPhoneService = "com.ibm.collaboration.realtime.telephony.sipphone".equals(providerId);

				if(softphoneService){
					EndpointManager.requestProviderEndpoints();
				}
				
				if (softphoneService) {
					_softphoneServiceCommunities.add(communityId);	
					if (_voicePolicyCommunities.contains(communityId)) {
						enableVoice(communityId);
					}
					if (_videoPolicyCommunities.contains(communityId)) {
						enableVideo(communityId);
					}
					
				} 
				if (sipPhoneService) {
					_softphoneServiceCommunities.add(communityId);
					_voicePolicyCommunities.add(communityId);
				}
					
			}
			
		} else {
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("softphoneServiceAvailable: null community ID, ignoring");
			}
		}
	}

	/**
	 * Called when a softphone service becomes unavailable.
	 */
	public static void softphoneServiceUnavailable(String communityId, String providerId) {
		
		if (communityId != null) {
			
			synchronized (_avServiceLock) {
			
				boolean softphoneService = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId);

				// Only ConferenceService is handled. The policy sets are kept, so if the service
				// returns, softphoneServiceAvailable enables voice and video again.
				if (softphoneService) {
					_softphoneServiceCommunities.remove(communityId);
					if (_voicePolicyCommunities.contains(communityId)) {
						disableVoiceService(communityId);
					}
					if (_videoPolicyCommunities.contains(communityId)) {
						disableVideoService(communityId);
					}					
				}
				
			}
			
		} else {
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("softphoneServiceUnavailable: null community ID, ignoring");
			}
		}
	}

	/**
	 * Called when the audio/video service is available.
	 */
	public static void audioVideoServiceAvailable(String communityId) {
	
		if (communityId != null) {

			synchronized (_avServiceLock) {
			
				// The community is added before enableVideo runs, because isAllowVideoChat
				// requires A/V membership.
				_avServiceCommunities.add(communityId);
				
		        if (_voicePolicyCommunities.contains(communityId)) {
		        	enableVoice(communityId);
		        }

		        if (_videoPolicyCommunities.contains(communityId)) {
		        	enableVideo(communityId);
		        }
		        
			}
			
		} else {
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("audioVideoServiceAvailable: null community ID, ignoring");
			}
		}
	}

	/**
	 * Called when the audio/video service becomes unavailable.
	 */
	public static void audioVideoServiceUnavailable(String communityId) {
		
		if (communityId != null) {

			synchronized (_avServiceLock) {
			
		        // Only the set changes. Unless FPCC is enabled, isAllowVideoChat(communityId)
		        // reports false for this community from then on.
		        _avServiceCommunities.remove(communityId);

			}
			
		} else {
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("audioVideoServiceUnavailable: null community ID, ignoring");
			}
		}
	}

	/**
	 * Return whether the supplied community supports the specified service provider.
	 * @param communityId
	 * @param providerId
	 */
	public static boolean isProviderOnCommunity(String communityId, String providerId) {
		// Scans the providers of the community for an exact ID match; false if none matches.
		List<ServiceProvider> list = ProviderFactory.getInstance().createServiceProviderManager().getProviders(communityId);
		for (int i=0, maxLen=list.size(); i < maxLen; i++) {
			ServiceProvider provider = list.get(i);
			if (provider.getId().equals(providerId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Return a list which contains the IDs of the communities which have the service
	 * providers with the supplied provider ID.
	 */
	public static List<String> getCommunitiesForProvider(String providerId, boolean onlyTelephonyPolicy) {
		// Each community appears once even when several providers with the ID share it. With
		// onlyTelephonyPolicy set, only communities holding the third party telephony policy are
		// kept.
		List<String> result = new ArrayList<String>();

		List<ServiceProvider> list = ProviderFactory.getInstance().createServiceProviderManager().getProviders();
		for (int i=0, maxLen=list.size(); i < maxLen; i++) {
			ServiceProvider provider = list.get(i);
			if (provider.getId().equals(providerId)) {
				String communityId = provider.getCommunityId();
				if ((!onlyTelephonyPolicy || _telephonyPolicyCommunities.contains(communityId)) &&
				   !result.contains(communityId)) {
					result.add(communityId);
				}
			}
		}
		
		return result;
	}

	/**
	 * Return a list which contains the IDs of the communities which have the service
	 * providers with the supplied provider ID.
	 */
	public static List<String> getCommunitiesForProvider(String providerId) {
		return getCommunitiesForProvider(providerId, false);
	}

	/* Chat window TB support */

	private static void addChatWindowActivity(String policyKey) {
		// Adds the toolbar items tied to the given policy key in every chat window.
		ImChatPlugin.getDefault().updateChatWindowToolBars(new String[] {policyKey}, true);
	}

	/**
	 * On a false assertion, logs and passes an InvalidParameterException to ExceptionThrower. If
	 * that call returns, the assertion value goes back to the caller, which then takes its
	 * fallback result.
	 */
	private static boolean assertThat(boolean assertion) {
		
		if (!assertion) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Assertion failed");
			}
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_parameter));
		}
		
		return assertion;
	}

	private static void removeChatWindowActivity(String policyKey) {
		// Removes the toolbar items tied to the given policy key from every chat window.
		ImChatPlugin.getDefault().updateChatWindowToolBars(new String[] {policyKey}, false);
	}
	
	public static void disableRestartDialog() {
		_restartDialogDisplayed = true;
		
	}
	
	/**
	 * Register telephony preference listener.
	 *
	 */
	private static void registerPreferenceListener(){			
		// The check and the set are not atomic by themselves; the login path calls this while
		// holding _loginLogoutLock.
		if(!_isPreferenceListenerRegistered){			
			_isPreferenceListenerRegistered = true;			
			WorkbenchAdapter.getInstance().getEclipsePreferences("com.ibm.collaboration.realtime", false)
					.addPreferenceChangeListener(new RestartPromptPreferenceListener());
		}
	}

	/**
	 * Return whether the new boolean value of the changed preference differs from the given current value.
	 */
	static boolean isPreferenceChanged(IEclipsePreferences.PreferenceChangeEvent event, boolean currentValue) {
		// The new value is read as a string. For example, "TRUE" with current false gives true,
		// and "false" with current false gives false. A null value or any other text counts as no
		// change.
		String newValue = (String) event.getNewValue();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.preferenceChangeReceived, event.getKey(), newValue));
		}
		if ("true".equalsIgnoreCase(newValue) && !currentValue || "false".equalsIgnoreCase(newValue) && currentValue) {
			return true;
		}
		return false;
	}

	private static MediaQualityServiceProvider getMediaQualityServiceProvider() {
		
		// The lookup happens at most once. With the preference off, null is kept for good; a
		// ServiceException is logged and also leaves null.
		if (!_checkedForMediaQualityServiceProvider) {
			boolean enableMediaQualityServiceProvider = Preferences.enableMediaQualityServiceProvider();
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("enableMediaQualityServiceProvider="+enableMediaQualityServiceProvider);
			}
			if (!enableMediaQualityServiceProvider) {
				_checkedForMediaQualityServiceProvider = true;
			} else {
				try {
					_mediaQualityServiceProvider = (MediaQualityServiceProvider)ServiceHub.getService(MediaQualityServiceProvider.SERVICE_TYPE);
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("MediaQualityServiceProvider="+_mediaQualityServiceProvider);
					}
				} catch (ServiceException se) {
					logger.log(Level.SEVERE, se.getLocalizedMessage(), se);
				} finally {
					_checkedForMediaQualityServiceProvider = true;
				}
			}
		}
		
		return _mediaQualityServiceProvider;
	}

	private static boolean updateMediaQualityServiceProvider() {

		synchronized (_mediaQualityServiceLock) {
			boolean result = false;

			// The provider is needed while voice, video, softphone or SUT audio or video is
			// available anywhere. It is started or stopped only when that need differs from the
			// recorded state.
			boolean mediaQualityServiceProviderRequired = isAllowVoiceChat() || isAllowVideoChat()
					|| isSoftphoneServiceAvailable() || isSUTAudioAvailable() || isSUTVideoAvailable();

			if (mediaQualityServiceProviderRequired != _isMediaQualityServiceProviderStarted) {

				MediaQualityServiceProvider mediaQualityServiceProvider = getMediaQualityServiceProvider();
				// Without a provider nothing happens and the result is false, so each later update
				// checks again and does nothing again.
				if (mediaQualityServiceProvider != null) {

					if (logger.isLoggable(Level.FINE)) {
						logger.fine((mediaQualityServiceProviderRequired ? "Starting " : "Stopping ")
								+ _mediaQualityServiceProvider.getClass().getName());
					}

					try {
						if (mediaQualityServiceProviderRequired) {
							mediaQualityServiceProvider.start();
						} else {
							mediaQualityServiceProvider.stop();
						}
						// The state is recorded only after start or stop succeeds. For example, if
						// start throws, the flag stays false and the next updateSoftphoneUi tries
						// again.
						_isMediaQualityServiceProviderStarted = mediaQualityServiceProviderRequired;
						result = true;
					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
					}

				}

			} else if (logger.isLoggable(Level.FINER) && !mediaQualityServiceProviderRequired) {
				logger.finer("No media quality service provider required because softphone is unavailable");
			}

			return result;
		}

	}
	
	/**
	 * Remove the A/V awareness attribute of the user on the given community.
	 * @param community
	 */
	private void removeAVAwareness(CommunityInternal community){
		// Removes attribute 400 from the user's awareness attributes through the session's
		// awareness component. Any failure, including a missing session or community, is caught
		// and logged as a warning.
		logger.fine("removeAVAwareness ");
		try {
			Object protocolSession = null;
			RtcSession rtcSession = community.getRtcSession();
			if (rtcSession != null) {
				protocolSession = rtcSession.getProtocolSession();
			}
			((AwarenessService) ((STSession) protocolSession).getCompApi("com.lotus.sametime.awareness.AwarenessComp")).removeMyAttr(400);
			logger.fine("removeAVAwareness ::AV awareness removed");
		} catch (Exception e) {
			logger.warning("Error in removing awareness " + e);
		}
	}

	public static boolean isFPCCEnabled(){
		// Reads the platform setting on each call; nothing is cached.
		return PlatformUtil.isFPCCEnabled();
	}
}
