/*
 * Starts the packed platform in a temporary work directory with a trace file set, then starts the
 * diagnostics bundle. Through its Activator's default instance it lists the contributed
 * diagnostics by label and keeps the one labelled "Call failures". A service-error event from
 * CallEventFactory must turn that diagnostic from OK to ERROR. Its dump, captured by a private
 * logger, must show the call id, and reset must return it to OK. All access goes through the
 * bundle's class loader, so the objects are the platform's own.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * In the packed platform the diagnostics bundle finds the call diagnostics its plugin.xml
 * registers; the call-failure diagnostic, on by default, turns to error on a service error of a
 * call, writes the failed call into the collected diagnostics, and is clear again once reset.
 */
public class CallDiagnosticsPlatformTest {
	/**
	 * Takes the first public method with that name and argument count, so overloads of the same
	 * arity are not told apart; setAccessible is needed to invoke a public method declared in a
	 * non-public class.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (java.lang.reflect.Method m : target.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void callFailureFoundCollectedAndReset() throws Exception {
		File work = Files.createTempDirectory("diagnostics").toFile();
		// The trace file property is set before the platform starts and cleared in finally, so it
		// does not carry over to later tests.
		System.setProperty("system.trace.file", new File(work, "trace.log").getPath());
		BundleContext context = PlatformStartTest.start(work);
		try {
			// Stays null if the bundle is not installed, and the start below then fails with a
			// NullPointerException.
			Bundle bundle = null;
			for (Bundle b : context.getBundles())
				if ("com.ibm.collaboration.realtime.telephony.sut.diagnostics".equals(b.getSymbolicName()))
					bundle = b;
			bundle.start();
			// Loading the Activator by name through the bundle gives the platform's class and its
			// default instance, not the copy on the test's own classpath.
			Object plugin = bundle.loadClass(Activator.class.getName()).getMethod("getDefault").invoke(null);
			Object failures = null;
			List<Object> labels = new ArrayList<Object>();
			for (Object element : (List<?>) call(plugin, "getExtensions")) {
				labels.add(call(element, "getLabel"));
				if ("Call failures".equals(call(element, "getLabel")))
					failures = call(element, "getCallDiagnostic");
			}
			assertTrue(labels.toString(), labels.contains("Soft phone") && labels.contains("Endpoints"));
			// If no extension is labelled "Call failures", failures is still null and this call
			// fails.
			assertEquals(CallDiagnostic.STATE_OK, call(failures, "getDiagnosticState"));

			Object factory = bundle.loadClass("com.ibm.collaboration.realtime.telephony.event.CallEventFactory")
					.getMethod("getInstance").invoke(null);
			Object error = call(factory, "createServiceErrorEvent");
			call(error, "setCallId", "c1");
			call(error, "setEventType", "serviceError");
			call(error, "setReason", "no route to the telephony server");
			call(failures, "notifyCallEvent", error);
			assertEquals(CallDiagnostic.STATE_ERROR, call(failures, "getDiagnosticState"));

			final StringBuilder collected = new StringBuilder();
			// Parent handlers are off, so the dump's records reach only this handler; each message
			// becomes one line of collected.
			Logger logger = Logger.getAnonymousLogger();
			logger.setUseParentHandlers(false);
			logger.addHandler(new Handler() {
				public void publish(LogRecord record) {
					collected.append(record.getMessage()).append('\n');
				}
				public void flush() {}
				public void close() {}
			});
			call(failures, "dump", logger);
			// The dump must contain the call id line with its padding as written here, and the
			// word ERROR.
			assertTrue(collected.toString(), collected.toString().contains("Call Id:    c1") && collected.toString().contains("ERROR"));

			call(failures, "reset");
			assertEquals(CallDiagnostic.STATE_OK, call(failures, "getDiagnosticState"));
		} finally {
			System.clearProperty("system.trace.file");
			EclipseStarter.shutdown();
		}
	}
}
