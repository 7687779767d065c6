/*
 * Runs the page client inside a packed workbench in a JVM of its own and drives it by reflection,
 * because the workbench's classes live in its bundles' class loaders. A small Jetty handler serves
 * pages and records each request with its session header and each form post, so the scenario can
 * check where pages were fetched from. compilePage translates and compiles a page so that its
 * classes can be stored as design notes in a database folder. Helpers post synthetic keys and
 * build proxy actions. The scenario opens applications through the dispatcher and drives the tool
 * bar, save, preferences, perspective switching and editors, then checks the tab state saved at
 * exit.
 */
package com.ibm.xsp.rcp;

import static com.ibm.xsp.rcp.PackedWorkbench.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The page client in the running workbench: the web container starts on the client's request for its port and runs
 * a page application kept in a database, shown in its view; the mail-client core's request opens a page application in
 * its own tab whose page comes from the local web container with the session header;
 * the tool bar goes back and refreshes it, the developer action shows its source; the run-on-server
 * list is kept in the preferences; a file opens in its editor while a page tab is shown, and Delete in the design of
 * the first of two pages opened there removes its control.
 */
public class XspRcpPlatformTest {

	/** The local web container's pages, and the requests it got. */
	static class Pages extends AbstractHandler {
		/**
		 * Each entry is the target, a space and the X_SID header. The scenario compares it with
		 * the view's encoded session and conversation ids. The lists are copy-on-write because
		 * Jetty threads append to them while the UI thread reads them.
		 */
		final List<String> requests = new CopyOnWriteArrayList<String>();
		final List<String> posted = new CopyOnWriteArrayList<String>();
		/** The runtime's client script, as the page names it. */
		volatile String script = "";

