/*
 * Drives a real workbench through PackedWorkbench, by reflection, against a child JVM started
 * suspended with JDWP, and attaches with the script debugger's own launch type. debug() starts the
 * JVM, reads its port, creates the "scripts" project with lib.js and runs the before callback. It
 * then builds a JSLoad launch configuration with the connect map and the stop flag, launches it in
 * debug mode and passes the launch to the attached callback; the child is always destroyed in
 * finally. The tests then poll with spinUntil for a suspended JSThread and read frames, variables
 * and watch expressions through the platform's debug model.
 */
package com.ibm.jscript.debugger.internal.model;

import static com.ibm.xsp.rcp.PackedWorkbench.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.JSExpression;
import com.ibm.jscript.types.FBSGlobalObject;
import com.ibm.xsp.rcp.PackedWorkbench;

/**
 * The script debugger's launch type attaches the running workbench to a JVM of this machine that runs a
 * script library of a workspace project; stopped at the script's start and stepped into a function, the debugger shows
 * the function's local variables (the caller's frame its globals, an undefined value as "undefined"), evaluates watch
 * expressions in the frame (an array's elements listed; a local changed by Change Value read there) and reports an invalid one as failed; each script frame maps to the project's file.
 */
public class ScriptDebuggerPlatformTest {

	static final String SCRIPT = "var count;\nfunction add(n) {\n  var local = n * 2;\n  count = local + 1;\n  return count;\n}\nadd(4);\n";

	/**
	 * The debugged JVM: runs the project's script library again and again (scripts run before the debugger attached are not
	 * stopped); with an argument, runs the library's declarations once, then a page script calling its function again and again.
	 */
	public static class LibraryMain {
		public static void main(String[] args) throws Exception {
			JSContext context = new JSContext();
			FBSGlobalObject global = new FBSGlobalObject(context);
			if (args.length > 0) {
				// The text up to "add(4)" declares count and add in the shared global without
				// calling add, so the page script can call it later.
				run(context, global, SCRIPT.substring(0, SCRIPT.indexOf("add(4)")), "scripts/lib.js");
			}
			for (int i = 0; i < 200; i++) {
				if (args.length > 0) {
					run(context, global, "var page = 1;\nadd(page);\npage = 2;\n", "scripts/XPages/home.xsp");
				} else {
					// Without an argument, every run gets a fresh context and global, so count
					// starts undefined each time.
					context = new JSContext();
					run(context, new FBSGlobalObject(context), SCRIPT, "scripts/lib.js");
				}
				// 200 runs 200 ms apart keep scripts running for about 40 seconds, time for the
				// debugger to attach and hit a stop.
				Thread.sleep(200);
			}
		}

		private static void run(JSContext context, FBSGlobalObject global, String script, String sourceReference) throws Exception {
			JSExpression e = context.getExpression(script);
			e.setSourceReferenceID(sourceReference);
			e.evaluateValue(global, null, null, null);
		}
	}

	/** What a test does in the workbench attached to the debugged JVM: its launch, the project's lib.js. */
	interface Debugging {
		/**
		 * launch is null when called as the before step.
		 */
		void run(PackedWorkbench wb, Object launch, Object library) throws Exception;
	}

