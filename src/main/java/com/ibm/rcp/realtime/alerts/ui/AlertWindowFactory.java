package com.ibm.rcp.realtime.alerts.ui;

import com.ibm.rcp.realtime.alerts.AlertSettingsData;
import com.ibm.rcp.realtime.alerts.AlertWindow;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Creates an <code>AlertWindow</code> instance.
 * An attempt will be made to create an extended alert window as defined by the class and
 * parent bundle data members of the passed-in <code>AlertSettingsData</code>
 * instance.
 * If this attempt fails then the <code>DefaultAlertWindow</code> instance will be
 * returned by this method.  Likewise, if no such hints exist in the passed-in
 * <code>AlertSettingsData</code> object then the <code>DefaultAlertWindow</code>
 * instance will be returned by this method.
 */
public class AlertWindowFactory {

    private static final Logger logger =
        Logger.getLogger(AlertWindowFactory.class.getName());
    
    /**
     * Creates an <code>AlertWindow</code> instance.
     * 
     * @param alertSettings The settings for the alert.
     * This parameter is provided to the built AlertWindow instance.
     *
     * @return <code>AlertWindow</code> instance.
     */
    public static AlertWindow createAlertWindow(AlertSettingsData alertSettings) {

        // Stays null unless a hinted class loads, instantiates and is an AlertWindow; any other
        // outcome falls back to the default window below.
        AlertWindow alertWindow = null;
        if (alertSettings == null) {
            // return an instance of the basic alert window
            alertWindow = new DefaultAlertWindow();
        } else {
            String className = alertSettings.getAlertWindowClass();
            String bundleName =  alertSettings.getAlertWindowParentBundle();
            
            // Both hints are required; a class name without its bundle, or the reverse, goes
            // straight to the default window.
            if ((className != null) && (bundleName != null)) {
                try {
                    Bundle bundle = Platform.getBundle(bundleName);
                    if (bundle != null) {
                        Class<?> clazz = bundle.loadClass(className);
                        if (clazz != null) {
                            // Needs a public no-argument constructor; a failure here throws and is
                            // caught below, so a bad hint only logs a warning.
                            Object instance = clazz.newInstance();
                            {
                                // An instance of the wrong type is dropped silently, without
                                // logging, and the default window is used.
                                if (instance instanceof AlertWindow) {
                                    alertWindow = (AlertWindow)instance;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    String msg = e.getMessage();
                    logger.log(Level.WARNING, msg, e);
                    // when in doubt, use the basic window.
                }
            }
            
            if (alertWindow == null) {
                alertWindow = new DefaultAlertWindow();
            }
            // Settings reach whichever window was chosen, default or extended; the null-settings
            // branch above never calls this.
            alertWindow.setAlertSettingsData(alertSettings);
        }
        return alertWindow;
    }
}
