package com.ibm.domino.xsp.module.nsf;

import com.ibm.designer.runtime.domino.adapter.ComponentModule;
import com.ibm.designer.runtime.domino.adapter.HttpService;
import com.ibm.designer.runtime.domino.adapter.LCDEnvironment;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletRequestAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletResponseAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpSessionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The service of the applications kept in back-end databases as the client runs them: the client's
 * sessions (each registered with the database of its application, which gets its module), and the
 * housekeeping of the modules' execution-control handles. The client's pages are served by its
 * web container, so this service claims no request of its own.
 */
public class NSFService extends HttpService {

	/** Session id to the database path of its application. */
	private static final Map<String, String> sessions = new HashMap<String, String>();
	/** Database path to its module. */
	private static final Map<String, NSFComponentModule> modules = new HashMap<String, NSFComponentModule>();

	public NSFService(LCDEnvironment environment) {
		super(environment);
	}

	/** Registers the client's session for the application in database nsf (its module is made once). */
	public static synchronized void registerSession(String sessionId, String nsf) {
		// Registering the same id again replaces its path. A null nsf registers the session
		// without making a module.
		sessions.put(sessionId, nsf);
		if (nsf != null && !modules.containsKey(nsf)) {
			// The template module is null, so the client runs each database's own design.
			modules.put(nsf, new NSFComponentModule(nsf, null));
		}
	}

	/** Ends the client's session (with its conversation); the module stays for other sessions. */
	public static synchronized void unregisterSession(String sessionId, String conversationId) {
		// The module is kept even when this was its last session. termThreads drops modules that
		// no session uses.
		sessions.remove(sessionId);
	}

	/** The number of the client's open sessions. */
	public static synchronized int getSessionCount() {
		return sessions.size();
	}

	/**
	 * Whether the page of the session's application may use the property broker with the given
	 * access (2 takes actions in, 4 publishes events): only a registered session's pages may.
	 */
	public static synchronized boolean isSessionEnablePropertyBroker(String sessionId, String xpageName, short access) {
		// Only access 2 or 4 is accepted. 6 (both bits) gives false, and so does a null xpageName.
		return sessions.containsKey(sessionId) && xpageName != null && (access == 2 || access == 4);
	}

	/** Frees the execution-control handles the modules keep. */
	public void clearEcls() {
		// The class lock guarding the static maps is taken first, then each module's lock. Keep
		// this order wherever both are held.
		synchronized (NSFService.class) {
			for (NSFComponentModule m : modules.values()) {
				// This is the module's live map, so clearing it empties that module's cache.
				Map<?, ?> handles = (Map<?, ?>) m.getEclHandleCache();
				synchronized (m) {
					for (Object h : handles.values()) {
						// Handles are freed before the map is cleared, so none leaves the map
						// unfreed.
						NotesContext.freeEclHandle((Long) h);
					}
					handles.clear();
				}
			}
		}
	}

	/** Drops the modules no session uses any more (their threads' resources go with them). */
	public void termThreads() {
		synchronized (NSFService.class) {
			// Works on a snapshot of the paths. For example, sessions {s1→a.nsf} with modules
			// {a.nsf, b.nsf} leaves only a.nsf.
			modules.keySet().retainAll(new ArrayList<String>(sessions.values()));
		}
	}

	@Override
	public void getModules(List<ComponentModule> list) {
		// the database modules are not servlet modules of the environment
	}

	@Override
	public boolean doService(String pathInfo, String contextPath, HttpSessionAdapter session, HttpServletRequestAdapter request,
			HttpServletResponseAdapter response) {
		return false;
	}
}