	/** Starts the debugged JVM and the workbench with the project's lib.js; before attaching, before runs (e.g. sets breakpoints). */
	static void debug(boolean stopInEachRegion, Debugging before, Debugging attached, String... mainArgs) throws Throwable {
		// Fresh workspace and settings per call, so the project and the preferences never carry
		// over between tests.
		File work = Files.createTempDirectory("scriptdebugger").toFile();
		// no log-in window: opened while the test waits for the debugger, its modal loop would hold the wait
		File settings = new File(work, "instance/.metadata/.plugins/org.eclipse.core.runtime/.settings");
		settings.mkdirs();
		Files.write(new File(settings, "com.ibm.collaboration.realtime.login.prefs").toPath(), "disableUI=true\n".getBytes());
		// the Debug perspective opens at the first stop, as when its question is answered
		Files.write(new File(settings, "org.eclipse.debug.ui.prefs").toPath(), "org.eclipse.debug.ui.switch_perspective_on_suspend=always\n".getBytes());
		String jvm = new File(System.getProperty("java.home"), "bin/java").getPath();
		// Same agent options as the JDI session test: the child waits for the debugger and prints
		// its chosen port first.
		List<String> command = new ArrayList<String>(Arrays.asList(jvm, "-Dcom.ibm.jscript.debug=true",
				"-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:0", "-cp", System.getProperty("java.class.path"), LibraryMain.class.getName()));
		command.addAll(Arrays.asList(mainArgs));
		Process vm = new ProcessBuilder(command).redirectErrorStream(true).start();
		try {
			// Keeps what follows the last colon of the first output line, the port number.
			String port = new BufferedReader(new InputStreamReader(vm.getInputStream())).readLine().replaceAll(".*:\\s*", "");
			PackedWorkbench.run(work, wb -> {
				Object library = library(wb);
				// Runs before the launch exists, so a breakpoint set here is already in place when
				// the debugger attaches.
				before.run(wb, null, library);
				Object debug = call(wb.type("org.eclipse.debug.core", "org.eclipse.debug.core.DebugPlugin"), "getDefault");
				// A new working copy named "lib", with no container.
				Object config = call(call(call(debug, "getLaunchManager"), "getLaunchConfigurationType", "com.ibm.jscript.debugger.launcher.JSLoad"),
						"newInstance", null, "lib");
				Map<String, String> connect = new HashMap<String, String>();
				connect.put("hostname", "127.0.0.1");
				connect.put("port", port);
				// The connect map carries the hostname and port that the attach connection uses.
				config.getClass().getMethod("setAttribute", String.class, Map.class).invoke(config, IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP, connect);
				// With true, the aFunctionsLocals test expects a stop at the script's start
				// without any breakpoint; the toggled-breakpoint test passes false and relies on
				// its line breakpoint alone.
				config.getClass().getMethod("setAttribute", String.class, boolean.class).invoke(config, "com.ibm.jscript.debugger.attr_stop_in_javascript", stopInEachRegion);
				// Debug mode with no progress monitor; the returned launch is handed to the test.
				attached.run(wb, call(config, "launch", "debug", null), library);
			});
		} finally {
			vm.destroy();
		}
	}

	/** The workspace project "scripts" with its script library lib.js (SCRIPT). */
	static Object library(PackedWorkbench wb) throws Exception {
		Object workspace = call(wb.type("org.eclipse.core.resources", "org.eclipse.core.resources.ResourcesPlugin"), "getWorkspace");
		Object project = call(call(workspace, "getRoot"), "getProject", "scripts");
		// Null progress monitors; the workspace is new, so the project does not exist yet.
		call(project, "create", (Object) null);
		call(project, "open", (Object) null);
		Object library = call(project, "getFile", "lib.js");
		// The file's content is SCRIPT, so editor lines and frame lines refer to the same text.
		call(library, "create", SCRIPT.getBytes(StandardCharsets.UTF_8), true, false, null);
		return library;
	}

	/** The script thread stopped with its frames read (a step may hand the Java thread a new script thread), or null. */
	static Object stoppedThread(Object target) throws Exception {
		Object stopped = null;
		// Java threads are skipped by comparing class names. When several script threads match,
		// the last one in getThreads order is returned.
		for (Object t : (Object[]) call(target, "getThreads")) {
			if (t.getClass().getName().equals(JSThread.class.getName()) && (Boolean) call(t, "isSuspended") && call(t, "getTopStackFrame") != null) {
				stopped = t;
			}
		}
		return stopped;
	}

