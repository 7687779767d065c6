package com.ibm.xsp.rcp.moz;

import com.ibm.rcp.dombrowser.browser.DOMBrowser;
import com.ibm.rcp.dombrowser.internal.mozilla.XPCOM;
import com.ibm.rcp.dombrowser.internal.mozilla.nsICacheService;
import com.ibm.rcp.dombrowser.internal.mozilla.nsIComponentRegistrar;
import com.ibm.rcp.dombrowser.internal.mozilla.nsICookieManager;
import com.ibm.rcp.dombrowser.internal.mozilla.nsID;
import com.ibm.rcp.dombrowser.internal.mozilla.nsIObserverService;
import com.ibm.rcp.dombrowser.internal.mozilla.nsIServiceManager;
import com.ibm.rcp.dombrowser.internal.mozilla.nsISupports;
import com.ibm.rcp.dombrowser.support.NativeBrowser;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.xsp.rcp.XspBrowserWrapper;
import com.ibm.xsp.rcp.renderkit.RcpRenderKit;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Composite;

/**
 * The browser of a page view: the engine's browser bound to its XspBrowserWrapper, so engine
 * callbacks (request observers) find the wrapper of a window. The first one registers the session
 * header observer with the engine.
 */
public class XspXulRunnerBrowser extends DOMBrowser {

	/**
	 * A copy-on-write list lets getBrowserWrapperFromWindow iterate without locking while browsers
	 * are made and disposed.
	 */
	private static final List<XspXulRunnerBrowser> _browsers = new CopyOnWriteArrayList<XspXulRunnerBrowser>();
	private static XspHttpChannelHandler _channelHandler;
	/**
	 * One sanitizer serves every browser, so flushCache on any browser clears for all of them.
	 */
	private static final XspXulSanitizer _sanitizer = new XspXulSanitizer();

	private final XspBrowserWrapper _wrapper;
	private String _renderKitUrl;
	private String _contentLanguage;

