/*
 * Records timestamped performance events by string id and sends them to up to three places: an
 * in-memory list, registered listeners and an external PerfLogger class found by reflection. The
 * static initializer reads two system properties and probes for that logger before any method
 * runs. Callers report an event through trackPerformanceEvent with one of the id constants below
 * and a time they supply. When local tracking is on, the event is stamped with the calling
 * thread's name, handed to listeners on a background job and appended to the list, which the
 * lookup methods then scan by id. All state is static and shared across the process.
 */
package com.ibm.collaboration.realtime.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Every member is static, so all callers in the process share one set of flags, one event list,
 * one filter and one listener set.
 */
public class PerformanceMgr {
	
	/**
	 * Event ids passed to trackPerformanceEvent and looked up by getPerformanceEventTime; many
	 * come as .begin/.end pairs, so the time taken by a step is the end event's time minus its
	 * begin event's time.
	 */
	public static final String PERF_EVENT_WKBCH_WINDOW_ADVISOR_FACTORY_CTOR = "workbenchWindowAdvisorFactory.constructor";
	public static final String PERF_EVENT_WKBCH_WINDOW_ADVISOR_FACTORY_CREATE_BEGIN = "workbenchWindowAdvisorFactory.create.begin";
	public static final String PERF_EVENT_WKBCH_WINDOW_ADVISOR_FACTORY_CREATE_END = "workbenchWindowAdvisorFactory.create.end";
	
	public static final String PERF_EVENT_WKBCH_WINDOW_ADVISOR_PRE_WINDOW_OPEN_BEGIN = "workbenchWindowAdvisor.preWindowOpen.begin";
	public static final String PERF_EVENT_WKBCH_WINDOW_ADVISOR_PRE_WINDOW_OPEN_END = "workbenchWindowAdvisor.preWindowOpen.end";
	
	public static final String PERF_EVENT_WKBCH_WINDOW_ADVISOR_CREATE_WINDOW_CONTENTS_BEGIN = "workbenchWindowAdvisor.createWindowContents.begin";
	public static final String PERF_EVENT_WKBCH_WINDOW_ADVISOR_CREATE_WINDOW_CONTENTS_END = "workbenchWindowAdvisor.createWindowContents.end";
	
	public static final String PERF_EVENT_WKBCH_WINDOW_ADVISOR_POST_WINDOW_CREATE_BEGIN = "workbenchWindowAdvisor.postWindowCreate.begin";
	public static final String PERF_EVENT_WKBCH_WINDOW_ADVISOR_POST_WINDOW_CREATE_END = "workbenchWindowAdvisor.postWindowCreate.end";
	
	
	public static final String PERF_EVENT_PLATFORM_LOGIN_EVENT_RCVD = "platform.login.event.received";
	
	public static final String PERF_EVENT_ACCOUNT_CRED_RETRIEVAL_BEGIN = "account.cred.retrieval.begin";
	public static final String PERF_EVENT_ACCOUNT_CRED_RETRIEVAL_END = "account.cred.retrieval.end";
	
	public static final String PERF_EVENT_LOGIN_EARLY_STARTUP_START_LOGIN_BEGIN = "login.early.startup.start.login.begin";
	public static final String PERF_EVENT_LOGIN_EARLY_STARTUP_START_LOGIN_END = "login.early.startup.start.login.end";
	
	public static final String PERF_EVENT_LOGIN_UTIL_GET_CRED_BEGIN = "login.util.get.community.cred.begin";
	public static final String PERF_EVENT_LOGIN_UTIL_GET_CRED_END = "login.util.get.community.cred.end";
	
	public static final String PERF_EVENT_LOGIN_MGR_SCHED_LOGIN_JOB_BEGIN = "login.mgr.sched.login.job.begin";
	public static final String PERF_EVENT_LOGIN_MGR_SCHED_LOGIN_JOB_END = "login.mgr.sched.login.job.end";
	
	public static final String PERF_EVENT_LOGIN_MGR_LOGIN_JOB_BEGIN = "login.mgr.login.job.begin";
	public static final String PERF_EVENT_LOGIN_MGR_LOGIN_JOB_END = "login.mgr.login.job.end";
		