	/** A breakpoint toggled in the script editor of lib.js (its toggle-breakpoints target) stops the script on that line. */
	@Test
	public void aBreakpointToggledInTheScriptEditorStopsTheScriptThere() throws Throwable {
		debug(false, (wb, none, library) -> {
			Object page = call(call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"),
					"getActiveWorkbenchWindow"), "getActivePage");
			Object editor = call(wb.type("org.eclipse.ui.ide", "org.eclipse.ui.ide.IDE"), "openEditor", page, library);
			Class<?> targetType = wb.type("org.eclipse.debug.ui", "org.eclipse.debug.ui.actions.IToggleBreakpointsTarget");
			Object toggle = call(editor, "getAdapter", targetType);
			Object document = call(editor, "getDocument");
			// the line "  var local = n * 2;" (the third)
			Object line = wb.type("org.eclipse.jface.text", "org.eclipse.jface.text.TextSelection")
					.getConstructor(wb.type("org.eclipse.jface.text", "org.eclipse.jface.text.IDocument"), int.class, int.class)
					.newInstance(document, call(document, "getLineOffset", 2), 0);
			assertTrue((Boolean) call(toggle, "canToggleLineBreakpoints", editor, line));
			call(toggle, "toggleLineBreakpoints", editor, line);
		}, (wb, launch, library) -> {
			Object target = ((Object[]) call(launch, "getDebugTargets"))[0];
			// Waits up to 60 seconds; the page keeps calling add, so a run after the attach hits
			// the breakpoint.
			assertTrue(wb.spinUntil(() -> stoppedThread(target) != null, 60000));
			Object thread = stoppedThread(target);
			Object[] frames = (Object[]) call(thread, "getStackFrames");
			// the library's function called from the page: its frame in lib.js at its line, the caller's in the page
			assertEquals("add@3", call(frames[0], "getName") + "@" + call(frames[0], "getLineNumber"));
			// The launch's source locator maps the frame to the workspace file /scripts/lib.js.
			assertEquals("/scripts/lib.js", call(call(call(call(launch, "getSourceLocator"), "getSourceElement", frames[0]), "getFullPath"), "toString"));
			assertEquals("scripts/XPages/home.xsp@2", call(frames[1], "getName") + "@" + call(frames[1], "getLineNumber"));
			// Step Return: stops in the page on the line after the call
			call(thread, "stepReturn");
			assertTrue(wb.spinUntil(() -> stoppedThread(target) != null && call(call(stoppedThread(target), "getTopStackFrame"), "getLineNumber").equals(3), 20000));
			// Detaches from the child, which debug's finally block then destroys.
			call(target, "disconnect");
		}, "page");
	}

	/** Debug As offers the launch shortcut for a script library; a port that is no number is the Connect tab's error. */
	@Test
	public void debugAsOffersTheShortcutForALibraryAndTheConnectTabShowsAnInvalidPort() throws Throwable {
		PackedWorkbench.run(Files.createTempDirectory("scriptdebugger").toFile(), wb -> {
			Object library = library(wb);
			Object debugUI = call(wb.type("org.eclipse.debug.ui", "org.eclipse.debug.internal.ui.DebugUIPlugin"), "getDefault");
			List<String> offered = new ArrayList<String>();
			// Ids of the shortcuts offered for lib.js, kept as a list so a failing assertion
			// prints them.
			for (Object shortcut : (List<?>) call(call(debugUI, "getLaunchConfigurationManager"), "getLaunchShortcuts", library)) {
				offered.add((String) call(shortcut, "getId"));
			}
			assertTrue(offered.toString(), offered.contains("com.ibm.jscript.debugger.shortcut"));
			Object tab = wb.type("com.ibm.jscript.debugger", "com.ibm.jscript.debugger.internal.launcher.JSDebugConnectTab").getConstructor().newInstance();
			// createControl builds the field editors that the private map holds.
			call(tab, "createControl", new Shell());
			// The field is private, so it is read by reflection; its "port" entry is the port
			// editor.
			java.lang.reflect.Field editors = tab.getClass().getDeclaredField("fFieldEditorMap");
			editors.setAccessible(true);
			Object port = ((Map<?, ?>) editors.get(tab)).get("port");
			call(port, "setStringValue", "abc");
			// With "abc" as the port the tab is invalid, and its error message is the port
			// editor's own.
			assertFalse((Boolean) call(tab, "isValid", (Object) null));
			assertEquals(call(port, "getErrorMessage"), call(tab, "getErrorMessage"));
		});
	}

	@Test
	public void aFunctionsLocalsAndWatchExpressionsShowInTheDebugger() throws Throwable {
		// No breakpoints; the first stop comes from the stop flag alone.
		debug(true, (wb, none, library) -> {
		}, (wb, launch, library) -> {
			Object debug = call(wb.type("org.eclipse.debug.core", "org.eclipse.debug.core.DebugPlugin"), "getDefault");
			Object target = ((Object[]) call(launch, "getDebugTargets"))[0];
			Object[] thread = new Object[1];
			// Also stores each thread it finds, so after every step the loop uses the script
			// thread that is stopped now.
			PackedWorkbench.Condition stopped = () -> (thread[0] = stoppedThread(target)) != null;
			assertTrue(wb.spinUntil(stopped, 60000));
			// At the script's start add is already declared and count is still undefined.
			assertEquals("{add=function, count=undefined}", variables(call(thread[0], "getTopStackFrame")));
			for (String step : new String[] { "stepOver", "stepInto", "stepOver", "stepOver" }) {
				call(thread[0], step);
				assertTrue(step, wb.spinUntil(stopped, 20000));
			}
			Object[] frames = (Object[]) call(thread[0], "getStackFrames");
			assertEquals("add@4", call(frames[0], "getName") + "@" + call(frames[0], "getLineNumber"));
			assertEquals("{local=8, n=4}", variables(frames[0]));
			// The caller's frame is the top level of lib.js and shows the globals.
			assertEquals("{add=function, count=undefined}", variables(frames[1]));
			Object locator = call(launch, "getSourceLocator");
			for (int i = 0; i < 2; i++) {
				assertEquals("/scripts/lib.js", call(call(call(locator, "getSourceElement", frames[i]), "getFullPath"), "toString"));
			}
			// Change Value: the local is set in the engine's frame, where the watches then read it
			for (Object v : (Object[]) call(frames[0], "getVariables")) {
				if ("local".equals(call(v, "getName"))) {
					// The new value is taken as script text and stored in the engine's frame.
					call(v, "setValue", "20");
				}
			}
			assertEquals("{local=20, n=4}", variables(frames[0]));
			Object expressions = call(debug, "getExpressionManager");
			// Traced against the changed local: 20 + 4 = 24, and the array lists elements 0 and 1
			// as 4 and 20, plus length 2.
			Object watch = call(expressions, "newWatchExpression", "local + n");
			Object array = call(expressions, "newWatchExpression", "[n, local]");
			Object invalid = call(expressions, "newWatchExpression", "local +* )");
			for (Object w : new Object[] { watch, array, invalid }) {
				call(w, "setExpressionContext", frames[0]);
			}
			// Watch expressions are evaluated asynchronously, so the test waits until none of the
			// three is pending.
			assertTrue(wb.spinUntil(() -> !(Boolean) call(watch, "isPending") && !(Boolean) call(array, "isPending")
					&& !(Boolean) call(invalid, "isPending"), 20000));
			assertEquals("24", call(call(watch, "getValue"), "getValueString"));
			assertEquals("{0=4, 1=20, length=2}", variables(call(array, "getValue")));
			assertTrue((Boolean) call(invalid, "hasErrors"));
			call(target, "disconnect");
		});
	}

	/** A frame's (or value's) variables, name to value text, in name order. */
	private static String variables(Object owner) throws Exception {
		// A TreeMap sorts by name, so the text compares the same whatever order getVariables
		// returns.
		Map<String, Object> values = new TreeMap<String, Object>();
		for (Object v : (Object[]) call(owner, "getVariables")) {
			values.put((String) call(v, "getName"), call(call(v, "getValue"), "getValueString"));
		}
		return values.toString();
	}
}
