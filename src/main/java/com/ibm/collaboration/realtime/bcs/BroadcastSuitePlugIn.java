/*
 * Runs the broadcast client. The platform makes one instance, recorded statically, and start waits
 * for the service hub before following community log-ins. A log-in resets the error state, loads
 * the broadcast applications from their extension point, checks the host preference and starts a
 * licence check. The licence callback schedules one background job that fetches the server's
 * community list, restores subscriptions, subscribes, starts the member-count refresher and offers
 * newly seen communities on the UI thread. Log-out stops the refresher and marks the pub/sub link
 * disconnected; loggedIn, errorState and the listener list are static and shared by all these
 * steps.
 */
package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.pubsub.PubSubUtil;
import com.ibm.collaboration.realtime.bcs.recentbroadcast.RecentBroadcastListEntry;
import com.ibm.collaboration.realtime.bcs.storage.CommunityManagementStorageService;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSApplication;
import com.ibm.collaboration.realtime.bcs.util.BCSApplicationPlugIn;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.rtc.web.utils.AdvancedLicense;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtc.web.utils.IAdvancedLicense;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;

/**
 * The broadcast tools plug-in: keeps the subscribed communities, the broadcast applications and the
 * recent broadcasts, follows the community log-in (BCSCommunityListener) and the pub/sub server's
 * connection state, and hands bus events to its view (BroadcastSuiteUIView).
 */