	public XspXulRunnerBrowser(XspBrowserWrapper wrapper, Composite parent, int style) {
		super(parent, style);
		_wrapper = wrapper;
		// The class lock makes sure only one channel handler is ever made, however many browsers
		// open at once.
		synchronized (XspXulRunnerBrowser.class) {
			if (_channelHandler == null) {
				_channelHandler = new XspHttpChannelHandler();
			}
		}
		_browsers.add(this);
		// Removing on dispose keeps a disposed browser from being matched to a window.
		addDisposeListener(e -> _browsers.remove(this));
		XspXulLocalePreferenceListener.INSTANCE.setBrowser(this);
		// The setting separates languages with ':' and the browser keeps them with ',', so "en:de"
		// becomes "en,de"; with no setting "en" is used.
		setLocaleDefault(new ManagedSettingsScope().getNode("com.ibm.notes.desktopsets") //$NON-NLS-1$
				.get("ContentLanguage", "en").replaceAll(":", ",")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The wrapper whose browser shows the given content window, or null. */
	public static XspBrowserWrapper getBrowserWrapperFromWindow(int window) {
		for (XspXulRunnerBrowser b : _browsers) {
			if (b.getContentDOMWindow() == window) {
				return b._wrapper;
			}
		}
		return null;
	}

	/** A null-terminated narrow string, as the engine's calls take it. */
	public static byte[] wcsz2mbcsz(String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		// The new array is zero-filled, so its extra last byte is the terminator: "ab" gives 3
		// bytes, 'a', 'b', 0.
		byte[] z = new byte[b.length + 1];
		System.arraycopy(b, 0, z, 0, b.length);
		return z;
	}

	/** The engine service of the given interface; the caller releases it. */
	public static nsISupports getService(nsID iid) {
		String contractId;
		// Only these three interfaces are known; any other reports NS_ERROR_NO_INTERFACE and gives
		// null.
		if (iid.Equals(nsIObserverService.NS_IOBSERVERSERVICE_IID)) {
			contractId = "@mozilla.org/observer-service;1"; //$NON-NLS-1$
		} else if (iid.Equals(nsICacheService.NS_ICACHESERVICE_IID)) {
			contractId = XspXulSanitizer.NS_CACHESERVICE_CONTRACTID;
		} else if (iid.Equals(nsICookieManager.NS_ICOOKIEMANAGER_IID)) {
			contractId = "@mozilla.org/cookiemanager;1"; //$NON-NLS-1$
		} else {
			NativeBrowser.error(XPCOM.NS_ERROR_NO_INTERFACE);
			return null;
		}
		int[] result = new int[1];
		int rc = XPCOM.NS_GetServiceManager(result);
		if (rc != XPCOM.NS_OK) {
			NativeBrowser.error(rc);
		}
		nsIServiceManager serviceManager = new nsIServiceManager(result[0]);
		// Cleared so a call that sets no service leaves 0, which the check below reports.
		result[0] = 0;
		rc = serviceManager.GetServiceByContractID(wcsz2mbcsz(contractId), iid, result);
		// The manager is needed only for this lookup, so it is released at once.
		serviceManager.Release();
		if (rc != XPCOM.NS_OK || result[0] == 0) {
			NativeBrowser.error(rc != XPCOM.NS_OK ? rc : XPCOM.NS_ERROR_NO_INTERFACE);
		}
		// Wraps the pointer in the class of the asked interface; any iid reaching the end is the
		// cookie manager.
		if (iid.Equals(nsIObserverService.NS_IOBSERVERSERVICE_IID)) {
			return new nsIObserverService(result[0]);
		}
		if (iid.Equals(nsICacheService.NS_ICACHESERVICE_IID)) {
			return new nsICacheService(result[0]);
		}
		return new nsICookieManager(result[0]);
	}

	/** Registers the factory of a component of this plug-in under its class and contract ids. */
	public static int registerComponentFactory(nsID cid, int factory) {
		// Only the request observer's factory has a contract id; any other class id is refused
		// with NS_ERROR_FACTORY_NOT_REGISTERED.
		String contractId = cid.Equals(XspHttpChannelRequestObserverFactory.NS_XSPHTTPCHANNELREQUESTOBSERVER_CID)
				? XspHttpChannelRequestObserverFactory.NS_XSPHTTPCHANNELREQUESTOBSERVER_CONTRACTID : null;
		if (contractId == null) {
			return XPCOM.NS_ERROR_FACTORY_NOT_REGISTERED;
		}
		int[] result = new int[1];
		int rc = XPCOM.NS_GetComponentRegistrar(result);
		if (rc != XPCOM.NS_OK) {
			return rc;
		}
		nsIComponentRegistrar registrar = new nsIComponentRegistrar(result[0]);
		// The contract id is given both as the class name and as the contract id.
		rc = registrar.RegisterFactory(cid, wcsz2mbcsz(contractId), wcsz2mbcsz(contractId), factory);
		registrar.Release();
		return rc;
	}

	/** Shows html (the placeholder form of a page view) until a page loads. */
	public void setContent(String html) {
		setText(html);
	}

	/**
	 * The URL whose application pages this browser renders (opened again on a full refresh): the
	 * runtime renders them with the client's render kit, named in its cookie.
	 */
	public void setRenderKit(String url) {
		_renderKitUrl = url;
		if (url != null) {
			// path=/ sends the cookie with requests for every path of the URL's host. A null URL
			// sets no cookie.
			setCookie("com.ibm.xsp.renderkit-id=" + RcpRenderKit.HTML_RCP_RENDER_KIT + "; path=/", url); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Reloads, taking the page from the engine's cache when it is there. */
	public void refreshUsingLocalCache() {
		navigate(getUrl(), true, false);
	}

	/** Reloads from the server; a page not loaded yet opens the application's URL. */
	public void refreshBypassLocalCache() {
		String url = getUrl();
		// && binds tighter than ||: a null or empty URL, or an about: page while a render kit URL
		// is set, opens _renderKitUrl; any other URL reloads itself.
		navigate(url == null || url.length() == 0 || url.startsWith("about:") && _renderKitUrl != null ? _renderKitUrl : url, false, false); //$NON-NLS-1$
	}

	/** Clears the engine's private data (cache, cookies ...) that the preferences select. */
	public void flushCache() {
		_sanitizer.sanitize();
	}

	/** Whether some private data selected by the preferences can be cleared. */
	public boolean needFlushCache() {
		return _sanitizer.canClear();
	}

	/** The languages pages are asked for, comma-separated, most wanted first. */
	public String getContentLanguagePreference() {
		return _contentLanguage;
	}

	public void setLocaleDefault(String languages) {
		_contentLanguage = languages;
	}
}
