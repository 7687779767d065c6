package com.ibm.collaboration.realtime.telephony.ui;

import static com.ibm.xsp.rcp.PackedWorkbench.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.xsp.rcp.PackedWorkbench;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * In the packed platform's workbench, the telephony preference pages that the
 * program's start takes out of the Preferences come back when telephony shows them; the contact
 * list's name menu offers the telephony actions for a contact; the contact list window closes with the workbench.
 */
public class TelephonyWorkbenchTest {

	private static final String TELEPHONY = "com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyAudioVideoPreferencePage";

	/** The workbench makes its own display, which the sign-in tests' display of this JVM forbids: a JVM of its own. */
	@Test
	public void preferencesAndNameMenuInTheWorkbench() throws Exception {
		org.junit.Assert.assertEquals(0, PackedWorkbench.runInOwnJvm(Scenario.class));
	}

	public static class Scenario {
		static {
			System.setProperty("sametime.standin.users", "src/main/launch/users.properties");
		}

		@Test
		public void telephonyPagesComeBackIntoThePreferences() throws Throwable {
			PackedWorkbench.run(Files.createTempDirectory("telprefs").toFile(), wb -> {
				Object adapter = call(wb.type("com.ibm.collaboration.realtime.ui", "com.ibm.collaboration.realtime.ui.WorkbenchAdapter"), "getInstance");
				// the program's start takes them out (RTCMenuManager's filter job)
				call(wb.type("com.ibm.collaboration.realtime.application", "com.ibm.collaboration.realtime.application.RTCAppUtils"), "filterPreferencePages");
				assertNull(call(adapter, "getPreferenceNode", TELEPHONY));
				// telephony becomes available: its pages are shown, the call rules among them
				call(wb.type("com.ibm.collaboration.realtime.telephony.ui", "com.ibm.collaboration.realtime.telephony.ui.preferences.PreferencesUtil"),
						"enableTelephonyPreferences");
				assertTrue("telephony pages", wb.spinUntil(() -> call(adapter, "getPreferenceNode", "com.ibm.sametime.sut.ui.preferences.ConditionsPreferencePage") != null
						&& !(Boolean) call(adapter, "isPreferencePageFiltered", TELEPHONY), 5000));
				// a page under a category comes back under it (the Location page, shown at log-in: LocationLoginPlatformTest)
				call(adapter, "unfilterPreferencePage", "com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences");
				assertTrue(call(call(adapter, "getPreferenceNode", "com.ibm.collaboration.realtime.application.prefs.SametimePreferencePage"), "findSubNode",
						"com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences") != null);
			});
		}

		@Test
		public void nameMenuOffersTheContactsCall() throws Throwable {
			PackedWorkbench.run(Files.createTempDirectory("namemenu").toFile(), wb -> {
				Object community = TypedNumberCallTest.logIn(wb.bundle("com.ibm.collaboration.realtime.application"));
				assertTrue("logged in", wb.spinUntil(() -> (Boolean) call(community, "isLoggedIn"), 10000));
				Object bob = call(wb.type("com.ibm.collaboration.realtime", "com.ibm.collaboration.realtime.people.PeopleUtil"), "getPerson", "bob",
						call(community, "getId"));
				// a row of the contact list's table, selected
				Class<?> shellType = wb.type("org.eclipse.ui.workbench", "org.eclipse.swt.widgets.Shell");
				Object shell = shellType.getConstructor().newInstance();
				Object table = wb.type("com.ibm.collaboration.realtime", "com.ibm.collaboration.realtime.people.internal.ui.PersonGroupTable")
						.getConstructor(wb.type("org.eclipse.ui.workbench", "org.eclipse.swt.widgets.Composite"), int.class).newInstance(shell, 1 << 1 /* SWT.MULTI */);
				call(table, "add", bob);
				Object viewer = call(table, "getTableViewer");
				Object row = call(viewer, "getElementAt", 0);
				call(viewer, "setSelection", wb.type("org.eclipse.ui.workbench", "org.eclipse.jface.viewers.StructuredSelection")
						.getConstructor(Object.class).newInstance(row), true);
				Object menu = call(call(table, "getTable"), "getMenu");
				call(menu, "notifyListeners", 22 /* SWT.Show */, wb.type("org.eclipse.ui.workbench", "org.eclipse.swt.widgets.Event").getConstructor().newInstance());
				List<Object> labels = new ArrayList<Object>();
				for (Object item : (Object[]) call(menu, "getItems")) {
					labels.add(call(item, "getText"));
				}
				assertTrue(labels.toString(), labels.contains("Call"));
				call(shell, "dispose");
				call(community, "logout");
			});
		}

		/** Left open after the workbench, the contact list window's shell context hung a restart at the platform's stop. */
		@Test
		public void contactListClosesWithTheWorkbench() throws Throwable {
			final List<Boolean> closed = new ArrayList<Boolean>();
			PackedWorkbench.run(Files.createTempDirectory("contactlist").toFile(), wb -> {
				List<Shell> before = Arrays.asList(Display.getDefault().getShells());
				call(wb.type("com.ibm.collaboration.realtime", "com.ibm.collaboration.realtime.imhub.actions.ShowWindowAction").getConstructor().newInstance(),
						"run", (Object) null);
				for (Shell window : Display.getDefault().getShells()) {
					if (!before.contains(window)) { // once the workbench has ended, before the display goes
						Display.getDefault().addListener(SWT.Dispose, e -> closed.add(window.isDisposed()));
					}
				}
			});
			assertEquals("[true]", closed.toString());
		}

		@Test
		public void noMailWarningNamesThePartner() throws Throwable {
			PackedWorkbench.run(Files.createTempDirectory("nomail").toFile(), wb -> {
				call(call(wb.type("org.eclipse.equinox.preferences", "org.eclipse.core.runtime.preferences.InstanceScope").getField("INSTANCE").get(null),
						"getNode", "com.ibm.collaboration.realtime.imhub"), "putBoolean", "sendEmailWhenClickOffline", true);
				java.lang.reflect.Method community = wb.type("com.ibm.collaboration.realtime.application", "com.ibm.collaboration.realtime.login.LoginEarlyStartup")
						.getDeclaredMethod("getCommunity");
				community.setAccessible(true);
				Object dan = call(wb.type("com.ibm.collaboration.realtime", "com.ibm.collaboration.realtime.people.PeopleUtil"), "getPerson", "dan",
						call(community.invoke(null), "getId"));
				final Object display = call(wb.type("org.eclipse.ui.workbench", "org.eclipse.swt.widgets.Display"), "getDefault");
				final java.lang.reflect.Field message = wb.type("org.eclipse.jface", "org.eclipse.jface.dialogs.IconAndMessageDialog").getDeclaredField("message");
				message.setAccessible(true);
				final List<Object> warnings = new ArrayList<Object>();
				call(display, "asyncExec", (Runnable) () -> { // runs in the loop of the warning
					try {
						for (Object shell : (Object[]) call(display, "getShells"))
							if (message.getDeclaringClass().isInstance(call(shell, "getData"))) {
								warnings.add(message.get(call(shell, "getData")));
								call(call(shell, "getData"), "close");
							}
					} catch (Exception e) {
						warnings.add(e);
					}
				});
				call(wb.type("com.ibm.collaboration.realtime.telephony.ui", "com.ibm.collaboration.realtime.telephony.ui.dialogs.SendEmailDialog"), "sendEmail", dan);
				assertTrue(warnings.toString(), warnings.toString().contains(call(dan, "getDisplayName") + " is offline"));
			});
		}
	}
}
