/*
 * Reads browser-launcher settings from the Eclipse preference tree and provides small UI helpers.
 * The get and getBoolean helpers read only the default-scope node. getHomePage, getWhichBrowser
 * and getEnableHistory search the instance scope first and then the default scope, while
 * getPersistingHistoryDays reads only the instance node. init copies four default-scope flags into
 * static fields that the four flag accessors return, so those accessors report false until init
 * has run. The remaining helpers pick a workbench window, build the tab icon image and test the
 * SWT windowing platform.
 */
package com.ibm.rcp.ui.internal.browser.launcher;

import java.net.URL;
import java.util.logging.Level;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.DeviceResourceException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.Preferences;

public class BrowserUtil {

    /**
     * Node name used under both the default and instance roots; the same literal is repeated in
     * several methods below, so changing it here alone leaves those reads on the old node.
     */
    private static final String PLUGIN_ID = "com.ibm.rcp.ui.browser.launcher";

    private static final String packageName = BrowserUtil.class.getPackage().getName();

    private static final String className = BrowserUtil.class.getName();

    /**
     * This and the next three flags are set only by init and stay false until it runs.
     */
    private static boolean bShowPreference = false;

    private static boolean bShowHomePage = false;

    private static boolean bContributeBookmark = false;

    private static boolean bContributeURLHandler = false;

    private static final String browser_launcher_bundle = "com.ibm.rcp.ui.browser.launcher"; //$NON-NLS-1$

    /**
     * Set once by the static initializer; null when the bundle has no such entry, in which case
     * getTabImage returns null.
     */
    private static URL tabUrl = null;

