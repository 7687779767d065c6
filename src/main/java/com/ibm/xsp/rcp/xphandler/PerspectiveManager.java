package com.ibm.xsp.rcp.xphandler;

import com.ibm.xsp.rcp.RcpLogger;
import com.ibm.xsp.rcp.RcpPlugin;
import com.ibm.xsp.rcp.XspViewPart;
import com.ibm.xsp.rcp.util.RcpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.eclipse.ui.PlatformUI;

/**
 * Manages the following aspects
 * 1. XPage frameset tab open/close tracking
 * 2. XPage lazy tab startup persistence
 * 3. XPage frameset notes URL tracking and switch
 * 
 * 
 */
public class PerspectiveManager {
	/**
	 * Maps the secondary id to the open part; only parts with a secondary id are tracked.
	 */
	private static Hashtable<String, XspViewPart> openingTabs = new Hashtable<String, XspViewPart>();
	/**
	 * Tabs from the last session that have not been opened yet, keyed by secondary id with their
	 * URL as the value.
	 */
	private static Properties prevSessionTabs = new Properties();
	private static Properties savingTabs = new Properties();
	private static final String PERSP_FILEPATH = RcpPlugin.getDefault().getStateLocation() + File.separator + "perspectives.xml";

	/**
	 * XspViewPart lifetime management
	 * @param input part to be added. The second id cannot be null
	 */
	public static void put(XspViewPart input) {
		if (input.getViewSite().getSecondaryId() == null) {
			return;
		}
		String key = input.getViewSite().getSecondaryId();
		openingTabs.put(key, input);
		// An opened tab is no longer lazy, so save() must not write it back from the last
		// session's list.
		prevSessionTabs.remove(key);
	}

	/**
	 * XspViewPart lifetime management
	 * @param input part to be removed. The second id cannot be null
	 */
	public static void remove(XspViewPart input) {
		if (input.getViewSite().getSecondaryId() == null) {
			return;
		}
		openingTabs.remove(input.getViewSite().getSecondaryId());
	}

	/**
	 * XspViewPart lifetime management
	 * @param perspectiveId perspective id ending with ':' and the secondary id
	 * @return the open part, or null
	 */
	public static XspViewPart getView(String perspectiveId) {
		int seperateIdx = perspectiveId.lastIndexOf(':');
		// An id with no ':' or ending in ':' has no secondary id, so no lookup is done.
		if (seperateIdx < 0 || seperateIdx == perspectiveId.length() - 1) {
			return null;
		}
		String key = perspectiveId.substring(seperateIdx + 1);
		return openingTabs.get(key);
	}

	public static XspViewPart getViewByUrl(String notesUrl) {
		for (XspViewPart val : openingTabs.values()) {
			String locationUrl = val.getLaunchUrl();
			if (notesUrl != null && locationUrl != null && RcpUtil.isSameNotesUrl(notesUrl, locationUrl)) {
				return val;
			}
		}
		return null;
	}


	/**
	 * This method is used to find out if notes url matches a notes url of the last session
	 * @param notesUrl
	 * @return secondary id of the matching lazy tab, or null
	 */
	public static String getLazyTabSecondIdByUrl(String notesUrl) {
		// Returns the first match in Properties iteration order, which is unspecified when several
		// entries match.
		for (Map.Entry<Object, Object> val : prevSessionTabs.entrySet()) {
			String key = (String) val.getKey();
			String locationUrl = (String) val.getValue();
			if (RcpUtil.isSameNotesUrl(locationUrl, notesUrl)) {
				return key;
			}
		}
		return null;
	}

	// close a lazy tab and forget it
	public static void closeLazyTab(String tabSecondId) {
		// Throws when there is no active workbench window.
		RcpUtil.closePerspective(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				RcpUtil.composePerspectiveId(XspViewPart.VIEWID, tabSecondId));
		prevSessionTabs.remove(tabSecondId);
	}

	/**
	 * Records the url saved for a tab.
	 * it could be lazyInitUrl or current url
	 * @param secondId
	 * @param savingUrl
	 */
	public static void setSavingUrl(String secondId, String savingUrl) {
		savingTabs.put(secondId, savingUrl);
	}

	public static void restore() {
		try {
			// A missing file means no earlier session and leaves the lazy list empty; the input
			// stream is not closed here.
			FileInputStream inStream = new FileInputStream(PERSP_FILEPATH);
			prevSessionTabs.loadFromXML(inStream);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			if (RcpLogger.RCP.isTraceDebugEnabled()) {
				RcpLogger.RCP.traceDebugp(PerspectiveManager.class, "restore", e, "");
			}
		}
	}

	/**
	 * closed tab could remove the lazy tab context save opportunities
	 * append the prev lazy tab context so that user can continue open them in next RCP session
	 */
	public static void save() {
		// Last-session entries overwrite same-key entries recorded for this session, so tabs never
		// reopened survive another restart.
		savingTabs.putAll(prevSessionTabs);
		try {
			FileOutputStream stream = new FileOutputStream(PERSP_FILEPATH);
			// When storeToXML throws, the stream is left open.
			savingTabs.storeToXML(stream, null);
			stream.close();
		} catch (FileNotFoundException e) {
			if (RcpLogger.RCP.isTraceDebugEnabled()) {
				RcpLogger.RCP.traceDebugp(PerspectiveManager.class, "save", e, "");
			}
		} catch (IOException e) {
			if (RcpLogger.RCP.isTraceDebugEnabled()) {
				RcpLogger.RCP.traceDebugp(PerspectiveManager.class, "save", e, "");
			}
		}
	}

	private static int _secondIdAllocator = 0;

	public static String allocateSecondId(String nsfName) {
		// Combines a counter with a time hash, so "db.nsf" might yield something like
		// "db/3-1234567", where cleanNSFName shapes the name; the counter is not synchronized.
		return RcpUtil.cleanNSFName(nsfName) + '/' + (++_secondIdAllocator) + new Date().hashCode();
	}
}