public class BroadcastSuitePlugIn extends RtcUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.bcs"; //$NON-NLS-1$

	/** Extension point of the broadcast applications: element "application" (uid, name, queue, icon, settable, class). */
	public static final String APPLICATIONS_EXTENSION_POINT = PLUGIN_ID + ".applications"; //$NON-NLS-1$

	/** Pub/sub server states; 100 is connected, 103 blocked by the user. */
	public static final int MQ_CONNECTED = 100;
	public static final int MQ_CONNECTING = 101;
	public static final int MQ_DISCONNECTED = 102;

	/** true until the first log-in of this run has been handled. */
	public static boolean firstTimeSinceStartUp = true;

	/**
	 * Set by the constructor and cleared in stop; static helpers such as getImage return null
	 * while it is null.
	 */
	private static BroadcastSuitePlugIn plugin;
	/**
	 * Set at log-in and cleared at log-out; the licence callback ignores results that arrive while
	 * it is false.
	 */
	private static boolean loggedIn;
	/** 0 none, else 1 + an IBroadcastSuitePlugInListener error type. */
	private static int errorState;
	private static final ListenerList listeners = new ListenerList();

	/**
	 * True while a community load job is scheduled or running, so a second licence result does not
	 * start another job; loadCommunities clears it in a finally block.
	 */
	public boolean loadCommunitiesJobScheduled = false;

	private final BCSListModel subscribedCommunities = new BCSListModel();
	private final BCSListModel applications = new BCSListModel();
	private final BCSListModel recentBroadcasts = new BCSListModel();
	private final ListenerList serverStatusListeners = new ListenerList();
	private BroadcastSuiteUIView view;
	private BroadcastSuiteMessageEventAdapter eventHandler;
	private BCSCommunityListener communityListener;
	/**
	 * Makes initViewAndBCSApps read the extension point only once per plug-in instance.
	 */
	private boolean applicationsLoaded;
	private int mqServerStatus = MQ_DISCONNECTED;
	/**
	 * Never null, because setMQServerStatus turns a null message into an empty string.
	 */
	private String mqServerStatusMessage = ""; //$NON-NLS-1$

	public BroadcastSuitePlugIn() {
		plugin = this;
	}

	public static BroadcastSuitePlugIn getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		getEventHandler();
		communityListener = new BCSCommunityListener();
		// The hub may not be ready when the bundle starts. The listener then waits for an event of
		// type 1 and removes itself first, so communities are followed only once.
		if (ServiceHub.isInitialized()) {
			listenToCommunities();
		} else {
			ServiceHub.addServiceHubListener(new ServiceHubListener() {
				public void handleServiceHubEvent(ServiceHubEvent e) {
					if (1 == e.getType()) {
						ServiceHub.removeServiceHubListener(this);
						listenToCommunities();
					}
				}
			});
		}
	}

	/**
	 * Follows the communities' log-ins; one already made is handled at once.
	 */
	private void listenToCommunities() {
		CommunityServiceInternal mgr = CommunityUtil.getCommunityMgr();
		// Without a community manager, nothing is followed and no log-in is handled.
		if (mgr == null) {
			return;
		}
		mgr.addCommunityListener(communityListener);
		CommunityInternal community = CommunityAdapter.getCommunity();
		// A log-in made before listening began is handled now; the loggedIn check stops it from
		// being handled twice.
		if (community != null && community.isLoggedIn() && !loggedIn) {
			handleLogIn(community.getLoginToken());
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The refresher loop is stopped before the static instance is cleared.
		CommunityCountRefresher.getInstance().stopRefreshLoop();
		plugin = null;
		super.stop(context);
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		super.initializeImageRegistry(reg);
		putImage(reg, "filter", "images/filter.png"); //$NON-NLS-1$ //$NON-NLS-2$
		putImage(reg, "openCommunity", "images/Open_Community_16x16.png"); //$NON-NLS-1$ //$NON-NLS-2$
		putImage(reg, "moderatedPublishCommunity", "images/Mod_Sub_Community_Broad_16x16.png"); //$NON-NLS-1$ //$NON-NLS-2$
		putImage(reg, "privateCommunity", "images/Private_Interest_Group_16x16.png"); //$NON-NLS-1$ //$NON-NLS-2$
		putImage(reg, "moderatedSubscribeCommunity", "images/Mod_Community_Broad_16x16.png"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void putImage(ImageRegistry reg, String key, String path) {
		ImageDescriptor d = imageDescriptorFromPlugin(getBundle().getSymbolicName(), path);
		// A missing image file leaves its key unregistered instead of failing.
		if (d != null) {
			reg.put(key, d);
		}
	}

	/**
	 * The image at path in this plug-in, kept in its image registry under key.
	 */
	public static Image getImage(String path, String key) {
		BroadcastSuitePlugIn p = getDefault();
		if (p == null) {
			return null;
		}
		// The path doubles as the key when none is given.
		String k = key != null ? key : path;
		ImageRegistry reg = p.getImageRegistry();
		Image image = reg.get(k);
		// The first request for a key registers the descriptor; the registry then creates and
		// caches the image, so later calls return the same one.
		if (image == null) {
			ImageDescriptor d = imageDescriptorFromPlugin(p.getBundle().getSymbolicName(), path);
			if (d != null) {
				reg.put(k, d);
				image = reg.get(k);
			}
		}
		return image;
	}

	public static Image getBroadcastSuiteIconImage() {
		return getImage("icon/icon.png", "com.ibm.collaboration.realtime.bcs_icon/icon.png"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static Image getBroadcastSuiteIconImage48() {
		return getImage("icon/icon48.png", "com.ibm.collaboration.realtime.bcs_icon/icon48.png"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static Image[] getBroadcastSuiteIconImages() {
		Vector<Image> images = new Vector<Image>();
		Image[] all = { getBroadcastSuiteIconImage(),
				getImage("icon/icon32.png", "com.ibm.collaboration.realtime.bcs_icon/icon32.png"), //$NON-NLS-1$ //$NON-NLS-2$
				getBroadcastSuiteIconImage48() };
		// Images that cannot be loaded are dropped, so the array can hold fewer than three
		// entries, or none.
		for (Image image : all) {
			if (image != null) {
				images.add(image);
			}
		}
		return images.toArray(new Image[images.size()]);
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static int getErrorState() {
		return errorState;
	}

	public static void addListener(IBroadcastSuitePlugInListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(IBroadcastSuitePlugInListener listener) {
		listeners.remove(listener);
	}

	public synchronized BroadcastSuiteUIView getView() {
		if (view == null) {
			view = new BroadcastSuiteUIView();
		}
		return view;
	}

	public synchronized BroadcastSuiteMessageEventAdapter getEventHandler() {
		if (eventHandler == null) {
			eventHandler = new BroadcastSuiteMessageEventAdapter();
		}
		return eventHandler;
	}

	public PubSubUtil getPubsubUtil() {
		// Creates the view if it does not exist yet.
		return getView().pubsubUtil;
	}

	public BCSListModel getSubscribedCommunitiesList() {
		return subscribedCommunities;
	}

	/**
	 * The subscribed communities, each carrying the member count that the count refresher (started
	 * at log-in) read last.
	 */
	public BCSListModel getSubscribedCommunitiesListWithCounts() {
		// Returns the same model object as getSubscribedCommunitiesList; the counts live on its
		// entries.
		return subscribedCommunities;
	}

	public BCSListModel getApplicationList() {
		return applications;
	}

	public BCSListModel getRecentBroadcasts() {
		return recentBroadcasts;
	}

	public void setSubscribeCount(String communityID, int count) {
		for (Iterator it = subscribedCommunities.iterator(); it.hasNext();) {
			BCSCommunity c = (BCSCommunity) it.next();
			// A community matches by queue or by display name, ignoring case, and every match is
			// updated.
			if (communityID.equalsIgnoreCase(c.getIctQueue()) || communityID.equalsIgnoreCase(c.getSuperDisplayName())) {
				c.setSubscribeCount(count);
			}
		}
	}

	public void refreshCountsImmediate() {
		// A delay of zero asks for an immediate refresh.
		CommunityCountRefresher.getInstance().refreshCounts(0);
	}

	/** Refreshes the member counts after the delay of the settings (seconds, 5 when not set). */
	public void refreshCountsDelay() {
		int delay = getPreferenceStore().getInt(BCSConstants.PREF_COUNTDELAY);
		// The preference is in seconds, so 3 gives 3000 ms; 0, which getInt returns when the
		// preference is unset, or a negative value gives 5000 ms.
		CommunityCountRefresher.getInstance().refreshCounts(delay > 0 ? delay * 1000L : 5000L);
	}

	/**
	 * Adds the communities to the subscribed ones; with merge the list replaces them.
	 */
	public void addToSubscription(List list, boolean merge) {
		// Locks the model while it changes; non-community items are skipped and each added
		// community is marked subscribed.
		synchronized (subscribedCommunities) {
			if (merge) {
				subscribedCommunities.clear();
			}
			for (Iterator it = list.iterator(); it.hasNext();) {
				Object o = it.next();
				if (o instanceof BCSCommunity) {
					((BCSCommunity) o).setSubscribed(true);
					subscribedCommunities.add(o);
				}
			}
		}
		// Fires one change event for the whole batch, outside the lock.
		subscribedCommunities.fireBCSListChanged(null);
	}

	/**
	 * A status in which the user asked not to receive broadcasts (preferences
	 * blockBroadcastOnDoNotDisturb, blockBroadcastOnInMeeting).
	 */
	public boolean isBlockingStatus(String status) {
		if (status == null) {
			return false;
		}
		// Only the statuses busy and inMeeting can block, each only while its own preference is
		// on.
		return ("busy".equals(status) && getPreferenceStore().getBoolean("blockBroadcastOnDoNotDisturb")) //$NON-NLS-1$ //$NON-NLS-2$
				|| ("inMeeting".equals(status) && getPreferenceStore().getBoolean("blockBroadcastOnInMeeting")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int getCurrentMQServerStatus() {
		return mqServerStatus;
	}

	public String getCurrentMQServerStatusMessage() {
		return mqServerStatusMessage;
	}

	public void addServerConnectionStatusListener(ServerConnectionStatusListener l) {
		serverStatusListeners.add(l);
	}

	public void removeServerConnectionStatusListener(ServerConnectionStatusListener l) {
		serverStatusListeners.remove(l);
	}

	private void setMQServerStatus(int status, String message) {
		mqServerStatus = status;
		mqServerStatusMessage = message != null ? message : ""; //$NON-NLS-1$
		// Listeners are told on the caller's thread, after both fields hold the new values.
		for (Object l : serverStatusListeners.getListeners()) {
			((ServerConnectionStatusListener) l).handleStatusChange(status, mqServerStatusMessage);
		}
	}

	/**
	 * Makes sure the pub/sub connection that the opened pages rely on is up: subscribes again when
	 * logged in and not connected.
	 */
	public void startSocketServiceTracker() {
		// Subscribes only when logged in, not already connected and holding at least one
		// subscribed community.
		if (loggedIn && mqServerStatus != MQ_CONNECTED && subscribedCommunities.size() > 0) {
			PubSubUtil.subscribeAll();
		}
	}

	/**
	 * Creates the view and the applications of the extension point once.
	 */
	public synchronized void initViewAndBCSApps() {
		// The view and the handler are made on every call if they are missing; only the
		// application loading below happens once.
		getView();
		getEventHandler();
		if (applicationsLoaded) {
			return;
		}
		// Set before the registry check, so a missing registry means the applications are never
		// loaded in this instance.
		applicationsLoaded = true;
		if (Platform.getExtensionRegistry() == null) {
			return;
		}
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(APPLICATIONS_EXTENSION_POINT);
		for (IConfigurationElement e : elements) {
			try {
				BCSApplicationPlugIn appPlugIn = (BCSApplicationPlugIn) e.createExecutableExtension("class"); //$NON-NLS-1$
				String name = e.getAttribute("name"); //$NON-NLS-1$
				String queue = e.getAttribute("queue"); //$NON-NLS-1$
				// Falls back to the 16-pixel icon when the plug-in has no general one.
				Image icon = appPlugIn.getIcon() != null ? appPlugIn.getIcon() : appPlugIn.getIcon16();
				BroadcastWizardPage page = appPlugIn.getBroadcastWizardPage();
				// The queue defaults to the lower-cased name; settable is true only for the text
				// true, in any letter case.
				Application app = new Application(e.getAttribute("uid"), name, queue != null ? queue : name.toLowerCase(), //$NON-NLS-1$
						appPlugIn.getDescription(), icon, page, true, Boolean.valueOf(e.getAttribute("settable")).booleanValue()); //$NON-NLS-1$
				app.setIcon48(appPlugIn.getIcon48());
				app.setIcon32(appPlugIn.getIcon32());
				app.setIcon16(appPlugIn.getIcon16());
				app.setIconDis(appPlugIn.getIconDis());
				app.setMenuText(appPlugIn.getMenuItemText());
				// The plug-in receives its application object before initialize is called.
				appPlugIn.setApplicationObject(app);
				appPlugIn.initialize();
				applications.addItem(new BCSApplication(view, app));
			} catch (CoreException ex) {
				logger.log(Level.WARNING, "broadcast application " + e.getAttribute("name"), ex); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	private void fireErrorConnecting(int errorType) {
		// errorType 2 is stored as 3, which leaves 0 free to mean no error.
		errorState = errorType + 1;
		for (Object l : listeners.getListeners()) {
			((IBroadcastSuitePlugInListener) l).errorConnecting(errorType);
		}
	}

	public void handleWaitingForToken() {
		for (Object l : listeners.getListeners()) {
			((IBroadcastSuitePlugInListener) l).connecting();
		}
	}

	/**
	 * Signed in to the community: sets the pub/sub account and, once the advanced server's licence
	 * is confirmed, loads the communities (stored subscriptions, the server's list) and subscribes
	 * to them. No host or no licence is reported to the listeners.
	 */
	public void handleLogIn(String token) {
		// State is set before any checks, so even a log-in that ends in an error counts as logged
		// in.
		firstTimeSinceStartUp = false;
		loggedIn = true;
		errorState = 0;
		// A null token is not passed to HTTPUtils but still replaces the pub/sub token.
		if (token != null) {
			HTTPUtils.updateSametimeToken(token);
		}
		BCSConstants.PUBSUB_TOKEN = token;
		initViewAndBCSApps();
		handleWaitingForToken();
		String host = getPreferenceStore().getString(BCSConstants.PREF_BCS_HOST);
		// A blank host is reported and ends the log-in before any licence check.
		if (host == null || host.trim().length() == 0) {
			fireErrorConnecting(IBroadcastSuitePlugInListener.ERROR_NO_HOST);
			return;
		}
		// the advanced server's licence decides whether the communities are loaded
		AdvancedLicense.register(licenseListener);
		AdvancedLicense.setServer(HTTPUtils.getAdvancedServerBaseUrl());
		// The check's result arrives later through licenseListener.
		AdvancedLicense.checkLicense();
	}

	private final IAdvancedLicense licenseListener = new IAdvancedLicense() {
		public void licenseCheckComplete() {
			// A result that arrives after log-out is ignored.
			if (!loggedIn) {
				return;
			}
			if (!AdvancedLicense.isLicensed()) {
				fireErrorConnecting(IBroadcastSuitePlugInListener.ERROR_NO_LICENSE);
				return;
			}
			if (loadCommunitiesJobScheduled) {
				return;
			}
			loadCommunitiesJobScheduled = true;
			// Loading runs as a background job off the UI thread; setSystem keeps it out of the
			// progress views.
			Job job = new Job("bcs.loadCommunities") { //$NON-NLS-1$
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					loadCommunities();
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}

		public void licenseCheckError() {
			fireErrorConnecting(IBroadcastSuitePlugInListener.ERROR_CANT_CONNECT);
		}
	};

	/**
	 * Reads the stored subscriptions and the server's community list; reports an unreachable
	 * advanced server (no list) to the listeners.
	 */
	void loadCommunities() {
		// The finally block clears the scheduled flag on every exit, including the early return
		// and exceptions.
		try {
			BCSConstants.PUBSUB_USERID = CommunityAdapter.getAdvancedServerUserName();
			// the user's filter rules, from the file the view stores them in under that name
			getView().filterStore.loadFromXMLFile(getView().getFilterFileName());
			BCSConstants.PUBSUB_SERVER_IP = getPreferenceStore().getString(BCSConstants.PREF_EVENT_BROKER_HOST);
			BCSConstants.PUBSUB_SERVER_PORT = getPreferenceStore().getString(BCSConstants.PREF_EVENT_BROKER_PORT);
			BCSListModel remote = CommunityManagementStorageService.loadCommunityListRemote(false);
			// An empty server list is taken as an unreachable server, and nothing is stored or
			// subscribed.
			if (remote.size() == 0) {
				fireErrorConnecting(IBroadcastSuitePlugInListener.ERROR_CANT_CONNECT);
				return;
			}
			// Read before the store below overwrites it, so known holds the previously stored
			// list.
			BCSListModel known = CommunityManagementStorageService.loadCommunitiesLocal();
			CommunityManagementStorageService.storeCommunitiesLocal(remote);
			BCSListModel subscribed = CommunityManagementStorageService.loadSubscribedCommunities();
			CommunityManagementStorageService.updateActiveCommunities(subscribed, remote);
			// true replaces the current subscriptions with the stored ones.
			addToSubscription(new Vector(subscribed), true);
			final BCSListModel found = new BCSListModel();
			for (Iterator it = remote.iterator(); it.hasNext();) {
				Object c = it.next();
				// New communities are those on the server that were neither stored before nor
				// subscribed: known {A,B}, subscribed {A} and server {A,B,C} give {C}.
				if (!known.contains(c) && !subscribed.contains(c)) {
					found.add(c);
				}
			}
			getView().communitiesLoaded = true;
			for (Object l : listeners.getListeners()) {
				((IBroadcastSuitePlugInListener) l).communityLoginEvent(true);
			}
			if (subscribedCommunities.size() > 0) {
				PubSubUtil.subscribeAll();
				// In seconds; 0 or less leaves the refresher's period as it is.
				int interval = getPreferenceStore().getInt(BCSConstants.PREF_COUNTINTERVAL);
				if (interval > 0) {
					CommunityCountRefresher.getInstance().setRefreshPeriod(interval * 1000L);
				}
				CommunityCountRefresher.getInstance().startRefreshLoop(0);
			}
			// Nothing is offered while the earlier stored list is empty, as on a run with no
			// stored list.
			if (found.size() > 0 && known.size() > 0) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Runs on the UI thread; while another wizard is showing, the list is
						// parked on the view instead of being shown.
						if (getView().globalWizardIsShowing) {
							getView().pendingCommunities = found;
						} else {
							getView().showNewCommunitiesWizard(found);
						}
					}
				});
			}
		} finally {
			loadCommunitiesJobScheduled = false;
		}
	}

	public void handleLogOut() {
		// Cleared first, so a licence result still in flight is ignored.
		loggedIn = false;
		CommunityCountRefresher.getInstance().stopRefreshLoop();
		setMQServerStatus(MQ_DISCONNECTED, null);
		for (Object l : listeners.getListeners()) {
			((IBroadcastSuitePlugInListener) l).communityLogoutEvent();
		}
	}

	/**
	 * The plug-in's part of the bus events (after the view's): pub/sub connection states and the
	 * recent broadcasts.
	 */
	protected void guiHandleMessageEvent(MessageEvent event) {
		if (event.matches(MessageEventConstants.PubSubConnectionConnected)) {
			// A missing message property becomes an empty string in setMQServerStatus.
			setMQServerStatus(MQ_CONNECTED, (String) event.getProperty("message")); //$NON-NLS-1$
		} else if (event.matches(MessageEventConstants.PubSubConnectionConnecting)) {
			setMQServerStatus(MQ_CONNECTING, (String) event.getProperty("message")); //$NON-NLS-1$
		} else if (event.matches(MessageEventConstants.PubSubConnectionFailed)) {
			setMQServerStatus(MQ_DISCONNECTED, (String) event.getProperty("message")); //$NON-NLS-1$
		} else if (event.matches(BroadcastSuiteUIView.AddRecentBroadcastEntry)) {
			BCSBroadcast broadcast = (BCSBroadcast) event.getProperty(BCSConstants.MEK_BROADCAST);
			// An event without a broadcast adds nothing.
			if (broadcast != null) {
				recentBroadcasts.addItem(new RecentBroadcastListEntry(broadcast, (Image) event.getProperty("icon"), //$NON-NLS-1$
						(String) event.getProperty("queueDisplayName"), (Image) event.getProperty("iconCommunity"), //$NON-NLS-1$ //$NON-NLS-2$
						(Vector) event.getProperty(BroadcastSuiteUIView.MEK_MEMMAP_VECTOR)));
			}
		}
	}
}
