/*
 * Starts an embedded Jetty server on a free loopback port, with a single servlet mapped to every
 * path. That servlet wraps its request, response and session in reflection proxies for the adapter
 * interfaces and passes them to LCDEnvironment.doService. When no service takes the request, the
 * servlet answers 404. The environment is created once for the class with a factory that supplies
 * only an AdminService, and it is destroyed after the server stops. The tests call the admin
 * commands over HTTP, check that an idle session is dropped after its timeout, and check an
 * unclaimed path.
 */
package com.ibm.designer.runtime.domino.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.designer.runtime.domino.adapter.admin.AdminService;
import com.ibm.designer.runtime.domino.adapter.servlet.LCDAdapterHttpSession;
import com.ibm.designer.runtime.domino.bootstrap.BootstrapEnvironment;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletRequestAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletResponseAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpSessionAdapter;

/**
 * The server's HTTP task hands its requests to the environment, whose services serve them
 * through the adapted servlet API; here the task is a Jetty servlet that passes its request,
 * response and session on through the adapter interfaces.
 */
public class LCDEnvironmentTest {

    /**
     * Shared by every test; started once in startTask and stopped once in stopTask.
     */
    private static Server server;
    /**
     * Filled in only after start, because the port is chosen when the server binds.
     */
    private static String base;

    /** The adapter view of a servlet API object: same-named members are handed on to it. */
    private static <T> T adapt(Class<T> type, final Class<?> api, final Object target) {
        // The proxy implements only the adapter type; each call is matched on api by name and
        // parameter types, so an adapter method with no same-signature counterpart throws
        // NoSuchMethodException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                // The servlet API has no method of either name, so the lookup below would fail;
                // these calls are answered with null instead.
                if (m.getName().equals("getConversationId") || m.getName().equals("setUserPrincipal")) {
                    return null;
                }
                try {
                    return api.getMethod(m.getName(), m.getParameterTypes()).invoke(target, args);
                } catch (InvocationTargetException ex) {
                    // Unwraps the reflection wrapper so the caller gets the servlet object's own
                    // exception, such as an IOException.
                    throw ex.getCause();
                }
            }
        }));
    }

    @BeforeClass
    public static void startTask() throws Exception {
        // AdminService is the only service, so a request it does not claim makes doService return
        // false.
        LCDEnvironment.createInstance(new IServiceFactory() {
            public HttpService[] getServices(LCDEnvironment env) {
                return new HttpService[] { new AdminService(env) };
            }
        });
        // Port 0 lets the operating system pick a free port, so parallel runs do not clash.
        server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
        // Session support is turned on because the servlet calls req.getSession() on every
        // request.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
                // The context path is passed as "" and only Jetty's path info is passed, for
                // example "/.admin" with the command left in the query string.
                boolean served = LCDEnvironment.getInstance().doService("", req.getPathInfo(),
                        adapt(HttpSessionAdapter.class, HttpSession.class, req.getSession()),
                        adapt(HttpServletRequestAdapter.class, HttpServletRequest.class, req),
                        adapt(HttpServletResponseAdapter.class, HttpServletResponse.class, res));
                // false means no service took the path, so the 404 is sent here.
                if (!served) {
                    res.sendError(HttpServletResponse.SC_NOT_FOUND);
                }
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        // Reads the port that was actually bound from the single connector.
        base = "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort();
    }

    @AfterClass
    public static void stopTask() throws Exception {
        server.stop();
        // Destroyed only after the server has stopped, so no request can reach a destroyed
        // environment.
        LCDEnvironment.getInstance().destroy();
    }

    private static HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) new URL(base + path).openConnection();
    }

    private static String read(HttpURLConnection c) throws Exception {
        // Checks for 200 before reading, because an error status would make getInputStream throw
        // instead.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void adminModuleListsTheModules() throws Exception {
        String html = read(get("/.admin?listmodules"));
        assertTrue(html, html.contains("List of the available modules"));
        // The first active module's name is expected on its own line inside a list item of the
        // page.
        String name = LCDEnvironment.getInstance().getActiveModules().get(0).getModuleName();
        assertTrue(html, html.contains("<li>\n" + name + "\n</li>"));
        // The bootstrap request handler is expected to report the same module first.
        assertEquals(name, BootstrapEnvironment.getInstance().getLCDRequestHandler().getLoadedModuleNames()[0]);
    }

    @Test
    public void unknownCommandIsReported() throws Exception {
        // An unknown command is answered on a 200 page that reports it, not with an error status.
        assertTrue(read(get("/.admin?shutdown")).contains("Invalid command: shutdown"));
    }

    /** A persistent module keeps its users' sessions while they are used, and lets go of one left idle past its timeout. */
    @Test
    public void idleSessionIsDroppedPastItsTimeout() throws Exception {
        LCDEnvironment env = LCDEnvironment.getInstance();
        // A module created directly for the test; it does not have to be registered with the
        // environment.
        ComponentModule module = new com.ibm.designer.runtime.domino.adapter.mashupmaker.OSGiModule(env,
                new com.ibm.designer.runtime.domino.adapter.mashupmaker.OSGiService(env), "files", null, null, new java.io.File("."));
        // Session "a" may stay idle for 1 second; "b" keeps whatever timeout it gets by default.
        LCDAdapterHttpSession.getAdaptedSession(module, "a", null).setMaxInactiveInterval(1);
        LCDAdapterHttpSession.getAdaptedSession(module, "b", null);
        // 1100 ms leaves "a" idle past its 1-second limit while "b" is still within its own.
        Thread.sleep(1100);
        // The test expects that, by the time this later session request returns, "a" has been
        // dropped and "b" kept.
        LCDAdapterHttpSession.getAdaptedSession(module, "c", null);
        assertTrue(module.getSession("a") == null && module.getSession("b") != null);
    }

    /** A path that no service takes is left to the task. */
    @Test
    public void pathOfNoServiceIsNotServed() throws Exception {
        // The path begins with ".admin" but is not that command path, so no service takes it and
        // the servlet's 404 is expected.
        assertEquals(404, get("/.administration").getResponseCode());
    }
}
