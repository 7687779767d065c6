package com.ibm.rtc.web.utils;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.CloseWindowListener;
import com.ibm.collaboration.realtime.browser.LocationEvent;
import com.ibm.collaboration.realtime.browser.LocationListener;
import com.ibm.collaboration.realtime.browser.NewWindowListener;
import com.ibm.collaboration.realtime.browser.OpenWindowListener;
import com.ibm.collaboration.realtime.browser.StatusTextEvent;
import com.ibm.collaboration.realtime.browser.StatusTextListener;
import com.ibm.collaboration.realtime.browser.TitleEvent;
import com.ibm.collaboration.realtime.browser.TitleListener;
import com.ibm.collaboration.realtime.browser.WindowEvent;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * This class contains a set of utility methods.
 *
 */
public class JSServiceBridgeUtils {
	private static final String WINDOW_PREFIX = "window";
	/**
	 * Never reset or decremented, so ids are not reused after a window is unregistered; the first
	 * id handed out is "window1".
	 */
	private static int WINDOW_COUNTER = 0;
	/**
	 * Not synchronized; every access shown runs on the SWT display thread or through calls made
	 * from it.
	 */
	private static HashMap<String, Shell> XULRUNNER_WINDOWS = new HashMap<String, Shell>();

	public static String mHostCommunityName = null;

	/**
	 * Registers the given XULRunner window and returns the unique window id.
	 * 
	 * @param windowToRegister
	 *            specify the shell
	 * @return the unique id of the registered shell
	 */
	public static String registerXULRunnerWindow(Shell windowToRegister) {
		// first check if this is an old window
		Iterator it = XULRUNNER_WINDOWS.keySet().iterator();
		// Identity comparison, so registering the same shell twice returns its existing id instead
		// of adding a second entry.
		while (it.hasNext()) {
			String existingId = (String) it.next();
			Shell existing = XULRUNNER_WINDOWS.get(existingId);
			if (existing == windowToRegister)
				return existingId;
		}

		// register a new window
		WINDOW_COUNTER++;
		// With the counter at 2 before this call, the new id is "window3".
		String window_id = WINDOW_PREFIX + WINDOW_COUNTER;
		XULRUNNER_WINDOWS.put(window_id, windowToRegister);
		return window_id;
	}

	/**
	 * Retrieves the window with the given id.
	 * 
	 * @param id
	 *            specify the id of the window to find
	 * @return the window with the given id
	 */
	public static Shell getXULRunnerWindow(String id) {
		return XULRUNNER_WINDOWS.get(id);
	}

	/**
	 * Unregisters the shell with the given id.
	 * 
	 * @param id
	 *            specify the id of the window
	 */
	public static void unregisterXULRunnerWindow(String id) {
		XULRUNNER_WINDOWS.remove(id);
	}

	/**
	 * Retrieves the window id given a shell.
	 * 
	 * @param win
	 *            specify the window
	 * @return the id of the window
	 */
	public static String getXULRunnerWindowID(Shell win) {
		// Linear scan by identity; returns null when the shell was never registered or was already
		// unregistered.
		Iterator it = XULRUNNER_WINDOWS.keySet().iterator();
		String id = null;
		while (it.hasNext()) {
			String existingId = (String) it.next();
			Shell existing = XULRUNNER_WINDOWS.get(existingId);
			if (existing == win) {
				id = existingId;
				break;
			}
		}

		return id;
	}

	/**
	 * Stores the host community name; host and user are ignored.
	 *
	 * @param host
	 * @param user
	 * @param tenantName
	 */

	public static void setHostData(String host, String user, String tenantName) {
		mHostCommunityName = tenantName;
	}

	/**
	 * No longer used.
	 * 
	 * @param loggedIn
	 *            ignored
	 */
	@Deprecated
	public static void setIsLoggedIn(boolean loggedIn) {
	}

