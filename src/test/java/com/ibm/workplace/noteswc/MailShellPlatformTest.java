package com.ibm.workplace.noteswc;

import static com.ibm.xsp.rcp.PackedWorkbench.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.ibm.xsp.rcp.PackedWorkbench;

/**
 * The mail-client shell in the running workbench, up to where the native core would take over: the image
 * provider serves its icons, New Application writes a real application file, the core's
 * messages reach their handlers, the Mail shortcut hands its URL to the view creation, and a
 * page application whose server answers 500 completes in its tab with the error page, and one run on its
 * server shows that server's answer, not the local container's; the local container's pages are asked for with
 * the client's render kit, which its page runtime has; the Web Browser view shows in the Web Browser perspective, which keeps the keys, also when the view is closed, and its Clear History empties its back list.
 */
public class MailShellPlatformTest {

	/** The workbench needs the platform's own SWT: the scenario runs in a JVM of its own (see XspRcpPlatformTest). */
	@Test
	public void shellJobsRunUpToTheCore() throws Exception {
		assertEquals(0, PackedWorkbench.runInOwnJvm(Scenario.class));
	}

	/**
	 * Web Browser tabs left open at exit come back at their own pages, by their titles; a new window of their page gets a tab of its own;
	 * one closed by its view's X leaves nothing behind (nor at the next start), one opened in a new window shows there, twice under one id.
	 */
	@Test
	public void restoredWebBrowserTabsCloseAndOpenInANewWindow() throws Exception {
		assertEquals(0, PackedWorkbench.runInOwnJvm(RestoredTabs.class));
	}

	public static class RestoredTabs {
		@Test
		public void restoredWebBrowserTabsCloseAndOpenInANewWindow() throws Throwable {
			File work = Files.createTempDirectory("webtabs").toFile();
			String view = "com.ibm.rcp.ui.browser.launcher.APPBrowserView", tab = "com.ibm.rcp.personality.framework.perspective." + view + "/" + view + ":browser";
			PackedWorkbench.run(work, wb -> {
				// two tabs, as a link to a new window opens them, each at a page of its own
				Object window = call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"), "getActiveWorkbenchWindow");
				for (String id : new String[] { "browser1", "browser2" }) {
					Object param = wb.type("com.ibm.rcp", "com.ibm.rcp.ui.launcher.SwitcherParam").getConstructors()[0].newInstance(window);
					call(param, "setViewId", view);
					call(param, "setSecondaryId", id);
					call(param, "setInput", new java.util.HashMap<String, String>());
					call(param, "setTitle", "Web Browser");
					Object shown = call(switcher(wb), "show", param), browser = browser(call(shown, "getViewReference"));
					File html = new File(work, id + ".html");
					Files.write(html.toPath(), ("<html><head><title>Page of " + id + "</title></head></html>").getBytes("UTF-8"));
					call(browser, "setUrl", html.toURI().toString());
					assertTrue(wb.spinUntil(() -> ("Page of " + id).equals(call(call(shown, "getPerspective"), "getLabel")), 20000));
				}
			});
			PackedWorkbench.run(work, wb -> {
				Object window = call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"), "getActiveWorkbenchWindow");
				Object page = call(window, "getActivePage");
				Object registry = call(call(window, "getWorkbench"), "getPerspectiveRegistry");
				Object first = call(registry, "findPerspectiveWithId", tab + "1");
				assertEquals("Page of browser1", call(first, "getLabel")); // Ctrl+F8 lists it by its title
				call(page, "setPerspective", first);
				Object ref = ((Object[]) call(page, "getViewReferences"))[0];
				assertTrue(wb.spinUntil(() -> call(ref, "getPart", false) != null, 10000));
				// it shows its own page, and the page's title labels the tab and its perspective
				Object browser = browser(ref);
				assertTrue(wb.spinUntil(() -> String.valueOf(call(browser, "getUrl")).endsWith("browser1.html") && "Page of browser1".equals(call(call(ref, "getModel"), "getLocalizedLabel")), 20000));
				call(browser, "setText", "<html><head><title>Page One</title></head><body></body></html>");
				assertTrue(wb.spinUntil(() -> "Page One".equals(call(first, "getLabel")) && "Page One".equals(call(call(ref, "getModel"), "getLocalizedLabel")), 20000));
				// a new window of the page gets a tab of its own (not browser1 or browser2 of the run before)
				int tabs = ((Object[]) call(page, "getOpenPerspectives")).length;
				call(browser, "execute", "window.open('about:blank')");
				assertTrue(wb.spinUntil(() -> ((Object[]) call(page, "getOpenPerspectives")).length == tabs + 1, 20000));
				call(page, "setPerspective", first);
				call(page, "hideView", ref);
				assertTrue(wb.spinUntil(() -> !java.util.Arrays.asList((Object[]) call(page, "getOpenPerspectives")).contains(first), 10000));
				assertNull(call(registry, "findPerspectiveWithId", tab + "1")); // Ctrl+3 lists it no more
				// the other one's tab menu: Open in New Window, twice
				call(page, "setPerspective", call(registry, "findPerspectiveWithId", tab + "2"));
				Object second = browser(((Object[]) call(page, "getViewReferences"))[0]);
				assertTrue(wb.spinUntil(() -> String.valueOf(call(second, "getUrl")).endsWith("browser2.html"), 20000));
				Object opened = openInNewWindow(wb, window, tab + "2");
				assertEquals(view, call(call(call(call(opened, "getActivePage"), "getActivePart"), "getSite"), "getId"));
				String moved = (String) call(call(call(opened, "getActivePage"), "getPerspective"), "getId");
				assertTrue(moved, moved.startsWith("com.ibm.rcp.personality.framework.perspective." + view + "/" + view + ":"));
				Object again = openInNewWindow(wb, opened, moved);
				assertEquals(moved, call(call(call(again, "getActivePage"), "getPerspective"), "getId"));
				call(again, "close"); // before the workbench's start, which this runs within, goes on to its next window
				call(opened, "close");
			});
			// the closed tab is not restored at the next start
			String saved = new String(Files.readAllBytes(new File(work, "instance/.metadata/.plugins/org.eclipse.e4.workbench/workbench.xmi").toPath()), "UTF-8");
			assertTrue(saved.contains(tab) && !saved.contains(tab + "1\""));
		}

