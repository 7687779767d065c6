/*
 * Tracks the HTTP port that the web container reports, and starts the container bundle on demand
 * when no port is known yet. The listener callbacks write the single shared field httpPort.
 * settingsAdded and settingsModified set it from the "http.port" entry, and settingsRemoved resets
 * it to 0. getPort returns the cached value. When that value is 0, it first starts the container
 * bundle transiently if the bundle is installed but not started.
 */
package com.ibm.xsp.rcp;

import static com.ibm.xsp.rcp.RcpLogger.RCP;

import com.ibm.commons.util.TDiag;
import com.ibm.pvc.webcontainer.listeners.HttpSettingListener;

import java.util.Dictionary;
import java.util.Enumeration;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class WebContainerManager implements HttpSettingListener {

    /**
     * Created lazily by getInstance on its first call and reused afterwards.
     */
    private static WebContainerManager manager = null;
    
    /**
     * Zero means no port has been reported yet, or the settings were removed; getPort treats zero
     * as the cue to check the bundle.
     */
    private int httpPort = 0;
    
    private WebContainerManager() {
        
    }
    
    public static WebContainerManager getInstance() {
        if (manager == null) {
            manager = new WebContainerManager();
        }
        return manager;
    }

    /* (non-Javadoc)
     * @see com.ibm.pvc.webcontainer.listeners.HttpSettingListener#settingsAdded(java.lang.String, java.util.Dictionary)
     */
    public void settingsAdded(String arg0, Dictionary settings) {
        scanSettings(settings);
    }

    /**
     * Walks every key, casting each to String, and updates httpPort only for "http.port", whose
     * value must be an Integer or the cast throws ClassCastException; other keys are ignored.
     */
    private void scanSettings(Dictionary settings) {
        Enumeration keys = settings.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if ("http.port".equals(key)) {
                httpPort = (Integer) settings.get(key);
                TDiag.trace("Found http port {0}", new Object[] {httpPort+""});
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.pvc.webcontainer.listeners.HttpSettingListener#settingsModified(java.lang.String, java.util.Dictionary)
     */
    public void settingsModified(String arg0, Dictionary settings) {
        scanSettings(settings);
    }

    /* (non-Javadoc)
     * @see com.ibm.pvc.webcontainer.listeners.HttpSettingListener#settingsRemoved(java.lang.String)
     */
    public void settingsRemoved(String arg0) {
        // Clearing to 0 makes the next getPort call check the bundle state again.
        httpPort = 0;
    }

    public int getPort() {
        
        if(RCP.isInfoEnabled()) {
            RCP.infop(this, "getPort",ResourceHandler.getLoggingString("info.WebContainerManager.Gettingtheport"),new Object[] {""});
        }
            
        // httpPort is only ever written by the listener callbacks, so this method returns whatever
        // the field holds after the start attempt.
        if (httpPort == 0) {
            // Test if the web container bundle was started
            // If it didn't start then start it
            Bundle bundle = null;
            bundle = Platform.getBundle("com.ibm.pvc.webcontainer");
            // OSGi bundle states are bit flags (UNINSTALLED=1, INSTALLED=2, RESOLVED=4,
            // ACTIVE=32), so the mask is 7: a RESOLVED bundle gives 4&7=4 and is started, an
            // ACTIVE one gives 32&7=0 and is left alone, and a missing bundle gives false.
            boolean needToStartWebContainer = bundle != null && (bundle.getState() & (Bundle.INSTALLED|Bundle.RESOLVED|Bundle.UNINSTALLED)) != 0;
            
            if(RCP.isInfoEnabled()) {
                if (bundle == null) {
                    RCP.infop(this, "getPort", ResourceHandler.getLoggingString("info.WebContainerManager.Bundlenotfound0"), new Object[]{"com.ibm.pvc.webcontainer"});
                } else if(needToStartWebContainer) {
                    RCP.infop(this, "getPort", ResourceHandler.getLoggingString("info.WebContainerManager.Bundlenotstarted0State1"), new Object[]{"com.ibm.pvc.webcontainer"});
                }else {
                    RCP.infop(this, "getPort", ResourceHandler.getLoggingString("info.WebContainerManager.bundleisstartedcorrectly0"), new Object[]{"com.ibm.pvc.webcontainer"});
                }
            }
                
            // The web container bundle has to be started for the port to be reported
            if (needToStartWebContainer) {
                try {
                    // START_TRANSIENT starts the bundle for this session only, without changing
                    // its persistent autostart setting.
                    bundle.start(Bundle.START_TRANSIENT);
                } catch (BundleException e) {
                    if(RCP.isWarnEnabled()) {
                        RCP.warnp(this, "getPort", ResourceHandler.getLoggingString("warn.WebContainerManager.Failedtostartbundle0"),new Object[] {"com.ibm.pvc.webcontainer"});
                    }
                    // Rethrows as an unchecked exception that keeps the BundleException as its
                    // cause, so callers of getPort need no throws clause.
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        }
        return httpPort;
    }
    
}