	/**
	 * Registers the shell as a side effect, so every url loaded through here gives the window an
	 * id. A url that already has a query gets "&windowUid=window1"; one without gets
	 * "?windowUid=window1".
	 */
	static String addUIDToURL(Shell win, String url) {
		if (url.indexOf("?") < 0)
			url += "?";
		else
			url += "&";

		url += "windowUid=" + JSServiceBridgeUtils.registerXULRunnerWindow(win);
		return url;
	}

	/**
	 * Prepare a new window for loading a url
	 * 
	 * @param optionalTitle
	 *            specify the optional title
	 * @return the new shell
	 */
	public static Shell prepURLShell(String optionalTitle, int width, int height) {
		// create the shell
		Shell shell = new Shell(Display.getDefault(),
				SWT.SHELL_TRIM | Window.getDefaultOrientation());

		// set the size, if specified
		if (width > 0 && height > 0) {
			// valid width and height values were provided, so
			// attempt to resize the shell. However, don't change
			// the top-left position of the dialog.
			Rectangle shell_rect = shell.getBounds();

			// Only the size changes here; x and y keep the position the new shell was given.
			shell_rect.height = height;
			shell_rect.width = width;

			// make sure new bounds aren't larger than the display;
			// if so, make them twenty pixels smaller than the display
			Rectangle display_rect = Display.getDefault().getBounds();
			// Oversized values shrink to the display size minus 20 pixels, so a 3000-wide request
			// on a 1920-wide display becomes 1900.
			if (shell_rect.width > display_rect.width)
				shell_rect.width = display_rect.width - 20;

			// and make sure the x location isn't offscreen
			if (shell_rect.x + shell_rect.width > display_rect.width) {
				// Shifts the shell left until its right edge meets the display edge, clamped at 0.
				shell_rect.x = display_rect.width - shell_rect.width;

				// and, again, make sure it's very much *not* offscreen
				if (shell_rect.x < 0)
					shell_rect.x = 0;
			}

			// Same rule as for the width: anything taller than the display becomes the display
			// height minus 20.
			if (shell_rect.height > display_rect.height)
				shell_rect.height = display_rect.height - 20;

			// and make sure the y location isn't offscreen
			if (shell_rect.y + shell_rect.height > display_rect.height) {
				shell_rect.y = display_rect.height - shell_rect.height;

				// and, again, make sure it's very much *not* offscreen
				if (shell_rect.y < 0)
					shell_rect.y = 0;
			}

			shell.setBounds(shell_rect);
		}

		// FillLayout lets the single browser child fill the whole shell.
		shell.setLayout(new FillLayout());

		// set the title, if specified
		if (optionalTitle != null)
			shell.setText(optionalTitle);

		return shell;
	}

