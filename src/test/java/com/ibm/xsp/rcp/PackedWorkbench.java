package com.ibm.xsp.rcp;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

/**
 * Runs the packed platform's workbench (with the client platform's advisor) in this JVM and calls a
 * test body on its UI thread once its window is open; the body reaches the project's classes through
 * their bundles, by reflection.
 */
public class PackedWorkbench {

	/**
	 * The test body. It runs on the workbench's UI thread once the active window exists.
	 */
	public interface Body {
		void run(PackedWorkbench wb) throws Throwable;
	}

	public final BundleContext context;
	public final File work;
	/**
	 * The workbench's display, kept as Object because its class comes from the platform's bundles.
	 */
	private Object display;

	private PackedWorkbench(BundleContext context, File work) {
		this.context = context;
		this.work = work;
	}

	/**
	 * Returns the first bundle with that symbolic name. An unknown id throws rather than returning
	 * null.
	 */
	public Bundle bundle(String id) {
		for (Bundle b : context.getBundles()) {
			if (id.equals(b.getSymbolicName())) {
				return b;
			}
		}
		throw new IllegalArgumentException(id);
	}

	public Class<?> type(String bundle, String name) throws ClassNotFoundException {
		return bundle(bundle).loadClass(name);
	}

	/** Calls the public method name of target (a Class for a static method) with args. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		// A Class target selects a static method, which is invoked with a null receiver.
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method m : type.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				boolean fits = true;
				for (int i = 0; i < args.length; i++) {
					Class<?> p = m.getParameterTypes()[i];
					// null fits only a reference parameter. Any non-null argument is taken to fit
					// a primitive parameter, and invoke throws if its boxed type does not match.
					// The first fitting method in getMethods order is called, which decides
					// between overloads of the same arity.
					fits &= args[i] == null ? !p.isPrimitive() : p.isPrimitive() || p.isInstance(args[i]);
				}
				if (fits) {
					return m.invoke(target instanceof Class ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Runs the event loop until condition holds (or timeout ms pass); whether it held. */
	public interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * The condition is checked before each dispatch, so one that already holds returns true
	 * without dispatching. The deadline is checked only after a failed check.
	 */
	public boolean spinUntil(Condition condition, long timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// readAndDispatch returns false when no event is pending, so the 10 ms sleep avoids a
			// busy loop.
			if (!(Boolean) call(display, "readAndDispatch")) {
				Thread.sleep(10);
			}
		}
		return true;
	}

	/**
	 * Runs the tests of scenario in a JVM of its own (the workbench needs the platform's own SWT, which cannot
	 * start once another test of this run has loaded SWT from the class path, or made a display); its exit code.
	 */
	public static int runInOwnJvm(Class<?> scenario) throws Exception {
		// Uses this JVM's java binary and class path, with this class's main as the entry point.
		// inheritIO shows the child's output in this run.
		return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				PackedWorkbench.class.getName(), scenario.getName()).inheritIO().start().waitFor();
	}

	public static void main(String[] args) throws Exception {
		org.junit.runner.Result r = org.junit.runner.JUnitCore.runClasses(Class.forName(args[0]));
		for (org.junit.runner.notification.Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		// The exit code is 0 only when every test of the class passed. runInOwnJvm returns this
		// code.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** Starts the platform and its workbench, runs body on the UI thread, closes both; body's failure is thrown. */
	public static void run(File work, Body body) throws Throwable {
		// the platform's SWT is this JVM's (a second copy of its native library cannot make widgets beside the first)
		java.util.Map<String, String> swt = new java.util.HashMap<String, String>();
		// With the application class loader as parent and boot delegation for org.eclipse.swt,
		// bundles load SWT from this JVM's class path.
		swt.put("osgi.parentClassloader", "app");
		swt.put("org.osgi.framework.bootdelegation", "org.eclipse.swt,org.eclipse.swt.*");
		BundleContext context = PlatformStartTest.start(work, swt);
		try {
			PackedWorkbench wb = new PackedWorkbench(context, work);
			Bundle ui = wb.bundle("org.eclipse.ui.workbench");
			Class<?> platformUI = ui.loadClass("org.eclipse.ui.PlatformUI");
			// The display must exist before the timer is queued and before it is passed to
			// createAndRunWorkbench.
			wb.display = call(platformUI, "createDisplay");
			// the application context the workbench reads its arguments from, as the launcher registers it
			Class<?> appContext = wb.type("org.eclipse.equinox.app", "org.eclipse.equinox.app.IApplicationContext");
			// getArguments answers with empty application.args. hashCode and equals keep the proxy
			// usable as a registered service, and every other method returns null.
			Object ctx = java.lang.reflect.Proxy.newProxyInstance(appContext.getClassLoader(), new Class<?>[] { appContext },
					(proxy, m, a) -> "getArguments".equals(m.getName())
							? java.util.Collections.singletonMap("application.args", new String[0])
							: "hashCode".equals(m.getName()) ? 0 : "equals".equals(m.getName()) ? proxy == a[0] : null);
			Bundle app = wb.bundle("org.eclipse.equinox.app");
			// Started first, because a bundle that has not been started has no bundle context to
			// register with.
			app.start();
			// over the handle of the program's own application, which this start does not run
			java.util.Hashtable<String, Object> ranking = new java.util.Hashtable<String, Object>();
			// The highest possible ranking makes this context win lookups over any other
			// registration of the same service.
			ranking.put(org.osgi.framework.Constants.SERVICE_RANKING, Integer.MAX_VALUE);
			app.getBundleContext().registerService(appContext.getName(), ctx, ranking);
			Object advisor = wb.type("com.ibm.rcp", "com.ibm.rcp.personality.framework.ClientWorkbenchAdvisor").getConstructor().newInstance();
			AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
			// Re-queues itself every 200 ms until the workbench runs and has an active window. It
			// then runs body once and closes the workbench, which lets createAndRunWorkbench
			// return.
			Runnable step = new Runnable() {
				public void run() {
					try {
						if (!(Boolean) call(platformUI, "isWorkbenchRunning")
								|| call(call(platformUI, "getWorkbench"), "getActiveWorkbenchWindow") == null) {
							call(wb.display, "timerExec", 200, this);
							return;
						}
						try {
							body.run(wb);
						} catch (Throwable t) {
							// Recorded rather than thrown, so the workbench is still closed
							// afterwards.
							failure.set(t);
						}
						call(call(platformUI, "getWorkbench"), "close");
					} catch (Throwable t) {
						// A failure in the checks or in close replaces any failure recorded by
						// body.
						failure.set(t);
					}
				}
			};
			call(wb.display, "timerExec", 200, step);
			try {
				// Blocks in the workbench's event loop until the step above closes the workbench.
				call(platformUI, "createAndRunWorkbench", wb.display, advisor);
			} finally {
				call(wb.display, "dispose"); // with its pending timers, before the next test's display
			}
			if (failure.get() != null) {
				throw failure.get();
			}
		} finally {
			// Runs even when the workbench or the body failed, so the platform is always shut
			// down.
			EclipseStarter.shutdown();
		}
	}
}
