/*
 * Intercepts launcher events for URL items and opens http, https, ftp and gopher URLs through
 * BrowserLauncherImpl.launchURLasDefault. Both pre-launch hooks pass the item's URL to
 * handleBrowserUrl with a different launcher id, 0 for a normal launch and 3 for a new window.
 * After a launch, doIt is set to false on the event. The post-launch hooks do nothing.
 */
package com.ibm.rcp.ui.internal.browser.launcher;

import com.ibm.rcp.ui.launcher.ILauncherListener;
import com.ibm.rcp.ui.launcher.LauncherEvent;
import com.ibm.rcp.ui.launcher.UrlLauncherContributionItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

public class URLLauncherContributionItemListener implements ILauncherListener {

    public URLLauncherContributionItemListener() {
    }

    public void postLaunchItem(final LauncherEvent event) {
    }

    public void postLaunchItemInNewWindow(final LauncherEvent event) {
    }

    public void preLaunchItem(final LauncherEvent event) {
        // Acts only when doIt is still true, the item is a URL item and it has at least one
        // parameter; the URL itself comes from getUrl, not from the parameters.
        if (event.doIt
                && (event.getLauncherContributionItem() instanceof UrlLauncherContributionItem)
                && event.getLauncherContributionItem().getParameters().length > 0) {
            handleBrowserUrl(((UrlLauncherContributionItem) event
                    .getLauncherContributionItem()).getUrl(), event,
                    0);
        }
    }

    public void preLaunchItemInNewWindow(final LauncherEvent event) {
        if (event.doIt
                && (event.getLauncherContributionItem() instanceof UrlLauncherContributionItem)
                && event.getLauncherContributionItem().getParameters().length > 0) {
            handleBrowserUrl(((UrlLauncherContributionItem) event
                    .getLauncherContributionItem()).getUrl(), event,
                    3);
        }
    }

    private void handleBrowserUrl(final String path, final LauncherEvent event,
            final int launcherID) {
        final String methodName = "handleBrowserUrl"; //$NON-NLS-1$
        // Only the four listed schemes, compared case-insensitively, launch; any other valid
        // scheme, such as mailto, leaves doIt unchanged. A malformed path is logged as SEVERE
        // under the BrowserURLContributionItem class names.
        if (path == null || event == null) {
            return;
        }
        try {
            final URL url = new URL(path);
            final String protocol = url.getProtocol();
            if (protocol.equalsIgnoreCase("http")) //$NON-NLS-1$
            {
                launchURL(path, event, launcherID);
            } else if (protocol.equalsIgnoreCase("https")) //$NON-NLS-1$
            {
                launchURL(path, event, launcherID);
            } else if (protocol.equalsIgnoreCase("ftp")) //$NON-NLS-1$
            {
                launchURL(path, event, launcherID);
            } else if (protocol.equalsIgnoreCase("gopher")) //$NON-NLS-1$
            {
                launchURL(path, event, launcherID);
            }
        } catch (MalformedURLException e) {
            BrowserLogging.logp(Level.SEVERE,
                    BrowserURLContributionItem.class.getPackage().getName(),
                    BrowserURLContributionItem.class.getName(), methodName,
                    BrowserAppNLS.browserApp_Error_WRONGURL, e,
                    new String[] { path });
        }
    }

    private void launchURL(final String path, final LauncherEvent event,
            final int launcherID) {
        // Without a window nothing launches and doIt stays true; otherwise doIt is cleared only
        // after the launch call returns, so an exception from that call leaves doIt true.
        if (event.getWindow() == null) {
            return;
        }
        final BrowserLauncherImpl launcher = BrowserLauncherImpl.getInstance();

        launcher.launchURLasDefault(path, event.getWindow(), launcherID);
        event.doIt = false;
    }
}