		/** The SWT browser of a Web Browser view. */
		private static Object browser(Object ref) throws Exception {
			return call(call(call(call(ref, "getPart", false), "getBrowser"), "getWebBrowser"), "getSWTBrowser");
		}

		/** Runs the tab menu's Open in New Window of the tab shown in window; the new window. */
		private static Object openInNewWindow(PackedWorkbench wb, Object window, String tab) throws Exception {
			Object workbench = call(window, "getWorkbench");
			java.util.List<Object> before = java.util.Arrays.asList((Object[]) call(workbench, "getWorkbenchWindows"));
			Object bars = call(switcher(wb), "getActionBars", window, tab);
			Object menu = wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.IActionBars").getMethod("getMenuManager").invoke(bars);
			wb.type("org.eclipse.jface", "org.eclipse.jface.action.IAction").getMethod("runWithEvent", org.eclipse.swt.widgets.Event.class)
					.invoke(call(call(menu, "find", "openInNewWindow"), "getAction"), new org.eclipse.swt.widgets.Event());
			Object[] windows = (Object[]) call(workbench, "getWorkbenchWindows");
			assertEquals(before.size() + 1, windows.length);
			for (Object w : windows) {
				if (!before.contains(w)) {
					return w;
				}
			}
			return null;
		}

		/** The client platform's window switcher (the service its bundle registers). */
		private static Object switcher(PackedWorkbench wb) throws Exception {
			Bundle rcp = wb.bundle("com.ibm.rcp");
			rcp.start();
			return rcp.getBundleContext().getService(rcp.getBundleContext().getServiceReference("com.ibm.rcp.ui.launcher.SwitcherService"));
		}
	}

