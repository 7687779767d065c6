/*
 * Stand-in for the client platform's web container (bundle com.ibm.pvc.webcontainer; its own HTTP transport, channel
 * framework and session manager are not rebuilt): the bundle's activator serves the page runtime's servlets in Jetty
 * on this machine's loopback address, at the port of the container's settings ("http.port") or a free one, and tells
 * each HttpSettingListener service the port of its "http" transport. A request of a page application in a database runs
 * in that application's NotesContext (its session and database), its own files (design files outside WEB-INF/) are
 * served under the runtime's module resource prefix; a database or a page not there answers 404; the
 * container has no sign-in, so its user is Anonymous.
 */
package com.ibm.pvc.internal.webcontainer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.Principal;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

import com.ibm.designer.runtime.domino.adapter.util.PageNotFoundException;
import com.ibm.domino.xsp.module.nsf.NSFComponentModule;
import com.ibm.domino.xsp.module.nsf.NotesContext;
import com.ibm.domino.xsp.module.nsf.RuntimeFileSystem;
import com.ibm.pvc.webcontainer.listeners.HttpSettingListener;
import com.ibm.xsp.config.ConfigureCoreListener;
import com.ibm.xsp.webapp.FacesGlobalResourceServlet;
import com.ibm.xsp.webapp.FacesModuleResourceServlet;
import com.ibm.xsp.webapp.FacesServletEx;
import com.ibm.xsp.webapp.resources.AbstractResourceProvider;
import com.ibm.xsp.webapp.resources.Resource;

public class WebContainerActivator implements BundleActivator {

    private Server server;
    private ServiceTracker listeners;
    /** The page applications deployed, by context path. */
    private final Map<String, NSFComponentModule> modules = new HashMap<String, NSFComponentModule>();

    public void start(BundleContext context) throws Exception {
        Object configured = WebContainerConfigMgr.getProperties().get("http.port");
        server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), configured == null ? 0 : Integer.parseInt(configured.toString().trim())));
        // the runtime's resources under /xsp; each page application in a database (/xsp/<path>.nsf) is deployed at its
        // first request, its pages loaded from the database by the application's class loader
        final ContextHandlerCollection applications = new ContextHandlerCollection();
        applications.addHandler(deploy("/xsp", null, ConfigureCoreListener.class.getClassLoader(), context));
        final BundleContext bundleContext = context;
        HandlerWrapper deployer = new HandlerWrapper() {
            public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
                int nsf = target.toLowerCase().indexOf(".nsf");
                if (!target.startsWith("/xsp/") || nsf <= 0) {
                    super.handle(target, base, request, response);
                    return;
                }
                String path = target.substring(0, nsf + 4);
                NSFComponentModule module;
                synchronized (applications) {
                    module = modules.get(path);
                    if (module == null) {
                        module = new NSFComponentModule(path.substring(5), null);
                        ServletContextHandler application = deploy(path, module, module.getModuleClassLoader(), bundleContext);
                        applications.addHandler(application);
                        try {
                            application.start();
                        } catch (Exception e) {
                            throw new ServletException(e);
                        }
                        modules.put(path, module);
                    }
                }
                // the request runs in the application's context of the back end: the user's session and its database
                NotesContext.initThread(new NotesContext(module));
                try {
                    NotesContext.getCurrent().initRequest(anonymous(request));
                    super.handle(target, base, request, response);
                } catch (PageNotFoundException e) {
                    // no such database: its module is not kept, so a database made later is deployed at its next request
                    synchronized (applications) {
                        modules.remove(path);
                        for (Handler application : applications.getChildHandlersByClass(ServletContextHandler.class)) {
                            if (path.equals(((ServletContextHandler) application).getContextPath())) {
                                applications.removeHandler(application);
                                try {
                                    application.stop();
                                } catch (Exception x) {
                                    throw new ServletException(x);
                                }
                            }
                        }
                    }
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
                } finally {
                    NotesContext.termThread();
                }
            }
        };
        deployer.setHandler(applications);
        server.setHandler(deployer);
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

    /** The container has no sign-in: a request without a user is the anonymous user's. */
    private static HttpServletRequest anonymous(HttpServletRequest request) {
        if (request.getUserPrincipal() != null) {
            return request;
        }
        return new HttpServletRequestWrapper(request) {
            public Principal getUserPrincipal() {
                return new Principal() {
                    public String getName() {
                        return "Anonymous";
                    }
                };
            }
        };
    }

    /**
     * The page runtime's servlets at the context path, its classes (and pages) from the loader; a database application's
     * own files (its design files outside WEB-INF/) at the runtime's module resource prefix (/xsp/logo.gif).
     */
    private static ServletContextHandler deploy(String path, NSFComponentModule module, ClassLoader loader, BundleContext context) {
        ServletContextHandler pages = new ServletContextHandler(ServletContextHandler.SESSIONS);
        pages.setContextPath(path);
        pages.setClassLoader(loader);
        pages.setResourceBase(context.getDataFile("").getPath());
        pages.addEventListener(new ConfigureCoreListener());
        pages.addServlet(new ServletHolder(new FacesServletEx() {
            public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
                try {
                    super.service(request, response);
                } catch (com.ibm.xsp.page.PageNotFoundException e) {
                    // no such page in the application: 404, as for a database that is not there
                    ((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
                }
            }
        }), "*.xsp");
        pages.addServlet(new ServletHolder(new FacesGlobalResourceServlet()), "/.ibmxspres/*");
        if (module != null) {
            FacesModuleResourceServlet files = new FacesModuleResourceServlet();
            files.addResourceProvider(new DesignFiles(module.getRuntimeFileSystem()));
            pages.addServlet(new ServletHolder(files), FacesModuleResourceServlet.getResourcePathPrefix() + "/*");
        }
        return pages;
    }

    /** The files of a database application's design (file notes: "$TITLE" the path, "$FileData" base64), but its classes. */
    private static final class DesignFiles extends AbstractResourceProvider {
        private final RuntimeFileSystem files;

        DesignFiles(RuntimeFileSystem files) {
            this.files = files;
        }

        public Resource getResource(HttpServletRequest request, String path) {
            RuntimeFileSystem.NSFResource file = files.getResource(path);
            if (!(file instanceof RuntimeFileSystem.NSFFile) || file.getPath().startsWith("WEB-INF/") || ((RuntimeFileSystem.NSFFile) file).getContent().length() == 0) {
                return null;
            }
            final byte[] data = Base64.getMimeDecoder().decode(((RuntimeFileSystem.NSFFile) file).getContent());
            return new AbstractResource(file.getPath()) {
                protected void writeData(HttpServletRequest req, HttpServletResponse res) throws IOException {
                    res.setContentLength(data.length);
                    res.getOutputStream().write(data);
                }

                protected long getLastModificationDate() {
                    return files.getLastModificationDate();
                }
            };
        }
    }

    public void stop(BundleContext context) throws Exception {
        listeners.close();
        server.stop();
    }
}