	public static final String PERF_EVENT_LOGIN_FACADE_OPEN_BEGIN = "login.facade.open.begin";
	public static final String PERF_EVENT_LOGIN_FACADE_OPEN_END = "login.facade.open.end";
	
	public static final String PERF_EVENT_LOGIN_DIALOG_LOGIN_PRESSED = "login.dialog.login.pressed";
	
	public static final String PERF_EVENT_LOGIN_SVC_LOGIN_BEGIN = "loginService.login.begin";
	public static final String PERF_EVENT_LOGIN_SVC_LOGIN_END = "loginService.login.end";
	public static final String PERF_EVENT_LOGIN_SVC_LOGGED_IN = "loginService.loggedIn";
	
	public static final String PERF_EVENT_LOGIN_FACADE_LOGIN_ACTION_RUN = "login.facade.login.action.run";
	
	public static final String PERF_EVENT_LOGIN_FACADE_SHOW_REAL_UI_BEGIN = "login.facade.show.real.ui.begin";
	public static final String PERF_EVENT_LOGIN_FACADE_SHOW_REAL_UI_END = "login.facade.show.real.ui.end";
	
	
	public static final String PERF_EVENT_BROWSER_BACKGROUND_PRELOAD_BEGIN = "browser.background.preload.begin";
	public static final String PERF_EVENT_BROWSER_BACKGROUND_PRELOAD_END = "browser.background.preload.end";
	
	public static final String PERF_EVENT_BROWSER_UI_PRELOAD_BEGIN = "browser.ui.preload.begin";
	public static final String PERF_EVENT_BROWSER_UI_PRELOAD_END = "browser.ui.preload.end";
	
	public static final String PERF_EVENT_BROWSER_WRAPPER_CREATE_BEGIN = "browser.wrapper.create.begin";
	public static final String PERF_EVENT_BROWSER_WRAPPER_CREATE_END = "browser.wrapper.create.end";
	
	public static final String PERF_EVENT_BROWSER_CTOR_BEGIN = "browser.construtor.begin";
	public static final String PERF_EVENT_BROWSER_CTOR_END = "browser.construtor.end";
	
	
	
	public static final String PERF_EVENT_PLATFORM_LOGIN_BEGIN = "platform.login.begin";
	public static final String PERF_EVENT_PLATFORM_LOGIN_END = "plaform.login.end";
	
	public static final String PERF_EVENT_COMM_PROVIDER_CREATE_COMMS_BEGIN = "comm.provider.create.communities.begin";
	public static final String PERF_EVENT_COMM_PROVIDER_CREATE_COMMS_END = "comm.provider.create.communities.end";
	
	public static final String PERF_EVENT_COMM_CALLING_RTC_SIGNIN = "community.calling.rtcSession.signIn";
	public static final String PERF_EVENT_COMM_RTC_SIGNED_IN = "community.rtcSession.signedIn";
	
	public static final String PERF_EVENT_COMM_NOTIFY_LOGGED_IN_BEGIN = "community.notify.loggedIn.begin";
	public static final String PERF_EVENT_COMM_NOTIFY_LOGGED_IN_END = "community.notify.loggedIn.end";
	
	
	public static final String PERF_EVENT_INIT_SERVICE_REGISTRY_BEGIN = "serviceRegistry.init.begin";
	public static final String PERF_EVENT_INIT_SERVICE_REGISTRY_END = "serviceRegistry.init.end";
	
	public static final String PERF_EVENT_IMHUB_TOOLBAR_COMM_STATUS_ACTION_LOGGED_IN_TXT_UPDATE = "imhub.toolbar.community.status.action.loggedIn.text.update";
	
	public static final String PERF_EVENT_IMHUB_STATUS_BAR_CONNECTED = "imhub.statusbar.connected";
	