	public static class Scenario {
		@Test
		public void shellJobsRunUpToTheCore() throws Throwable {
			Server server = new Server(0);
			java.util.List<String> cookies = new java.util.concurrent.CopyOnWriteArrayList<String>();
			server.setHandler(new AbstractHandler() {
				public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse resp) throws IOException {
					cookies.add(target + " " + req.getHeader("Cookie"));
					resp.setStatus(500);
					resp.setContentType("text/html;charset=UTF-8");
					resp.getWriter().write("<html><head><title>Error 500</title></head><body>The database apps/gone.nsf was not found</body></html>");
					base.setHandled(true);
				}
			});
			server.start();
			File work = Files.createTempDirectory("mailshell").toFile();
			try {
				PackedWorkbench.run(work, wb -> {
					// Icons of the provider's tables
					Bundle images = wb.bundle("com.ibm.notes.images");
					images.start();
					Object provider = images.getBundleContext().getService(images.getBundleContext().getServiceReference("com.ibm.notes.images.IImageProviderService"));
					assertNotNull(call(provider, "getImage", "index:colicon1:3"));
					assertNotNull(call(call(provider, "getImageEntry", null, "tb:3"), "getImageDescriptor"));

					// New Application copies the bundle's skeleton with the application's name
					Bundle ca = wb.bundle("com.ibm.rcp.ca.utils");
					ca.start();
					File app = (File) call(ca.loadClass("com.ibm.rcp.ca.utils.CompositeApplicationHelper"), "createCompositeApplicationFile", work.getPath(), "Sales");
					String content = new String(Files.readAllBytes(app.toPath()), "UTF-8");
					assertTrue(content, content.contains("<title>Sales</title>") && content.contains("<application id=\"11_5JMPDRH1000980269G784H2GO4"));

					// the core's messages reach the handlers registered beside the first four: a new mail lights the Mail shortcut
					Bundle notes = wb.bundle("com.ibm.notes.client");
					notes.start();
					// the shell's texts, from the bundle's localization (the reply key of a mail's window is its first letter)
					assertEquals("r", call(notes.loadClass("com.ibm.workplace.noteswc.NoteswcPlugin"), "getResourceString", "str.keystroke.reply.lower"));
					// A page of a composite application, asked for by a URL of the same page, comes back as its perspective id
					@SuppressWarnings("unchecked")
					java.util.Map<String, String> lazy = (java.util.Map<String, String>) notes.loadClass("com.ibm.workplace.noteswc.NoteswcPlugin").getField("_lazyLoadPerspectiveTable").get(null);
					lazy.put("cai://Srv1/apps/sales.nsf?OpenApplication&page=P1", "com.ibm.sales.P1");
					assertEquals("com.ibm.sales.P1", call(notes.loadClass("com.ibm.workplace.noteswc.NoteswcPlugin"), "getLazyLoadPerspective", "cai://Srv1/apps/sales.nsf?OpenApplication&page=P1&caxmlts=1", false));
					lazy.remove("cai://Srv1/apps/sales.nsf?OpenApplication&page=P1");
					java.lang.reflect.Method add = notes.loadClass("com.ibm.workplace.noteswc.NoteswcPlugin").getDeclaredMethod("addIpcListeners");
					add.setAccessible(true);
					add.invoke(null);
					Class<?> dispatcher = notes.loadClass("com.ibm.workplace.noteswc.ipc.NotesDispatcherService");
					call(dispatcher, "sendEvent", 800, null, "<newmail/>".getBytes("UTF-8"));
					Object indicator = call(notes.loadClass("com.ibm.workplace.noteswc.shortcutsethandler.internal.MailShortcutContextHelper"), "getInstance");
					assertTrue(wb.spinUntil(() -> (Boolean) call(indicator, "isIndicator"), 10000));
					// its message that a database was deleted removes the composite application of that database, not one whose name holds it
					Object catalog = call(notes.loadClass("com.ibm.wps.app.cai.CompositeApplicationServiceFactory"), "getServiceInstance");
					Class<?> guid = notes.loadClass("com.ibm.wps.app.cai.guid.GUID");
					for (String db : new String[] { "oldsales", "sales" }) {
						call(catalog, "addApplication", notes.loadClass("com.ibm.wps.app.catalog.CompositeApplicationEntry").getConstructor(guid, java.net.URL.class).newInstance(
								guid.getConstructor(String.class).newInstance(db), new java.net.URL(null, "cai://Srv1/apps/" + db + ".nsf?OpenApplication", new java.net.URLStreamHandler() {
									protected java.net.URLConnection openConnection(java.net.URL u) {
										return null;
									}
								})));
					}
					call(dispatcher, "sendEvent", 30, null, "<request><deletensfresources nsfname=\"sales.nsf\"/></request>".getBytes("UTF-8"));
					StringBuilder installed = new StringBuilder();
					for (Object a : (java.util.Collection<?>) call(catalog, "getApplications")) {
						installed.append(call(a, "getGUID")).append(' ');
					}
					assertEquals("oldsales ", installed.toString());

					// The Mail shortcut hands its URL on to the view creation, where the core's bootstrap takes over
					AtomicReference<Object> result = new AtomicReference<Object>();
					Class<?> jobs = wb.type("org.eclipse.core.jobs", "org.eclipse.core.runtime.jobs.Job");
					Class<?> listenerType = wb.type("org.eclipse.core.jobs", "org.eclipse.core.runtime.jobs.IJobChangeListener");
					call(call(jobs, "getJobManager"), "addJobChangeListener", java.lang.reflect.Proxy.newProxyInstance(listenerType.getClassLoader(),
							new Class<?>[] { listenerType }, (proxy, m, a) -> {
								if ("done".equals(m.getName()) && "Open Mail Job".equals(call(call(a[0], "getJob"), "getName")))
									result.set(call(a[0], "getResult"));
								return null;
							}));
					call(notes.loadClass("com.ibm.workplace.noteswc.shortcutsethandler.MailShortcutHandler").getConstructor().newInstance(), "open", 0, "");
					long end = System.currentTimeMillis() + 10000;
					StringWriter trace = new StringWriter();
					while (result.get() == null && System.currentTimeMillis() < end) {
						try {
							wb.spinUntil(() -> result.get() != null, 10000);
						} catch (java.lang.reflect.InvocationTargetException failedOnUiThread) {
							failedOnUiThread.getCause().printStackTrace(new PrintWriter(trace));
						}
					}
					assertTrue(trace.toString(), trace.toString().contains("NotesViewHelper.canCreateNotesView")
							&& trace.toString().contains("NotesUIWorkspace"));

					// The Web Browser page's Clear History empties the open browser's back list, the page stays
					Bundle launcher = wb.bundle("com.ibm.rcp.ui.browser.launcher");
					launcher.start();
					Object window = call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"), "getActiveWorkbenchWindow");
					// in the Web Browser perspective, which shows no part until its view is shown: the window keeps the keys (Ctrl+3)
					Object before = call(call(window, "getActivePage"), "getPerspective");
					call(call(window, "getWorkbench"), "showPerspective", "com.ibm.rcp.ui.browser.launcher.perspective", window);
					assertEquals(call(window, "getShell"), org.eclipse.swt.widgets.Display.getCurrent().getFocusControl());
					Object web = call(call(window, "getActivePage"), "showView", "com.ibm.rcp.ui.browser.launcher.APPBrowserView");
					String site = "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + "/";
					AtomicReference<String> loaded = new AtomicReference<String>();
					org.eclipse.swt.browser.Browser first = (org.eclipse.swt.browser.Browser) call(call(call(web, "getBrowser"), "getWebBrowser"), "getSWTBrowser");
					first.addProgressListener(org.eclipse.swt.browser.ProgressListener.completedAdapter(e -> loaded.set(first.getUrl())));
					for (String page : new String[] { "a.html", "b.html" }) {
						boolean shown = false;
						for (int i = 0; i < 3 && !shown; i++) { // the view's own first load (its home page) may still replace a load asked for at once
							first.setUrl(site + page);
							shown = wb.spinUntil(() -> (site + page).equals(loaded.get()), 20000);
						}
						assertTrue(shown);
					}
					assertTrue(wb.spinUntil(() -> (Boolean) call(call(call(call(web, "getBrowser"), "getWebBrowser"), "getSWTBrowser"), "isBackEnabled"), 60000));
					Object prefs = call(launcher.loadClass("com.ibm.rcp.ui.internal.browser.launcher.BrowserUtil"), "getInstancePref");
					call(prefs, "putBoolean", "DELETE_HISTORY", true);
					call(prefs, "putBoolean", "DELETE_HISTORY", false);
					assertTrue(wb.spinUntil(() -> (site + "b.html").equals(call(call(call(call(web, "getBrowser"), "getWebBrowser"), "getSWTBrowser"), "getUrl")), 60000)); // the renewed widget's first load, as slow under load as the first one above
					assertEquals(false, call(call(call(call(web, "getBrowser"), "getWebBrowser"), "getSWTBrowser"), "isBackEnabled"));
					// the view closed, its page shows no part: the window has the keys again
					call(call(window, "getActivePage"), "hideView", web);
					assertEquals(call(window, "getShell"), org.eclipse.swt.widgets.Display.getCurrent().getFocusControl());
					call(call(window, "getActivePage"), "setPerspective", before);

					// A page application whose server answers 500 shows the error page and completes in its tab
					Bundle rcp = wb.bundle("com.ibm.xsp.rcp");
					rcp.start();
					Object containers = call(rcp.loadClass("com.ibm.xsp.rcp.WebContainerManager"), "getInstance");
					// The page runtime of the client's web container has the client's render kits
					assertTrue((Integer) call(containers, "getPort") > 0);
					Bundle core = wb.bundle("com.ibm.xsp.core");
					ClassLoader own = Thread.currentThread().getContextClassLoader();
					Thread.currentThread().setContextClassLoader(core.adapt(org.osgi.framework.wiring.BundleWiring.class).getClassLoader());
					java.util.List<Object> kits = new java.util.ArrayList<Object>();
					try {
						((java.util.Iterator<?>) call(call(core.loadClass("javax.faces.FactoryFinder"), "getFactory", "javax.faces.render.RenderKitFactory"), "getRenderKitIds")).forEachRemaining(kits::add);
					} finally {
						Thread.currentThread().setContextClassLoader(own);
					}
					assertTrue(kits.toString(), kits.contains("HTML_RCP") && kits.contains("HTML_EXT"));
					Hashtable<String, Object> settings = new Hashtable<String, Object>();
					settings.put("http.port", server.getConnectors()[0].getLocalPort());
					call(containers, "settingsModified", "http", settings);
					call(dispatcher, "sendEvent", 24, null, "<openxp url=\"notes:///apps/gone.nsf/main.xsp\" viewtitle=\"Gone\"/>".getBytes("UTF-8"));
					Object part = call(call(call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"), "getActiveWorkbenchWindow"), "getActivePage"), "getActivePart");
					assertEquals("com.ibm.xsp.rcp.XspViewPart", part.getClass().getName());
					assertTrue(wb.spinUntil(() -> "Error 500".equals(call(part, "getPartName")), 10000));
					Object browser = call(part, "getWebBrowser");
					assertTrue(String.valueOf(call(call(call(browser, "getDocument"), "getBody"), "getTextContent")).contains("apps/gone.nsf was not found"));
					// a page of the local container is asked for with the client's render kit
					assertTrue(cookies.toString(), cookies.contains("/xsp/apps/gone.nsf/main.xsp com.ibm.xsp.renderkit-id=HTML_RCP"));

					// An application run on its server shows the server's answer (here: log in first), not the local container's
					Server remote = new Server(0);
					java.util.List<String> got = new java.util.concurrent.CopyOnWriteArrayList<String>();
					remote.setHandler(new AbstractHandler() {
						public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse resp) throws IOException {
							got.add(req.getRequestURI());
							resp.setStatus(401);
							resp.setContentType("text/html;charset=UTF-8");
							resp.getWriter().write("<html><head><title>Log in</title></head><body>Log in to Srv1</body></html>");
							base.setHandled(true);
						}
					});
					remote.start();
					Object entry = rcp.loadClass("com.ibm.xsp.rcp.preferences.TableEntry").getConstructor(String.class, String.class).newInstance("Srv1", "apps/sales.nsf");
					call(entry, "setAttribute", "host", "http://127.0.0.1:" + remote.getConnectors()[0].getLocalPort());
					java.util.Map<String, Object> saved = new java.util.HashMap<String, Object>();
					saved.put((String) call(entry, "getKey"), entry);
					call(rcp.loadClass("com.ibm.xsp.rcp.preferences.PreferenceMarshaller").getConstructor(String.class).newInstance("com.ibm.xsp.rcp.perf.runon"), "save", saved);
					call(dispatcher, "sendEvent", 24, null, "<openxp url=\"notes://Srv1/apps/sales.nsf/main.xsp?OpenXPage&amp;RunOnServer\" viewtitle=\"Sales\"/>".getBytes("UTF-8"));
					Object part2 = call(call(call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"), "getActiveWorkbenchWindow"), "getActivePage"), "getActivePart");
					assertTrue(wb.spinUntil(() -> "Log in".equals(call(part2, "getPartName")), 10000));
					assertEquals("[/apps/sales.nsf/main.xsp]", got.toString());
					assertTrue(String.valueOf(call(call(part2, "getWebBrowser"), "getUrl")).startsWith("http://127.0.0.1:" + remote.getConnectors()[0].getLocalPort() + "/apps/sales.nsf/main.xsp"));
					remote.stop();

					// A URL the core asks to open once the startup's staged ones were opened goes on to the URL handler, not to the queue again
					Class<?> listener = notes.loadClass("com.ibm.workplace.noteswc.NotesListener");
					call(listener, "setDisplay", org.eclipse.swt.widgets.Display.getCurrent()); // as the shell's start-up does
					call(listener, "showStagedContexts");
					java.util.logging.Logger log = java.util.logging.Logger.getLogger("com.ibm.workplace.noteswc");
					java.util.List<String> logged = new java.util.concurrent.CopyOnWriteArrayList<String>();
					log.setLevel(java.util.logging.Level.FINEST);
					log.addHandler(new java.util.logging.Handler() {
						public void publish(java.util.logging.LogRecord r) {
							logged.add(r.getMessage());
						}
						public void flush() {}
						public void close() {}
					});
					assertEquals(0, call(listener, "openNotesURL", "notes:///late.nsf"));
					assertTrue(wb.spinUntil(() -> logged.stream().anyMatch(m -> m.startsWith("opening of url (notes:///late.nsf) returned") || m.startsWith("Exception in openNotesURL()")), 10000));
				});
			} finally {
				server.stop();
			}
		}
	}
}