	/**
	 * Prepare the browser window to display any url.
	 * 
	 * @param win
	 *            specify the Shell for the browser window
	 * @return the new browser that can be used to load any url used
	 */
	public static Browser prepURLBrowser(Shell win, final String url, final Class<?> classObject) {
		final Browser browser = new Browser(win, SWT.NONE
				| Window.getDefaultOrientation());

		// save away the browser
		win.setData("browser", browser);

		// check the appinfo proxy settings and force the settings into the browser
		if (HTTPUtils.isUsingForwardProxy()) {
			browser.setProxy(
					HTTPUtils.getForwardProxyServerName(),
					HTTPUtils.getForwardProxyServerPort(),
					HTTPUtils.getForwardProxyUserName(),
					HTTPUtils.getForwardProxyPassword());
		}

		// Get the classloader from the class given to us when we're called,
		// then allow JavaScript access to that class.
		browser.setCreatorClassLoader(classObject.getClassLoader());
		// The result is kept in a static field, so the last browser prepared decides whether later
		// url loads add the local web container cookies.
		mJavaScriptAllowClass = browser.addJavaScriptAllowedClass(classObject
				.getName());
		if (logger.isLoggable(Level.FINEST))
			logger.log(
					Level.FINEST,
					"JSServiceBridgeUtils.prepURLBrowser: addJavaScriptAllowedClass = "
							+ mJavaScriptAllowClass);

		// listen for the window about to be opened so we can manipulate the
		// browsers classLoader
		browser.addNewWindowListener(new NewWindowListener() {
			/**
			 * Sets up widget for use
			 */
			public void onAfterNewWindow(Widget w) {
				// check if we have a browser.
				if (w instanceof Browser) {
					// Browsers opened from pages in this browser get the same class loader and
					// allowed class as their creator.
					Browser ewb = (Browser) w;

					// now add the java script allowed class
					ewb.setCreatorClassLoader(classObject
							.getClassLoader());
					ewb.addJavaScriptAllowedClass(classObject
							.getName());
				}
			}

			/**
			 * Startup processing
			 */
			public boolean onBeforeNewWindow(String url) {
				return true;
			}
		});

		// load the url
		setBrowserUrl(win, url);

		// Hook off the proper add***Listener method depending on
		// whether we're running xulrunner or another browser.
		if (isXulRunner(browser)) {
			browser.addStatusTextListener(new StatusTextListener() {
				public void changed(StatusTextEvent event) {
					// A page asks for its window to close by putting this marker text in its
					// status text or its title.
					if (event.text.indexOf("closing.xulnner") != -1) {
						Browser browParam = (Browser) event.getSource();
						browParam.getShell().close();
					}
				}
			});

			browser.addTitleListener(new TitleListener() {
				public void changed(TitleEvent event) {
					if (event.title.indexOf("closing.xulnner") != -1) {
						// close the shell from a delayed system job
						final TitleEvent event1 = event;
						// The title path closes the shell from a background job 100 ms later and
						// hands the close back to the display thread through syncExec.
						Job _branch_changing = new Job("closeBrowserWindow") {
							protected IStatus run(
									IProgressMonitor monitor) {
								Display.getDefault().syncExec(
										new Runnable() {
											public void run() {
												((Browser) event1
														.getSource()).getShell()
														.close();
			}
										});

								return Status.OK_STATUS;
							}
						};
						_branch_changing.setSystem(true);
						_branch_changing.schedule(100);
					}
				}
			});

			browser.addLocationListener(new LocationListener() {
				public void changing(LocationEvent event) {
					// Navigation inside a DOMBrowser is also launched in the external browser; the
					// event is not cancelled.
					if (event.getSource().getClass().getName().compareTo(
							"com.ibm.rcp.dombrowser.browser.DOMBrowser") == 0) {
						String strUrl = event.location;
						ExplorerWindow.launchBrowser(strUrl, strUrl);
					}
				}

				public void changed(LocationEvent event) {
				}
			});

			browser.addOpenWindowListener(new OpenWindowListener() {
				public void open(WindowEvent event) {
					// Only windows that must open are handed to the external browser, using the
					// url of the event's browser.
					if (event.required) {
						ExplorerWindow.launchBrowser(event.browser.getUrl(),
								event.browser.getUrl());
					}
				}
			});
		} else {
			browser.addCloseWindowListener(new CloseWindowListener() {
				public void close(WindowEvent event) {
					((Browser) event.getSource()).getShell().close();
				}
			});
		}

		// save the browser so it can be disabled when desired
		browsers.add(browser);
		// Keeps the browsers list limited to browsers that are not disposed.
		browser.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				browsers.remove(e.getSource());
			}
		});

		// layout the window
		win.layout();

		return browser;
	}

	// helper method to fetch an ssl port from the
	// com.ibm.pvc.webcontainer.port.secure system property
	private static int getSSLPortFromSystemProperty() {
		int sslPort = -1;
		final String SSL_SYSPROP_NAME = "com.ibm.pvc.webcontainer.port.secure";

		String value = System.getProperty(SSL_SYSPROP_NAME);
		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST,
					"Getting ssl port from system property: " + value);

		// The property may hold several comma-separated ports. The last one that parses wins,
		// unless "59669" appears, which is taken at once. For "443,8443" the result is 8443; an
		// empty or missing value leaves -1.
		if (value != null && value.length() > 0) {
			final String WUJA_SSL_PORT_SPELLING = "59669";

			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreTokens()) {
				String port = st.nextToken();

				// this port value is taken as soon as it is found
				if (port.equalsIgnoreCase(WUJA_SSL_PORT_SPELLING)) {
					sslPort = 59669;
					break;
				}

				try {
					sslPort = Integer.parseInt(port);
				} catch (NumberFormatException e) {
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST,
								"Exception parsing ssl port: " + port);
				}
			}
		}

		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST,
					"Returning ssl port from system property: " + sslPort);

		return sslPort;
	}

	// loads the url and adds any necessary cookies
	static void setBrowserUrl(Shell win, String url) {
		logger.log(Level.FINER, "setBrowserUrl entry");

		final Browser browser = (Browser) win.getData("browser");

		// whack on the window uid for xulrunner
		url = JSServiceBridgeUtils.addUIDToURL(win, url);

		// Set the LtpaToken into the browser
		Browser.setCookie(url, HTTPUtils.getUserLtpaToken(), browser
				.getRealBrowser());

		// If we didn't get a javascript object that allowed access to the
		// local java services, provide the browser with the information
		// necessary to get back to the local native rest services.
		if (mJavaScriptAllowClass == false) {
			// When no JavaScript class access was granted, cookies tell the page how to reach the
			// local services.
			logger.log(Level.FINEST, "Using local web container for client access");
			Browser.setCookie(url, "STAEmbedded=true", browser
					.getRealBrowser());

			// If the advanced server is secure and an SSL port is known,
			// tell the JS code to use https and the correct port.
			// Otherwise we can just use http.
			int nSSLPort = HTTPUtils.getClientSSLPort();
			// The system property is read only when the server is secure and no client SSL port is
			// known.
			if (HTTPUtils.isAdvancedServerSecure() && nSSLPort < 0) {
				nSSLPort = getSSLPortFromSystemProperty();
			}

			if (HTTPUtils.isAdvancedServerSecure() && nSSLPort > 0) {
				if (logger.isLoggable(Level.FINEST))
					logger.log(Level.FINEST, "Using ssl client port: " + nSSLPort);
				Browser.setCookie(url, "STAClientProtocol=https", browser.getRealBrowser());
				Browser.setCookie(url, "STAClientPort=" + nSSLPort, browser.getRealBrowser());
			} else {
				logger.log(Level.FINEST, "Using http protocol for local web container");

				// see if we need to set a non-http port, then override the
				// default of 59449
				if (HTTPUtils.getClientPort() != 59449) {
					int webapiPort = HTTPUtils.getWebapiPort();
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(
								Level.FINEST,
								"Using non-standard client port: "
										+ HTTPUtils.getClientPort());
						logger.log(Level.FINEST, "Got webapi port: " + webapiPort);
					}

			Browser.setCookie(url, "STAClientPort="
						+ HTTPUtils.getClientPort(), browser.getRealBrowser());
			// with an alternate client port, also pass the webapi port
			// when one is known
			if (webapiPort > 0) Browser.setCookie(url, "STWebapiPort=" + webapiPort,
						browser.getRealBrowser());
			}
		}
		}

		browser.setUrl(url);

		logger.log(Level.FINER, "setBrowserUrl exit");
	}

	private static ArrayList<Browser> browsers = new ArrayList<Browser>();

	/**
	 * Enables or disables all browsers that were created from this class.
	 */
	public static void setAllBrowsersEnabled(boolean b) {
		// Iterates backwards so removing a failing browser does not skip the next entry.
		for (int i = browsers.size() - 1; i >= 0; i--) {
			Browser browser = browsers.get(i);

			// browsers that can no longer be enabled are dropped
			try {
				browser.setEnabled(b);
			} catch (Exception e) {
				browsers.remove(i);
			}
		}
	}

	/**
	 * Loads the url in the window with the given uid, or opens a new window.
	 *
	 * @param uid
	 * @param strURL
	 * @param clsObj
	 */
	public static void LaunchShellBrowser(final String uid,
			final String strURL, final String strTitle, final int width,
			final int height, final Class<?> clsObj) {
		// Runs later on the display thread, so it returns before the window exists and may be
		// called from any thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {

					// try and reuse the window
					if (uid != null && uid.length() > 0) {
						// An unknown or stale uid falls through to opening a new window.
						Shell shellHandler = getXULRunnerWindow(uid);
						if (shellHandler != null) {
							setBrowserUrl(shellHandler, strURL);
							return;
						}
					}
				} catch (Exception e) {
					logger.log(Level.FINE,
							"Failed using existing shell", e);
				}

				// open a new one
				Shell win = prepURLShell(strTitle, width, height);
				prepURLBrowser(win, strURL, clsObj);
				// When the shell is disposed its registrations are removed, so its uid no longer
				// resolves.
				win.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						// clean up the registration of the disposed window
						Shell win = (Shell) e.getSource();
						String uid = getXULRunnerWindowID(win);
						closeXULRunnerWindow(uid);
					}
				});
				win.open();
			}
		});
	}

	/**
	 * Closes the window with the given uid and removes its registrations.
	 *
	 * @param uid
	 */
	public static void closeXULRunnerWindow(String uid) {
		try {
			// try and close an existing window
			Shell shellHandler = getXULRunnerWindow(uid);
			if (shellHandler != null && !shellHandler.isDisposed())
				shellHandler.close();
		} catch (Exception e) {
			logger.log(Level.FINE, "Failed closing existing shell", e);
		}

		// clean up the registrations for this window
		windowCallbacks.remove(uid);
		unregisterNamesForAwareness(uid);
		unregisterXULRunnerWindow(uid);
	}

	/**
	 * Removes the person listeners registered for the given window.
	 */
	public static void unregisterNamesForAwareness(String windowUid) {
		for (int i = windowListeners.size() - 1; i >= 0; i--) {
			RegisteredPersonListener listener = windowListeners
					.get(i);
			// Iterates backwards because matching entries are removed during the loop; a null
			// windowUid throws here.
			if (windowUid.equals(listener.mWindowUid)) {
				windowListeners.remove(i);
				if (listener.mPersons != null) {
					for (int j = 0; j < listener.mPersons.length; j++) {
						listener.mPersons[j]
								.removePropertyChangeListener(listener.mListener);
					}
				}
			}
		}
	}

	/**
	 * This is a utility to get info on the underlying browser class
	 * 
	 * @param b
	 *            browser
	 */
	private static boolean isXulRunner(Browser b) {
		Class c = Browser.getRealBrowserClass();
		String strBrowserClass = c.getName();
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Browser in use: " + strBrowserClass);
		if (strBrowserClass
				.compareTo("com.ibm.swt.xulrunner.browser.SWTXULRunnerBrowser") == 0 ||
				strBrowserClass
						.compareTo("com.ibm.rcp.dombrowser.browser.DOMBrowser") == 0) {
			return true;
		}
		return false;
	}

	public static ArrayList<RegisteredPersonListener> windowListeners = new ArrayList<RegisteredPersonListener>();

	/**
	 * This is the list of callbacks - key is window id.
	 */
	protected static Map<String, Object> windowCallbacks = new HashMap<String, Object>();

	// the logger
	protected final static Logger logger = Logger
			.getLogger(JSServiceBridgeUtils.class.getName());

	private static final String DATA_BROWSER = "browser";
	private static boolean mJavaScriptAllowClass = false;
}