	public static final String PERF_EVENT_AWARENESS_REQUEST_BEGIN = "awareness.request.begin";
	public static final String PERF_EVENT_AWARENESS_REQUEST_END = "awareness.request.end";
	public static final String PERF_EVENT_LOAD_BL_LOCAL_BEGIN = "load.buddylist.local.begin";
	public static final String PERF_EVENT_LOAD_BL_LOCAL_END = "load.buddylist.local.end";
	public static final String PERF_EVENT_DISPLAY_BL_BEGIN = "display.buddylist.begin";
	public static final String PERF_EVENT_DISPLAY_BL_END = "display.buddylist.end";
	
	public static final String PERF_EVENT_ANNOTATION_PROVIDERS_LOAD_BEGIN = "annotation.providers.load.begin";
	public static final String PERF_EVENT_ANNOTATION_PROVIDERS_LOAD_END = "annotation.providers.load.end";
	public static final String PERF_EVENT_ANNOTATION_PROVIDERS_REFRESH_BEGIN = "annotation.providers.refresh.begin";
	public static final String PERF_EVENT_ANNOTATION_PROVIDERS_REFRESH_END = "annotation.providers.refresh.end";
	
	public static final String PERF_EVENT_QUICK_FIND_ACTION_RUN = "quickfind.action.run";
	
	public static final String PERF_EVENT_CHAT_HISTORY_LOAD_FOLDERS_BEGIN = "chat.history.load.folders.begin";
	public static final String PERF_EVENT_CHAT_HISTORY_LOAD_FOLDERS_END = "chat.history.load.folders.end";
	public static final String PERF_EVENT_CHAT_HISTORY_ACTION_RUN = "chat.history.action.run";
	public static final String PERF_EVENT_CHAT_HISTORY_VIEWER_OPEN_BEGIN = "chat.history.viewer.open.begin";
	public static final String PERF_EVENT_CHAT_HISTORY_VIEWER_OPEN_END = "chat.history.viewer.open.end";
	public static final String PERF_EVENT_CHAT_HISTORY_VIEWER_BROWSER_LOADED = "chat.history.viewer.browser.loaded";
	
	public static final String PERF_EVENT_CHAT_WINDOW_INIT_BEGIN = "chat.window.init.begin";
	public static final String PERF_EVENT_CHAT_WINDOW_INIT_END = "chat.window.init.end";
	public static final String PERF_EVENT_CHAT_WINDOW_PRELOAD_IMAGES_BEGIN = "chat.window.preload.images.begin";
	public static final String PERF_EVENT_CHAT_WINDOW_PRELOAD_IMAGES_END = "chat.window.preload.images.end";
	public static final String PERF_EVENT_CHAT_ACTION_RUN = "chat.action.run";
	public static final String PERF_EVENT_CREATE_CONVERSATION = "create.conversation";
	public static final String PERF_EVENT_CHAT_WINDOW_CREATE_HANDLER_BEGIN = "chat.window.create.handler.begin";
	public static final String PERF_EVENT_CHAT_WINDOW_CREATE_HANDLER_END = "chat.window.create.handler.end";
	public static final String PERF_EVENT_CHAT_WINDOW_CREATE_SHELL_BEGIN = "chat.window.create.shell.begin";
	public static final String PERF_EVENT_CHAT_WINDOW_CREATE_SHELL_END = "chat.window.create.shell.end";
	public static final String PERF_EVENT_CHAT_WINDOW_CREATE_BIZ_CARD_BEGIN = "chat.window.create.bizcard.begin";
	public static final String PERF_EVENT_CHAT_WINDOW_CREATE_BIZ_CARD_END = "chat.window.create.bizcard.end";
	public static final String PERF_EVENT_CHAT_WINDOW_BROWSER_CREATE_BEGIN = "chat.window.browser.create.begin";
	public static final String PERF_EVENT_CHAT_WINDOW_BROWSER_CREATE_END = "chat.window.browser.create.end";
	public static final String PERF_EVENT_CHAT_WINDOW_RTE_CREATE_BEGIN = "chat.window.rte.create.begin";
	public static final String PERF_EVENT_CHAT_WINDOW_RTE_CREATE_END = "chat.window.rte.create.end";
	public static final String PERF_EVENT_CHAT_WINDOW_BROWSER_CHANGED = "chat.window.browser.changed";
	public static final String PERF_EVENT_CHAT_WINDOW_BROWSER_LOADED = "chat.window.browser.loaded";
	public static final String PERF_EVENT_CHAT_WINDOW_SEND_AREA_FOCUSED = "chat.window.sendarea.focused";
	
