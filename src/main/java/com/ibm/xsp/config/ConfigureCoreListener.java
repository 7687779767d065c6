/*
 * Servlet listener that creates a new bootstrap for each context it starts and runs its init. It
 * keeps that bootstrap in a field, so contextDestroyed calls destroy on the same instance.
 */
package com.ibm.xsp.config;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ConfigureCoreListener implements ServletContextListener {

    private BootStrap _bootStrap;

    /**
     * Shared by every instance loaded by this class loader; read and written only under the class
     * lock.
     */
    private static boolean s_runtimeInitialized;

    public void contextInitialized(ServletContextEvent evt) {

        ServletContext ctx = evt.getServletContext();
        // The runtime's Dojo libraries are registered once, by the first context started
        synchronized (ConfigureCoreListener.class) {
            if (!s_runtimeInitialized) {
                com.ibm.xsp.context.DojoLibraryFactory.initializeLibraries();
                s_runtimeInitialized = true;
            }
        }

        _bootStrap = BootStrapFactory.createBootStrap();
        _bootStrap.init(ctx);
    }

    public void contextDestroyed(ServletContextEvent evt) {

        _bootStrap.destroy(evt.getServletContext());

    }

}
