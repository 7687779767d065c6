package com.ibm.designer.runtime.domino.adapter;

import com.ibm.designer.runtime.domino.bootstrap.BootstrapEnvironment;
import com.ibm.designer.runtime.domino.bootstrap.LCDRequestHandler;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletRequestAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletResponseAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpSessionAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * The runtime's side of the server's HTTP task: the services that the service factories give,
 * asked in priority order (highest first) to serve each request path. It is the request handler of
 * the bootstrap environment, and tells its listeners of the sessions and servlet contexts that the
 * adapted modules create. There is none until the HTTP task has created it.
 */
public class LCDEnvironment implements LCDRequestHandler {

    /**
     * Null until createInstance runs; each later createInstance call replaces it.
     */
    private static LCDEnvironment instance;

    private final BootstrapEnvironment bootstrap;
    private final List<HttpService> services = new ArrayList<HttpService>();
    /**
     * Copy-on-write, so a listener can be added while an event is going out; the loop then runs
     * over the list as it was when it started.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

    public static LCDEnvironment getInstance() {
        return instance;
    }

    /** Creates the environment with the services of the factories; it becomes the bootstrap's request handler. */
    public static synchronized LCDEnvironment createInstance(IServiceFactory... factories) {
        LCDEnvironment env = new LCDEnvironment(BootstrapEnvironment.getInstance());
        // Set before the factories run, so a factory can already reach this environment through
        // getInstance().
        instance = env;
        for (IServiceFactory f : factories) {
            HttpService[] s = f.getServices(env);
            // A factory that returns null adds no service.
            if (s != null) {
                Collections.addAll(env.services, s);
            }
        }
        // Highest priority first. For example, priorities 10, 50, 20 give 50, 20, 10.
        // Collections.sort is stable, so equal priorities keep factory order.
        Collections.sort(env.services, new Comparator<HttpService>() {
            public int compare(HttpService a, HttpService b) {
                return b.getPriority() - a.getPriority();
            }
        });
        // Done last, so the HTTP task only reaches a service list that is filled and sorted.
        env.bootstrap.setLCDRequestHandler(env);
        return env;
    }

    protected LCDEnvironment(BootstrapEnvironment bootstrap) {
        this.bootstrap = bootstrap;
    }

    public BootstrapEnvironment getBootstrapEnvironment() {
        return bootstrap;
    }

    /**
     * The live list, not a copy.
     */
    public List<HttpService> getServices() {
        return services;
    }

    /** The modules of all the services. */
    public List<ComponentModule> getActiveModules() {
        List<ComponentModule> modules = new ArrayList<ComponentModule>();
        for (HttpService s : services) {
            // Each service appends its own modules to the list passed in.
            s.getModules(modules);
        }
        return modules;
    }

    public String[] getLoadedModuleNames() {
        List<ComponentModule> modules = getActiveModules();
        String[] names = new String[modules.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = modules.get(i).getModuleName();
        }
        return names;
    }

    /** Serves the path with the first service that takes it; false when none does. */
    public boolean doService(String contextPath, String path, HttpSessionAdapter session, HttpServletRequestAdapter request,
            HttpServletResponseAdapter response) throws ServletException, IOException {
        for (HttpService s : services) {
            // The first service that returns true ends the search; services after it are not
            // asked.
            if (s.doService(contextPath, path, session, request, response)) {
                return true;
            }
        }
        return false;
    }

    /** Adds a session or servlet context listener. */
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void sessionCreated(HttpSession session) {
        HttpSessionEvent e = new HttpSessionEvent(session);
        for (EventListener l : listeners) {
            // Listeners of other types are skipped. A listener that implements both interfaces
            // gets both kinds of event.
            if (l instanceof HttpSessionListener) {
                ((HttpSessionListener) l).sessionCreated(e);
            }
        }
    }

    public void contextInitialized(ServletContext context) {
        ServletContextEvent e = new ServletContextEvent(context);
        for (EventListener l : listeners) {
            if (l instanceof ServletContextListener) {
                ((ServletContextListener) l).contextInitialized(e);
            }
        }
    }

    /** Destroys the modules of every service. */
    public void destroy() {
        // Runs in priority order, highest first.
        for (HttpService s : services) {
            s.destroyService();
        }
    }
}