	public static final String PERF_EVENT_LIVE_TEXT_INIT_BEGIN = "livetext.init.begin";
	public static final String PERF_EVENT_LIVE_TEXT_INIT_END = "livetext.init.end";
	public static final String PERF_EVENT_LIVE_TEXT_INIT_ANNOTATER_BEGIN = "livetext.init.annotator.begin";
	public static final String PERF_EVENT_LIVE_TEXT_INIT_ANNOTATER_END = "livetext.init.annotator.end";
	
	public static final String PERF_EVENT_WEBAPI_START_SVC_BEGIN = "webapi.start.svc.begin";
	public static final String PERF_EVENT_WEBAPI_START_SVC_END = "webapi.start.svc.end";

	
	/**
	 * Diagnostics from this class, including the per-event trace, are only produced when this
	 * logger allows FINE or finer.
	 */
	private static final Logger logger = Logger.getLogger(PerformanceMgr.class.getName());
	
	private static boolean trackPerformanceEvents = false;	// set sys prop st.track.perf.events to trac ST events
	private static boolean trackUiMsgEvents = false;
	/**
	 * Set only by the static initializer, from the external logger's isPerfDebugEnabled result; no
	 * method in this class changes it afterwards.
	 */
	private static boolean NotesPerformanceInstrumentation = false;
	
	/**
	 * Stays null until the first addPerformanceListener call, which lets trackPerformanceEvent
	 * skip notification entirely when nobody has registered.
	 */
	private static ListenerList perfListeners;
	/**
	 * Null until tracking is first switched on; after that it is kept even if tracking is turned
	 * off, so earlier events can still be looked up.
	 */
	private static ArrayList<PerformanceEvent> perfEvents;

	/**
	 * First non-null filter set wins; it only picks the log level used to trace each event id.
	 */
	private static PerformanceFilter perfFilter;
	
	// reflection for Notes PerfLogger
	private static Method isPerfDebugEnabled;
	/**
	 * Both stay null if the class or its methods cannot be found; perfInfo is checked for null
	 * before each forward.
	 */
	private static Method perfInfo;
	
