/*
 * Clears selected kinds of embedded-browser private data, such as the HTTP cache, offline
 * application storage and cookies. Each kind is an item keyed by its type name in one map. An item
 * is cleared only if it reports that it can be, and for the bulk methods only if the boolean user
 * preference privacy.item.<type> is also set. Of the eight items, only cache, offlineApps and
 * cookies report that they can be cleared. Failures while clearing are logged rather than thrown.
 */
package com.ibm.xsp.rcp.moz;

import com.ibm.rcp.dombrowser.internal.mozilla.nsICacheService;
import com.ibm.rcp.dombrowser.internal.mozilla.nsICookieManager;
import com.ibm.rcp.dombrowser.preference.IllegalPreferenceException;
import com.ibm.rcp.dombrowser.preference.Preference;
import com.ibm.rcp.dombrowser.preference.PreferencesService;
import com.ibm.rcp.dombrowser.support.NativeBrowser;
import com.ibm.xsp.rcp.RcpLogger;
import com.ibm.xsp.rcp.ResourceHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that wraps the XUL Sanitizer Service Access. 
 *
 */
public class XspXulSanitizer {
	private static final String PREF_DOMAIN = "privacy.item."; //$NON-NLS-1$
	public static final String ITEM_TYPE_CACHE = "cache"; //$NON-NLS-1$
	public static final String ITEM_TYPE_COOKIES = "cookies"; //$NON-NLS-1$
	public static final String ITEM_TYPE_OFFLINEAPPS = "offlineApps"; //$NON-NLS-1$
	public static final String ITEM_TYPE_HISTORY = "history"; //$NON-NLS-1$
	public static final String ITEM_TYPE_FORMDATA = "formdata"; //$NON-NLS-1$
	public static final String ITEM_TYPE_DOWNLOADS = "downloads"; //$NON-NLS-1$
	public static final String ITEM_TYPE_PASSWORDS = "passwords"; //$NON-NLS-1$
	public static final String ITEM_TYPE_SESSIONS = "sessions"; //$NON-NLS-1$
	public static final String NS_CACHESERVICE_CONTRACTID = "@mozilla.org/network/cache-service;1"; //$NON-NLS-1$
	/**
	 * A HashMap keyed by item type, so canClear and sanitize visit the items in no fixed order.
	 */
	private Map<String, XspXulSanitizerItem> _items;

	public XspXulSanitizer() {
		_items = new HashMap<String, XspXulSanitizerItem>();

		_items.put(ITEM_TYPE_CACHE, new XspXulCache());
		_items.put(ITEM_TYPE_COOKIES, new XspXulCookies());
		_items.put(ITEM_TYPE_OFFLINEAPPS, new XspXulOfflineApps());
		_items.put(ITEM_TYPE_HISTORY, new XspXulHistory());
		_items.put(ITEM_TYPE_FORMDATA, new XspXulFormData());
		_items.put(ITEM_TYPE_DOWNLOADS, new XspXulDownloads());
		_items.put(ITEM_TYPE_PASSWORDS, new XspXulPasswords());
		_items.put(ITEM_TYPE_SESSIONS, new XspXulSessions());

	}

