/*
 * Bootstraps JSF by passing a ServletContextWrapper, which exposes this bootstrap's two file
 * lists, to a context listener obtained through Delegation under "context-listener". The listener
 * is created on first use and cached. initContext fires contextInitialized and then tells the
 * application factory that initialization is complete. destroyContext fires contextDestroyed on
 * the plain context, releases the JSF factories and drops the cached listener, so a later init
 * gets a new one. Any Throwable is rethrown as FacesExceptionEx.
 */
package com.ibm.xsp.config;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.ApplicationFactoryEx;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.util.Delegation;

import java.util.List;

import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class CLBootStrap extends BootStrap {

    /**
     * While this is false, destroyContext discards the cached listener after every teardown.
     */
    private static final boolean TOMCAT_BUG = false;

    /**
     * Null until the first getListener call, and again after destroyListener.
     */
    private ServletContextListener contextListener;

    protected CLBootStrap() {
        // No-op
    }

    /**
     * The wrapper here has no real context, so listed resources come only from the class loader
     * and init parameters only from the wrapper's own lists.
     */
    @Override
    public void preloadFiles() {
        try {
            List<String> configFiles = getConfigFiles();
            List<String> extraFiles = getExtraFiles();
            ServletContextWrapper wrapper = new ServletContextWrapper(null, configFiles, extraFiles);
            ServletContextEvent evt = new ServletContextEvent(wrapper);
            getListener().contextInitialized(evt);
        } catch (Throwable t) {
            throw new FacesExceptionEx(t);
        }
    }

    @Override
    protected void initContext(ServletContext context) throws FacesException {

        try {
            List<String> configFiles = getConfigFiles();
            List<String> extraFiles = getExtraFiles();
            ServletContextWrapper wrapper = new ServletContextWrapper(context, configFiles, extraFiles);
            ServletContextEvent evt = new ServletContextEvent(wrapper);
            // The listener sees the wrapper, not the raw context, so its config-file parameters
            // and resource lookups resolve from this bootstrap's lists.
            getListener().contextInitialized(evt);
            ApplicationFactoryEx af = (ApplicationFactoryEx) FactoryFinder
                    .getFactory(FactoryFinder.APPLICATION_FACTORY);
            // Reached only if the listener succeeded; a factory that is not an
            // ApplicationFactoryEx fails the cast, and that failure is wrapped below.
            af.initCompleted();

        } catch (Throwable t) {
            if (TOMCAT_BUG) {
                undoJSFInitialization(context);
            }
            throw new FacesExceptionEx(t);
        }
    }

    @Override
    protected void destroyContext(ServletContext context) throws FacesException {
        try {
            // Teardown hands the listener the raw context, not a wrapper.
            ServletContextEvent evt = new ServletContextEvent(context);
            getListener().contextDestroyed(evt);
            FactoryFinder.releaseFactories();

            if (!TOMCAT_BUG) {
                destroyListener();
            }

        } catch (Throwable t) {
            throw new FacesExceptionEx(t);
        }
    }

    /**
     * Best-effort cleanup: if an application factory already exists, it runs the listener's init
     * and then destroy on the plain context and releases the factories; any Exception is only
     * traced.
     */
    private void undoJSFInitialization(ServletContext context) {
        try {
            if (!isJSFInitialized()) {
                return;
            }

            ServletContextEvent evt = new ServletContextEvent(context);

            getListener().contextInitialized(evt);
            getListener().contextDestroyed(evt);

            FactoryFinder.releaseFactories();
        } catch (Exception e) {
            if (CoreLogger.get().isTraceDebugEnabled()) {
                CoreLogger.get().traceDebugp(CLBootStrap.class, "undoJSFInitialization", e, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns true only when FactoryFinder yields an application factory; an exception from the
     * lookup counts as not initialized.
     */
    private boolean isJSFInitialized() {

        try {
            if (FactoryFinder.getFactory(FactoryFinder.APPLICATION_FACTORY) != null) {
                return true;
            }
        } catch (Exception e) {
            // no-op

        }
        return false;
    }

    /**
     * Creates the listener from the Delegation entry on first call and reuses it until
     * destroyListener clears it; creation failures propagate as the declared exceptions.
     */
    @SuppressWarnings("unchecked")
    private ServletContextListener getListener() throws ClassNotFoundException, IllegalAccessException,
            InstantiationException {

        if (contextListener == null) {
            contextListener = (ServletContextListener) Delegation.getImplementation("context-listener");

        }
        return contextListener;

    }

    private void destroyListener() {
        this.contextListener = null;
    }
}