	static {

		// setup PerfMgr via system props first
		String evt = System.getProperty("st.track.perf.events");
		if (evt != null && evt.length() > 0) {
			// Any non-empty value other than "true" (ignoring case) turns tracking off; "true"
			// also allocates the event list.
			setTrackPerformanceEvents(Boolean.parseBoolean(evt));
		}
		// This flag is only stored and reported by trackUiMessageEvents; nothing else in this
		// class reads it.
		evt = System.getProperty("st.track.ui.msg.events");
		if (evt != null && evt.length() > 0) {
			trackUiMsgEvents = Boolean.parseBoolean(evt);
		}
		
		try {
			// reflection for Notes PerfLogger
			Class perfLogger = Class.forName("com.ibm.rcp.core.internal.logger.PerfLogger");
			// Both methods are invoked with a null target, so they must be static on PerfLogger
			// for the flag below to become true.
			isPerfDebugEnabled = perfLogger.getMethod("isPerfDebugEnabled");
			perfInfo = perfLogger.getMethod("perfInfo", new Class[] { String.class, String.class } );
			Object dbg = isPerfDebugEnabled.invoke(null);
			// Only a result whose string form is "true", ignoring case, turns forwarding on; a
			// null result throws here and the catch leaves forwarding off.
			NotesPerformanceInstrumentation = Boolean.parseBoolean(dbg.toString());
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Unable to get reflecting class or methods of PerfLogger");
				e.printStackTrace();
			}
		} 

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Sametime Track Performance Events: " + trackPerformanceEvents);
			logger.fine("Sametime Track UI Message Events: " + trackUiMsgEvents);
			logger.fine("Notes Track Performance Events: " + NotesPerformanceInstrumentation);
		}
	}

	
	// must only set one filter
	public static boolean setPerformanceFilter(PerformanceFilter filter) {
		// Returns true and stores the filter only while none is set, and false afterwards with the
		// existing filter kept. Passing null returns true but leaves the slot open for a later
		// filter.
		boolean ret = false;
		if (perfFilter == null) {
			ret = true;
			perfFilter = filter;
		}
		return ret;
	}
	
	
	public static boolean trackPerformanceEvents() {
		// Reports true when either flag is on; trackPerformanceEvent uses them separately,
		// recording and notifying only under the local flag and forwarding only under the other.
		return ( trackPerformanceEvents || NotesPerformanceInstrumentation );
	}
	
	public static void setTrackPerformanceEvents(boolean track) {
		trackPerformanceEvents = track;
		// Allocates the list once, on the first enable. Turning tracking off keeps the list and
		// its contents, and turning it back on appends to the same list.
		if(trackPerformanceEvents && perfEvents == null) {
			perfEvents = new ArrayList<PerformanceEvent>();
		}
	}
	
	
	public static boolean trackUiMessageEvents() {
		return trackUiMsgEvents;
	}
	
	public static void setTrackUiMessageEvents(boolean track) {
		trackUiMsgEvents = track;
	}
	
	
	/**
	 * The time is stored as given, with no conversion, so its unit is whatever callers use;
	 * differences between events only make sense if all callers use the same clock.
	 */
	public static void trackPerformanceEvent(String id, long time) {
		
		if (trackPerformanceEvents) {
	        PerformanceEvent perEvent = new PerformanceEvent();
	        perEvent.setId(id);
	        perEvent.setTime(time);
	        // Captured here on the reporting thread, because listeners later run on a job thread
	        // and could not recover it.
	        perEvent.setThreadName(Thread.currentThread().getName());
	
	        // Notification is asynchronous, so listeners may see the event after this method
	        // returns and after it is already in the list.
	        if (perfListeners != null) {
	            notifyPerformanceListeners(perEvent);
	        }
	        if (perfEvents != null) {
	        	// guard the debug blocks
	        	if (logger.isLoggable(Level.FINE)) {
		        	if (perfFilter != null) {
		        		// The outer FINE check still applies, so with the logger at FINE a filter
		        		// level of FINE is traced but FINER is not. Without a filter, events are
		        		// traced only when FINEST is enabled.
		        		Level lvl = perfFilter.getLogLevel(id);
		        		if (logger.isLoggable(lvl)) {
		        			String msg = "Tracking PerformanceEvent " + perEvent;
		        			logger.log(lvl, msg);
		        		}
		        	}
		        	else if (logger.isLoggable(Level.FINEST)) {
		        		String msg = "Tracking PerformanceEvent " + perEvent;
		        		logger.finest(msg);
		        	}
	        	}
	        	// This list is created only by setTrackPerformanceEvents(true), which the system
	        	// property also goes through. Entries are only ever added here, so the list grows for
	        	// as long as tracking stays on.
	        	perfEvents.add(perEvent);
	        }
		}
		
		// forward to the Notes PerfLogger
		if (NotesPerformanceInstrumentation && perfInfo != null) {
			// Forwarding is independent of the local flag: with only the external debug mode on,
			// events skip the list and listeners but still reach perfInfo as a fixed tag plus the
			// id.
			try {
				// The String array is passed as the varargs Object array itself, so its two
				// elements fill perfInfo's two String parameters.
				perfInfo.invoke(null, new String [] { new String(": ST Perf"), new String(" " + id) });
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Unable to invoke PerfLogger.perfInfo()");
					e.printStackTrace();
				}
			}
		}		
	}
	
	
	public static PerformanceEvent getPerformanceEvent(String id) {
		// Returns the earliest recorded event with this id, or null when there is none or tracking
		// was never enabled.
		return getPerformanceEvent(id, perfEvents);
	}
	
	public static long getPerformanceEventTime(String id) {
		// -1 means not found, which cannot be told apart from an event stored with time -1;
		// subtracting it, as in 500 - (-1) = 501, gives a number rather than an error.
		long time = -1l;
		
		PerformanceEvent evt = getPerformanceEvent(id, perfEvents);
		if (evt != null) {
			time = evt.getTime();
		}
		
		return time;
	}
	
	public static PerformanceEvent getPerformanceEvent(String id, List<PerformanceEvent> events) {
		
		PerformanceEvent performanceEvent = null;
		// A null list or null id yields null rather than throwing. Ids are compared with equals,
		// so matching is exact and case-sensitive, and the first match wins when an id was
		// reported more than once.
		if (events != null && id != null) {
			Iterator<PerformanceEvent> eventsIt = events.iterator();
			while (eventsIt.hasNext()) {
				PerformanceEvent nextEvent = eventsIt.next();
				if (id.equals(nextEvent.getId())) {
					performanceEvent = nextEvent;
					break;
				}
			}
		}
		return performanceEvent;
	}

    public static List<PerformanceEvent> getPerformanceEvents() {
        // Returns the live list, not a copy, and null while tracking has never been enabled;
        // events added later show up in the returned list.
        return perfEvents;
    }
    
    /**
     * Notifies all performance listeners of a performance event. This
     * notification will occur asynchronously.
     * 
     * @param event
     *            the event to notify listeners of
     */
    private static void notifyPerformanceListeners(
            final PerformanceEvent event) {
        // Each event gets its own system job, kept out of the progress UI. Separate jobs may run
        // concurrently, so listeners can receive events out of order.
        if (perfListeners != null) {
            Job notifyPerformanceListenersJob = new Job(
                    "notifyPerformanceListenersJob") { //$NON-NLS-1$
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    // Reads the static field when the job runs, not when it was scheduled, so a
                    // listener added in between also receives this event.
                    notifyPerformanceListeners(event, perfListeners);
                    return Status.OK_STATUS;
                }
            };
            notifyPerformanceListenersJob.setSystem(true);
            notifyPerformanceListenersJob.schedule();
        }
    }

    /**
     * Notifies all performance listeners of a performance event.
     * 
     * @param event
     *            the event to notify listeners of
     * @param listeners
     *            the list of listeners to notify
     */
    private static void notifyPerformanceListeners(PerformanceEvent event,
            ListenerList listeners) {
        if (listeners == null) {
            return;
        }
        
        // Iterates the array returned by getListeners, so listeners added or removed during the
        // loop do not affect this pass.
        Object[] toNotify = listeners.getListeners();
        for (int i = 0; i < toNotify.length; i++) {
            final PerformanceListener listener = (PerformanceListener) toNotify[i];
            // Throwable is caught per listener, so one failing listener, even with an Error, does
            // not stop the others or end the job; the failure is logged only at FINE.
            try {
                listener.handlePerformanceEvent(event);
            } catch (final Throwable t) {
                if (logger.isLoggable(Level.FINE)) {
                    String clsName = listener.getClass().getName();
                    logger.log(
                            Level.FINE,
                            NLS.bind(
                                    "Exception notifying PerformanceListener {0} of PerformanceEvent", clsName), //$NON-NLS-1$
                            t);
                }
            }
        }
    }
    
    /**
     * Adds the passed listener to the list
     * 
     * @param listener
     */
    public static void addPerformanceListener(final PerformanceListener listener) {
        if (listener != null) {
            // ListenerList does not add a listener that is already present, so repeated adds
            // register it only once.
            getPerformanceListeners().add(listener);
        }
    }

    /**
     * Removes the passed listener from the list
     * 
     * @param listener
     */
    public static void removePerformanceListener(
            final PerformanceListener listener) {
        // Before any add the list is null and removal does nothing, so the list is never created
        // just to remove from it.
        if (listener != null && perfListeners != null) {
            perfListeners.remove(listener);
        }
    }

    /**
     * Returns a ListenerList containing all of the performance listeners
     * 
     * @return the list of listeners, never null
     */
    private static ListenerList getPerformanceListeners() {
        // Only addPerformanceListener calls this, so notification and removal keep seeing null
        // until a listener has been registered.
        if (perfListeners == null) {
            perfListeners = new ListenerList();
        }
        return perfListeners;
    }
    
}
