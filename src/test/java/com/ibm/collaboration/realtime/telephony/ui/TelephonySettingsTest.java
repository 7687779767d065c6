package com.ibm.collaboration.realtime.telephony.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.call;
import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.shutdown;
import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.spinUntil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * With unified telephony on and alice signed in (the telephony server stand-in on the log-in
 * community): the audio/video page lists this machine's PulseAudio devices (a PulseAudio server
 * runs, see .ci/run) and keeps the speaker chosen, the sound-alerts page is built and refuses a missing sound file; the user's calls
 * come in the call history the server sends and are deleted from it; a headset's talk button
 * answers a ringing call at the device it rings and ends it; every diagnostic of the call
 * diagnostics page shows its contents, the restore-settings one among them, and the user's unified number.
 */
public class TelephonySettingsTest {
	private static final Object[] displays = new Object[5];
	private static Bundle ui;
	private static Object display;

	@BeforeClass
	public static void signIn() throws Exception {
		TypedNumberCallTest.signIn("telcall", displays);
		ui = (Bundle) displays[0];
		display = displays[1];
		// the start reloads alice's devices from the server (telephony and soft phone available, the device-info wait
		// of up to 5 s), dropping a phone the server doesn't list yet: her desk phone is added once that is done, and
		// saved at once, as the preferred-numbers page saves
		assertTrue("soft phone", spinUntil(display, 45000, () -> (Boolean) call(ui.loadClass(CommunityAdapter.class.getName()), "isSUTAudioAvailable")));
		spinUntil(display, 6000, () -> false);
		TypedNumberCallTest.addDeskPhone(ui);
		saveAtOnce();
	}

	private static void saveAtOnce() throws Exception {
		ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager").getMethod("saveSettings", boolean.class, int.class)
				.invoke(null, true, 0);
	}

	@AfterClass
	public static void end() throws Exception {
		shutdown(display);
	}