		public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse resp) throws IOException {
			requests.add(target + " " + req.getHeader("X_SID"));
			if ("POST".equals(req.getMethod())) {
				// Posts record the city field and the $$xspsubmitid value, so the scenario can
				// tell a refused save (nothing posted) from the page's own save command.
				posted.add(req.getParameter("city") + " " + req.getParameter("$$xspsubmitid"));
			}
			resp.setContentType("text/html;charset=UTF-8");
			// The last path segment goes into the title: for example, main.xsp gives "Page
			// main.xsp", which the view then shows as its part name.
			String name = target.substring(target.lastIndexOf('/') + 1);
			// the page as the runtime writes it: its form's hidden fields, the bridge, a field whose change marks the page modified
			resp.getWriter().write("<html><head><title>Page " + name + "</title><script type=\"text/javascript\" src=\"" + script + "\"></script></head><body>"
					+ "<form id=\"view:_id1\" method=\"post\"><input type=\"text\" id=\"view:_id1:city\" name=\"city\" value=\"Oslo\"/>"
					+ "<input type=\"hidden\" name=\"$$xspsubmitid\"/><input type=\"hidden\" name=\"$$xspexecid\"/><input type=\"hidden\" name=\"$$xspsubmitvalue\"/></form>"
					+ "<input type=\"hidden\" id=\"XspBridgeIn\"/><input type=\"hidden\" id=\"XspBridgeOut\"/><script type=\"text/javascript\">\n"
					+ "XSP.addOnLoad(function() {\nXSP.attachDirtyListener(\"view:_id1:city\");\nXSP.attachValidator(\"view:_id1:city\", new XSP.RequiredValidator(\"City needed\"));\n});\nXSP.attachDirtyUnloadListener(\"Leave?\");\n</script></body></html>");
			// Marking the request handled ends Jetty's handling here, so every target gets this
			// page with the default status 200.
			base.setHandled(true);
		}
	}

	/** The classes of a page, translated from its markup (core controls only) and compiled into the folder. */
	static void compilePage(String name, String markup, File work) throws Exception {
		// A minimal configuration that maps the core namespace to the xp prefix and registers only
		// the view and text controls, which is enough for the markup the scenario compiles.
		String config = "<faces-config><faces-config-extension><namespace-uri>http://www.ibm.com/xsp/core</namespace-uri><default-prefix>xp</default-prefix>"
				+ "</faces-config-extension>" + control("view", "com.ibm.xsp.component.UIViewRootEx2", "javax.faces.ViewRoot")
				+ control("text", "com.ibm.xsp.component.xp.XspOutputText", "javax.faces.Output") + "</faces-config>";
		com.ibm.xsp.registry.SharableRegistryImpl registry = new com.ibm.xsp.registry.SharableRegistryImpl("pages");
		// The page file system answers every URI with the same configuration, always existing and
		// with a fixed modification time, so registering /core.xsp-config reads the string built
		// above.
		com.ibm.xsp.registry.config.ConfigRegisterer.getInstance().registerProjectConfig(registry.createProject("pages"),
				new com.ibm.xsp.registry.FacesClassLoaderImpl(XspRcpPlatformTest.class.getClassLoader()), null, "/core.xsp-config",
				new com.ibm.xsp.page.file.PageFileSystem() {
					public com.ibm.xsp.page.file.PageFile getFile(String uri) {
						return new com.ibm.xsp.page.file.PageFile() {
							public boolean exists() {
								return true;
							}

							public long getLastModified() {
								return 1;
							}

							public java.io.InputStream getInputStream() {
								return new java.io.ByteArrayInputStream(config.getBytes());
							}
						};
					}

					public String getIdentifier() {
						return "pages";
					}

					public String[] getConfigFilePaths() {
						return new String[] { "/core.xsp-config" };
					}
				});
		// References are refreshed after registration so that the registered controls can be
		// looked up when the markup is read below.
		registry.refreshReferences();
		// The class name comes from the page name; its simple name, after the last dot, names the
		// generated source file.
		String cls = com.ibm.xsp.page.compiled.PageToClassNameUtil.getClassNameForPage(name);
		com.ibm.xsp.page.translator.LogicalPage logical = new com.ibm.xsp.page.translator.LogicalPage(cls, name);
		// The markup is parsed against the registry into a component tree, which becomes the
		// logical page's only main page.
		logical.addMainPage(new com.ibm.xsp.page.translator.PhysicalPage(null, new com.ibm.xsp.page.parse.FacesDeserializer(registry)
				.readRoot(new com.ibm.xsp.page.parse.FacesReader(new java.io.ByteArrayInputStream(markup.getBytes("UTF-8")))), null, 0));
		work.mkdirs();
		File src = new File(work, cls.substring(cls.lastIndexOf('.') + 1) + ".java");
		Files.write(src.toPath(), new com.ibm.xsp.page.translator.Translator(registry, null).translate(logical).getBytes("UTF-8"));
		// javac runs on the test's own class path and writes the classes under the folder by
		// package; status 0 means success. The scenario later collects the classes from the xsp
		// subfolder.
		assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", System.getProperty("java.class.path"),
				"-d", work.getPath(), src.getPath()));
	}

	/**
	 * Builds one component entry whose type and class share one name, with a value property of
	 * type Object, a tag name and a family.
	 */
	private static String control(String tag, String cls, String family) {
		return "<component><component-type>" + cls + "</component-type><component-class>" + cls + "</component-class>"
				+ "<property><property-name>value</property-name><property-class>java.lang.Object</property-class></property>"
				+ "<component-extension><tag-name>" + tag + "</tag-name><component-family>" + family + "</component-family></component-extension></component>";
	}

	/** Ctrl+F8 pressed on the active window, Ctrl released once the list of perspectives it opens has the keys. */
	private static void ctrlF8(Shell shell) {
		// The key events go through the display into the OS queue, so they reach whichever shell
		// is active, as a user's keys would.
		post(shell.getDisplay(), SWT.KeyDown, SWT.CTRL);
		post(shell.getDisplay(), SWT.KeyDown, SWT.F8);
		post(shell.getDisplay(), SWT.KeyUp, SWT.F8);
		// Every 100 ms the window is checked. While it is still active, the list has not taken
		// focus and the check repeats; once another shell is active, Ctrl is released so the
		// release reaches the list.
		shell.getDisplay().timerExec(100, new Runnable() {
			public void run() {
				if (shell.getDisplay().getActiveShell() == shell) {
					shell.getDisplay().timerExec(100, this);
				} else {
					post(shell.getDisplay(), SWT.KeyUp, SWT.CTRL);
				}
			}
		});
	}

	private static void post(Display display, int type, int key) {
		Event event = new Event();
		event.type = type;
		event.keyCode = key;
		display.post(event);
	}

	/** A tool bar action of the given id, as the workbench hands it to the action's delegate. */
	private static Object action(PackedWorkbench wb, String id) throws Exception {
		// The interface is loaded from the workbench's own bundle, so the proxy has the type the
		// delegates expect there.
		Class<?> type = wb.type("org.eclipse.jface", "org.eclipse.jface.action.IAction");
		// getId answers the given id and isEnabled answers true; any other call gets null.
		return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, m, a) -> "getId".equals(m.getName()) ? id : "isEnabled".equals(m.getName()) ? Boolean.TRUE : null);
	}

	/**
	 * The workbench needs the platform's own SWT, which cannot start once another test of this run has
	 * loaded SWT from the class path: the scenario runs in a JVM of its own.
	 */
	@Test
	public void pageApplicationOpensInItsTabAndIsNavigated() throws Exception {
		// The child JVM's exit status must be 0, so a failed assertion or a halt inside the
		// scenario fails this test.
		assertEquals(0, PackedWorkbench.runInOwnJvm(Scenario.class));
	}

	/**
	 * Public and static so the child JVM can run it as a JUnit class by name, with no enclosing
	 * instance.
	 */
	public static class Scenario {
		@Test
		public void pageApplicationOpensInItsTabAndIsNavigated() throws Throwable {
			// Port 0 lets the server pick a free port; the real port is read from the connector
			// once the server has started.
			Server server = new Server(0);
			Pages pages = new Pages();
			server.setHandler(pages);
			server.start();
			int port = server.getConnectors()[0].getLocalPort();
			File work = Files.createTempDirectory("xsprcp").toFile();
			// the mail back end's data: the application's database with its launch settings
			File notes = new File(work, "notesdata/apps/sales.nsf/notes");
			// Each database is a folder holding database.properties and one properties file per
			// note, named by note id, below the folder that lotus.domino.data is set to further
			// down.
			notes.mkdirs();
			Files.write(new File(notes.getParentFile(), "database.properties").toPath(), "title=Sales\nreplicaid=85257A3B0044F1C2\n".getBytes("UTF-8"));
			// This note is the database's icon note; its $DefaultClientXPage is the launch page
			// that getClientLaunchXPage is later expected to return as start.xsp.
			Files.write(new File(notes, "20.properties").toPath(), "$NoteClass=icon\n$Flags=?\n$DefaultClientXPage=start.xsp\n".getBytes("UTF-8"));
			// a page application whose compiled page is kept in its database (design files of WEB-INF/classes)
			File orders = new File(work, "notesdata/apps/orders.nsf/notes");
			orders.mkdirs();
			Files.write(new File(orders.getParentFile(), "database.properties").toPath(), "title=Orders\n".getBytes("UTF-8"));
			File classes = new File(work, "pages");
			// The compiled page's classes become design notes of the orders database rather than
			// files on the class path.
			compilePage("/main.xsp", "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:text value=\"Orders of the day\"/></xp:view>", classes);
			// noteId is raised by 4 before each use and written in upper-case hex, so the files
			// are named 34, 38, 3C and so on.
			int noteId = 0x30;
			for (File f : new File(classes, "xsp").listFiles((d, n) -> n.endsWith(".class"))) {
				java.util.Properties design = new java.util.Properties();
				design.setProperty("$NoteClass", "file");
				design.setProperty("$TITLE", "WEB-INF/classes/xsp/" + f.getName());
				// Each note carries its class file Base64-encoded, titled with its path under
				// WEB-INF/classes/xsp.
				design.setProperty("$FileData", java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())));
				try (java.io.OutputStream os = new java.io.FileOutputStream(new File(orders, Integer.toHexString(noteId += 4).toUpperCase() + ".properties"))) {
					design.store(os, null);
				}
			}
			// Set before the workbench starts, so that the platform finds the data folders written
			// above.
			System.setProperty("lotus.domino.data", new File(work, "notesdata").getPath());
			try {
				// Everything inside the lambda runs in the started workbench; the check of the
				// saved tab state follows once the workbench has shut down.
				PackedWorkbench.run(work, wb -> {
					Bundle rcp = wb.bundle("com.ibm.xsp.rcp");
					// The page client's early startup, as the workbench runs it, starts its plug-in, so the core's open request finds its handler
					Object registry = call(wb.type("org.eclipse.core.runtime", "org.eclipse.core.runtime.Platform"), "getExtensionRegistry");
					// Only the startup extensions contributed by the page client are run, which
					// reproduces its early startup; afterwards its bundle must be active.
					for (Object startup : (Object[]) call(registry, "getConfigurationElementsFor", "org.eclipse.ui.startup")) {
						if ("com.ibm.xsp.rcp".equals(call(call(startup, "getContributor"), "getName"))) {
							call(call(startup, "createExecutableExtension", "class"), "earlyStartup");
						}
					}
					assertEquals(Bundle.ACTIVE, rcp.getState());
					// the page runtime's JSF classes load in the platform, beside servlet 2.5
					assertEquals("javax.servlet.Servlet", wb.bundle("com.ibm.xsp.core").loadClass("javax.faces.webapp.FacesServlet").getInterfaces()[0].getName());
					// the client's request for the port starts the web container, which runs the page runtime and tells its port
					Object containers = call(rcp.loadClass("com.ibm.xsp.rcp.WebContainerManager"), "getInstance");
					// Asking for the port is what starts the container, and a positive value shows
					// that it is listening.
					int containerPort = (Integer) call(containers, "getPort");
					assertTrue(containerPort > 0);
					// a page application opened in its view: its page is run from its database by the page runtime in that container
					Class<?> dispatcher = wb.type("com.ibm.notes.client", "com.ibm.workplace.noteswc.ipc.NotesDispatcherService");
					// Message 24 carrying an openxp request opens the application, whose URL names
					// the database path and the page.
					call(dispatcher, "sendEvent", 24, null, "<openxp url=\"notes:///apps/orders.nsf/main.xsp\" viewtitle=\"Orders\"/>".getBytes("UTF-8"));
					Object opened = call(call(call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"), "getActiveWorkbenchWindow"), "getActivePage"), "getActivePart");
					assertEquals("com.ibm.xsp.rcp.XspViewPart", opened.getClass().getName());
					Object view = call(opened, "getWebBrowser");
					// spinUntil polls for up to 10 seconds; a call that throws because no document
					// exists yet counts as not loaded.
					assertTrue(wb.spinUntil(() -> {
						try {
							return String.valueOf(call(call(call(view, "getDocument"), "getBody"), "getTextContent")).contains("Orders of the day");
						} catch (Exception notLoaded) {
							return false;
						}
					}, 10000));
					assertTrue(String.valueOf(call(view, "getUrl")).startsWith("http://127.0.0.1:" + containerPort + "/xsp/apps/orders.nsf/main.xsp"));
					// a form post (multipart, as the page's form sends it) is parsed by the upload library on the runtime's servlet 2.5
					java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + containerPort + "/xsp/apps/orders.nsf/main.xsp").openConnection();
					// A multipart post with one field must come back with 200, which shows that
					// the runtime parses it.
					post.setDoOutput(true);
					post.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
					post.getOutputStream().write("--B\r\nContent-Disposition: form-data; name=\"x\"\r\n\r\n1\r\n--B--\r\n".getBytes());
					assertEquals(200, post.getResponseCode());
					// the pages of this scenario come from the test's own container, with the runtime's client script from the local one
					pages.script = "http://127.0.0.1:" + containerPort + "/xsp/.ibmxspres/dojoroot/ibm/xsp/widget/layout/layers/xspClientDojo.js";
					// Reporting the test server's port as the container's sends later page
					// requests to Pages, while the client script still comes from the real
					// container set just above.
					Hashtable<String, Object> settings = new Hashtable<String, Object>();
					settings.put("http.port", port);
					call(containers, "settingsModified", "http", settings);

					// The mail-client core asks for the application (IPC message 24)
					String request = "<openxp url=\"notes:///apps/sales.nsf/main.xsp\" viewtitle=\"Sales\"/>";
					call(dispatcher, "sendEvent", 24, null, request.getBytes("UTF-8"));
					Object window = call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"), "getActiveWorkbenchWindow");
					Object page = call(window, "getActivePage");
					Object part = call(page, "getActivePart");
					assertEquals("com.ibm.xsp.rcp.XspViewPart", part.getClass().getName());
					// Each page view has an id of its own, prefixed with the view class name.
					String id = (String) call(part, "getId");
					assertTrue(id, id.startsWith("com.ibm.xsp.rcp.XspViewPart:"));
					// Each page tab is a perspective whose id ends with a slash and the view's id,
					// and whose label is the view title given in the request.
					assertTrue((String) call(call(page, "getPerspective"), "getId"), ((String) call(call(page, "getPerspective"), "getId")).endsWith("/" + id));
					assertEquals("Sales", call(call(page, "getPerspective"), "getLabel")); // Ctrl+F8 lists the tab by its title

					// the page comes from the local web container, with the view's session in its header
					Object browser = call(part, "getWebBrowser");
					assertTrue(wb.spinUntil(() -> !pages.requests.isEmpty(), 10000));
					Object wrapper = call(part, "getBrowserWrapper");
					// The first request's header must equal RcpUtil's encoding of the wrapper's
					// session and conversation ids.
					String sid = (String) call(wb.type("com.ibm.xsp.rcp", "com.ibm.xsp.rcp.util.RcpUtil"), "encodeSessionConversationIDs",
							call(wrapper, "getSessionId"), call(wrapper, "getConversationId"));
					assertEquals("/xsp/apps/sales.nsf/main.xsp " + sid, pages.requests.get(0));
					// The part name follows the served page's title, "Page main.xsp", once the
					// page has loaded.
					assertTrue(wb.spinUntil(() -> "Page main.xsp".equals(call(part, "getPartName")), 10000));

					// The tool bar's actions act on the page of the active view
					call(browser, "setUrl", "http://127.0.0.1:" + port + "/xsp/apps/sales.nsf/orders.xsp");
					// Loading orders.xsp makes the second request, and the back action must then
					// return the browser to main.xsp.
					assertTrue(wb.spinUntil(() -> pages.requests.size() == 2 && String.valueOf(call(browser, "getUrl")).contains("/orders.xsp"), 10000));
					Object navigation = rcp.loadClass("com.ibm.xsp.rcp.actions.XspToolbarActions").getConstructor().newInstance();
					call(navigation, "init", window);
					call(navigation, "run", action(wb, "defaulttheme.com.ibm.xsp.rcp.actions.back"));
					assertTrue(wb.spinUntil(() -> String.valueOf(call(browser, "getUrl")).contains("/main.xsp"), 10000));
					assertEquals(2, pages.requests.size()); // back shows the page kept by the engine
					Object refresh = rcp.loadClass("com.ibm.xsp.rcp.actions.XspToolbarRefreshAction").getConstructor().newInstance();
					call(refresh, "init", window);
					// The current document is kept so a real refresh can be told apart: it must
					// produce a third request, for main.xsp, and a new document object.
					Object shown = call(browser, "getDocument");
					call(refresh, "run", action(wb, "defaulttheme.com.ibm.xsp.rcp.actions.refresh"));
					assertTrue(wb.spinUntil(() -> pages.requests.size() == 3 && call(browser, "getDocument") != shown, 10000));
					assertTrue(pages.requests.get(2).startsWith("/xsp/apps/sales.nsf/main.xsp "));

					// The tab shows the navigation tool bar while its page is active, and its tab menu offers the page's items
					java.util.List<String> sets = new java.util.ArrayList<String>();
					// The active page's action sets must include the navigation set while the page
					// tab is shown.
					for (Object set : (Object[]) call(page, "getActionSets")) {
						sets.add((String) call(set, "getId"));
					}
					assertTrue(sets.toString(), sets.contains("defaulttheme.com.ibm.xsp.rcp.NavigationActions"));
					Object bars = call(call(rcp.loadClass("com.ibm.xsp.rcp.RcpPlugin"), "getDefault"), "getSwitcherService");
					// The tab's action bars are looked up by window and perspective id, and their
					// menu manager is the tab menu.
					bars = call(bars, "getActionBars", window, call(call(page, "getPerspective"), "getId"));
					Object tabMenu = wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.IActionBars").getMethod("getMenuManager").invoke(bars);
					Object menu = call(tabMenu, "createContextMenu", call(window, "getShell"));
					// The menu is tagged with the perspective id and sent a Show event (22), so
					// its items are updated before the openInNewWindow action is checked.
					call(menu, "setData", "PERSPECTIVE_ID", call(call(page, "getPerspective"), "getId"));
					Class<?> swtEvent = wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event");
					call(menu, "notifyListeners", 22 /* SWT.Show */, swtEvent.getConstructor().newInstance());
					assertTrue((Boolean) call(call(call(tabMenu, "find", "openInNewWindow"), "getAction"), "isEnabled"));

					// Save with the required field emptied shows the page's message in the page client's dialog (Return closes it),
					// posts nothing and ends (it waited for ever, the program's exit too): the test's JVM ends at once if it waits
					assertTrue((Boolean) call(wrapper, "execute", "var city = document.getElementById('view:_id1:city'); city.value = '';"
							+ " var change = document.createEvent('Events'); change.initEvent('change', true, true); city.dispatchEvent(change);"));
					// The save below opens a modal dialog that runs its own event loop. This timer
					// fires inside that loop after 1 second, records the UI thread's stack and
					// presses Return to close the dialog.
					Display display = Display.getCurrent();
					String[] answered = { null };
					boolean[] ended = { false };
					display.timerExec(1000, () -> {
						answered[0] = java.util.Arrays.toString(Thread.currentThread().getStackTrace());
						post(display, SWT.KeyDown, SWT.CR);
						post(display, SWT.KeyUp, SWT.CR);
					});
					// If the save has not returned within 10 seconds, the JVM halts with status 1,
					// which fails the parent test.
					display.timerExec(10000, () -> {
						if (!ended[0]) {
							System.err.println("The refused save waits for ever");
							Runtime.getRuntime().halt(1);
						}
					});
					call(call(window, "getService", wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.handlers.IHandlerService")), "executeCommand",
							"com.ibm.workplace.notes.commands.save", null);
					// ended is set only once executeCommand has returned. The recorded stack must
					// show showAlertBox, and nothing may have been posted.
					ended[0] = wb.spinUntil(() -> answered[0] != null, 10000);
					assertTrue(String.valueOf(answered[0]), ended[0] && answered[0].contains("showAlertBox") && pages.posted.isEmpty());

					// A field changed (the browser's change event) marks the page dirty through the bridge, and Save is the page's save command
					assertTrue((Boolean) call(wrapper, "execute", "var city = document.getElementById('view:_id1:city'); city.value = 'Bergen';"
							+ " var change = document.createEvent('Events'); change.initEvent('change', true, true); city.dispatchEvent(change);"));
					// The change event reached the view through the bridge, so the part now
					// reports itself dirty.
					assertTrue((Boolean) call(part, "isDirty"));
					Object commands = call(call(window, "getWorkbench"), "getAdapter", wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.commands.ICommandService"));
					Object save = call(commands, "getCommand", "com.ibm.workplace.notes.commands.save");
					// The page's save command must be both defined and handled in this window.
					assertTrue((Boolean) call(save, "isDefined") && (Boolean) call(save, "isHandled"));
					// its key, Ctrl+S, is the page's Save alone while the page is active (the workbench's Save, also enabled for a dirty part, has it elsewhere)
					Object keys = call(window, "getService", wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.keys.IBindingService"));
					// M1 is the primary modifier, so M1+S is Ctrl+S here, and its perfect match
					// must be the page's save command.
					Object ctrlS = call(wb.type("org.eclipse.jface", "org.eclipse.jface.bindings.keys.KeySequence"), "getInstance", "M1+S");
					assertEquals("com.ibm.workplace.notes.commands.save", call(call(call(keys, "getPerfectMatch", ctrlS), "getParameterizedCommand"), "getId"));
					call(call(window, "getService", wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.handlers.IHandlerService")), "executeCommand",
							"com.ibm.workplace.notes.commands.save", null);
					// The page's save posts the form, with city Bergen and submit id
					// view:_id1:saveActionEventHandler, after which the part is clean again.
					assertTrue(pages.posted.toString(), wb.spinUntil(() -> pages.posted.contains("Bergen view:_id1:saveActionEventHandler") && !(Boolean) call(part, "isDirty"), 10000));

					// The developer action shows the page's source
					Object development = rcp.loadClass("com.ibm.xsp.rcp.actions.XspDevelopmentActions").getConstructor().newInstance();
					// The view-source action loads a view-source: URL whose text contains the
					// served page's markup.
					call(development, "init", window);
					call(development, "run", action(wb, "defaulttheme.com.ibm.xsp.rcp.actions.viewsource"));
					assertTrue(wb.spinUntil(() -> String.valueOf(call(browser, "getUrl")).startsWith("view-source:http://"), 10000));
					assertTrue(wb.spinUntil(() -> String.valueOf(call(call(call(browser, "getDocument"), "getBody"), "getTextContent")).contains("<title>Page main.xsp</title>"), 10000));

					// the application's launch page is read from its database
					assertEquals("start.xsp", call(rcp.loadClass("com.ibm.xsp.rcp.util.RcpUtil"), "getClientLaunchXPage", "apps/sales.nsf"));

					// The applications to run on their server are kept in the preferences and read back
					Class<?> marshallerType = rcp.loadClass("com.ibm.xsp.rcp.preferences.PreferenceMarshaller");
					// Entries are keyed by getKey. Saving under the runon prefix and loading into
					// an empty map must give back the server, the file and the xpage attribute.
					Class<?> entryType = rcp.loadClass("com.ibm.xsp.rcp.preferences.TableEntry");
					Object entry = entryType.getConstructor(String.class, String.class).newInstance("Srv1/Acme", "apps/sales.nsf");
					call(entry, "setAttribute", "xpage", "main.xsp");
					java.util.Map<String, Object> saved = new java.util.HashMap<String, Object>();
					saved.put((String) call(entry, "getKey"), entry);
					assertTrue((Boolean) call(marshallerType.getConstructor(String.class).newInstance("com.ibm.xsp.rcp.perf.runon"), "save", saved));
					java.util.Map<String, Object> read = new java.util.HashMap<String, Object>();
					assertTrue((Boolean) call(marshallerType.getConstructor(String.class).newInstance("com.ibm.xsp.rcp.perf.runon"), "load", read));
					assertEquals(1, read.size());
					Object back = read.values().iterator().next();
					assertEquals("Srv1/Acme", call(back, "getServer"));
					assertEquals("apps/sales.nsf", call(back, "getFile"));
					assertEquals("main.xsp", call(back, "getAttribute", "xpage"));
					// another prefix's entries are not read
					java.util.Map<String, Object> other = new java.util.HashMap<String, Object>();
					// Loading under the preload prefix finds none of the runon entries.
					call(marshallerType.getConstructor(String.class).newInstance("com.ibm.xsp.rcp.perf.preload"), "load", other);
					assertTrue(other.isEmpty());

					// An application listed to run on its server is opened from that server
					Object remote = entryType.getConstructor(String.class, String.class).newInstance("Srv1", "mine/remote.nsf");
					call(remote, "setAttribute", "host", "http://127.0.0.1:" + port);
					java.util.Map<String, Object> runOn = new java.util.HashMap<String, Object>();
					runOn.put((String) call(remote, "getKey"), remote);
					assertTrue((Boolean) call(marshallerType.getConstructor(String.class).newInstance("com.ibm.xsp.rcp.perf.runon"), "save", runOn));
					call(dispatcher, "sendEvent", 24, null, "<openxp url=\"notes://Srv1/mine/remote.nsf/r1.xsp\" viewtitle=\"Remote\"/>".getBytes("UTF-8"));
					assertTrue(pages.requests.toString(), wb.spinUntil(() -> pages.requests.stream().anyMatch(r -> r.startsWith("/mine/remote.nsf/r1.xsp ")), 10000));
					// A tab whose page view is closed (its X, or its tab menu's Close) is closed with it: its perspective is not left behind
					Object remoteTab = call(page, "getPerspective");
					// Hiding the remote page's view must also remove its perspective from the open
					// ones.
					call(page, "hideView", call(page, "getActivePart"));
					assertTrue(wb.spinUntil(() -> !java.util.Arrays.asList((Object[]) call(page, "getOpenPerspectives")).contains(remoteTab), 10000));
					// the Client perspective, switched to with page tabs open, shows no page tool bar, and Ctrl+S is the workbench's Save there
					Object tab = call(page, "getPerspective");
					// Switching to the Client perspective drops the navigation set and gives
					// Ctrl+S back to the workbench's Save.
					call(page, "setPerspective", call(call(call(window, "getWorkbench"), "getPerspectiveRegistry"), "findPerspectiveWithId", "com.ibm.rcp.personality.framework.perspective"));
					Object client = call(page, "getPerspective");
					assertTrue(wb.spinUntil(() -> !java.util.Arrays.toString((Object[]) call(page, "getActionSets")).contains("NavigationActions"), 10000));
					assertEquals("org.eclipse.ui.file.save", call(call(call(keys, "getPerfectMatch", ctrlS), "getParameterizedCommand"), "getId"));
					// Ctrl+F8 (on the window, which the user's click made active) leads to the page tab, to Client and back: the window is
					// active again once the list that Ctrl+F8 opens has closed, so the keys answer in each (SWT counts a shell active before it is)
					Shell shell = (Shell) call(window, "getShell");
					// The window is forced active first, and Activate and Deactivate listeners
					// then track whether it really is.
					shell.forceActive();
					assertTrue(wb.spinUntil(() -> shell.getDisplay().getActiveShell() == shell, 10000));
					boolean[] active = { true };
					shell.addListener(SWT.Activate, e -> active[0] = true);
					shell.addListener(SWT.Deactivate, e -> active[0] = false);
					// Each Ctrl+F8 must land on the next perspective in turn (the page tab,
					// Client, the tab again) with the window active afterwards.
					for (Object next : new Object[] { tab, client, tab }) {
						ctrlF8(shell);
						assertTrue(wb.spinUntil(() -> next.equals(call(page, "getPerspective")) && active[0], 10000));
					}
					// A file opens in its editor while the page tab is shown, in the window's editor area, which the tab hides until then
					assertFalse((Boolean) call(page, "isEditorAreaVisible"));
					// A project is created and opened and a file is written straight into its
					// folder; refreshLocal with depth 2 (infinite) makes the workspace see the
					// file.
					Object project = call(call(call(wb.type("org.eclipse.core.resources", "org.eclipse.core.resources.ResourcesPlugin"), "getWorkspace"), "getRoot"), "getProject", "site");
					call(project, "create", (Object) null);
					call(project, "open", (Object) null);
					Files.write(new File((File) call(call(project, "getLocation"), "toFile"), "notes.txt").toPath(), "Orders".getBytes("UTF-8"));
					call(project, "refreshLocal", 2, null);
					// Opening the file must show its editor and make the editor area visible,
					// while the page tab stays the current perspective.
					call(wb.type("org.eclipse.ui.ide", "org.eclipse.ui.ide.IDE"), "openEditor", page, call(project, "getFile", "notes.txt"));
					assertEquals("notes.txt", call(call(page, "getActiveEditor"), "getTitle"));
					assertTrue((Boolean) call(page, "isEditorAreaVisible"));
					assertEquals(tab, call(page, "getPerspective"));
					// In the first of two pages opened there (of a project on the designer's file system), Delete removes the
					// selected control from that page, which turns dirty and is saved without it
					Object workspace = call(wb.type("org.eclipse.core.resources", "org.eclipse.core.resources.ResourcesPlugin"), "getWorkspace");
					Object designs = call(call(workspace, "getRoot"), "getProject", "pages");
					Object description = call(workspace, "newProjectDescription", "pages");
					// The project's location uses the jnsf scheme on a path under the work folder,
					// and home.xsp is later read back from there as a plain file.
					call(description, "setLocationURI", new java.net.URI("jnsf", null, new File(work, "pages.nsf").getAbsolutePath(), null));
					call(designs, "create", description, null);
					call(designs, "open", (Object) null);
					call(call(designs, "getFolder", "XPages"), "create", true, true, null);
					Object[] editors = new Object[2];
					for (int i = 0; i < 2; i++) {
						// Two designs, each with one label, are opened; only the first is
						// activated and edited.
						Object xsp = call(designs, "getFile", new String[] { "XPages/home.xsp", "XPages/order.xsp" }[i]);
						call(xsp, "create", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:label id=\"label1\"/></xp:view>".getBytes("UTF-8"), true, false, null);
						editors[i] = call(wb.type("org.eclipse.ui.ide", "org.eclipse.ui.ide.IDE"), "openEditor", page, xsp);
					}
					call(page, "activate", editors[0]);
					Object design = call(editors[0], "getXFacesEditor");
					org.w3c.dom.Document dom = (org.w3c.dom.Document) call(call(design, "getModel"), "getDocument");
					// A DOM range around the first label becomes the design editor's selection, so
					// the delete action removes that label.
					org.w3c.dom.ranges.Range label = ((org.w3c.dom.ranges.DocumentRange) dom).createRange();
					label.selectNode(dom.getElementsByTagName("xp:label").item(0));
					call(design, "setSelection", label);
					call(call(design, "getAction", "delete"), "run");
					assertEquals(0, dom.getElementsByTagName("xp:label").getLength());
					assertTrue((Boolean) call(editors[0], "isDirty"));
					// Saving with no progress monitor writes the design back to disk, where label1
					// must no longer appear.
					call(editors[0], "doSave", (Object) null);
					assertFalse(new String(Files.readAllBytes(new File(work, "pages.nsf/XPages/home.xsp").toPath()), "UTF-8").contains("label1"));

					// leaving the program with page tabs open: each view's closing step (its security manager's removal) ends, and the
					// mail client's logout listeners are kept
					call(call(wb.type("com.ibm.xsp.core", "com.ibm.commons.Platform"), "getInstance"), "closingXPagesViewPart");
					// After the runtime's closing step for page views, a logout listener that does
					// nothing is registered through a proxy; the lambda then ends and the
					// workbench shuts down.
					Class<?> logoutListener = wb.type("com.ibm.notes.client", "com.ibm.workplace.noteswc.listeners.INotesLogoutListener");
					call(wb.type("com.ibm.notes.client", "com.ibm.workplace.noteswc.NotesLogoutHandler"), "addNotesLogoutListener",
							java.lang.reflect.Proxy.newProxyInstance(logoutListener.getClassLoader(), new Class<?>[] { logoutListener }, (proxy, m, a) -> null));
				});
				// Leaving the program saved the state of each of its two page tabs left, not only the active one's, for the next start
				java.util.Properties tabs = new java.util.Properties();
				// After shutdown, the page client's perspectives.xml must hold one property for
				// each page tab still open, which is two here.
				tabs.loadFromXML(Files.newInputStream(new File(work, "instance/.metadata/.plugins/com.ibm.xsp.rcp/perspectives.xml").toPath()));
				assertEquals(tabs.toString(), 2, tabs.size());
			} finally {
				// The server is stopped even when the scenario fails.
				server.stop();
			}
		}
	}
}
