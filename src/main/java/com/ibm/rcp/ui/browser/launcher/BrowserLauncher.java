package com.ibm.rcp.ui.browser.launcher;

import com.ibm.rcp.browser.service.WebBrowser;
import com.ibm.rcp.ui.internal.browser.launcher.BrowserAppNLS;
import com.ibm.rcp.ui.internal.browser.launcher.BrowserLauncherImpl;
import com.ibm.rcp.ui.internal.browser.launcher.BrowserLogging;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * <p>
 * For launching browser in different ways.</br>
 * </p>
 */
public class BrowserLauncher {

	private static final String _packageName = BrowserLauncher.class
			.getPackage().getName();

	private static final String _clazzName = BrowserLauncher.class.getName();

	/**
	 * Instances come only from getLauncher, which makes a new one on each call, so a window set on
	 * one launcher never affects another.
	 */
	private BrowserLauncher() {
	}

	/**
	 * Open url with default mode
	 * 
	 * @param url
	 *            the url to be opened
	 * @return true if the page can be launched successfully
	 */
	public boolean launchURLasDefault(String url) {
		boolean isSuccess = false;
		try {
			// Mode 0 with no configuration map. The window is whatever setWindow stored, and it
			// stays null if setWindow was never called.
			isSuccess = BrowserLauncherImpl.getInstance().run(url, 0,
							null, window);
		} catch (Exception e) {
			BrowserLogging
					.logp(Level.SEVERE,
							_packageName,
							_clazzName,
							"launchURLasDefault", BrowserAppNLS.browserApp_Error_LaunchEmbeddedBrowser, new String[]{url}); //$NON-NLS-1$
		}
		return isSuccess;
	}
	
	/**
	 * @param url
	 * @param ieOOPSessionID
	 * @return The session ID being used for rendering the webpage.
	 */
	public String launchURLinIEOOPwithSessionID(String url, String ieOOPSessionID, 
			IWorkbenchPage page, Map browserConfig) {
		// A missing map is replaced so the puts below can run. A map the caller passes in is
		// changed in place, and the caller sees the added entries.
		if (null == browserConfig) {
			browserConfig = new HashMap();
		}
		//Hard-code configurations for embedded IE OOP process
		browserConfig.put("embeddedBrowser", "MSIE"); //$NON-NLS-1$
		browserConfig.put("enableApplet", "true"); //$NON-NLS-1$
		// Stored even when the session ID is null.
		browserConfig.put("IEOOPSessionID", ieOOPSessionID);
		try {
			BrowserLauncherImpl.getInstance().run(url, 2,
							browserConfig, page);
			// The ID is read back from the same map after run returns, so it is only present if
			// run wrote "ID" into it. Otherwise this returns null.
			return (String) browserConfig.get("ID");
		} catch (Exception e) {
			BrowserLogging
					.logp(Level.SEVERE,
							_packageName,
							_clazzName,
							"launchURLasDefault", BrowserAppNLS.browserApp_Error_LaunchEmbeddedBrowser, new String[]{url}); //$NON-NLS-1$
		}
		// Null tells the caller that no session was started.
		return null;
	}

	/**
	 * Open url with OS default web browser
	 * 
	 * @param url
	 *            the url to be opened
	 * @return true if the page can be launched successfully
	 */
	public boolean launchURLasExternal(String url) {
		boolean isSuccess = false;
		try {
			isSuccess = BrowserLauncherImpl.getInstance().goWithExternal(url);
		} catch (Exception e) {
			BrowserLogging.logp(Level.SEVERE, _packageName, _clazzName,
					"launchURLasExternal", BrowserAppNLS.browserApp_Error_LaunchExternalBrowser, //$NON-NLS-1$
					new String[]{url});
		}
		return isSuccess;
	}

	/**
	 * Open url with configuration parameters.
	 * 
	 * @param url
	 *            the url to be opened
	 * @param page
	 *            the page that host the browser view
	 * @param configuration
	 *            contains various config data
	 * @return true if the page can be launched successfully
	 */
	public boolean launchURLasEmbedded(String url, IWorkbenchPage page,
			 Map configuration) {
		boolean isSuccess = false;
		try {
			// Mode 2, like the IE OOP path, but the configuration is passed on as given and may be
			// null here.
			isSuccess = BrowserLauncherImpl.getInstance().run(url, 2,
					configuration, page);
		} catch (Exception e) {
			// Unlike the other launch methods, this one passes the exception on to the log.
			BrowserLogging.logp(Level.SEVERE, _packageName, _clazzName,
					"launchURLasEmbedded", BrowserAppNLS.browserApp_Error_LaunchEmbeddedBrowser, //$NON-NLS-1$
					e, new String[]{url});
		}
		return isSuccess;
	}

	/**
	 * @param window
	 *            the window that contain the page that the browser view should
	 *            open
	 */
	public void setWindow(IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * Creates a new launcher.
	 */
	public static synchronized BrowserLauncher getLauncher() {
		// Synchronized, but it still returns a new instance on every call rather than a shared
		// one.
		return new BrowserLauncher();
	}

	/**
	 * Sets the title of a perspective.
	 * 
	 * @param perspectiveId
	 *            The ID of the perspective to have a title set.
	 * @param perspectiveTitle
	 *            The title of the perspective.
	 */
	public void setPerspectiveTitle(String perspectiveId,
			String perspectiveTitle) {
		BrowserLauncherImpl.getInstance().setPerspectiveTitle(perspectiveId,
				perspectiveTitle);
	}

    /**
     * Gets a <code>WebBrowser</code> widget for an embedded browser.
     * 
     * It is up to the caller to decide when to dispose of the widget.
     *
     * @param browserId
     *            the id of the browser to be returned
     * @return the WebBrowser instance of this browserId.
     */
	public WebBrowser getWebBrowserWidget(String browserId) {
		return BrowserLauncherImpl.getInstance().getWebBrowserWidget(browserId);
	}

	private IWorkbenchWindow window;
}