	private static Object field(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f.get(target);
				}
		throw new NoSuchFieldException(name);
	}

	/** The preference page of that class, initialized and built in a shell of its own. */
	private static Object page(Bundle bundle, String name) throws Exception {
		Object page = bundle.loadClass(name).getConstructor().newInstance();
		bundle.loadClass(name).getMethod("init", bundle.loadClass("org.eclipse.ui.IWorkbench")).invoke(page, (Object) null);
		Object shell = ui.loadClass("org.eclipse.swt.widgets.Shell").getConstructor(display.getClass()).newInstance(display);
		call(page, "createControl", shell);
		return page;
	}

	private static String pactl(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("pactl"));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	@Test
	public void speakerChosenIsSavedAndSoundAlertsAreShown() throws Exception {
		// two speakers: the first is the server's default
		String first = pactl("load-module", "module-null-sink", "sink_name=test_speakers", "sink_properties=device.description=Speakers");
		String module = pactl("load-module", "module-null-sink", "sink_name=test_headphones", "sink_properties=device.description=Headphones");
		try {
			// the page offers computer sound devices once the soft phone has registered (up to 30 s after sign-in)
			assertTrue("soft phone", spinUntil(display, 45000, () -> (Boolean) call(ui.loadClass(CommunityAdapter.class.getName()), "isSUTAudioAvailable")));
			Object settings = field(page(ui, "com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyAudioVideoPreferencePage"), "audioDevice");
			Object speakers = field(settings, "deviceOutCombo");
			List<String> items = Arrays.asList((String[]) call(speakers, "getItems"));
			assertTrue(items.toString(), items.contains("module-null-sink.c, Headphones") && items.indexOf("module-null-sink.c, Speakers") == 0);
			call(speakers, "select", items.indexOf("module-null-sink.c, Headphones"));
			call(settings, "applySettings");
			// opened again, the page shows the speaker chosen
			Object again = field(field(page(ui, "com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyAudioVideoPreferencePage"), "audioDevice"), "deviceOutCombo");
			assertEquals("module-null-sink.c, Headphones", call(again, "getText"));
			Object alerts = page(ui, "com.ibm.collaboration.realtime.telephony.ui.preferences.SoundAlertsPreferencePage");
			assertTrue((Boolean) call(alerts, "performOk"));
			// a missing "Call ended" file is refused on Apply, with a warning
			call(field(field(alerts, "soundAlerts"), "connectionEnded_txt"), "setText", "/nonexistent/hangup.wav");
			assertFalse((Boolean) call(alerts, "performOk"));
			List<String> warned = dismiss("Invalid Sound File");
			spinUntil(display, 5000, () -> !warned.isEmpty());
			assertEquals(Arrays.asList("Invalid Sound File"), warned);
		} finally {
			pactl("unload-module", module);
			pactl("unload-module", first);
		}
	}

	/**
	 * Telephony through a SIP phone's provider, without unified telephony (so without the soft phone's voice): the timeout
	 * the telephone calls group shows is saved on Apply.
	 */
	@Test
	public void timeoutIsSavedWithoutVoice() throws Exception {
		Field sut = ui.loadClass("com.ibm.collaboration.realtime.util.PlatformUtil").getDeclaredField("_isSutEnabled");
		sut.setAccessible(true);
		Object alerts = call(call(ui.loadClass("com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin"), "getDefault"), "getPreferenceStore");
		int before = (Integer) call(alerts, "getInt", "pref_event_9_timeout_seconds");
		java.lang.reflect.Constructor<?> provider = ui.loadClass("com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory$Provider")
				.getDeclaredConstructor(String.class, String.class, java.util.Properties.class);
		provider.setAccessible(true);
		@SuppressWarnings("unchecked")
		java.util.Map<String, Object> providers = (java.util.Map<String, Object>) field(call(call(ui.loadClass(
				"com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory"), "getInstance"), "createServiceProviderManager"), "_providers");
		providers.put("sip@test", provider.newInstance("com.ibm.collaboration.realtime.telephony.sipphone", "test", null));
		sut.set(null, Boolean.FALSE);
		try {
			Object page = page(ui, "com.ibm.collaboration.realtime.telephony.ui.preferences.SoundAlertsPreferencePage");
			assertEquals(Boolean.FALSE, field(field(page, "soundAlerts"), "voiceAvailable"));
			call(field(field(page, "soundAlerts"), "input_TimeOutSeconds"), "setStringValue", String.valueOf(before + 7));
			// the restart it asks for is declined
			dismiss((String) ui.loadClass("com.ibm.collaboration.realtime.telephony.core.strings.Messages").getField("sametime").get(null));
			assertTrue((Boolean) call(page, "performOk"));
			assertEquals(before + 7, call(alerts, "getInt", "pref_event_9_timeout_seconds"));
		} finally {
			sut.set(null, Boolean.TRUE);
			providers.remove("sip@test");
			alerts.getClass().getMethod("setValue", String.class, int.class).invoke(alerts, "pref_event_9_timeout_seconds", before);
		}
	}

	/** Closes the dialog of that title once the display runs its work (in the dialog's loop when it is open by then); the titles closed. */
	private static List<String> dismiss(final String title) throws Exception {
		final List<String> warned = new ArrayList<String>();
		call(display, "asyncExec", (Runnable) () -> {
			try {
				for (Object shell : (Object[]) call(display, "getShells"))
					if (title.equals(call(shell, "getText")) && warned.add(title))
						call(shell, "dispose");
			} catch (Exception e) {
				warned.add(e.toString());
			}
		});
		return warned;
	}

	@Test
	public void anEmptyPreferredNumberIsRefused() throws Exception {
		Object page = page(ui, "com.ibm.collaboration.realtime.telephony.ui.preferences.PreferredNumbersPreferencePage");
		Object table = field(page, "numbersTable");
		int rows = (Integer) call(table, "getItemCount");
		call(call(table, "getShell"), "open"); // the page saves the group that shows
		// Add new number: type Mobile, no number; Apply warns and adds no row
		call(field(page, "btnAdd"), "notifyListeners", 13, ui.loadClass("org.eclipse.swt.widgets.Event").getConstructor().newInstance());
		call(field(page, "_phoneTypeTextField"), "setText", "Mobile");
		List<String> warned = dismiss("Missing Information");
		call(page, "performApply");
		assertEquals(Arrays.asList("Missing Information"), warned);
		assertEquals(rows, call(table, "getItemCount"));
	}

	@Test
	public void aServiceLocationIsTakenOnlyFromItsOwnSettings() throws Exception {
		final Class<?> type = ui.loadClass("com.ibm.collaboration.realtime.telephony.internal.provider.ConferenceSettings");
		final List<String> set = new ArrayList<String>();
		java.util.function.Function<String[], Object> settings = locations -> java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(),
				new Class<?>[] { type }, (proxy, m, args) -> {
					if (m.getName().equals("setServiceLocation"))
						set.add((String) args[0]);
					return m.getName().equals("getServiceProviderId") ? "test.locations" : m.getName().equals("getServiceLocations") ? locations
							: m.getName().equals("isPasscodeEnabled") ? Boolean.TRUE : m.getReturnType() == boolean.class ? Boolean.FALSE
							: m.getReturnType() == int.class ? (Object) 0 : null;
				});
		Object shell = ui.loadClass("org.eclipse.swt.widgets.Shell").getConstructor(display.getClass()).newInstance(display);
		Object conf = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.preferences.ConfCallSettings")
				.getConstructor(ui.loadClass("org.eclipse.swt.widgets.Composite")).newInstance(shell);
		// settings that name no location of their own: the one saved for their provider is selected
		call(ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences"), "setServiceLocation", "test.locations", "West");
		TypedNumberCallTest.callTyped(conf, "setConfSettings", settings.apply(new String[] { "East", "West" }));
		assertEquals("West", call(field(conf, "_serviceLocation_combo"), "getText"));
		// settings without locations shown next and applied get none of those
		TypedNumberCallTest.callTyped(conf, "setConfSettings", settings.apply(null));
		call(conf, "applySettings");
		assertEquals(new ArrayList<String>(), set);
		call(shell, "dispose");
	}

	/** The entries of the call history the provider reports next (a "callHistory" event), as "caller type". */
	private static List<String> history(Object manager, Runnable action) throws Exception {
		final List<String> seen = new ArrayList<String>();
		Class<?> listenerType = ui.loadClass("com.ibm.collaboration.realtime.telephony.CallListener");
		Object listener = java.lang.reflect.Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] { listenerType }, (proxy, m, args) -> {
			if (m.getName().equals("equals"))
				return proxy == args[0];
			Class<?> event = ui.loadClass("com.ibm.collaboration.realtime.telephony.event.CallEvent");
			if (m.getName().equals("processCallEvent") && "callHistory".equals(event.getMethod("getEventType").invoke(args[0]))) {
				synchronized (seen) {
					seen.clear();
					for (Object log : (Object[]) event.getMethod("getProviderData").invoke(args[0]))
						seen.add(call(log, "getCallerName") + " " + call(log, "getType"));
					seen.add("");
				}
			}
			return null;
		});
		call(manager, "addListener", listener);
		action.run();
		spinUntil(display, 5000, () -> {
			synchronized (seen) {
				return !seen.isEmpty();
			}
		});
		call(manager, "removeListener", listener);
		return seen;
	}

	@Test
	public void callsAreSeenInAndDeletedFromTheHistory() throws Exception {
		final Object running = call(((Bundle) displays[4]).loadClass(
				"com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn"), "getRunning");
		Object manager = call(ui.loadClass(TelephonyCallHandler.class.getName()), "getCallManager");
		final String[] ids = new String[2];
		Runnable delete = () -> {
			try {
				call(manager, "executeCommand", "deleteCallHistory", null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
		// an emptied history comes to the client as none: the next call shows it is gone
		delete.run();
		spinUntil(display, 1000, () -> false);
		assertEquals(Arrays.asList("Carol 1", ""), history(manager, () -> offer(running, ids, 0, "tel:5557777", "Carol")));
		// Carol hangs up before alice answers: a missed call (3); then Dave calls
		assertEquals(Arrays.asList("Carol 3", ""), history(manager, () -> hangUp(running, ids[0])));
		assertEquals(Arrays.asList("Carol 3", "Dave 1", ""), history(manager, () -> offer(running, ids, 1, "tel:5558888", "Dave")));
		hangUp(running, ids[1]);
		delete.run();
		spinUntil(display, 1000, () -> false);
		assertEquals(Arrays.asList("Erin 1", ""), history(manager, () -> offer(running, ids, 0, "tel:5559999", "Erin")));
		hangUp(running, ids[0]);
	}

	private static void offer(Object server, String[] ids, int i, String number, String name) {
		try {
			ids[i] = (String) call(server, "offerCall", "alice", number, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void hangUp(Object server, String id) {
		try {
			call(server, "hangUp", "alice", id);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void headsetAnswersAndEndsACall() throws Exception {
		// a headset's notifier (the vendor plug-in's service), heard by the call handler's headset adapter
		final Object[] heard = new Object[1];
		Class<?> notifierType = ui.loadClass("com.ibm.collaboration.realtime.telephony.device.HeadsetNotifier");
		Object notifier = java.lang.reflect.Proxy.newProxyInstance(notifierType.getClassLoader(), new Class<?>[] { notifierType }, (proxy, m, args) -> {
			if (m.getName().equals("addListener"))
				heard[0] = args[0];
			return null;
		});
		ui.loadClass("com.ibm.collaboration.realtime.servicehub.ServiceHub").getMethod("registerService", String.class, Object.class)
				.invoke(null, notifierType.getName(), notifier);
		Field adapter = ui.loadClass(TelephonyCallHandler.class.getName()).getDeclaredField("headsetAdapter");
		adapter.setAccessible(true);
		call(adapter.get(null), "startListening");
		final Class<?> eventType = ui.loadClass("com.ibm.collaboration.realtime.telephony.device.DeviceEvent");
		Object talk = java.lang.reflect.Proxy.newProxyInstance(eventType.getClassLoader(), new Class<?>[] { eventType },
				(proxy, m, args) -> m.getName().equals("getEventType") ? "headsetTalkPressed" : null);

		Object alerts = call(call(ui.loadClass("com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin"), "getDefault"), "getPreferenceStore");
		alerts.getClass().getMethod("setValue", String.class, boolean.class).invoke(alerts, "pref_event_9_alert_incoming", true);
		final Object running = call(((Bundle) displays[4]).loadClass(
				"com.ibm.collaboration.realtime.telephony.sti.server.TelephonyServerStandIn"), "getRunning");
		final String id = (String) call(running, "offerCall", "alice", "tel:5556666", "Frank");
		final Class<?> windows = ui.loadClass("com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler");
		final Object[] window = new Object[1];
		assertTrue("incoming call window", spinUntil(display, 10000, () -> {
			for (Object w : ((java.util.Map<?, ?>) call(windows, "getAllOpenCallWindows")).values())
				if ((Boolean) call(w, "isIncomingCall") && call(w, "getCallActionBar") != null)
					window[0] = w;
			return window[0] != null;
		}));
		// talk: the call is answered at the phone where it rings (the server names none of alice's: her first phone)
		call(heard[0], "processDeviceEvent", talk);
		assertTrue("answered", spinUntil(display, 10000, () -> (Boolean) call(window[0], "isConnected")));
		assertTrue((Boolean) call(call(call(window[0], "getCall"), "getEndpoint"), "isTelephone"));
		// talk again: the call ends
		call(heard[0], "processDeviceEvent", talk);
		assertTrue("ended at the server", spinUntil(display, 10000, () -> !(Boolean) call(running, "hasCall", id)));
	}

	@Test
	public void everyDiagnosticIsShown() throws Exception {
		Bundle diagnostics = null;
		for (Bundle b : ui.getBundleContext().getBundles())
			if ("com.ibm.collaboration.realtime.telephony.sut.diagnostics".equals(b.getSymbolicName()))
				diagnostics = b;
		diagnostics.start();
		final StringBuilder shown = new StringBuilder();
		java.util.logging.Handler handler = new java.util.logging.Handler() {
			public void publish(java.util.logging.LogRecord record) {
				shown.append(record.getMessage()).append('\n');
			}
			public void flush() {}
			public void close() {}
		};
		// a diagnostic whose contents can't be made is logged by the page
		java.util.logging.Logger.getLogger("com.ibm.collaboration.realtime.telephony.sut.diagnostics.CallDiagnosticsPreferencePage").addHandler(handler);
		// the media engine's diagnostic is shown once the soft phone has registered (up to 30 s after sign-in)
		assertTrue("soft phone", spinUntil(display, 45000, () -> (Boolean) call(ui.loadClass(CommunityAdapter.class.getName()), "isSUTAudioAvailable")));
		// the advanced diagnostics too (an administrator's setting)
		Object plugin = call(diagnostics.loadClass("com.ibm.collaboration.realtime.telephony.sut.diagnostics.Activator"), "getDefault");
		plugin.getClass().getMethod("storePref", String.class, boolean.class).invoke(plugin, "showAdvancedDiagnostics", true);
		page(diagnostics, "com.ibm.collaboration.realtime.telephony.sut.diagnostics.CallDiagnosticsPreferencePage");
		assertEquals("", shown.toString());
		java.util.logging.Logger logger = java.util.logging.Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(handler);
		List<Object> labels = new ArrayList<Object>();
		for (Object element : (List<?>) call(plugin, "getExtensions")) {
			labels.add(call(element, "getLabel"));
			if ("Service providers".equals(call(element, "getLabel")) || "Telephony server features".equals(call(element, "getLabel")))
				call(call(element, "getCallDiagnostic"), "dump", logger);
		}
		assertTrue(labels.toString(), labels.contains("Restore settings"));
		// saved devices are backed up by the restore-settings diagnostic, to be restored from there
		TypedNumberCallTest.addPhone(ui, "Mobile", "5550199");
		saveAtOnce();
		final java.io.File backups = (java.io.File) call(call(plugin, "getStateLocation"), "toFile");
		assertTrue(Arrays.toString(backups.list()), spinUntil(display, 5000, () -> {
			for (String name : backups.list())
				if (name.startsWith("endpoints_"))
					return true;
			return false;
		}));
		// opened again, the page offers the backup; restoring it copies it back and asks to restart (answered no)
		page(diagnostics, "com.ibm.collaboration.realtime.telephony.sut.diagnostics.CallDiagnosticsPreferencePage");
		Object restorator = null;
		for (Object element : (List<?>) call(plugin, "getExtensions"))
			if ("Restore settings".equals(call(element, "getLabel")))
				restorator = call(element, "getCallDiagnostic");
		final Object view = field(restorator, "filesView");
		final List<String> prompts = new ArrayList<String>();
		Thread answer = new Thread(() -> {
			try {
				Thread.sleep(1500);
				TypedNumberCallTest.closeShells(display, prompts);
			} catch (Exception e) {
				prompts.add(e.toString());
			}
		});
		answer.start();
		call(field(view, "btnContinueRestore"), "notifyListeners", 13, ui.loadClass("org.eclipse.swt.widgets.Event").getConstructor().newInstance());
		final Object finished = diagnostics.loadClass("com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages").getField("restorationFinished").get(null);
		final Object info = field(restorator, "infoLabel");
		assertTrue(spinUntil(display, 5000, () -> finished.equals(call(info, "getText"))));
		spinUntil(display, 5000, () -> !prompts.isEmpty());
		assertTrue(prompts.toString(), prompts.contains(diagnostics.loadClass("com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages").getField("titleRestart").get(null)));
		assertTrue(shown.toString(), shown.toString().contains("Conference Settings:      {provider=com.ibm.collaboration.realtime.telephony.sti.service"));
		// the unified number the server gives with the service, alice's directory number
		assertTrue(shown.toString(), shown.toString().contains("Unified number:         5550111"));
	}
}