    /**
     * True for both SWT Mac windowing platforms, carbon and cocoa; evaluated once when the class
     * loads.
     */
    public static boolean isMacOSX = SWT.getPlatform().equals("carbon") || SWT.getPlatform().equals("cocoa"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Looks the key up in the default-scope node only, so a value stored in the instance scope is
     * never seen here; defaultValue comes back when the node lacks the key.
     */
    public static String get(String key, String defaultValue) {

        Preferences defaultPref = getDefaultPref();
        if (defaultPref == null) {
            return defaultValue;
        }
        String value = defaultPref.get(key, defaultValue);
        return value;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        Preferences defaultPref = getDefaultPref();
        if (defaultPref == null) {
            return defaultValue;
        }
        return defaultPref.getBoolean(key, defaultValue);
    }

    /**
     * Walks from the root through the default child to this plug-in's node; Preferences.node
     * creates missing nodes, so a node comes back even when nothing was stored.
     */
    private static Preferences getDefaultPref() {
        Preferences pref = Platform.getPreferencesService().getRootNode().node("default")
                .node(PLUGIN_ID);
        return pref;
    }

    /**
     * Same path as getDefaultPref but under the instance root, which holds per-user values.
     */
    public static Preferences getInstancePref() {
        Preferences pref = Platform.getPreferencesService().getRootNode().node("instance")
                .node(PLUGIN_ID);
        return pref;
    }

    public static String getHomePage() {
        String userHome;
        final String HOME_PAGE_KEY = "USER_DEFINED_HOME_PAGE"; //$NON-NLS-1$
        final String NAMESPACE = "com.ibm.rcp.ui.browser.launcher"; //$NON-NLS-1$
        // Instance scope is listed first, so a user-set USER_DEFINED_HOME_PAGE wins over a
        // default-scope one; with neither set, the result is getAdminInitialUrl, which itself
        // falls back to about:blank.
        IScopeContext[] scopes = new IScopeContext[] { new InstanceScope(), new DefaultScope() };
        IPreferencesService preferences = Platform.getPreferencesService();
        userHome = preferences.getString(NAMESPACE, HOME_PAGE_KEY, getAdminInitialUrl(), scopes);
        return userHome;
    }

    public static boolean getWhichBrowser() {
        final String browserName = "USE_EMBEDDED_BROWSER";
        // Resolves USE_EMBEDDED_BROWSER with instance scope before default, giving true when
        // neither scope holds the key.
        return Platform.getPreferencesService().getBoolean("com.ibm.rcp.ui.browser.launcher",
                browserName, true, new IScopeContext[] { new InstanceScope(), new DefaultScope() });
    }

    public static String getEnableHistory() {
        // Same lookup order for ENABLE_HISTORY, but the flag is returned as the string true or
        // false.
        final boolean isHistoryEnable = Platform.getPreferencesService().getBoolean(
                "com.ibm.rcp.ui.browser.launcher", "ENABLE_HISTORY", true,
                new IScopeContext[] { new InstanceScope(), new DefaultScope() });
        return String.valueOf(isHistoryEnable);
    }

    public static int getPersistingHistoryDays() {
        final String PERSISTING_HISTORY_DAYS_PROP = "PERSISTING_HISTORY_DAYS";
        // Instance scope only, so a default-scope value is not consulted; 30 is returned when the
        // key is absent or its value does not parse as an int.
        return getInstancePref().getInt(PERSISTING_HISTORY_DAYS_PROP, 30);
    }

    /**
     * Must run before the flag accessors report configured values. allowUserDefinedHomePage
     * defaults to the showPreferencePage value just read, so with neither key set both flags are
     * true, and with showPreferencePage=false and no home-page key both are false. Calling again
     * re-reads the default scope.
     */
    public static void init() {

        bShowPreference = getBoolean("showPreferencePage", true);
        bShowHomePage = getBoolean("allowUserDefinedHomePage", bShowPreference);
        bContributeBookmark = getBoolean("showBrowserFavorites", false);
        bContributeURLHandler = getBoolean("useBrowserURLLauncher", false);
    }

    public static String getAdminInitialUrl() {
        String url = get("adminHomePage", "about:blank");
        return url;
    }

    public static boolean isShowPreference() {
        return bShowPreference;
    }

    public static boolean isHomePageAllowed() {
        return bShowHomePage;
    }

    public static boolean isBookMarkContributed() {
        return bContributeBookmark;
    }

    public static boolean isURLHandlerOverridden() {
        return bContributeURLHandler;
    }

    static {
        tabUrl = Platform.getBundle(browser_launcher_bundle).getEntry("icons/webbrowser_s.png"); //$NON-NLS-1$
    }

    public static Image getTabImage() {
        try {
            if (tabUrl == null)
                return null;
            // The image comes from the shared JFace resource manager, which tracks it by
            // descriptor; a device failure is logged as SEVERE and yields null.
            ImageDescriptor descr = ImageDescriptor.createFromURL(tabUrl);
            ResourceManager res = JFaceResources.getResources();
            return res.createImage(descr);
        } catch (DeviceResourceException e) {
            BrowserLogging.logp(Level.SEVERE, packageName, className, "getTabImage", //$NON-NLS-1$
                    e.getMessage());
            return null;
        }
    }

    // Prefer the window running the platform personality, otherwise the active window
    public static IWorkbenchWindow getWindow() {
        IWorkbenchWindow window = null;
        boolean isTPPluginPersonality = true;
        if (isTPPluginPersonality) {
            String windowPersonalityid = null;
            int i = 0;
            // Takes the first window, in workbench order, whose shell data under the PersonalityId
            // key equals the platform personality id; the null check covers shells that never set
            // that data.
            IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
            for (i = 0; i < workbenchWindows.length; i++) {
                IWorkbenchWindow candidate = workbenchWindows[i];
                windowPersonalityid = (String) candidate.getShell().getData(
                        "com.ibm.rcp.platform.PersonalityId");
                if (windowPersonalityid != null
                        && windowPersonalityid
                                .equals("com.ibm.rcp.platform.personality")) {
                    window = candidate;
                    break;
                }
            }
        }

        // With no matching window, falls back to the active window, which is itself null when no
        // workbench window is active.
        if (window == null) {
            window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }
        return window;
    }

    public static boolean isCarbon() {
        // Unlike isMacOSX, this matches only carbon, compares case-insensitively and re-reads the
        // platform on every call.
        final boolean carbon = ("carbon".equalsIgnoreCase(SWT.getPlatform())); //$NON-NLS-1$
        if (carbon) {
            return true;
        }

        return false;
    }

}
