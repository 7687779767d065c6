/*
 * Stand-in for the client platform's web container (bundle com.ibm.pvc.webcontainer; its own HTTP transport, channel
 * framework and session manager are not rebuilt): the bundle's activator serves the page runtime's servlets in Jetty
 * on this machine's loopback address, at the port of the container's settings ("http.port") or a free one, and tells
 * each HttpSettingListener service the port of its "http" transport.
 */
package com.ibm.pvc.internal.webcontainer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

import com.ibm.pvc.webcontainer.listeners.HttpSettingListener;
import com.ibm.xsp.config.ConfigureCoreListener;
import com.ibm.xsp.webapp.FacesGlobalResourceServlet;
import com.ibm.xsp.webapp.FacesServletEx;

public class WebContainerActivator implements BundleActivator {

    private Server server;
    private ServiceTracker listeners;

    public void start(BundleContext context) throws Exception {
        Object configured = WebContainerConfigMgr.getProperties().get("http.port");
        server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), configured == null ? 0 : Integer.parseInt(configured.toString().trim())));
        // the page applications under /xsp (the path the page client opens), run by the page runtime's servlets
        ServletContextHandler pages = new ServletContextHandler(ServletContextHandler.SESSIONS);
        pages.setContextPath("/xsp");
        pages.setClassLoader(ConfigureCoreListener.class.getClassLoader());
        pages.setResourceBase(context.getDataFile("").getPath());
        pages.addEventListener(new ConfigureCoreListener());
        pages.addServlet(new ServletHolder(new FacesServletEx()), "*.xsp");
        pages.addServlet(new ServletHolder(new FacesGlobalResourceServlet()), "/.ibmxspres/*");
        server.setHandler(pages);
        server.start();
        final Hashtable<String, Object> settings = new Hashtable<String, Object>();
        settings.put("http.port", Integer.valueOf(server.getConnectors()[0].getLocalPort()));
        listeners = new ServiceTracker(context, HttpSettingListener.class.getName(), null) {
            public Object addingService(ServiceReference reference) {
                HttpSettingListener listener = (HttpSettingListener) super.addingService(reference);
                listener.settingsAdded("http", settings);
                return listener;
            }

            public void removedService(ServiceReference reference, Object service) {
                ((HttpSettingListener) service).settingsRemoved("http");
                super.removedService(reference, service);
            }
        };
        listeners.open();
    }

    public void stop(BundleContext context) throws Exception {
        listeners.close();
        server.stop();
    }
}