	/**
	 * Clears one item regardless of its privacy preference. Unknown, null or empty types and items
	 * that cannot be cleared are ignored, and an exception from clear is only logged.
	 */
	public void clearItem(String itemType) {
		if (itemType == null || itemType.length() <= 0) {
			return;
		}
		XspXulSanitizerItem item = _items.get(itemType);
		if (item != null && item.canClear()) {
			try {
				item.clear();
			} catch (Exception e) {
				// Logs - Error in Clearing item
				if (RcpLogger.RCP.isErrorEnabled()) {
					RcpLogger.RCP.errorp(this, "clearItem", //$NON-NLS-1$
							e, "XspXulSanitizer: - {0}", new Object[] { e //$NON-NLS-1$
									.getMessage() });
				}
				if (RcpLogger.RCP.isTraceDebugEnabled()) {
					RcpLogger.RCP
							.traceDebugp(this, "clearItem", e, "XspXulSanitizer: - {0}", new Object[] { e.getMessage() }); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}

	/**
	 * Answers from the item alone, without consulting preferences.
	 */
	public boolean canClearItem(String itemType) {
		if (itemType == null || itemType.length() <= 0) {
			return false;
		}
		XspXulSanitizerItem item = _items.get(itemType);
		if (item != null) {
			return item.canClear();
		}
		return false;
	}

	/**
	 * Strips the privacy.item. prefix by its length without checking that it is present, so
	 * privacy.item.cookies gives cookies. The name must be at least as long as the prefix; null or
	 * empty input returns null.
	 */
	public String getNameFromPreference(String preferenceName) {
		String itemKey = null;
		if (preferenceName != null && preferenceName.length() > 0) {
			itemKey = preferenceName.substring(PREF_DOMAIN.length());
		}
		return itemKey;
	}

	/**
	 * True as soon as one item can be cleared and has its privacy.item preference present and set
	 * to true. False if the preference service cannot be obtained.
	 */
	public boolean canClear() {
		PreferencesService prefService = null;
		Preference pref = null;

		try {
			prefService = PreferencesService.getService();
		} catch (IllegalPreferenceException e) {
			if (RcpLogger.RCP.isTraceDebugEnabled()) {
				RcpLogger
						.RCP.traceDebugp(this, "canClear", e, "", new Object[0]); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return false;
		}
		for (XspXulSanitizerItem item : _items.values()){
			pref = prefService.getUserPref(PREF_DOMAIN + item.getItemType());
			if (pref != null && item.canClear() && pref.getPrefBooleanValue()) {
				return true;
			}
		}
		return false; 
	}

	/**
	 * Clears every item that can be cleared and whose preference is set. A failure inside one
	 * item's clear is caught for that item, so the rest still run. A failure obtaining the service
	 * or reading a preference ends the whole pass and is logged.
	 */
	public void sanitize() {
		// iterate dictionary and clear
		PreferencesService prefService = null;
		Preference pref = null;

		try {
			prefService = PreferencesService.getService();
			for (XspXulSanitizerItem item : _items.values()){
				pref = prefService.getUserPref(PREF_DOMAIN + item.getItemType());
				if (pref != null && item.canClear() &&pref.getPrefBooleanValue()) {
					try {
						item.clear();
					} catch (Exception e) {
						if (RcpLogger.RCP.isTraceDebugEnabled()) {
							RcpLogger.RCP.traceDebugp(this, "sanitize", e, "", //$NON-NLS-1$ //$NON-NLS-2$
									new Object[0]);
						}
					}
				}
			}

		} catch (IllegalPreferenceException e) {
			// Logs - Error in Clearing item
			if (RcpLogger.RCP.isErrorEnabled()) {
				RcpLogger
						.RCP.errorp(
								this,
								"sanitize", e, ResourceHandler.getLoggingString("err.XspXulSanitizer.XspXulSanitizerXspXulSanitizerIte"), new Object[] { e.getMessage() }); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (RcpLogger.RCP.isTraceDebugEnabled()) {
				RcpLogger
						.RCP
						.traceDebugp(
								this,
								"sanitize", e, "XspXulSanitizer.XspXulSanitizerItem.IllegalPreferenceException - {0}", new Object[] { e.getMessage() }); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		catch (Exception e){
			// Logs - Error in Clearing item			
			if (RcpLogger.RCP.isErrorEnabled()) {
				RcpLogger
						.RCP.errorp(
								this,
								"sanitize", e, ResourceHandler.getLoggingString("err.XspXulSanitizer.XspXulSanitizerXspXulSanitizerIte.1"), new Object[] { e.getMessage() }); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (RcpLogger.RCP.isTraceDebugEnabled()) {
				RcpLogger
						.RCP
						.traceDebugp(
								this,
								"sanitize", e, "XspXulSanitizer.XspXulSanitizerItem.CanClear - {0}", new Object[] { e.getMessage() }); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		}
	}

	/**
	 * Base for the per-type items; canClear defaults to false, so a subclass must override it to
	 * be cleared at all.
	 */
	private abstract class XspXulSanitizerItem {
		private final String ITEM_TYPE;

		public XspXulSanitizerItem(String itemType) {
			ITEM_TYPE = itemType;
		}

		/**
		 * Item Type is "cache", "cookies" , "passwords" etc. supported by the
		 * Rcp Privacy Settings
		 * 
		 * @return Privacy Item Key
		 */
		public final String getItemType() {
			return ITEM_TYPE;
		}

		/**
		 * Clear the sanitizer implementation
		 */
		public abstract void clear();

		/**
		 * Is the item type clearable
		 * 
		 * @return Boolean indicating if the item can be cleared
		 */
		public boolean canClear() {
			return false;
		}
	}

	private class XspXulCache extends XspXulSanitizerItem {
		public XspXulCache() {
			super(ITEM_TYPE_CACHE);
		}

		public void clear() {
			// The service reference is released before the result code is checked, and a non-zero
			// code is reported through NativeBrowser.error.
			nsICacheService cm = (nsICacheService)
					XspXulRunnerBrowser.getService(nsICacheService.NS_ICACHESERVICE_IID);
			int rc = cm.EvictEntries(0);
			cm.Release();
			if (rc != 0) {
				NativeBrowser.error(rc);
			}
		}

		@Override
		public boolean canClear() {
			return true;
		}
	}

	private class XspXulOfflineApps extends XspXulSanitizerItem {
		public XspXulOfflineApps() {
			super(ITEM_TYPE_OFFLINEAPPS);
		}

		public void clear() {
			nsICacheService cm = (nsICacheService)
					XspXulRunnerBrowser.getService(nsICacheService.NS_ICACHESERVICE_IID);
			// Argument 4 selects the offline storage policy, so only offline-application data is
			// evicted.
			int rc = cm.EvictEntries(4);
			cm.Release();
			if (rc != 0) {
				NativeBrowser.error(rc);
			}
		}

		@Override
		public boolean canClear() {
			return true;
		}
	}

	/**
	 * History, downloads and sessions keep the base canClear of false and have empty clear bodies,
	 * so the methods here never clear them.
	 */
	private class XspXulHistory extends XspXulSanitizerItem {
		public XspXulHistory() {
			super(ITEM_TYPE_HISTORY);
		}

		public void clear() {
		}
	}

	private class XspXulFormData extends XspXulSanitizerItem {
		public XspXulFormData() {
			super(ITEM_TYPE_FORMDATA);
		}

		public void clear() {
		}

		@Override
		public boolean canClear() {
			return false;
		}
	}

	private class XspXulDownloads extends XspXulSanitizerItem {
		public XspXulDownloads() {
			super(ITEM_TYPE_DOWNLOADS);
		}

		public void clear() {
		}

	}

	private class XspXulPasswords extends XspXulSanitizerItem {
		public XspXulPasswords() {
			super(ITEM_TYPE_PASSWORDS);
		}

		public void clear() {
		}

		@Override
		public boolean canClear() {
			int size = 0;
			if ( size > 0 )
				return true;
			return false;
		}
	}

	private class XspXulCookies extends XspXulSanitizerItem {
		public XspXulCookies() {
			super(ITEM_TYPE_COOKIES);
		}

		public void clear() {
			// Start with a clean slate of session data
			nsICookieManager cm = (nsICookieManager)
					XspXulRunnerBrowser.getService(nsICookieManager.NS_ICOOKIEMANAGER_IID);
			// RemoveAll drops every stored cookie; as with the cache items, the service is
			// released before the result is checked.
			int rc = cm.RemoveAll();
			cm.Release();
			if (rc != 0) {
				NativeBrowser.error(rc);
			}
		}

		@Override
		public boolean canClear() {
			return true;
		}
	}

	private class XspXulSessions extends XspXulSanitizerItem {
		public XspXulSessions() {
			super(ITEM_TYPE_SESSIONS);
		}

		public void clear() {
		}
	}
}
