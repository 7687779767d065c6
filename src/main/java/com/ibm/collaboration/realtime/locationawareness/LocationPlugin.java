/*
 * Works out where the user is from the local network route, asks a location server for the
 * matching place over SOAP, and publishes the result to every community, to the UI as message
 * events and to a where-was server as heartbeats. start reads the manual-mode preferences and
 * registers a license callback; when the license check that loggedIn(true) starts comes back,
 * configureServer resolves the server address and port and creates the where-was, heartbeat and
 * submit jobs. loggedIn then schedules TestLocationJob, whose testNetLocation compares the current
 * route with the last one, queries the server and feeds the answer through copyResponseFields and
 * onLocationChange. Both of those write the shared current* fields while holding
 * currentLocationLock, because the Eclipse jobs call them from worker threads. Logging out of the
 * last community clears that state and pauses the jobs.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.location.nls.NLSSoapBindingStub;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.WhereWasRequest;
import com.ibm.collaboration.realtime.location.strings.LogMessages;
import com.ibm.collaboration.realtime.location.strings.Messages;
import com.ibm.collaboration.realtime.location.wals.WALSSoapBindingStub;
import com.ibm.collaboration.realtime.location.wals.WasAt;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.SimpleTimeZone;
import com.ibm.icu.util.TimeZone;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rtc.web.utils.AdvancedLicense;
import com.ibm.rtc.web.utils.HTTPConnectivityConstants;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtc.web.utils.IAdvancedLicense;
import com.ibm.rtc.web.utils.LoginUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;

public class LocationPlugin extends RtcUIPlugin {
	private static LocationPlugin plugin;
	/**
	 * Shared address-family flag. It chooses between bracketed and plain host URLs and picks which
	 * single-host netmask copyResponseFields tests for.
	 */
	private boolean isIPv6 = false;

	
	/**
	 * Resolves serverAddr with InetAddress.getByName, which may do a DNS lookup, and returns the
	 * shared flag rather than a per-call answer. The flag is only ever set to true here, so once
	 * any IPv6 address has been seen, later IPv4 addresses still return true. An unresolvable name
	 * is logged and leaves the flag as it was.
	 */
	public boolean getIPType(String serverAddr) {
		try {
			InetAddress addr = InetAddress.getByName(serverAddr);
			if (addr instanceof Inet6Address) {
				isIPv6 = true;
			}
		} catch (UnknownHostException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		return isIPv6;
	}
	
	
	static final String className = LocationPlugin.class.getName();
	public static final Logger logger = Logger.getLogger(LocationPlugin.class.getName());
	
	public static final String PREF_MANUAL_MODE_VISIBLE = "manualModeVisible";

	public static final String PREF_MANUAL_MODE_SELECTED = "manualModeSelected";
	
	public static final String PREF_SHOW_PROF_WINDOW = "showProfWindow";
	
	public static final String PREF_ADVANCED_VIEW = "advancedView";
	
	/**
	 * User supplied preference key: user opts in to location information exchanges.
	 */
	public static final String PREF_SHARE_INFO = "optIn";

	public static final String PREF_LOGIN_RESPONSE_DELAY = "loginResponseDelay";

	public static final String PREF_LOCATION_SAVED = "locationSaved";	
	
	/**
	 * Extension point preference key. 
	 * Forces manual mode.
	 */
	public static final String PREF_FORCE_MANUAL_MODE = "forceManualMode";

	
    /**
     * Set when a new-location alert has to wait because the location query is still pending. The
     * license callbacks and the delayed job in onLocationChange each clear it before sending, so
     * the alert goes out at most once per deferral.
     */
    private boolean isAlertPendingByAdvanced = false;
	
	/**
	 * Delay before the first heartbeat after login or after new heartbeat parameters are set.
	 */
	private static final int HEARTBEAT_DELAY = 3000; // in ms

	/**
	 * Only used to format where-was timestamps in FINEST log lines.
	 */
	private static final SimpleDateFormat sdfTimestamp = new SimpleDateFormat("h:mm a EEE");

	/**
	 * Whether the plugin treats the user as logged in. It gates testNetLocation, decides between
	 * the location and logged-out heartbeat payloads, and stops the deferred alert job from firing
	 * after logout.
	 */
	private boolean loggedIn = false;
	
	/**
	 * Must be true for the logout branch of loggedIn to reset location state; this class only ever
	 * clears it.
	 */
	boolean isInitialized;

	/**
	 * Last activity flag passed to onLocationChange. A change in activity forces a full update
	 * even when force is false.
	 */
	private boolean currentActive = true;
	
	/**
	 * Whether the local network location is a valid network.
	 * When the user moves to an invalid network, the current location is cleared.
	 */
	private boolean connectedToNetwork = false;

	/**
	 * Passed to NativeNetInfo and also gates the INFO-level request and answer counts in WasAtJob.
	 */
	boolean nlsDebug = false;

	/**
	 * True once configureServer has found a non-empty, non-loopback server address. Later
	 * configureServer calls return at once, and several methods require it before building
	 * requests.
	 */
	public boolean laServerValid = false;

	/**
	 * False when the current netmask covers a single host. Copied into the share flag of each new
	 * profile config built from a server response.
	 */
	public boolean shareableNetworkLocation = true;

	/**
	 * Set on login and consumed once by the next TestLocationJob run, which then clears it.
	 */
	public boolean forceNoticeOnTestNetLocation = false;

	boolean manualMode = false;
	
	/**
	 * Whether the current network matched a locally stored profile. It decides whether
	 * copyResponseFields replaces currentLocConfig with a fresh config, and whether
	 * onLocationChange treats the network as a new location.
	 */
	public boolean matchfound = false;
	
	public boolean networkchanged = true;	
	
	/**
	 * Stays true until the server has answered, a query has failed, or configuration showed there
	 * is no server to ask. While true the "enabled" event property is false and new-location
	 * alerts are deferred.
	 */
	public boolean locationQueryPending = true;
	
	/**
	 * True until a usable location is known. onLocationChange shows the unknown text while it is
	 * set and sets it back to true when the network is not valid.
	 */
	public boolean locationUnknown = true;

	/**
	 * Created together with the plugin instance. It is scheduled on login, and cancelled on logout
	 * and by manualLocationsInit.
	 */
	TestLocationJob testLocationJob = new TestLocationJob();
	
	/**
	 * Created lazily by the first UDP heartbeat and reused for all later ones.
	 */
	private DatagramSocket datagramSocket = null;

	private String locationServerPort;
	/**
	 * Guards copyResponseFields and the body of onLocationChange, which both rewrite the current*
	 * fields and currentLocConfig from different job threads.
	 */
	private final Object currentLocationLock = new Object();
	/**
	 * Network snapshot from the last test. testNetLocation compares each new snapshot with it to
	 * detect a move to another network.
	 */
	public TestableNetLocation currentTNL = null;
	public InetAddressCache locationServerAddrCache;
	/**
	 * 0 means the profile file has not been loaded in this login cycle. The first login loads it
	 * and sets 1; clearLocProfile sets it back to 0 so the next login reloads it.
	 */
	public int loadLocConfig = 0;
	public LocProfileConfig currentLocConfig = new LocProfileConfig();
	public String currentLocation = "";
	public String currentPersonalLocation = "";
	public String currentSharedLocation = "";
	public String currentPostalCode = "";
	public String currentCountryCode = "";
	public NetLocation currentNetLoc = new NetLocation("", "", "", "");
	public String lastKnownCountryCode = null;
	public String lastKnownPostalCode = null;
	public String lastKnownPersonalLocation;
	public String timezoneIDs = null;
	private WasAtJob wasAtJob;
	private HeartbeatJob heartbeatJob;
	public SubmitLocationJob submitLocationJob;

	/**
	 * Callback for the license check started in loggedIn. On completion it tries to configure the
	 * server; if the result is unlicensed, no query can happen, so pending is cleared and any
	 * deferred new-location alert is sent right away.
	 */
	private IAdvancedLicense license = new IAdvancedLicense() {
		public void licenseCheckComplete() {
			configureServer();
			if (!AdvancedLicense.isLicensed()) {
				locationQueryPending = false;
				if (isAlertPendingByAdvanced) {
					isAlertPendingByAdvanced = false;
					sendNewLocationAlert();
				}
			}
		}

		// On error the server is not configured, but the pending state is cleared and a deferred
		// alert is sent, the same as in the unlicensed case.
		public void licenseCheckError() {
			locationQueryPending = false;
			if (isAlertPendingByAdvanced) {
				isAlertPendingByAdvanced = false;
				sendNewLocationAlert();
			}
		}
	};

	/**
	 * The constructor. 
	 */
	public LocationPlugin() {
		// Stores the singleton returned by getDefault, which the inner classes and the static
		// accessors use.
		plugin = this;

	}

    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Manual mode holds when the option is both visible and selected, or when the extension
        // preference forces it. For example visible=true, selected=false, force=false gives false,
        // and force=true alone gives true.
        manualMode = (getPreferenceStore().getBoolean(PREF_MANUAL_MODE_VISIBLE) &&
                      getPreferenceStore().getBoolean(PREF_MANUAL_MODE_SELECTED)) ||
                     (getPreferenceStore().getBoolean(PREF_FORCE_MANUAL_MODE));
        if(logger.isLoggable(Level.FINE) && getPreferenceStore().getBoolean(PREF_FORCE_MANUAL_MODE)){
        	logger.fine("Force to set manual mode as true.");
        }

        // configureServer runs only from this callback once a license check started by loggedIn
        // completes.
        AdvancedLicense.register(license);
        CommunityUtil.registerCommunityListener(new CommunityAdapter());
    }

	/**
	 * Starts from the BCS server-name preference, then prefers the host parsed from the advanced
	 * server base URL; if parsing throws, the preference value is returned.
	 */
	private String getServerAddrFromBcs() {
		String serverAddr = Platform.getPreferencesService().getString(
				"com.ibm.collaboration.realtime.bcs", "sametimeAdvancedServerName",
				"", null);
		try {
			serverAddr = HTTPUtils.getAdvancedServerBaseUrl().split(":")[1];
			serverAddr = serverAddr.substring(2);
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING,
						"Location Proxy support failed due to: " + e.getMessage());
			}
		}

		return serverAddr;
	}

	private String getServerPortFromBcs() {
		// The Server Port for the Location Service is at offset 2
		try {
			return HTTPUtils.getAdvancedServerBaseUrl().split(":")[2];
		} catch (Exception e){
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING,
						"Location Proxy support failed due to: " + e.getMessage());
			}
			return Platform.getPreferencesService().getString(
					"com.ibm.collaboration.realtime.bcs", "sametimeAdvancedServerPort",
					"", null);	
		}
	}

	/**
	 * Looks the account up by name and reads its password property. It returns "" when there is no
	 * account or no property, so callers never receive null.
	 */
	public static String retrievePassword(String accountId) {
		String result = null;
		Account acc = AccountsManagerFactory.getAccountsManager()
				.getAccountByName(accountId);
		if (acc != null){
			result = acc.getProperty("broadcastToolsPassword");
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * Sets up the location, where-was and heartbeat endpoints once per valid server. It returns at
	 * once if a valid server was already found, and skips everything when the advanced feature is
	 * off, the license is missing or manual mode is on. Only the feature-off case clears
	 * locationQueryPending here; the license callbacks clear it in the unlicensed case.
	 */
	@SuppressWarnings("unchecked")
	public void configureServer() {
		if (laServerValid)
			return;
			
		if (!PlatformUtil.isAdvancedEnabled() || !AdvancedLicense.isLicensed() || manualMode) {
			if (!PlatformUtil.isAdvancedEnabled()) {
				locationQueryPending = false;
			}
			logger.log(Level.INFO,LogMessages.noAdvancedLicense);

			return;
		}
		
		String serverAddr = getProperty("locationServerAddr");
		getIPType(serverAddr);
		// An address counts as valid only if it is non-empty and is not the IPv4 or IPv6 loopback
		// address.
		laServerValid = ((serverAddr != null) && (serverAddr.length() != 0) && (!serverAddr
				.equals("")))
				&& (!serverAddr.equals("127.0.0.1")) && (!serverAddr.equals("::1"));

		locationServerPort = getProperty("locationServerPort");

		// There are no explicit properties for locationServerAddr and
		// locationServerPort.
		// The server address and port can be specified in the
		// BCS configuration.
		// Try to use that info.

		if (!laServerValid && (locationServerPort == null || locationServerPort.length() == 0)) {
			// The BCS fallback is used only when the property address is invalid and no port
			// property is set. An explicit port with a bad address gets no fallback, and a
			// loopback address from BCS is taken but not marked valid.
			String bscServerAddr = getServerAddrFromBcs();
			if (!bscServerAddr.equals("")) {
				serverAddr = bscServerAddr;
				if (!serverAddr.equals("127.0.0.1") && !serverAddr.equals("::1"))
					laServerValid = true;
			}
			String bscServerPort = getServerPortFromBcs();
			if (!bscServerPort.equals(""))
				locationServerPort = bscServerPort;
		}

		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_163
					+ "[" + serverAddr + "]:" + locationServerPort);
		}

		// A port that does not parse as an integer nulls the address, so the address cache below
		// is built from null and later resolved() checks stop all server traffic.
		try {
			Integer.parseInt(locationServerPort);
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO)){
				logger.log(Level.INFO,Messages.LocationAwarenessPlugIn_165 + serverAddr + Messages.LocationAwarenessPlugIn_166 + locationServerPort);
			}
			serverAddr = null;
		}

		locationServerAddrCache = new InetAddressCache(serverAddr);
		InetAddressCache whereWasServerAddrCache = null;
		String whereWasServerAddr = getProperty("whereWasServerOverride");
		int whereWasServerHeartbeatPort = 0;
		long whereWasHeartbeatInterval = 0;

		// With no override property, the where-was job reuses the location server's address cache
		// and port. The heartbeat interval stays 0, so HeartbeatJob keeps its 30-minute default.
		if (whereWasServerAddr == null) {
			if (locationServerPort != null) {
				whereWasServerHeartbeatPort = Integer.parseInt(locationServerPort);
				whereWasServerAddrCache = locationServerAddrCache;
				createWasAtJob();
				wasAtJob.setParameters(whereWasServerAddrCache, whereWasServerHeartbeatPort);
			}
		} else {
			// The override has the form "name;port;interval". For example "host;1516;600000" gives
			// server "host", heartbeat port 1516 and an interval of 600000 ms.
			try {
				StringTokenizer st = new StringTokenizer(whereWasServerAddr, ";");
				String serverName = st.nextToken();
				int heartbeatPort = Integer.parseInt(st.nextToken());
				int heartbeatInterval = Integer.parseInt(st.nextToken());
				whereWasServerHeartbeatPort = heartbeatPort;
				whereWasHeartbeatInterval = heartbeatInterval;
				whereWasServerAddrCache = new InetAddressCache(serverName);
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_0,
								               new Object[] { serverName, new Integer(heartbeatPort), Character.valueOf('?'),
										               new Integer(heartbeatInterval) }
									            ));
				}
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)){
					logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_178
					                                         + whereWasServerAddr);
				}
				// Any missing token or bad number drops the where-was server: the where-was job
				// gets a null cache, so go(true) will refuse to run it, and no heartbeat job is
				// configured.
				whereWasServerAddrCache = null;
			}
			createWasAtJob();
			wasAtJob.setParameters(whereWasServerAddrCache, whereWasServerHeartbeatPort);
		}

		// A heartbeat is configured only when a where-was server is known. updateWasAt then
		// restarts it with the current sharing state.
		if (whereWasServerAddrCache != null) {
			if (heartbeatJob == null)
				heartbeatJob = new HeartbeatJob();

			heartbeatJob.setParameters(whereWasServerAddrCache, whereWasServerHeartbeatPort, whereWasHeartbeatInterval);
			updateWasAt();
		}

		// The submit job is created only when the location server is valid and resolved.
		createSubmitLocationJob();

		// Probes the network without a forced notice. The probe does nothing until loggedIn has
		// set loggedIn.
		testNetLocation(false);

		// Leaves the query pending only when an answer can still come, meaning a valid server
		// whose address resolved.
		locationQueryPending =  getDefault().laServerValid && getDefault().locationServerAddrCache.resolved();
	}

	/**
	 * loggedIn is cleared first so that the heartbeat run triggered by updateWasAt sends the
	 * logged-out payload, if a location heartbeat was ever sent.
	 */
	public void stop(BundleContext context) throws Exception {
		loggedIn = false;
		updateWasAt();
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static LocationPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Snapshot of the local network attributes plus the user and the server host and port. A
	 * GetLocationRequest is built only when the server is valid and resolved; without it
	 * queryLocation returns false at once.
	 */
	public class TestableNetLocation {
		NetLocation netLoc;
		String host, port;
		String location;
		String userID;
		GetLocationRequest request;

		TestableNetLocation(String ipAddress, String subnet, String netmask, String macAddr, String userID,
				String host, String port) {
			this.host = host;
			this.port = port;
			this.userID = userID;
			// Feeds the local IP address into the shared address-family flag, so an IPv6 local
			// address also switches URLs to the bracketed form.
			getIPType(ipAddress);
			netLoc = new NetLocation(ipAddress, macAddr, netmask, subnet);

			if (getDefault().laServerValid && getDefault().locationServerAddrCache.resolved()) {
				request = new GetLocationRequest();
				request.setNetLocation(netLoc);
				request.setUserID(userID);
			}
		}

		NetLocation getNetLoc() {
			return netLoc;
		}

		public String toString() {
			return userID + "/" + netLoc.toString();
		}

		/**
		 * Sends one GetLocation request. On success it clears pending, sets locationUnknown when
		 * both personal and shared locations are empty, and persists last-known values. On failure
		 * it builds a response from the current profile or a blank one. Either way the response
		 * goes through copyResponseFields, and the method returns true only when the server
		 * answered.
		 */
		boolean queryLocation() {
			boolean result = false;
			if (request == null) {
				logger.log(Level.WARNING, LogMessages.EclipsePlugin_191 + request);
				return result;
			}

			GetLocationResponse response = null;

			if (logger.isLoggable(Level.FINEST)) {
				logger.finest(LogMessages.EclipsePlugin_191 + toString());
			}

			// The loop runs exactly once, so n is always 1 in the catch block and there is no
			// retry.
			for (int n = 1; n > 0; n--) {
				try {					
					NLSSoapBindingStub proxy = null;
					// IPv6 literals are wrapped in brackets, as URL syntax requires, before the
					// port is appended.
					if (isIPv6) {
						proxy = new NLSSoapBindingStub(new URL(getUrlPrefix() + "[" + host + "]" + ":" + port
						   + "/NLS5/services/NLS5"), null);
					} else {
						proxy = new NLSSoapBindingStub(new URL(getUrlPrefix() + host + ":" + port
						   + "/NLS5/services/NLS5"), null);						
					}
					response = proxy.getLocation(request);
					locationQueryPending = false;
					
					// Unknown only when both the personal location and the shared postal location
					// are null or empty.
					locationUnknown = (response.getPersonalLocation() == null 
							|| response.getPersonalLocation().length() == 0) 
								&& (response.getSharedPostalLocation() == null 
										|| response.getSharedPostalLocation().length() == 0);
					result = true;
					
					// Country and postal code are stored only as a pair, when both are non-empty,
					// so a half answer does not overwrite the last-known pair.
					if (response.getSharedCountryCode() != null && response.getSharedCountryCode().length() != 0 && response.getSharedPostalCode() != null && response.getSharedPostalCode().length() != 0) {
						lastKnownCountryCode = response.getSharedCountryCode();
						lastKnownPostalCode = response.getSharedPostalCode();
						setProperty("lastKnownCountryCode",
								lastKnownCountryCode);
						setProperty("lastKnownPostalCode",
								lastKnownPostalCode);
					}
					if (response.getPersonalLocation() != null
							&& response.getPersonalLocation().length() != 0) {
						lastKnownPersonalLocation = response.getPersonalLocation();
						setProperty("lastKnownPersonalLocation",
								lastKnownPersonalLocation);
					}

				} catch (Exception e) {
					// Server failure. A profile with both a name and a personal location supplies
					// the response.
					if (n == 1) {
						String profileCity = "", profileState = "";
						String profileCountry = "";
						String personalLocation = "";

						// The shared postal location becomes "city, state, country"; for example
						// city "Austin", state "TX" and country "US" give "Austin, TX, US".
						// Missing parts stay empty, so a country alone gives ", , US".
						if (currentLocConfig.getProfile_name() != null
								&& currentLocConfig.getProfile_name() != ""
								&& currentLocConfig.getPersonal_loc() != null
								&& currentLocConfig.getPersonal_loc() != "") {
							
							locationUnknown = false;
							locationQueryPending = false;

							response = new GetLocationResponse();
							personalLocation = currentLocConfig.getPersonal_loc();
							response.setPersonalLocation(personalLocation);
							if (currentLocConfig.getCity() != null
									&& currentLocConfig.getCity() != ""){
								profileCity = currentLocConfig.getCity();
							}
							if (currentLocConfig.getState() != null
									&& currentLocConfig.getState() != ""){
								profileState = currentLocConfig.getState();
							}
							if (currentLocConfig.getCountry() != null
									&& currentLocConfig.getCountry() != ""){
								profileCountry = currentLocConfig.getCountry();
							}
							String temp_postal_code = "";
							if (currentLocConfig.getPostal_code() != null
									&& currentLocConfig.getPostal_code() != ""){
								temp_postal_code = currentLocConfig.getPostal_code();
							}
							response.setSharedCountryCode(profileCountry);
							response.setSharedPostalCode(temp_postal_code);
							String sharedPostalLocation = profileCity + ", "
									+ profileState + ", " + profileCountry;
							response.setSharedPostalLocation(sharedPostalLocation);
						} else {
							// With no usable profile the location becomes unknown and every
							// response field is set to "".
							locationUnknown = true;
							locationQueryPending = false;
							if (logger.isLoggable(Level.INFO)) {
								logger.log(Level.INFO, LogMessages.EclipsePlugin_192 + e.toString());
							}
							response = new GetLocationResponse();
							response.setPersonalLocation("");
							response.setSharedCountryCode("");
							response.setSharedPostalCode("");
							response.setSharedPostalLocation("");
						}
					}
				}
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, NLS.bind(
								               LogMessages.EclipsePlugin_193,
								               new Object[] {
										               response.getPersonalLocation(),
										               response.getSharedPostalLocation(),
										               response.getSharedCountryCode(),
										               response.getSharedPostalCode() }));
				}
			}
			// The location prefers the personal name and falls back to the shared location that
			// copyResponseFields may have built.
			copyResponseFields(netLoc, response);
			location = (currentPersonalLocation != null && currentPersonalLocation.length() != 0) ? currentPersonalLocation
					: currentSharedLocation;

			return result;
		}

		/**
		 * Runs a blank response through copyResponseFields so that the current postal and country
		 * codes are emptied under the same lock and rules as a real answer.
		 */
		void clearLocation() {
			GetLocationResponse response = new GetLocationResponse();
			response.setPersonalLocation("");
			response.setSharedCountryCode("");
			response.setSharedPostalCode("");
			response.setSharedPostalLocation("");
			location = "";

			copyResponseFields(netLoc, response);
		}

		/**
		 * Overload used to detect a network change, not an override of Object.equals. It matches
		 * when IP, subnet, netmask, MAC address (ignoring case) and request user ID are all equal.
		 * Null fields, or both sides lacking a request, raise a RuntimeException that is logged
		 * and gives false; a null argument also gives false.
		 */
		boolean equals(TestableNetLocation test) {
			boolean result = false;
			try {
				// The guard requires each side's netLoc, and each side's request, to be both null
				// or both non-null before the fields are compared.
				if (test != null && (test.netLoc != null || netLoc == null) && (test.request != null || request == null)
						&& (test.netLoc == null || netLoc != null) && (test.request == null || request != null)) {
					result = test.netLoc.getIpAddress().equals(netLoc.getIpAddress())
							&& test.netLoc.getSubnetID().equals(netLoc.getSubnetID())
							&& test.netLoc.getNetmask().equals(netLoc.getNetmask())
							&& test.netLoc.getMacAddr().equalsIgnoreCase(netLoc.getMacAddr())
							&& test.request.getUserID().equals(request.getUserID());
				}
			} catch (RuntimeException e) {
				logger.log(Level.INFO, "Runtime exception in TestableNetLocation.equals", e);
			}
			// When the result is false and FINEST logging is on, logs which fields differ;
			// exceptions while logging are caught so they cannot change the result.
			if (!result && logger.isLoggable(Level.FINEST)) {
				try {
					logger.log(Level.FINEST, "TestableNetLocation returns false:");
					if (test == null) {
						logger.log(Level.FINEST, "TestableNetLocation is null");
						return result;
					}

					if (test.netLoc == null && netLoc != null) {
						logger.log(Level.FINEST, "IPAddress different: "
						                                         + test.netLoc + ", "
						                                         + netLoc.getIpAddress());
						logger.log(Level.FINEST, "Subnet different: "
						                                         + test.netLoc + ", "
						                                         + netLoc.getSubnetID());
						logger.log(Level.FINEST, "Netmask different: "
						                                         + test.netLoc + ", "
						                                         + netLoc.getNetmask());
						logger.log(Level.FINEST, "Macaddr different: "
						                                         + test.netLoc + ", "
						                                         + netLoc.getMacAddr());
					} else if (test.netLoc != null && netLoc == null) {
						logger.log(Level.FINEST, "IPAddress different: "
						                                         + test.netLoc.getIpAddress() + ", "
						                                         + netLoc);
						logger.log(Level.FINEST, "Subnet different: "
						                                         + test.netLoc.getSubnetID() + ", "
						                                         + netLoc);
						logger.log(Level.FINEST, "Netmask different: "
						                                         + test.netLoc.getNetmask() + ", "
						                                         + netLoc);
						logger.log(Level.FINEST, "Macaddr different: "
						                                         + test.netLoc.getMacAddr() + ", "
						                                         + netLoc);
					} else if (test.netLoc != null && netLoc != null) {
						if (!test.netLoc.getIpAddress().equals(netLoc.getIpAddress()))
							logger.log(Level.FINEST, "IPAddress different: "
							                                         + test.netLoc.getIpAddress() + ", "
							                                         + netLoc.getIpAddress());
						if (!test.netLoc.getSubnetID().equals(netLoc.getSubnetID()))
							logger.log(Level.FINEST, "Subnet different: "
							                                         + test.netLoc.getSubnetID() + ", "
							                                         + netLoc.getSubnetID());
						if (!test.netLoc.getNetmask().equals(netLoc.getNetmask()))
							logger.log(Level.FINEST, "Netmask different: "
							                                         + test.netLoc.getNetmask() + ", "
							                                         + netLoc.getNetmask());
						if (!test.netLoc.getMacAddr().equalsIgnoreCase(netLoc.getMacAddr()))
							logger.log(Level.FINEST, "Macaddr different: "
							                                         + test.netLoc.getMacAddr() + ", "
							                                         + netLoc.getMacAddr());
					}

					if (test.request == null && request != null) {
						logger.log(Level.FINEST, "User id different: "
						                                         + test.request + ", "
						                                         + request.getUserID());
					} else if (test.request != null && request == null) {
						logger.log(Level.FINEST, "User id different: "
						                                         + test.request.getUserID() + ", "
						                                         + request);
					} else if (test.request == null) {
						logger.log(Level.FINEST, "test.request is null");
					} else if (!test.request.getUserID().equals(request.getUserID())) {
						logger.log(Level.FINEST, "User id different: "
						                                         + test.request.getUserID() + ", "
						                                         + request.getUserID());
					}
				} catch (RuntimeException e) {
					logger.log(Level.FINEST, "Exception logging TestableNetLocation.equals", e);
				}
			}
			return result;
		}

	}

	/**
	 * The argument is not read. It restarts the heartbeat with the sharing state from
	 * isLocationShared and saves the configuration.
	 */
	public void optIn(boolean shareInfo) {
		updateWasAt();
		saveConfig();
	}

	/**
	 * Called for each community login and logout. Logging in with the advanced feature on pushes
	 * the BCS settings into HTTPUtils and starts the license check. The first login also loads
	 * profiles, publishes a location and starts the jobs. Logging out of the last community clears
	 * location state and pauses the jobs.
	 */
	public void loggedIn(boolean loggingIn) {

		final String methodName = "loggedIn";
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(className, methodName, "loggingIn: "
			                                       + loggingIn);
		}
		// Without a default community nothing is done, not even the updateWasAt at the end.
		if (CommunityUtil.getDefaultCommunity() == null) {
			logger.log(Level.FINER, "loggedIn, default community is null");
			return;
		}
		if (loggingIn && PlatformUtil.isAdvancedEnabled()) {
			// Configure HTTP Connection parameters.
			IPreferencesService prefService = Platform.getPreferencesService();
			// Copies the BCS connection preferences, with passwords looked up through accounts,
			// into the property map that HTTPUtils uses for advanced-server requests.
			HashMap <String,Object> cp = new HashMap <String, Object> (10);
			cp.put("sametimeAdvancedServerName", prefService.getString(
					"com.ibm.collaboration.realtime.bcs", "sametimeAdvancedServerName", "",
					null));
			cp.put("sametimeAdvancedServerPort", prefService.getString(
					"com.ibm.collaboration.realtime.bcs", "sametimeAdvancedServerPort", "",
					null));
			cp.put("advancedServerConnectionType", new Integer(prefService.getInt(
					"com.ibm.collaboration.realtime.bcs", "advancedServerConnectionType",
					0, null)));
			cp.put("useHTTPS",
						   Boolean.valueOf(prefService.getString(
								           "com.ibm.collaboration.realtime.bcs", "useHTTPS",
								           "false", null)));
			cp.put("useHttpProxy",
						   Boolean.valueOf(prefService.getString(
								           "com.ibm.collaboration.realtime.bcs", "useHttpProxy",
								           "false", null)));
			cp.put("proxyHost",
						   prefService.getString("com.ibm.collaboration.realtime.bcs",
								           "proxyHost", "", null));
			cp.put("proxyPort",
						   prefService.getString("com.ibm.collaboration.realtime.bcs",
								           "proxyPort", "", null));
			cp.put("proxyUserName",
						   prefService.getString("com.ibm.collaboration.realtime.bcs",
								           "proxyUserName", "", null));
			String proxyPasswordId = prefService.getString(
					"com.ibm.collaboration.realtime.bcs", "broadcastToolsPasswordProxy", "", null);

			cp.put("broadcastToolsPasswordProxy", retrievePassword(proxyPasswordId));
			cp.put("reverseProxyBaseURL", prefService.getString(
					"com.ibm.collaboration.realtime.bcs", "reverseProxyBaseURL", "", null));
			cp.put("reverseProxyUserName", prefService.getString(
					"com.ibm.collaboration.realtime.bcs", "reverseProxyUserName", "", null));
			String reverseProxyPasswordId = prefService.getString(
					   "com.ibm.collaboration.realtime.bcs", "broadcastToolsPasswordReverse", "", null);

			cp.put("broadcastToolsPasswordReverse", retrievePassword(reverseProxyPasswordId));

			// Token login sends the community's login token and type with the auth URLs; otherwise
			// the advanced user name and the community password are sent.
			boolean useTokens = Boolean.valueOf(prefService.getString(
									   "com.ibm.collaboration.realtime.bcs", "useTokens", "false", null));

			if (useTokens) {
				cp.put("sametimeServerToken", CommunityAdapter
						.getCommunity().getLoginToken());
				cp.put("sametimeServerTokenType", CommunityAdapter
						.getCommunity().getLoginTokenType());
				cp.put("loginAuthUrl", prefService.getString(
						"com.ibm.collaboration.realtime.bcs", "loginAuthUrl", "", null));
				cp.put("loginSuccessUrl", prefService.getString(
						"com.ibm.collaboration.realtime.bcs", "loginSuccessUrl", "", null));				
			} else {
			    String username = CommunityAdapter.getAdvancedServerUserName();
				cp.put("broadcastUserName", username);
				cp.put("broadcastPassword", CommunityAdapter.getCommunity().getPassword());
				
			}

			String rootContext = prefService.getString(
					"com.ibm.collaboration.realtime.bcs", "rootContext", "", null);
			
			// The root context is set on LoginUtil as well as in the connection properties.
			LoginUtil.setRootContext(rootContext);

			cp.put(HTTPConnectivityConstants.AUTHENTICATION_CONTEXT, rootContext);			
			
			HTTPUtils.setConnectionProperties(cp);
			// The base URL is read after the connection properties have been set.
			String advancedServerBaseUrl = HTTPUtils.getAdvancedServerBaseUrl();
			if (advancedServerBaseUrl != null) {
				// don't contact the server if everything is blank
				if (!advancedServerBaseUrl.equals("http://")){
					AdvancedLicense.setServer(advancedServerBaseUrl);
					AdvancedLicense.checkLicense();
				}
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.EclipsePlugin_36, Boolean.valueOf(loggingIn),
						               Boolean.valueOf(CommunityUtil.isAnyCommunityLoggedIn())));
		}
		// The login work below runs only on the transition from not logged in to logging in; later
		// logins from other communities just log.
		if ( (!loggedIn) && (loggingIn) ) {
			loggedIn = true;

			logger.log(Level.FINE, LogMessages.EclipsePlugin_199);

			forceNoticeOnTestNetLocation = true;

			locationUnknown = true; // Start out with this set until an answer comes back
			
			// The profile file is loaded once per login cycle; clearLocProfile sets the marker
			// back to 0.
			if (loadLocConfig == 0) {
				LocProfileMgr.getDefault().loadLocProfileConfigFile();
				loadLocConfig = 1;
			}
			// Forces a publish so the UI shows an initial, usually unknown, state right away.
			this.onLocationChange(true, true);
			
			// manualLocationsInit cancels the test job, but the schedule call below still runs
			// afterwards.
			if (manualMode) {
				logger.log(Level.FINEST,LogMessages.manualmode_on_run_init);
				manualLocationsInit();
			}

			// testLocationJob is created with the plugin instance.
			testLocationJob.schedule();
			// heartbeatJob and wasAtJob exist only if configureServer set up a where-was server.
			if (heartbeatJob != null) {
				heartbeatJob.schedule(HEARTBEAT_DELAY);
			}
			if (wasAtJob != null) {
				wasAtJob.go(true);
			}
		}
		else {
			if (loggingIn)
				logger.log(Level.FINEST, "Logging in, logged in already set to true");
		}

		// A reset happens only when this call is a logout and no community is still logged in.
		if ( (!loggingIn) && (!CommunityUtil.isAnyCommunityLoggedIn()) ) {
			// Without isInitialized the logout only clears loggedIn and keeps the rest of the
			// location state.
			if (isInitialized){
				logger.log(Level.FINEST, "No more communities logged in, resetting location");
				loggedIn = false;

				updateWasAt();

				logger.log(Level.FINER, LogMessages.EclipsePlugin_200);
				currentPersonalLocation = "";
				currentSharedLocation = "";
				currentPostalCode = "";
				locationUnknown = true;
				clearLocProfile();
				this.onLocationChange(true, true);
				testLocationJob.cancel();
				if (heartbeatJob != null) {
					heartbeatJob.go(false);
					logger.log(Level.INFO, LogMessages.EclipsePlugin_50);
				}
				if (wasAtJob != null) {
					wasAtJob.go(false);
				}
				
				// Pending goes back to true so the next login waits for a fresh server answer.
				locationQueryPending = true;
				isAlertPendingByAdvanced = false;
				isInitialized = false;
			} else {
				logger.log(Level.FINEST, "Logging out but initialized is false!");
				loggedIn = false;
			}
		}
		else {
			if (!loggingIn)
				logger.log(Level.FINEST, "Logging out, still communities logged in");
		}
		// Runs on every call that has a default community, restarting the heartbeat under the
		// current sharing state.
		updateWasAt();

		logger.exiting(className, methodName);
	}

	/**
	 * Creates the submit job at most once, and only when the location server is valid and
	 * resolved.
	 */
	private void createSubmitLocationJob() {
		if (submitLocationJob != null)
			return;
		if (!(getDefault().laServerValid && getDefault().locationServerAddrCache.resolved()))
			return;
		if ((locationServerAddrCache == null) || (!locationServerAddrCache.resolved())) {
			if (locationServerAddrCache == null)
				logger.log(Level.INFO, LogMessages.EclipsePlugin_201);
			else {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_202, locationServerAddrCache
							                                               .getHostName(), locationServerAddrCache.getIpAddress()));
				}
			}
			return;
		}
		submitLocationJob = new SubmitLocationJob();
	}

	private void copyResponseFields(NetLocation netLoc, GetLocationResponse response) {
		if (response == null)
			return;
		synchronized (currentLocationLock) {
			if (isIPv6){
				shareableNetworkLocation = (!netLoc.getNetmask().equals("128"));
			} else {
				shareableNetworkLocation = (!netLoc.getNetmask().equals("255.255.255.255"));
			}
			// Null codes become "" so later string concatenation and comparisons do not see null.
			currentPostalCode = response.getSharedPostalCode();
			if(currentPostalCode == null){
				currentPostalCode = "";
			}
			currentCountryCode = response.getSharedCountryCode();
			if(currentCountryCode == null){
				currentCountryCode = "";
			}
			String sharedCity = response.getSharedCity() == null ? "" : response.getSharedCity();
			String sharedStateProvince = response.getSharedStateProvince() == null ? "" : response.getSharedStateProvince();
			String sharedCountry = response.getSharedCountryCode() == null ? "" : response.getSharedCountryCode();
			
			// The shared location is built from city, state and country only while
			// currentSharedLocation still holds the empty literal, so a name built earlier is
			// kept.
			if (currentSharedLocation == ""){
				// Build the shared location from the location information in GetLocationResponse
				currentSharedLocation = generateProfileName(sharedCity, sharedStateProvince, sharedCountry);
			}
			
			// A null personal location falls back to the shared location.
			currentPersonalLocation = response.getPersonalLocation();
			if (currentPersonalLocation == null){
				currentPersonalLocation = currentSharedLocation;
			}
			// An unmatched network outside manual mode gets a fresh config from this response.
			// Otherwise the last-known network properties are saved and the stored profile for
			// this network, if there is one, is adopted.
			if (!matchfound &&  !getManualMode() ) {
				// if this is a new location, clear out the fields we don't have.
				logger.log(Level.INFO, LogMessages.EclipsePlugin_43);
				setCurrentLocationConfig(response);
			}
			else {
				if(logger.isLoggable(Level.FINER)){
					logger.log(Level.FINER, "copyResponseFields: Match found for " + netLoc);
				}
				updateLocationProperties(netLoc);
				LocProfileConfig testLoc = LocProfileMgr.getDefault().locationIsInLocalStore(netLoc);
				if (testLoc != null)
					currentLocConfig = testLoc;
			
			}
		}
	}

	/**
	 * Replaces currentLocConfig with a config built from the response, or with blank fields when
	 * the response is null. The network address comes from currentNetLoc and the share flag from
	 * shareableNetworkLocation. A null response leaves the personal location unset, so
	 * onLocationChange supplies a placeholder later.
	 */
	private void setCurrentLocationConfig(GetLocationResponse response) {
		LocProfileConfig newConfig = new LocProfileConfig();

		if (response != null) {
			String personalLoc = currentPersonalLocation != null && currentPersonalLocation.length() != 0 ? currentPersonalLocation : currentSharedLocation; 
			newConfig.setPersonal_loc(personalLoc);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, LogMessages.EclipsePlugin_44 + currentPersonalLocation);
			logger.log(Level.FINER, LogMessages.EclipsePlugin_46 + currentNetLoc.getSubnetID());
			logger.log(Level.FINER, LogMessages.EclipsePlugin_47 + currentNetLoc.getMacAddr());
			logger.log(Level.FINER, LogMessages.EclipsePlugin_48 + currentPostalCode);
			logger.log(Level.FINER, LogMessages.EclipsePlugin_49 + currentCountryCode);
		}
		// A real response clears any deferred alert, because the location is now known.
		if (response != null) {
			newConfig.setCity(response.getSharedCity());
			newConfig.setState(response.getSharedStateProvince());
			newConfig.setPostal_code(response.getSharedPostalCode());
			newConfig.setTimezone(response.getSharedTimezone());
			newConfig.setCountry(response.getSharedCountryCode());
			isAlertPendingByAdvanced = false;
		} else {
			newConfig.setCity("");
			newConfig.setState("");
			newConfig.setPostal_code("");
			newConfig.setTimezone("");
			newConfig.setCountry("");
		}

		newConfig.setNetAddr(currentNetLoc.getSubnetID(), currentNetLoc.getMacAddr());
		newConfig.setShare_loc(shareableNetworkLocation);
		currentLocConfig = newConfig;
	}


	/**
	 * Events are posted only when the AllowLocationBroadcast policy allows it, and they are tagged
	 * with the event handler source ID.
	 */
	public void postMessageEvent(MessageEvent event){
		if (isEnabled())
		{
			event.setSourceID("com.ibm.collaboration.realtime.locationawareness.eventhandler");
			MessageProcessor.getInstance().postMessageEvent(event);
		}
	}

	public boolean getManualMode() {
		return manualMode;
	}

	/**
	 * Builds "user/ip/mac" for log lines; the address part is empty when the snapshot has no
	 * netLoc.
	 */
	private String getTestNetLocationDisplay(TestableNetLocation tnl) {
		NetLocation netLoc = tnl.getNetLoc();

		String info = tnl.userID + "/" + ( netLoc != null ? (netLoc.getIpAddress() + "/" + netLoc.getMacAddr()) : "" );
		return info;
	}

	/**
	 * Probes the route to the server and reacts to network changes. It does nothing without a
	 * resolved server, a port and a login. A new valid network is looked up in the local store and
	 * queried. A new invalid network clears the location. The same network is queried again only
	 * if it is valid and the last query failed.
	 */
	private void testNetLocation(boolean forceNotice) {
		if(logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE, "Trace entering method: testNetLocation({0})", forceNotice);
		}
		// Nothing to go test.
		if ((locationServerAddrCache == null) || (!locationServerAddrCache.resolved())) {
			if(logger.isLoggable(Level.FINE)){
				logger.log(Level.FINE, "testNetLocation no location server");
			}
			return;
		}
		if (locationServerPort == null) {
			logger.log(Level.FINE, "testNetLocation: location server port is null");
				return;}

		if (!loggedIn) {
			logger.log(Level.FINE, "testNetLocation not logged in");
			return;
		}

		NetLocation netLoc;
		
		// The numeric address of the cache is used both for the route probe and as the SOAP host.
		String serverAddr = locationServerAddrCache.getIpAddress();
		getIPType(serverAddr);
		
		if ((locationServerAddrCache == null) || (!locationServerAddrCache.resolved())) {
			if (locationServerAddrCache == null)
				logger.log(Level.INFO, LogMessages.EclipsePlugin_216);
			else {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_217, locationServerAddrCache
							                                               .getHostName(), locationServerAddrCache.getIpAddress()));
				}
			}
			netLoc = new NetLocation("0.0.0.0", "", "", "");
		} else {
			netLoc = getLocalNetLocation(serverAddr);
		}

		if(logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE, "testNetLocation: " + netLoc);
		}

		// The snapshot's request carries the local user ID, so a change of user also counts as a
		// new location.
		TestableNetLocation test = new TestableNetLocation(netLoc.getIpAddress(), netLoc.getSubnetID(), netLoc.getNetmask(), netLoc
				                                                           .getMacAddr(), getLocalUserID(), serverAddr, locationServerPort);
		// force always equals newNetLoc, so the invalid-network branch below always publishes with
		// force set.
		boolean newNetLoc = !test.equals(currentTNL);
		boolean force = newNetLoc;
		if (newNetLoc) {
			if(logger.isLoggable(Level.FINE)){
				logger.log(Level.FINE, "testNetLocation new location: " + getTestNetLocationDisplay(test) + ", old: "
						                                   + getTestNetLocationDisplay(currentTNL) + ", force = " + force);
			}
			// On a valid network a local profile match is recorded before the query, because
			// copyResponseFields reads matchfound.
			if (netLoc.isValidNetwork()) {
				// There is an address. See if we can find a location.
				if (logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE, NLS.bind(LogMessages.EclipsePlugin_220, getTestNetLocationDisplay(test),
							getTestNetLocationDisplay(currentTNL)));
				}
				LocProfileConfig testLoc = LocProfileMgr.getDefault().locationIsInLocalStore(netLoc);
				matchfound = testLoc != null;
				currentNetLoc = netLoc;
				if (test.queryLocation()) {
				if(logger.isLoggable(Level.FINE)){
			          logger.log(Level.FINE, "testNetLocation queryLocation returns true");
				}
					connectedToNetwork = true;
				}
				currentTNL = test;
				this.onLocationChange(true, true);
			} else {
				if (logger.isLoggable(Level.FINE)){
					logger.fine(LogMessages.EclipsePlugin_222 + getTestNetLocationDisplay(test));
				}
				// Moving to an invalid network becomes the current snapshot with cleared location
				// fields, so returning to the previous network counts as a change.
				currentTNL = test;	
				connectedToNetwork = false;
				currentTNL.clearLocation();
				locationUnknown = true;
				locationQueryPending =false;
				this.onLocationChange(true, force);
			}
		} else {
			logger.log(Level.FINE, "testNetLocation old location");
			
			// Same network as before: it is queried again only if it is valid and the last query
			// did not reach the server.
			if (netLoc.isValidNetwork() && !connectedToNetwork) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, NLS.bind(LogMessages.EclipsePlugin_223, test.toString(), currentTNL.toString()));
				}
				if (currentTNL.queryLocation()) {
					connectedToNetwork = true;
				}
				this.onLocationChange(true, forceNotice);
			}
		}
	}

	/**
	 * Throws NullPointerException when there is no default community; the logged-out heartbeat
	 * path catches that case.
	 */
	public String getLocalUserID() {
		String userID=CommunityUtil.getDefaultCommunity().getUserId();
		if(logger.isLoggable(Level.FINEST)){
		    logger.finest(LogMessages.EclipsePlugin_54 + userID);
		}
		return userID;
	}

	/**
	 * Probes the local route toward serverAddr through NativeNetInfo. For IPv6 it records the
	 * local MAC address, for IPv4 the default router's MAC address. A null or blank address
	 * returns a NetLocation whose fields are all null.
	 */
	public NetLocation getLocalNetLocation(String serverAddr) {
		if (serverAddr != null
				&& (serverAddr != ""
				&& serverAddr.trim().length() != 0) ){
				
			NativeNetInfo netInfo = new NativeNetInfo(serverAddr, nlsDebug);
			getIPType(serverAddr);

			NetLocation netLoc = new NetLocation(netInfo.getDefaultRouteLocalIpAddr(), isIPv6 ? netInfo.getDefaultRouteLocalMacAddr() : netInfo.getDefaultRouterMacAddr(), 
					netInfo.getDefaultRouteIpMask(), netInfo.getDefaultRouteIpSubnet());

			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST, NLS.bind(LogMessages.EclipsePlugin_225, new Object[] {
					netInfo.getDebugInfo(), Character.valueOf('?'), Character.valueOf('?') }));

			if(logger.isLoggable(Level.FINE)){
				logger.fine("netLoc: " + netLoc.toString());
			}

			return netLoc;
		} else {
			return new NetLocation(null, null, null, null);
		}
	}

	/**
	 * Reads the AllowLocationBroadcast policy of the default community. It returns false while no
	 * policy is available, and otherwise returns the policy's Boolean value.
	 */
	public static boolean isEnabled() {
		Policy policy = PolicyCache.getInstance().getDefaultCommunityPolicy(
		        "AllowLocationBroadcast",
		        (byte) 2, true);
		
		if (policy != null) {
			return ((Boolean) policy.getAttrValue()).booleanValue();
		} else {
			return false;
		}
	}

	/**
	 * Manual mode start: stops automatic probing and shows a default label, or the not-shared
	 * label. It then restores the profile whose personal location equals the saved
	 * manualModeLastLocation property, stopping at the first match, and publishes the result.
	 */
	public void manualLocationsInit() {
		final String methodName = "manualLocationsInit";
		logger.entering(className, methodName);
		
		testLocationJob.cancel();
		
		currentLocation = Messages.set_my_location;
		boolean lastLocationFound = false;

		if (!isLocationShared(currentLocConfig)) {
			currentLocation = Messages.LocationAwarenessPlugIn_199;
		}

		String lastSelected = getProperty("manualModeLastLocation");

		if (lastSelected != null) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, LogMessages.last_selected_location, lastSelected);
			}

			for (int i = 0; i < LocProfileMgr.getDefault().getAllProfileConfigs().size(); i++) {
				LocProfileConfig tmpConfig = LocProfileMgr.getDefault().getAllProfileConfigs().get(i);

				if (tmpConfig.getPersonal_loc().equals(lastSelected)) {
					currentLocConfig = tmpConfig;
					lastLocationFound = true;
					currentLocation = tmpConfig.getPersonal_loc();

					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, LogMessages.last_selected_in_configs,
								tmpConfig.getPersonal_loc());
					}

					break;
				}
			}
		}

		if (logger.isLoggable(Level.FINEST)) {
			if (!lastLocationFound) {
				logger.log(Level.FINEST, LogMessages.no_last_selected_found);
			}

			logger.log(Level.FINEST, LogMessages.current_location, currentLocation);
		}

		// The second argument passes lastLocationFound where other callers pass the
		// locationUnknown flag.
		sendLocationChangeMessageEvent(currentLocConfig, lastLocationFound);

		if (isEnabled()) {
			updateAllCommunities();
		}
		
		logger.exiting(className, methodName);
	}
	
	/**
	 * When false, a new unmatched location gets a placeholder personal name in onLocationChange.
	 */
	private boolean isLocationNamed = false;
	
	public void setLocationNamed(boolean isNamed) {
		isLocationNamed = isNamed;
	}
	
	/**
	 * Recomputes the display text and, when forced or when activity changes, re-probes the network
	 * and decides whether this is a new, unmatched location. The holder of currentLocationLock
	 * publishes a change event; communities are updated outside the lock when the policy allows.
	 */
	public void onLocationChange(boolean activity, boolean force) {
		if(logger.isLoggable(Level.FINER)){
			logger.log(Level.FINER, "Trace entering method: LocationPlugin.onLocationChange({0}, {1})", new Object[]{ activity, force});
		}
		// The display text is set by a chain in which later rules override earlier ones: shared
		// location if empty, unknown text, pending text, set-my-location when there is no valid
		// server, the profile's personal name, and finally the not-shared text.
		synchronized (currentLocationLock) {
			String serverAddr = "";
			NetLocation netLoc;
			
			if(logger.isLoggable(Level.FINER)){
				logger.log(Level.FINER, "LocationPlugin.onLocationChange: currentLocation={0}, locationUnknown={1}", new Object[]{currentLocation , locationUnknown});
			}
			
			if (currentLocation == null || currentLocation.length() == 0)
			{
				currentLocation = currentSharedLocation;
			}
			
			if (locationUnknown)
			{
				currentLocation = Messages.LocationAwarenessPlugIn_197;
			}

			if (locationQueryPending && locationServerAddrCache != null 
					&& getDefault().laServerValid && !getDefault().locationServerAddrCache.resolved())
			{
				currentLocation = Messages.LocationAwarenessPlugIn_198;
			}
			
		    if (!getDefault().laServerValid)
			{
				currentLocation = Messages.set_my_location; 
			}

			// Set the current location based on the profile value if that value is specified.
		    if(currentLocConfig != null && currentLocConfig.getPersonal_loc() != null) {
		    	currentLocation = currentLocConfig.getPersonal_loc();
		    }

			if(!isLocationShared(currentLocConfig))
			{
				currentLocation = Messages.LocationAwarenessPlugIn_199; 
			}
		    
			if(logger.isLoggable(Level.FINER)){
				logger.log(Level.FINER, "LocationPlugin.onLocationChange: currentLocation={0}", currentLocation);
			}
			// The heartbeat restarts even when the early exit below is taken.
			updateWasAt();

			// Example: activity true, currentActive true and force false return here, so repeated
			// activity reports do not re-probe the network.
			if (!(force || activity != currentActive)) {
				if(logger.isLoggable(Level.FINER)){
					logger.log(Level.FINER, "onLocationChange middle exit: " + currentActive);
				}
				return;
			}
			currentActive = activity;
			
			if((locationServerAddrCache != null) && locationServerAddrCache.resolved()) {
				serverAddr = getDefault().locationServerAddrCache.getIpAddress();
			} 
			
			// Without a resolved location server the community host is probed instead. If its name
			// cannot be resolved, the loopback address of the current family is used.
			if (serverAddr == "" || serverAddr == null){
				try {
					CommunityInternal community = CommunityUtil.getDefaultCommunity();
					if(community != null && community.getHost() != null){
						serverAddr = InetAddress.getByName(community.getHost()).getHostAddress();
					}
				} catch (UnknownHostException e) {
					if (isIPv6){
						serverAddr = "::1";
					} else {
						serverAddr = "127.0.0.1";
					}
				}
			}
			
			netLoc = getLocalNetLocation(serverAddr);

			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_76, new Object[] {
						                                                          getProperty("lastKnowncurrentSubnetID"),
						                                                          netLoc.getSubnetID(),
						                                                          getProperty("lastKnowncurrentMacAddr"),
						                                                          netLoc.getMacAddr() }));
			}
			
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.EclipsePlugin_114, new Object[] {
						                                                               currentNetLoc.getSubnetID(), currentNetLoc.getMacAddr(),
						                                                               netLoc.getSubnetID(), netLoc.getMacAddr() }));
			}
			
			// Only a valid network can produce a new-location decision.
			boolean netLocChangeExpected = netLoc.isValidNetwork();
			
			if(logger.isLoggable(Level.FINER)){
				logger.log(Level.FINER, "LocationPlugin.isAValidLocation: " +
						"validNetwork={0}, matchfound={1}, locationUnknown={2}, loggedIn={3}",
						new Object[]{ netLocChangeExpected, matchfound, locationUnknown, loggedIn });
			}

			// A new location needs a valid network, no stored match, an unknown location and a
			// login; otherwise the else branch resets matchfound and locationUnknown.
			boolean isAValidLocation = netLocChangeExpected && !matchfound && locationUnknown && loggedIn;

			logger.log(Level.FINER, "LocationPlugin.isAValidLocation: returning {0}", Boolean.valueOf(isAValidLocation));
			
			if (isAValidLocation)
			{
				logger.log(Level.INFO, LogMessages.EclipsePlugin_82);
				// A blank config replaces the current one before the store lookup, so a missed
				// lookup leaves no stale profile fields.
				currentNetLoc = netLoc;
				setCurrentLocationConfig(null);

				if(logger.isLoggable(Level.FINER)){
					logger.log(Level.FINER, "locationIsInLocalStore: currentLocation " + currentNetLoc);
				}

				LocProfileConfig tmpConfig = LocProfileMgr.getDefault().locationIsInLocalStore(currentNetLoc);
				matchfound = tmpConfig != null;

				logger.log(Level.FINER, "Trace exiting method: locationIsInLocalStore({0})", Boolean.valueOf(matchfound));

				// A stored match supplies the profile, and its city, state and country rebuild the
				// shared location when the profile is named.
				if (matchfound) {
					isAlertPendingByAdvanced = false;
					currentLocConfig = tmpConfig;
					if (currentLocConfig != null && currentLocConfig.getProfile_name() != null
							&& (!currentLocConfig.getProfile_name().equals("")))
					{
						currentLocation = currentLocConfig.getPersonal_loc();
					    currentCountryCode = currentLocConfig.getCountry();
					    String currentCity = "";
					    String currentState = "";
					    String currentCountry = "";
					    if(currentLocConfig != null){
					    	currentCity = currentLocConfig.getCity();
					    	currentState = currentLocConfig.getState();
					    	currentCountry = currentLocConfig.getCountry();
					    }
					    currentSharedLocation = generateProfileName(currentCity, currentState, currentCountry);
					}
					updateLocationProperties(netLoc);

				} else {
					// The alert is skipped when the profile window preference is on.
					if (!getDefault().getPreferenceStore().getBoolean(LocationPlugin.PREF_SHOW_PROF_WINDOW)) {
						if (!locationQueryPending) {
							isAlertPendingByAdvanced = false;
							sendNewLocationAlert();
						} else {
							// Send the alert later if the location query is still pending
							isAlertPendingByAdvanced = true;
							// The deferred alert fires after 10000 ms only if the flag is still
							// set and the user is still logged in; a license callback may already
							// have consumed it.
							Job job = new Job("location query timeout job") {
								protected IStatus run(
										IProgressMonitor monitor) {
									if (isAlertPendingByAdvanced) {
										if (loggedIn) {
											isAlertPendingByAdvanced = false;
											sendNewLocationAlert();
										}
									}
									return Status.OK_STATUS;
								}
							};
							job.schedule(10000);
						}
					}
					
					// An unnamed new location gets the new-location text in manual mode and the
					// unnamed text otherwise.
					if(!isLocationNamed && currentLocConfig != null)
					{
						if(getDefault().getManualMode())
						{
							currentLocConfig.setPersonal_loc(
								Messages.bind(Messages.newLocation, ""));
						}
						else
						{
							currentLocConfig.setPersonal_loc(
								Messages.bind(Messages.unnamed_location, ""));
						}
					}

					updateLocationProperties(netLoc);
				}
				// After the new-location handling the location counts as known, whatever the store
				// lookup found.
				locationUnknown = false;

			} else {				
				logger.log(Level.FINER, "LocationPlugin.onLocationChange: clearing netLoc");
				// Matching and knowledge are reset so that the next forced call can treat the
				// network as new again.
				matchfound = false;
				locationUnknown = true;

				// When logged out the network snapshot is blanked; when logged in the invalid
				// snapshot is kept.
				if (loggedIn == false) {
					currentNetLoc = new NetLocation("", "", "", "");
				} else {
					currentNetLoc = netLoc;
				}
			}
			
			if(logger.isLoggable(Level.FINER)){
				logger.log(Level.FINER, "LocationPlugin.onLocationChange: sendLocationChangeMessageEvent(locationUnknown={0}, Profile_name={1}, Personal_loc={2})", new Object[]{ locationUnknown, currentLocConfig.getProfile_name(), currentLocConfig.getPersonal_loc()});
			}
			
			// Publishes the current config with the locationUnknown flag computed above.
			sendLocationChangeMessageEvent(currentLocConfig,locationUnknown);
			
		}
		// Community updates happen outside the lock and only when the broadcast policy allows
		// them.
		if (isEnabled()) {
			updateAllCommunities();
		}
		
		logger.log(Level.FINER, "Trace exiting method: LocationPlugin.onLocationChange()");
	}
	
	/**
	 * Joins the non-empty parts with ", "; when all parts are empty the unnamed-location text is
	 * returned. For example ("Paris", "", "FR") gives "Paris, FR".
	 */
	private String generateProfileName(String city, String state, String country){
		String profile_name = NLS.bind(Messages.unnamed_location,"");
		ArrayList arrList = new ArrayList(3);
		if(city != null && !city.equals("")){
			arrList.add(city);
		}
		if(state != null && !state.equals("")){
			arrList.add(state);
		}
		if(country != null && !country.equals("")){
			arrList.add(country);
		}
		if(arrList.size() > 0){
			profile_name = "";
			String[] profile_name_values = (String[]) arrList.toArray(new String[]{});
			for (int i = 0; i < profile_name_values.length; i++) {
				if(i != 0){
					profile_name += ", ";
				}
				profile_name += profile_name_values[i]; 
			}
		}
		return profile_name;
	}
	
	/**
	 * Posts a location-change event built from the given config. "enabled" is true only when
	 * logged in with no query pending, and "postalLocation" joins city, state and country without
	 * skipping empty parts. Posting still goes through the policy check in postMessageEvent.
	 */
	public void sendLocationChangeMessageEvent(LocProfileConfig configInfo, boolean locationUnknown) {
		MessageEvent locChange = new MessageEvent(MessageEventConstants.ImConnectionStatusLocationChange);
		locChange.setSourceID(getId());
		locChange.setProperty("location", configInfo.getPersonal_loc());
		locChange.setProperty("active", currentActive);
		locChange.setProperty("notSharing", !isLocationShared(configInfo));
		locChange.setProperty("locationUnknown", locationUnknown);
		locChange.setProperty("enabled", ((loggedIn & (!locationQueryPending))));
		locChange.setProperty("countryCode", configInfo.getCountry());
		locChange.setProperty("postalCode", configInfo.getPostal_code());
		locChange.setProperty("postalLocation",
				configInfo.getCity() + ", "
						+ configInfo.getState() + ", "
						+ configInfo.getCountry());
		

		
		postMessageEvent(locChange);

		if (logger.isLoggable(Level.INFO))
		{
			if (currentTNL != null)
			{
				logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_208 + currentLocation + Messages.LocationAwarenessPlugIn_209 + currentTNL.toString() + ")");
			}
		}
	}

	/**
	 * Replaces the current config with a blank one and clears the load marker, so the next login
	 * reloads the profile file.
	 */
	public void clearLocProfile() {
		String profile_name;
		String city, state, postal_code, country;
		LocProfileConfig locConfig = new LocProfileConfig();
		profile_name = "";
		locConfig.setPersonal_loc(profile_name);
		city = state = postal_code = country = "";
		locConfig.setCity(city);
		locConfig.setState(state);
		locConfig.setCountry(country);
		locConfig.setNetAddr(null, null);
		locConfig.setPostal_code(postal_code);
		currentLocConfig = locConfig;
		getDefault().loadLocConfig = 0;
	}

	/**
	 * Raises the new-location alert unless manual mode is forced. A system job starts after 2000
	 * ms and, while the policy is still missing, retries every 3000 ms for up to 20 retries, so it
	 * gives up about 62 s after the call.
	 */
	private void sendNewLocationAlert() {
		if (getPreferenceStore().getBoolean(LocationPlugin.PREF_FORCE_MANUAL_MODE)) {
			logger.fine("Stop to send new location alert.");
			return;
		}
		
		Job job = new Job("show alert job") {
			int count = 0;
			
			protected IStatus run(IProgressMonitor monitor) {
				Policy policy = PolicyCache.getInstance().getDefaultCommunityPolicy(
						"AllowLocationBroadcast",
						(byte) 2, true);
				// A policy whose value is false drops the alert silently. Only a true value builds
				// the alert, on the display thread, with an action that posts the set-location
				// event.
				if (policy != null) {
					if (((Boolean) policy.getAttrValue()).booleanValue()) {
						final Vector actions = new Vector();
						MessageEvent resetLocation = new MessageEvent(new MessageEventCode("/app/location/setlocation"));					
						actions.add(new MessageEventMenuMap(Messages.new_location_alert_action, Messages.new_location_alert_tooltip, resetLocation));
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								AlertInfo info = new AlertInfo();
								info.setTitle(Messages.new_location_alert_title);
								info.setMessage(Messages.new_location_alert_message);
								info.setIcon(getImageIcon());
								info.setPlaySound(true);
								info.setAlertType(1);
								info.setActionButtonsData(actions);

								MessageEvent alertUser = new MessageEvent(MessageEventConstants.AlertUser);
								alertUser.setProperty("alert_info_key", info);
								alertUser.setProperty("alert_settings_key", "/app/location/alertuser");
						
								postMessageEvent(alertUser);
							}
						});
					}
				} else {
					//wait for the ACL policy
					if (count++ < 20) {
						logger.fine("ALLOW_LOCATION_BROADCAST policy is null, rescheduling show location alert job");
						schedule(3000);
					} else {
						logger.fine("Timed out waiting for ALLOW_LOCATION_BROADCAST policy.");
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule(2000);
	}
	
	/**
	 * The argument is not read. The subnet and MAC address of currentNetLoc are persisted, then
	 * the configuration is saved.
	 */
	private void updateLocationProperties(NetLocation netLoc)
	{
		setProperty("lastKnowncurrentSubnetID",
				currentNetLoc.getSubnetID());
		setProperty("lastKnowncurrentMacAddr",
				currentNetLoc.getMacAddr());
		saveConfig();
	}
	
	/**
	 * Pushes the current location object and status extension to each community in turn.
	 */
	public void updateAllCommunities() {
		Iterator iter = CommunityUtil.getAllCommunities().iterator();
		while (iter.hasNext()) {
			updateCommunity((CommunityInternal) iter.next());
		}
	}
	
	/**
	 * Sets the location object and the " @ " status suffix. Example: personal location "Home"
	 * gives " @ Home". An empty personal location with city "Rome" and country "IT" gives " @
	 * Rome, IT". A personal location equal to the unnamed text gives no suffix. When the location
	 * is not shared, the suffix is cleared.
	 */
	protected void updateCommunity(CommunityInternal community)
	{
		if (currentLocConfig != null) {
			if (community != null) {
				community.setLocation(getLocationObject());
				if (isLocationShared(currentLocConfig)) {
					StringBuffer statusExt = new StringBuffer();
					if (currentLocConfig.getPersonal_loc() != null && 
							currentLocConfig.getPersonal_loc().length() > 0)
					{
						if(!currentLocConfig.getPersonal_loc().trim().equals(NLS.bind(Messages.unnamed_location, "").trim()))
						{
							statusExt.append(currentLocConfig.getPersonal_loc());
						}
					} else {
						// With an empty city and country "IT" the text becomes ", IT", because the
						// separator depends only on the country.
						if (currentLocConfig.getCity() != null
								&& currentLocConfig.getCity().length() > 0) {
							statusExt.append(currentLocConfig.getCity());
						}
						
						if (currentLocConfig.getCountry() != null
								&& currentLocConfig.getCountry().length() > 0) {
							statusExt.append(", ");
						}
						statusExt.append(currentLocConfig.getCountry());
					}
					
					if (statusExt.length() > 0) {
						statusExt.insert(0, " @ ");
					}
					
					community.setStatusExtension(statusExt.toString());
					statusExt = null;
				} else {
					community.setStatusExtension("");
				}
			}
		}
	}

	/**
	 * Builds the location object sent to communities. When the location is not shared, every field
	 * is blank and call-me is off. Otherwise the config's fields are copied, the phone number is
	 * dropped when SUT is enabled, and the timezone is reduced to a signed hhmm offset string.
	 */
	public com.ibm.collaboration.realtime.Location getLocationObject(){
		com.ibm.collaboration.realtime.Location loc = new com.ibm.collaboration.realtime.Location();
		
		if(isLocationShared(currentLocConfig)){
			boolean callme = true;
			String city = currentLocConfig.getCity();
			String country = currentLocConfig.getCountry();
			String state = currentLocConfig.getState();
			String prim_tel = currentLocConfig.getPrim_tel();
			
			// no phone number when SUT is enabled
			if (PlatformUtil.isSutEnabled()) {
				prim_tel = "";
			}
			
			String postal_code = currentLocConfig.getPostal_code();
			String locDisplayName = currentLocConfig.getPersonal_loc();
			
			String timeZoneID = currentLocConfig.getTimezone();
			String actualTimeZoneID = currentLocConfig.getActualTimezone();

			// Records the sign taken from the config timezone; it may be flipped below after the
			// DST adjustment.
			boolean positiveOffset = false;// true means positive offset, false
											// means negative offset
			
			if ((timeZoneID == null) || (timeZoneID.trim().length() == 0)) {
				// No configured timezone: the offset is derived from the local zone, adding one
				// hour while daylight time is in effect.
				TimeZone calTz = SimpleTimeZone.getDefault();

				int offset = calTz.getRawOffset();
				if (calTz.useDaylightTime() && calTz.inDaylightTime(new Date())) {
					offset += 3600000;
				}
				
				// Integer division truncates toward zero, so floor changes nothing. For -18000000
				// ms the result is hours 5 and minutes 0, giving "-500". For +19800000 ms it gives
				// hours 5 and minutes 30, giving "530" with no plus sign.
				int hours = Math.abs((int) Math.floor(offset / 3600000));
				int minutes = Math.abs((offset % 3600000) / (60000));
				timeZoneID = null;

				if (offset < 0) {
					timeZoneID = Integer.toString(-(hours * 100 + minutes));
				} else {
					timeZoneID = Integer.toString((hours * 100 + minutes));
				}
				if (timeZoneID == null || timeZoneID.length() <= 0) {
					timeZoneID = "";
				}
			} else {
				try {
					// take the offset between the last parentheses
					int offsetOfTZ = timeZoneID.lastIndexOf("(");
					// Example: "(GMT+05:30) Chennai" gives "GMT+05:30", then "05:30" with
					// positiveOffset set, then "0530", and after the leading zeros are stripped,
					// "530".
					int endOffsetOfTZ = timeZoneID.lastIndexOf(")");
					if ((offsetOfTZ > -1) && (endOffsetOfTZ > -1)) {
						timeZoneID = timeZoneID.substring(offsetOfTZ + 1, endOffsetOfTZ);
					}

					if (timeZoneID.indexOf("+") != -1) {
						positiveOffset = true;
						timeZoneID = timeZoneID.substring(timeZoneID
								.indexOf("+") + 1);
					} else if (timeZoneID.indexOf("-") != -1) {
						timeZoneID = timeZoneID.substring(timeZoneID
								.indexOf("-") + 1);
					}

					// An empty remainder makes the charAt in the loop below throw; the outer catch
					// then sets the timezone to "".
					if (timeZoneID.indexOf(":") > -1) {
						timeZoneID = timeZoneID.replaceAll(":", "");
					}
					
					// remove the leading 0's
					while ((timeZoneID.charAt(0) == '0') && (timeZoneID.length() > 1)) {
						timeZoneID = timeZoneID.substring(1);
					}

					// The DST step works in hhmm units: a 3600000 ms saving gives 3600000/3600/10
					// = 100, that is one hour. So "+0530" becomes "+630", and "-0800" becomes
					// "-700".
					try {
						Integer.parseInt(timeZoneID);

						int parsedTimeInt = Integer.parseInt(timeZoneID);
						
						TimeZone calTz = SimpleTimeZone.getDefault();
						
						// when the local timezone is in daylight saving time,
						// apply the DST savings to the timezone that is sent out.
						if (calTz.useDaylightTime() && calTz.inDaylightTime(new Date())) {
							int dstMinutes = calTz.getDSTSavings()/3600/10;
							
							if (positiveOffset) {
								parsedTimeInt = parsedTimeInt + dstMinutes;
							} else {
								parsedTimeInt = parsedTimeInt - dstMinutes;
							}
							
							// the adjustment may change the sign of the timezone
							if (parsedTimeInt < 0) {
								// If the adjustment crosses zero the sign flips. For example
								// "-00:30" gives 30 - 100 = -70, which becomes "+70".
								if (positiveOffset) {
									positiveOffset = false;
								} else {
									positiveOffset = true;
								}
								parsedTimeInt = -1 * parsedTimeInt;
							}
							
							timeZoneID = Integer.toString(parsedTimeInt);
						}

						if (positiveOffset) {
							timeZoneID = "+" + timeZoneID;
						} else {
							timeZoneID = ("-" + timeZoneID);
						}

					} catch (NumberFormatException e) {
						// A remainder that is not numeric leaves the timezone empty rather than
						// sending a malformed value.
						timeZoneID = "";
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE,NLS.bind(LogMessages.couldNotParseTime,currentLocConfig.getTimezone()), e);
						}
					}
				} catch (Throwable e) {
					timeZoneID = "";
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE,NLS.bind(LogMessages.couldNotParseTime,currentLocConfig.getTimezone()), e);
					}
				}
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.EclipsePlugin_130);
				logger.fine(LogMessages.EclipsePlugin_131 + currentLocConfig.getPersonal_loc());
				logger.fine(LogMessages.EclipsePlugin_132 + currentLocConfig.getPostal_code());
				logger.fine(LogMessages.EclipsePlugin_133 + currentLocConfig.getCountry());
				logger.fine(LogMessages.EclipsePlugin_134 + currentLocConfig.getCity());
				logger.fine(LogMessages.EclipsePlugin_135 + currentLocConfig.getState());
			}

			loc.setCallMe(callme);
			loc.setCity(city);
			loc.setCountryName(country);
			loc.setState(state);
			loc.setPhoneNumber(prim_tel);
			loc.setUserDefinedLocationName(locDisplayName);
			loc.setPostalCode(postal_code);
			loc.setTimeZoneId(timeZoneID);
			loc.setActualTimeZoneId(actualTimeZoneID);
		} else {
			loc.setCallMe(false);
			loc.setCity("");
			loc.setCountryName("");
			loc.setState("");
			loc.setPhoneNumber("");
			loc.setUserDefinedLocationName("");
			loc.setPostalCode("");
			loc.setTimeZoneId("");
			loc.setActualTimeZoneId("");
		}
		return loc;
	}
	
	/**
	 * Backslash-escapes '\' and ':' so that fields stay separable in the colon-delimited UDP
	 * heartbeat. For example "a:b" becomes "a\:b". The i++ skips over the inserted backslash so it
	 * is not escaped again. null gives "".
	 */
	private String escapeDelim(String str) {
		String result = "";
		if (str != null) {
			StringBuffer s = new StringBuffer(str);
			for (int i = 0; i < s.length(); i++) {
				// Inserting at i moves the original character to i+1, and the loop's own increment
				// then steps past it.
				if ((s.charAt(i) == '\\') || (s.charAt(i) == ':'))
					s.insert(i++, '\\');
			}
			result = s.toString();
		}
		return result;
	}
	
	public String getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * System job, scheduled on login, that runs one network probe. It does not reschedule itself.
	 */
	class TestLocationJob extends Job {
		public TestLocationJob() {
			super("Location Awareness Test Location Job");
			setSystem(true);
		}

		protected IStatus run(IProgressMonitor pm) {
			if ((locationServerAddrCache != null) && (locationServerAddrCache.resolved())) {
				if (logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE, NLS.bind(LogMessages.EclipsePlugin_249, locationServerAddrCache.getHostName(), locationServerAddrCache.getIpAddress()));
				}
			} else if (locationServerAddrCache == null) {
				logger.log(Level.INFO, LogMessages.EclipsePlugin_252);
			} else {
				if (logger.isLoggable(Level.INFO)){
					logger.log(Level.INFO, LogMessages.EclipsePlugin_253 + locationServerAddrCache.getHostName());
				}
			}
			
			// The forced-notice flag set at login is used once and then cleared.
			testNetLocation(forceNoticeOnTestNetLocation);
			forceNoticeOnTestNetLocation = false;
			return Status.OK_STATUS;
		}

	}

	/**
	 * Queries are dropped when no where-was server was configured.
	 */
	public void whereWasEnqueue(WhereWasQuery update) {
		if (wasAtJob != null) {
			wasAtJob.enqueue(update);
		}
	}

	/**
	 * Lazily creates the single where-was job; configureServer only changes its parameters
	 * afterwards.
	 */
	private void createWasAtJob() {
		if (wasAtJob == null) {
			wasAtJob = new WasAtJob();
		}
	}

	/**
	 * Answers partner where-was queries in batches. enqueue schedules a run. Each run waits until
	 * the queue stops growing, removes duplicate partners, makes one SOAP whereWas call, and posts
	 * a location event for each partner. Partners with no answer get an empty event. A
	 * RemoteException puts the batch back on the queue and retries after errorDelay.
	 */
	public class WasAtJob extends Job {
		private InetAddressCache whereWasServerAddrCache;
		private int whereWasServerPort;

		/**
		 * Interval between checks that the queue has stopped growing, and between retries while
		 * the server is unresolved.
		 */
		private static final long queueTestInterval = 250; // msec
		/**
		 * Delay before retrying after the stub could not be built or the SOAP call failed.
		 */
		private final long errorDelay = 120000; // msec, 2 min
		private boolean running = true;
		private boolean gotAServer = false;
		/**
		 * Vector is used for its synchronized add and remove, because callers enqueue from other
		 * threads while run drains the queue.
		 */
		private final Vector<WhereWasQuery> whereWasQueue = new Vector<WhereWasQuery>();
		/**
		 * Queue size seen by the last run; run processes only when two checks 250 ms apart see the
		 * same size.
		 */
		int prevQueueSize = 0;

		public WasAtJob() {
			super("Location Awareness WasAt Job");
		}

		public void enqueue(WhereWasQuery update) {
			whereWasQueue.add(update);
			schedule();
		}

		/**
		 * Cancels and waits for any run in progress before switching servers, so a batch is never
		 * sent to a half-updated endpoint, then schedules a run.
		 */
		public synchronized void setParameters(InetAddressCache whereWasServerAddrCache, int whereWasServerPort) {
			cancel();
			try {
				join();
			} catch (InterruptedException e) {
				// Ignore.
			}
			this.whereWasServerAddrCache = whereWasServerAddrCache;
			this.whereWasServerPort = whereWasServerPort;

			if (logger.isLoggable(Level.INFO) && this.whereWasServerAddrCache != null) {
				logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_254,
							               new Object[] { this.whereWasServerAddrCache.getHostName(),
									               this.whereWasServerAddrCache.getIpAddress(), new Integer(this.whereWasServerPort) }));
			}
			schedule();
		}

		/**
		 * Sharing without a server or with port 0 is refused and leaves the state as it is.
		 * Otherwise running follows shareInfo, and when running is false the next run drops the
		 * queue.
		 */
		public synchronized void go(boolean shareInfo) {
			if (shareInfo && ((whereWasServerAddrCache == null) || (whereWasServerPort == 0))) {
				// No location server was specified and the user wants to share. Can't even try.
				logger.log(Level.INFO, LogMessages.EclipsePlugin_153);
				return;
			}
			running = shareInfo;
			if (running)
				schedule();
			if (logger.isLoggable(Level.INFO)){
				logger.log(Level.INFO, LogMessages.EclipsePlugin_154
				                                         + shareInfo);
			}
		}

		public String getWhereWasServerAddress() {
			
			if (whereWasServerAddrCache == null){
				return "";
			}
			
			String result = whereWasServerAddrCache.getHostName();
			
			if ( result == null ){
				result = "";
			}
			
			return result;
		}

		/**
		 * Returns the port as text; 0 means no port was set.
		 */
		public String getWhereWasServerPort() {
			return whereWasServerPort + "";
		}

		/**
		 * Debounce example: 3 queued and prevQueueSize 0 record 3 and recheck after 250 ms; if the
		 * size is still 3, the batch is processed and prevQueueSize goes back to 0.
		 */
		protected IStatus run(IProgressMonitor pm) {
			// Be sure the queue has not grown since we last told ourselves to run,
			// i.e. the clients are done enqueuing.
			int queueSize = whereWasQueue.size(); 
			if (prevQueueSize != queueSize) {
				if (logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE, NLS.bind(LogMessages.EclipsePlugin_158, new Integer(queueSize), new Integer(prevQueueSize)));
				}
				prevQueueSize = queueSize;
				schedule(queueTestInterval);
				return Status.OK_STATUS;
			}
			prevQueueSize = 0;

			// If the queue is empty, just go away.
			if (queueSize == 0)
				return Status.OK_STATUS;

			// An unresolved server keeps the queue and retries every 250 ms.
			if ((whereWasServerAddrCache == null) || (!whereWasServerAddrCache.resolved())) {
				logger.log(Level.INFO, LogMessages.EclipsePlugin_160);
				schedule(queueTestInterval);
				return Status.OK_STATUS;
			}

			WALSSoapBindingStub proxy;
			try {
				// getIPType also updates the shared family flag, and it decides whether the IP
				// address is bracketed in the URL.
				if (getIPType(whereWasServerAddrCache.getIpAddress())){
					URL url = new URL(getUrlPrefix() + "[" + whereWasServerAddrCache.getIpAddress() + "]:" + whereWasServerPort + "/WALS5/services/WALS5");
					proxy = new WALSSoapBindingStub(url, null);
				} else {
					URL url = new URL(getUrlPrefix() + whereWasServerAddrCache.getIpAddress() + ":" + whereWasServerPort + "/WALS5/services/WALS5");
					proxy = new WALSSoapBindingStub(url, null); 					
				}
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_211
							                                   + whereWasServerAddrCache.getHostName() + "(" + whereWasServerAddrCache.getIpAddress() + ") "
							                                   + whereWasServerPort);
				logger.log(Level.WARNING, e.getMessage(), e);
				schedule(errorDelay);
				return Status.OK_STATUS;
			}

			// The connection is logged only on the first successful stub creation.
			if (!gotAServer) {
				gotAServer = true;
				if (logger.isLoggable(Level.INFO)){
					logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_214
					                                        + whereWasServerAddrCache.getHostName()
					                                        + "("
					                                        + whereWasServerAddrCache.getIpAddress()
					                                        + "):"
					                                        + whereWasServerPort
					                                        + Messages.LocationAwarenessPlugIn_217);
				}
			}

			/* Take the queries off the queue, keeping one query per partner ID,
			 * and send them in bulk to the server.
			 */
			ArrayList<String> userIDArray = new ArrayList<String>(queueSize);
			// Only the first query for each partner ID is kept. For example a queue [A, B, A]
			// gives the IDs [A, B], and the second A is discarded.
			HashMap<String, WhereWasQuery> partnerIDToUpdateMap = new HashMap<String, WhereWasQuery>(queueSize);
			while (queueSize-- > 0) {
				WhereWasQuery update = whereWasQueue.remove(0);
				String userID = update.partnerID;
				if (!partnerIDToUpdateMap.containsKey(userID)) {
					userIDArray.add(userID);
					partnerIDToUpdateMap.put(userID, update);
				}
			}

			WasAt[] answers = null;
			WhereWasRequest ww = new WhereWasRequest();
			ww.setUserIDs(userIDArray.toArray(new String[userIDArray.size()]));

			// A single attempt. When running is false the call is skipped, answers stay null, no
			// events are posted and the queue is cleared below.
			for (int n = 1; running && (n > 0); n--) {
				try {
					if (nlsDebug && (logger.isLoggable(Level.INFO))){
						logger.log(Level.INFO, LogMessages.EclipsePlugin_262, new Object[] { new Integer(userIDArray.size()) });
					}
					answers = proxy.whereWas(ww).getWasAts();
					if (nlsDebug && logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, LogMessages.EclipsePlugin_264, new Object[] { new Integer(answers.length) });
					}
				} catch (RemoteException e) {
					// On failure only the deduplicated queries go back on the queue; discarded
					// duplicates are not restored.
					if (n == 1) {
						// Put all the queries back on the queue to be resubmitted
						String[] userIDs = ww.getUserIDs();
						if (logger.isLoggable(Level.INFO)){
							logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_266, new Object[] { new Integer(userIDs.length), new Long(errorDelay / 1000) }));
						}
						for (int i = 0; i < userIDs.length; i++) {
							WhereWasQuery update = partnerIDToUpdateMap.remove(userIDs[i]);
							whereWasQueue.add(update);
						}
						/* If we finally have a failure, reschedule after a delay and get out of here. */
						schedule(errorDelay);
						return Status.OK_STATUS;
					} else {
						continue;
					}
				}
				break;
			}

			if (answers != null) {
				// We got one or more partner responses back from the location server.
				// Post them as message events.
				for (int i = answers.length; i-- > 0;) {
					// Answers are walked from last to first. Each partner answered is removed from
					// the map, so whatever remains afterwards got no answer.
					WasAt wa = answers[i];
					String partnerID = wa.getUser();
					
					if(partnerID == null) {
						continue;
					}

					WhereWasQuery queryObj = partnerIDToUpdateMap.remove(partnerID); 

					if (queryObj == null) {
						// This should never happen
						if (logger.isLoggable(Level.WARNING)){
							logger.log(Level.WARNING, Messages.LocationAwarenessPlugIn_225	+ partnerID);
						}
						continue;
					}
					// Both timestamps are read without null checks before the location is
					// examined.
					Date timestampDate = wa.getTimestamp().getTime();
					Date activeTimestampDate = wa.getActiveTimestamp().getTime();
					String location = wa.getLocation();

					if (location == null || location.length() == 0) {
						// If no loc string is available, build one from city, state and country.
						StringBuffer sb = new StringBuffer();
						// With no location text one is built. City "Lyon" with no state and
						// country "FR" gives "Lyon, FR"; city "Austin" with state "TX" gives
						// "Austin, TX", and the country is then left out.
						sb.append(wa.getCity());
						if (sb.length() > 0)
							sb.append(",");

						String stateProvince = wa.getStateProvince();
						if (stateProvince != null && stateProvince.length() > 0) {
							sb.append(" ");
							sb.append(stateProvince);
						}

						String countryCode = wa.getCountryCode();
						if (countryCode != null && countryCode.length() > 0) {
							if (stateProvince == null || stateProvince.length() == 0){
								sb.append(" ");
								sb.append(countryCode);
							}
						}

						location = sb.toString();
					}
					
					// An empty result puts the query back in the map, so that partner receives the
					// no-location event below.
					if (location != null && location.length() > 0) {
						MessageEvent msg = new MessageEvent(MessageEventConstants.PartnerLocationFromServer);
						msg.setSourceID(LocationPlugin.this.getId());
						msg.setProperty("connectionUID", queryObj.connectionUID);
						msg.setProperty("partnerUID", queryObj.partnerUID);
						msg.setProperty("partnerID", partnerID);
						msg.setProperty("timestamp", timestampDate);
						msg.setProperty("activeTimestamp", activeTimestampDate);
						msg.setProperty("location", location);
						msg.setProperty("noLocationAvailable", Boolean.FALSE);

						postMessageEvent(msg);
						if (logger.isLoggable(Level.FINEST)){
							logger.log(Level.FINEST, NLS.bind(LogMessages.EclipsePlugin_269, new Object[] { partnerID,
									location, timestampDate == null ? "(null)" : sdfTimestamp.format(timestampDate),
									activeTimestampDate == null ? "(null)" : sdfTimestamp.format(activeTimestampDate) }));
						}
					} else {
						// Add back this request to the map, since the response had no location associated with it
						partnerIDToUpdateMap.put(partnerID,queryObj);
					}
				}
				
				// Each partner left in the map gets an event with an empty location and
				// noLocationAvailable set.
				Iterator<WhereWasQuery> iter = partnerIDToUpdateMap.values().iterator();
				// Post empty updates for any users that were left in the map
				while (iter.hasNext()) {
					WhereWasQuery queryObj = iter.next();
					MessageEvent msg = new MessageEvent(MessageEventConstants.PartnerLocationFromServer);
					msg.setSourceID(LocationPlugin.this.getId());
					msg.setProperty("connectionUID", queryObj.connectionUID);
					msg.setProperty("partnerUID", queryObj.partnerUID);
					msg.setProperty("partnerID", queryObj.partnerID);
					msg.setProperty("location", "");
					msg.setProperty("noLocationAvailable", Boolean.TRUE);

					postMessageEvent(msg);
					if (logger.isLoggable(Level.FINEST)){
						logger.log(Level.FINEST, NLS.bind(LogMessages.EclipsePlugin_276, queryObj.partnerID));
					}
				}	
			}
			// A stopped job empties the queue so that no queries stay waiting.
			if(!running) {
				/* If we're closing down, clear the queue */
				whereWasQueue.clear();
			}
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Sends the user's location to the where-was server periodically. pauseHeartbeats decides
	 * whether each run schedules the next one. Transport starts as SOAP, switches to UDP after a
	 * SOAP exception, and switches back after a UDP send failure.
	 */
	public class HeartbeatJob extends Job
	{
		private int count = 0;
		/**
		 * While paused, a run still sends its payload but does not schedule the next run.
		 */
		private boolean pauseHeartbeats = true;
		private InetAddressCache whereWasServerAddrCache;
		/**
		 * Default period of 30 minutes, replaced by any non-zero interval from setParameters.
		 */
		private long whereWasHeartbeatInterval = 1800000; // msec, 30 min.
		private int whereWasServerHeartbeatPort;
		/**
		 * Transport for the next heartbeat; the heartbeat methods flip it after a failure.
		 */
		private boolean useSOAP = true;
		/**
		 * A logged-out heartbeat is sent only after at least one location heartbeat has been sent.
		 */
		private boolean heartbeatSent = false;
		
		public HeartbeatJob()
		{
			super("Location Awareness Heartbeat Job");
			pauseHeartbeats = true;
			logger.log(Level.INFO, LogMessages.EclipsePlugin_169);
		}
		
		/**
		 * Pauses during cancel and join so the finishing run cannot reschedule itself, swaps in
		 * the new server, then restores the earlier pause state. A heartbeat that was active
		 * resumes after HEARTBEAT_DELAY; an interval of 0 keeps the current period.
		 */
		public synchronized void setParameters(InetAddressCache whereWasServerAddrCache, int whereWasServerHeartbeatPort, long whereWasHeartbeatInterval)
		{
			boolean pauseHeartbeatsWas = pauseHeartbeats;
			pauseHeartbeats = true;
			cancel();
			try {
				join();
			} catch (InterruptedException e) {
				// go away
			}
			this.whereWasServerAddrCache = whereWasServerAddrCache;
			this.whereWasServerHeartbeatPort = whereWasServerHeartbeatPort;

			if (whereWasHeartbeatInterval != 0)
				this.whereWasHeartbeatInterval = whereWasHeartbeatInterval;

			pauseHeartbeats = pauseHeartbeatsWas;

			if (!pauseHeartbeats) {
				schedule(HEARTBEAT_DELAY);
			}
			if (logger.isLoggable(Level.INFO)){
				logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_170, new Object[] { whereWasServerAddrCache.getHostName(), new Integer(whereWasServerHeartbeatPort),
								                                                                             new Long(whereWasHeartbeatInterval) }));
			}
		}

		/**
		 * go(true) with a known server unpauses and, when logged in, schedules after
		 * HEARTBEAT_DELAY; every other case schedules an immediate run. go(true) without a server
		 * or port pauses instead, and that immediate run then sends once without rescheduling.
		 */
		public synchronized void go(boolean heartbeat)
		{
			if (heartbeat && ((whereWasServerAddrCache == null) || (whereWasServerHeartbeatPort == 0))) {
				logger.log(Level.INFO, LogMessages.EclipsePlugin_173);
				pauseHeartbeats = true;
			} else {
				if (logger.isLoggable(Level.INFO)){
					logger.log(Level.INFO, LogMessages.EclipsePlugin_174
								                                           + heartbeat);
				}
				pauseHeartbeats = !heartbeat;
			}
			if (!pauseHeartbeats && loggedIn)
				schedule(HEARTBEAT_DELAY);
			else
				schedule();
		}

		protected IStatus run(IProgressMonitor arg0)
		{
			// The local status is 0 until a payload has been built; only a non-zero value sends
			// anything.
			int status = 0;

			HashMap <String, Object>aHash = new HashMap<String, Object>();
			String unnamedLocationName = NLS.bind(Messages.unnamed_location, "").trim();

			logger.log(Level.FINE, "HeartbeatJob.run entry");

			// A full heartbeat needs a login, a non-empty display text, sharing, a valid network
			// and a personal name other than the unnamed placeholder.
			if (loggedIn && currentLocation != null
					&& currentLocation.length() != 0) { // Only if logged in

				if (isLocationShared(currentLocConfig)){ // Only if permitted to send it

					logger.log(Level.FINEST, "HeartbeatJob.run checking for valid location");

					if ( (currentLocConfig != null) && (currentNetLoc.isValidNetwork()) && currentLocConfig.getPersonal_loc() != null && ! currentLocConfig.getPersonal_loc().equals("") && !currentLocConfig.getPersonal_loc().trim().equals(unnamedLocationName)) {
						aHash.put("userID", getLocalUserID());
						aHash.put("status", Integer.valueOf(2));
						// The sequence number increases with each heartbeat sent and restarts at 0
						// when sharing is turned off.
						aHash.put("sequence", Integer.valueOf(count++));
						aHash.put("location", currentLocation);
						aHash.put("sharedLocation", currentSharedLocation);
						aHash.put("personalLocation", currentLocConfig.getPersonal_loc());
						aHash.put("postalCode", currentLocConfig.getPostal_code());
						aHash.put("countryCode", currentLocConfig.getCountry());
						aHash.put("city", currentLocConfig.getCity());
						aHash.put("stateProvince", currentLocConfig.getState());
						aHash.put("timezone", currentLocConfig.getTimezone());
						status = 1;
						heartbeatSent = true;
						if (logger.isLoggable(Level.FINEST)) {
								logger.log(Level.FINEST, "Heartbeat: ");
								logger.log(Level.FINEST, "personalLocation: "+ currentLocConfig.getPersonal_loc());
								logger.log(Level.FINEST, "postalCode: "+currentLocConfig.getPostal_code());
								logger.log(Level.FINEST, "countryCode: "+currentLocConfig.getCountry());
								logger.log(Level.FINEST, "city: "+currentLocConfig.getCity());
								logger.log(Level.FINEST, "stateProvince: "+ currentLocConfig.getState());
								logger.log(Level.FINEST, "timezone: "+ currentLocConfig.getTimezone());
						}
					} else {
						logger.log(Level.INFO, LogMessages.EclipsePlugin_280);
					}
				} else {
					logger.log(Level.INFO, LogMessages.EclipsePlugin_281);
					count = 0;
				}
			} else {
				logger.log(Level.FINEST, "HeartbeatJob.run not logged in, or no current location");

				// When logged out and sharing, a short payload with the unnamed name is sent, but
				// only if a full heartbeat went out earlier.
				if (isLocationShared(currentLocConfig)&& !loggedIn) // Only if permitted to send it

				{
					logger.log(Level.FINEST, "HeartbeatJob.run not logged in, sending logged out heartbeat");
					if (!heartbeatSent) {
						logger.log(Level.FINEST, "HeartbeatJob.run no valid heartbeat ever sent, ignoring send");
					} else {
						try{
							// No default community is expected during shutdown; the resulting
							// NullPointerException is caught below.
							String userID = getLocalUserID();

							if (userID != null) {
								aHash.put("status", Integer.valueOf(1));
								aHash.put("sequence", Integer.valueOf(count++));
								aHash.put("userID", userID);
								aHash.put("location", unnamedLocationName);
								if (logger.isLoggable(Level.FINEST)) {
									logger.log(Level.FINEST, "HeartbeatJob.run logged out: " + userID + ", " + count);
								}
								status = 1;
							} else {
								logger.log(Level.FINEST, "HeartbeatJob.run logged out, but no user id");
							}
						} catch (NullPointerException e){
							logger.log(Level.FINE, "heartbeatJob.run Exception getting userid, expected when closing");
						}
					}
				}
			}

			if (status != 0) {
				if(useSOAP) {
					initiateSOAPHeartbeat(aHash);
				} else {
					initiateUDPHeartbeat(aHash);
				}
			}

			// Unless paused, the job reschedules itself after the heartbeat interval.
			if (!pauseHeartbeats) {
				schedule(whereWasHeartbeatInterval);
			}

			return Status.OK_STATUS;
		}

		/**
		 * Only the resolved where-was cache gates the call and appears in the log; the URL comes
		 * from the advanced server base URL. Any exception switches later heartbeats to UDP.
		 */
		private void initiateSOAPHeartbeat(HashMap<String, Object> aHash)
		{
			logger.log(Level.INFO, "Trace entering method: initiateSOAPHeartbeat()");

			try {
				if ((whereWasServerAddrCache != null) && (whereWasServerAddrCache.resolved())) {
					URL url = new URL(HTTPUtils.getAdvancedServerBaseUrl()
							+ "/WALS5/services/WALS5");
					WALSSoapBindingStub proxy = new WALSSoapBindingStub(url, null);
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_214
								                                             + whereWasServerAddrCache.getHostName()
								                                             + "("
								                                             + whereWasServerAddrCache.getIpAddress()
								                                             + "):"
								                                             + whereWasServerHeartbeatPort
								                                             + Messages.LocationAwarenessPlugIn_217);
					}
					if (logger.isLoggable(Level.FINE)){
						logger.log(Level.FINE, LogMessages.EclipsePlugin_175 + aHash);
					}
					proxy.heartbeat(aHash);
				} else {
					logger.log(Level.INFO, LogMessages.EclipsePlugin_160);
				}
			} catch (Exception e1) {
				logger.log(Level.INFO, e1.getMessage(), e1);
				useSOAP = false;
			}

			logger.log(Level.INFO, "Trace exiting method: initiateSOAPHeartbeat()");
		}

		/**
		 * Sends the heartbeat as a colon-delimited UTF-8 datagram: escaped user, status and
		 * sequence, each followed by ":". For example "u:2:5:". Eight escaped location fields are
		 * added when the location is shared and the network is valid. The port is fixed in code
		 * rather than taken from the configured heartbeat port.
		 */
		private void initiateUDPHeartbeat(HashMap<String, Object> aHash)
		{
			logger.log(Level.INFO, "Trace entering method: initiateUDPHeartbeat()");

			String message = escapeDelim((String) aHash.get("userID"))
			+ ":" + aHash.get("status") + ":" + aHash.get("sequence") + ":";

			if (currentLocConfig != null && isLocationShared(currentLocConfig) &&
					currentNetLoc.isValidNetwork()) {
				message +=
					escapeDelim((String) aHash.get("location")) + ":"
					+ escapeDelim((String) aHash.get("personalLocation")) + ":"
					+ escapeDelim((String) aHash.get("sharedLocation")) + ":"
					+ escapeDelim((String) aHash.get("postalCode")) + ":"
					+ escapeDelim((String) aHash.get("countryCode")) + ":"
					+ escapeDelim((String) aHash.get("city")) + ":"
					+ escapeDelim((String) aHash.get("stateProvince")) + ":"
					+ escapeDelim((String) aHash.get("timezone")) + ":";
			}

			byte[] messageBuffer;

			try {
				// UTF-8 is always available in Java, so the fallback to the platform charset is
				// defensive only.
				messageBuffer = message.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e2) {
				logger.log(Level.INFO, LogMessages.noUtf8);
				messageBuffer = message.getBytes();
			}

			try {
				
				InetAddress inetAddr = whereWasServerAddrCache.getInetAddress();
				
				if (inetAddr != null) {									                               	
					DatagramPacket pkt = new DatagramPacket(
							messageBuffer, messageBuffer.length, inetAddr, 1510);

					// The socket is created once and reused; if creation fails it stays null.
					if (datagramSocket == null) {
						try {
							datagramSocket = new DatagramSocket();
						} catch (Exception socketE) {
							logger.log(Level.WARNING, Messages.LocationAwarenessPlugIn_160, socketE);
							datagramSocket = null;
						}
					}
					datagramSocket.send(pkt);	
				}
			} catch (UnknownHostException e2) {
				logger.log(Level.WARNING, e2.getMessage(), e2);
				// A send failure switches later heartbeats back to SOAP.
				useSOAP = true;
			} catch (IOException e) {
				logger.log(Level.WARNING, e.getMessage(), e);
				useSOAP = true;
			}

			logger.log(Level.INFO, "Trace exiting method: initiateUDPHeartbeat()");
		}
	}

	/**
	 * Sends user-entered locations to the location server one queued request per run. Each request
	 * is rebuilt with a fresh local network snapshot, trimmed text and a two-letter country code.
	 * A failure builds a reply from the request, re-queues the request and retries after
	 * SOAP_ERROR_SLEEP_TIME. Either way the result goes through copyResponseFields and
	 * onLocationChange.
	 */
	public class SubmitLocationJob extends Job {
		private NLSSoapBindingStub nlsProxy;
		private final String locationServerNumericAddr;
		private final Vector<Object> submitLocationQueue;
		
		/**
		 * Wait before retrying after a failed update.
		 */
		private static final long SOAP_ERROR_SLEEP_TIME = 120000; // msec, 2 min.

		public SubmitLocationJob() {
			super("Location Awareness Submit Location Job");
			// The numeric address is captured once; createSubmitLocationJob creates this job only
			// after the cache has resolved.
			locationServerNumericAddr = locationServerAddrCache.getIpAddress();
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest(LogMessages.EclipsePlugin_2+ locationServerNumericAddr);
			}
			// The stub is built before the queue exists and is rebuilt at the start of each run,
			// so scheme or port changes take effect.
			refreshSoapStub();
			submitLocationQueue = new Vector<Object>();
		}

		/**
		 * Each enqueue schedules a run; a run handles one request and schedules again while more
		 * remain.
		 */
		public void enque(UpdateLocationRequest aRequest) {
			logger.log(Level.INFO, LogMessages.EclipsePlugin_178);
			submitLocationQueue.add(aRequest);
			this.schedule();
		}

		public void refreshSoapStub() {
			try {
				// Empty here, so it adds nothing to the URL path.
				final String AXIS_PORTNAME = "";
				URL url;
				// getIPType also updates the shared family flag used elsewhere.
				if (getIPType(locationServerNumericAddr)){
					url = new URL(getUrlPrefix() + "[" + locationServerNumericAddr + "]:" + locationServerPort + AXIS_PORTNAME + "/NLS5/services/NLS5");
				} else {
					url = new URL(getUrlPrefix() + locationServerNumericAddr + ":" + locationServerPort + AXIS_PORTNAME + "/NLS5/services/NLS5");
				}
				nlsProxy = new NLSSoapBindingStub(url, null);
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINEST)){
					logger.finest(e.toString());
				}
			}
		}

		protected IStatus run(IProgressMonitor monitor) {
			refreshSoapStub();

			UpdateLocationRequest ulr = null;
			UpdateLocationResponse response = null;
			VoteSummary myVote = null;

			UpdateLocationRequest request = null;

			if (logger.isLoggable(Level.INFO)){
				logger.log(Level.INFO, LogMessages.EclipsePlugin_181
				                                         + submitLocationQueue.size());
			}
			try {
				// An empty queue throws inside remove, which is caught below and leaves ulr null,
				// so the run does nothing. A queued object that is not a request cancels the job.
				Object obj = submitLocationQueue.remove(0);
				if (obj instanceof UpdateLocationRequest) {
					request = (UpdateLocationRequest) obj;
					ulr = (UpdateLocationRequest) obj;
				} else {
					logger.log(Level.FINEST, LogMessages.EclipsePlugin_182);
					cancel();
					return Status.CANCEL_STATUS;
				}
			} catch (RuntimeException e) {
				if (logger.isLoggable(Level.INFO)){
					logger.log(Level.INFO, LogMessages.EclipsePlugin_183	+ e);
				}
			}

			// Further queued requests get another run after this one.
			if (submitLocationQueue.size() > 0)	{
				schedule();
			}
			int rescheduleRequired = 0;
			
			String userID = getLocalUserID();
			if(ulr != null){
			// The network snapshot is taken again at send time, so the server sees the current
			// route rather than the one when the request was queued.
			NetLocation tempNetLoc = getLocalNetLocation(locationServerNumericAddr);

				try {
					if (logger.isLoggable(Level.INFO)){
						logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_288, new Object[] {
								                                                                               userID, tempNetLoc.toString() }));
					}
					// A new request is built instead of sending the queued one.
					ulr = new UpdateLocationRequest();
					ulr.setNetLocation(tempNetLoc);
					String countryCode = request.getCountryCode();
					// Country codes are cut to two letters: "USA" becomes "US", while a one-letter
					// code becomes "".
					if (countryCode != null && countryCode.length() >= 2) {
						ulr.setCountryCode(countryCode.substring(0, 2));						
					} else {
						ulr.setCountryCode("");						
					}
					// Postal code and personal location are trimmed and assumed non-null here; a
					// null would throw and take the failure path.
					ulr.setPostalCode(request.getPostalCode().trim());
					ulr.setPersonalLocation(request.getPersonalLocation().trim());
					ulr.setCity(request.getCity());
					ulr.setStateProvince(request.getStateProvince());
					ulr.setTimezone(request.getTimezone());
					ulr.setUserID(request.getUserID());
					ulr.setVersion(request.getVersion());
					ulr.setRequestVoteList(false);
					// The user ID copied above is replaced with the local user ID.
					ulr.setUserID(userID);

					response = nlsProxy.updateLocation(ulr);
					
					myVote = response.getSharedVoteSummary();
					
					if (myVote != null) {
						if (logger.isLoggable(Level.INFO))
						{
							logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_295, new Object[] {
									response.getPersonalLocation(),
									myVote.getPostalLocation(),
									myVote.getCountryCode(),
									myVote.getPostalCode() }));
						}
					}
					else {
						if (logger.isLoggable(Level.INFO)){
							logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_300, response.getPersonalLocation()));
						}
					}
					// A successful update means the location is known and nothing is pending.
					locationQueryPending = false;
					locationUnknown = false;

				} catch (Exception e) {
					// Failure marks the location unknown and asks for a retry after the reply is
					// faked.
					rescheduleRequired  = 1;
					locationUnknown = true;
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, LogMessages.EclipsePlugin_302	+ e.getMessage());
					}
					response = new UpdateLocationResponse();
					// This path trims and keeps up to two letters, so " usa " gives "us" and a
					// single letter is kept. The vote's postal location is postal code, space,
					// country, for example "78758 US".
					String tempCountryCode = refineCountryCode(request.getCountryCode());
					myVote = new VoteSummary(tempCountryCode, request.getPostalCode(), request.getPostalCode() + " " + tempCountryCode);
					/* We don't have a return from the server: fake one. */
					response.setPersonalLocation(request.getPersonalLocation());
					response.setPersonalVoteSummary(myVote);
					response.setSharedVoteSummary(myVote);
					response.setUpdateOutVoted(false);
					response.setNewSharedLocation(false);
					response.setVoteList(new VoteSummary[0]);
				}
				// Being outvoted is only logged; the shared vote still goes through as the current
				// location.
				if (response.isUpdateOutVoted()){ 

					VoteSummary voteSummary = response.getPersonalVoteSummary();
					VoteSummary winningSummary = response.getSharedVoteSummary();
					if (logger.isLoggable(Level.INFO))
					{
						logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_80
								+ " " + voteSummary.getPostalCode()
								+ " " + voteSummary.getCountryCode()
								+ Messages.LocationAwarenessPlugIn_85
								+ Messages.LocationAwarenessPlugIn_86
								+ " " + winningSummary.getPostalCode()
								+ " " + winningSummary.getCountryCode()
								+ " (" + Messages.LocationAwarenessPlugIn_90);
					}

				}

				// The update reply is converted into a GetLocationResponse so that
				// copyResponseFields, the same merge used for queries, can be reused. A missing
				// shared vote gives empty shared fields.
				GetLocationResponse getLocationResponse = new GetLocationResponse();
				getLocationResponse.setPersonalLocation(response.getPersonalLocation());
				VoteSummary sharedVoteSummary = response.getSharedVoteSummary();
				if(sharedVoteSummary != null){ 
					getLocationResponse.setSharedCountryCode(sharedVoteSummary.getCountryCode());
					getLocationResponse.setSharedPostalCode(sharedVoteSummary.getPostalCode());
					getLocationResponse.setSharedPostalLocation(sharedVoteSummary.getPostalLocation());
				} else {
					getLocationResponse.setSharedCountryCode("");
					getLocationResponse.setSharedPostalCode("");
					getLocationResponse.setSharedPostalLocation("");					
				}
				copyResponseFields(tempNetLoc, getLocationResponse);

				// Update the state of the GUI to show the returned location.
				onLocationChange(true, false);
				// After a failure the original request is queued again and a later run is
				// requested after SOAP_ERROR_SLEEP_TIME.
				if(rescheduleRequired != 0){
					enque(request);
					this.schedule(SOAP_ERROR_SLEEP_TIME);
				}
			}
			return Status.OK_STATUS;
		}

		/**
		 * Trims the code and keeps at most its first two characters; null gives "".
		 */
		private String refineCountryCode(String countryCode) {
			String tempCountryCode = "";
			if (countryCode != null) {
				tempCountryCode = countryCode.trim();
				if (tempCountryCode.length() > 1) {
					tempCountryCode = tempCountryCode.substring(0, 2);
				}
			}
			return tempCountryCode;
		}

	}
	
	/**
	 * The scheme follows the HTTPS setting in HTTPUtils and is used for every SOAP endpoint built
	 * here.
	 */
	public String getUrlPrefix()
	{
		return (HTTPUtils.isUsingHTTPS() ? "https://" : "http://");
	}
	
	/**
	 * Restarts the heartbeat so it runs promptly with the current sharing state. It does nothing
	 * when no where-was server was configured.
	 */
	public void updateWasAt()
	{
		if (heartbeatJob != null)
		{
			heartbeatJob.cancel();
			heartbeatJob.go(isLocationShared(currentLocConfig));
		}
	}
	
	/**
	 * When the share preference is editable and a location has been saved, the profile's own share
	 * flag decides, and a null config counts as shared. Otherwise the global share preference
	 * decides.
	 */
	public boolean isLocationShared(LocProfileConfig config)
	{
		boolean shared;
		boolean enabled = getDefault().getPrefAsBoolean(PREF_LOCATION_SAVED);
		
		if(getDefault().isEditable(PREF_SHARE_INFO) && enabled) {
			if(config == null) {
				shared = true;
			} else {
				shared = config.isShare_loc();
			}
		} else {
			shared = getDefault().getPrefAsBoolean(PREF_SHARE_INFO);			
		}

		return shared;
	}
	
	/**
	 * Returns the personal name of the stored profile matching the current network, or null when
	 * no profile matches.
	 */
	public String getCurrentLocationDisplayName()
	{
	    LocProfileConfig config = LocProfileMgr.getDefault().locationIsInLocalStore(currentNetLoc);
	    return (config!= null) ? config.getPersonal_loc() : null;
	}
	
	/**
	 * Lists the personal names of all stored profiles for display. The current config is first
	 * added to the store if the store does not contain it yet.
	 */
	public String[] getLocationDisplayNames()
	{
        List <String> names = new ArrayList <String> ();

        if(!LocProfileMgr.getDefault().containsLocalConfig(currentLocConfig)) {
            LocProfileMgr.getDefault().addProfileConfig(currentLocConfig);
        }
        
        List allConfigs = LocProfileMgr.getDefault().getAllProfileConfigs();
        
        if (allConfigs != null) {
            Iterator i = allConfigs.iterator();
            
            while (i.hasNext()) {
                LocProfileConfig config = (LocProfileConfig) i.next();
                
                String displayName = config.getPersonal_loc();
                names.add(displayName);
            }
        }
        
        return names.toArray(new String[]{});
	}
	
}
