/*
 * Runs a contact-list scenario in an OSGi platform started in this JVM, reaching the client only
 * reflectively through bundle class loaders. alice logs in through the log-in bundle's community
 * and bob signs in as a second session. Bob and later carol are put in alice's Work group. The
 * tray's show-window action opens the contact list, whose table rows are polled by display name
 * for bob's status image and the group's count. Finally the in-meeting menu's Edit Status Message
 * is selected while a timer answers the dialog. The finally block disposes shells, signs both
 * users out and shuts the platform down.
 */
package com.ibm.collaboration.realtime.imhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * In the packed platform: alice signs in from the log-in settings with bob as a contact, bob signs in
 * as another client; the tray's contact list action lists bob with his status, which follows bob's change
 * to away; a contact added to a group while the list is open is listed; the tray's status menu edits the status
 * message under the status's name.
 */
public class ContactListPlatformTest {

	/**
	 * Picks the first public method with that name and as many parameters as arguments; parameter
	 * types are not checked. setAccessible is needed when a public method is declared on a class
	 * that is not itself public.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		// No match at all is reported as NoSuchMethodException carrying just the method name.
		throw new NoSuchMethodException(name);
	}

	/** The image shown in the status column of that contact's row of the open contact list, or null. */
	private static Object statusOf(Display display, String name) {
		TableItem row = row(display, name);
		// The status image is read from the row's data under the key image0. A missing row yields
		// null, which never equals an expected image, so await keeps polling.
		return row == null ? null : row.getData("image0");
	}

	/** The row of the open contact list that names that contact or group, or null. */
	private static TableItem row(Display display, String name) {
		// Only direct children of each shell are checked, so the table must sit right under its
		// shell. Column 1 holds the name, such as Bob Baker or the group's Work (2).
		for (Shell shell : display.getShells()) {
			for (Control c : shell.getChildren()) {
				// Disposed tables are skipped because SWT throws when items are read from a
				// disposed widget.
				if (c instanceof Table && !c.isDisposed()) {
					for (TableItem item : ((Table) c).getItems()) {
						if (name.equals(item.getText(1))) {
							return item;
						}
					}
				}
			}
		}
		return null;
	}

	/** That control and all controls below it. */
	private static List<Control> controls(Control control, List<Control> all) {
		// Pre-order: the control comes before its descendants, so the dialog callback below meets
		// a Label before the Text that follows it.
		all.add(control);
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			controls(child, all);
		}
		return all;
	}

	private static void await(Display display, java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times 25 ms apart, about 5 seconds plus dispatch time. It empties the
		// event queue before each sleep so UI updates happen on this thread. The final assertion
		// fails the test if the condition still does not hold.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			while (display.readAndDispatch()) {
			}
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void contactListShowsAContactsStatusAsItChanges() throws Exception {
		File work = Files.createTempDirectory("imhub").toFile();
		Map<String, String> swt = new HashMap<String, String>();
		// Boot delegation makes the bundles take SWT from the application class loader, so the
		// Display made here and the bundles' widgets share the same classes.
		swt.put("osgi.parentClassloader", "app");
		swt.put("org.osgi.framework.bootdelegation", "org.eclipse.swt,org.eclipse.swt.*");
		BundleContext context = PlatformStartTest.start(work, swt);
		// Set after the platform starts but before anyone signs in; it is cleared in finally so
		// later tests in this JVM do not see it.
		System.setProperty("sametime.standin.users", "src/main/launch/users.properties");
		Object alice = null;
		Object bob = null;
		Display display = Display.getDefault();
		try {
			Bundle login = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.login");
			Bundle rt = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime");
			// getCommunity is not public, hence getDeclaredMethod and setAccessible. Invoking it
			// on null requires it to be static.
			Method settings = login.loadClass("com.ibm.collaboration.realtime.login.LoginEarlyStartup").getDeclaredMethod("getCommunity");
			settings.setAccessible(true);
			alice = settings.invoke(null);
			call(call(alice, "getConfig"), "setUsername", "alice");
			call(alice, "setPassword", "alice1");
			call(alice, "login");
			// An effectively final copy for the lambdas, since alice is reassigned.
			final Object a = alice;
			// quiet turns the checked reflective exception into an unchecked one so the call fits
			// a BooleanSupplier.
			await(display, () -> Boolean.TRUE.equals(quiet(() -> call(a, "isLoggedIn"))));

			// bob signs in as another client of the same community
			Object factory = rt.loadClass("com.ibm.collaboration.realtime.internal.sametime.STRtcSessionFactory").getConstructor().newInstance();
			Object info = call(factory, "getSigninInfo");
			call(info, "setHostName", "localhost");
			call(info, "setSigninName", "bob");
			call(info, "setPassword", (Object) "bob1".toCharArray());
			// bob is declared outside the try so finally can sign him out even if a later step
			// fails.
			bob = call(factory, "createRtcSession", info);
			call(bob, "signIn");
			final Object b = bob;
			await(display, () -> Boolean.TRUE.equals(quiet(() -> call(b, "isSignedIn"))));

			// alice has bob as a contact (as the add-to-group dialog stores it)
			Object person = rt.loadClass("com.ibm.collaboration.realtime.people.PeopleUtil")
					.getMethod("getPerson", String.class, String.class, boolean.class).invoke(null, "bob", call(alice, "getId"), false);
			Class<?> personType = rt.loadClass("com.ibm.collaboration.realtime.people.Person");
			// carol is looked up now but added to the group only once the list is open, to test a
			// live update.
			Object carol = rt.loadClass("com.ibm.collaboration.realtime.people.PeopleUtil")
					.getMethod("getPerson", String.class, String.class, boolean.class).invoke(null, "carol", call(alice, "getId"), false);
			// The Person type is loaded from the same bundle so addPersonToGroup is found by its
			// exact signature.
			rt.loadClass("com.ibm.collaboration.realtime.people.internal.GroupUtil").getMethod("addPersonToGroup", personType, String.class)
					.invoke(null, person, "Work");

			// the tray's action of the id the tray icon runs by default, made from the registry as the tray makes it
			Object registry = rt.loadClass("org.eclipse.core.runtime.Platform").getMethod("getExtensionRegistry").invoke(null);
			Object action = null;
			// Walks every action set's children for the element with that id, and
			// createExecutableExtension instantiates its class attribute. If none matches, action
			// stays null and the call below throws.
			for (Object e : (Object[]) call(registry, "getConfigurationElementsFor", "org.eclipse.ui.actionSets")) {
				for (Object child : (Object[]) call(e, "getChildren")) {
					if ("com.ibm.collaboration.realtime.imhub.actions.ShowWindowAction".equals(call(child, "getAttribute", "id"))) {
						action = call(child, "createExecutableExtension", "class");
					}
				}
			}
			// The null is cast to Object so it is passed as one argument and the one-parameter run
			// is matched.
			call(action, "run", (Object) null);

			Class<?> images = rt.loadClass("com.ibm.collaboration.realtime.ui.util.ImageCache");
			final Object active = images.getMethod("getImage", String.class).invoke(null, images.getField("IMAGE_ST_LOGO_ACTIVE").get(null));
			final Object away = images.getMethod("getImage", String.class).invoke(null, images.getField("IMAGE_ST_LOGO_AWAY").get(null));
			await(display, () -> active.equals(statusOf(display, "Bob Baker")));

			// changeStatus on bob's own session must travel through the server to alice's list
			// before the away image shows.
			call(call(bob, "getSelf"), "changeStatus", "away", "at lunch");
			await(display, () -> away.equals(statusOf(display, "Bob Baker")));

			// carol (known from before) added to bob's group while the list is open: the list shows her (the group's row counts two)
			rt.loadClass("com.ibm.collaboration.realtime.people.internal.GroupUtil").getMethod("addPersonToGroup", personType, String.class)
					.invoke(null, carol, "Work");
			// The group's row text includes its member count, so Work (2) appears only once carol
			// has joined bob.
			await(display, () -> row(display, "Work (2)") != null);

			// the tray's "I am in a meeting" menu: Edit Status Message asks for the message under the status's name
			call(login.loadClass("com.ibm.collaboration.realtime.login.LoginEarlyStartup").getConstructor().newInstance(), "earlyStartup");
			Object inMeeting = PlatformStartTest.startBundle(context, "com.ibm.collaboration.realtime.application")
					.loadClass("com.ibm.collaboration.realtime.application.actions.ChangeStatusInMtgAction").getConstructor().newInstance();
			Object creator = call(inMeeting, "getMenuCreator");
			// A throwaway shell is the menu's parent; it is disposed with the others in finally.
			Menu menu = (Menu) creator.getClass().getMethod("getMenu", Control.class).invoke(creator, new Shell(display));
			// The Show event is fired by hand because the menu is never actually opened.
			menu.notifyListeners(SWT.Show, new Event());
			List<String> labels = new ArrayList<String>();
			// Scheduled before the menu item is selected. It reschedules itself every 200 ms until
			// a shell titled Status Message exists, then records its labels, fills the text field
			// and presses the default button.
			display.timerExec(200, new Runnable() {
				public void run() {
					for (Shell dialog : display.getShells()) {
						if ("Status Message".equals(dialog.getText())) {
							for (Control c : controls(dialog, new ArrayList<Control>())) {
								if (c instanceof Label) {
									// Only a Text met after exactly one label receives planning,
									// given the pre-order walk.
									labels.add(((Label) c).getText());
								} else if (c instanceof Text && labels.size() == 1) {
									((Text) c).setText("planning");
								}
							}
							// Firing the default button's selection accepts the dialog, and
							// returning ends the retries.
							dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
					display.timerExec(200, this);
				}
			});
			// get throws if no menu item has that text, failing the test.
			Arrays.stream(menu.getItems()).filter(i -> "Edit Status Message".equals(i.getText())).findFirst().get().notifyListeners(SWT.Selection, new Event());
			await(display, () -> "inMeeting".equals(quiet(() -> call(a, "getStatus"))));
			// Exactly one label was seen, and it names the status, In a Meeting.
			assertEquals("[Status message (In a Meeting):]", labels.toString());
		} finally {
			// Shells are disposed first while the platform is still up. Each session is closed
			// only if it was created, and the property is cleared before shutdown.
			for (Shell shell : display.getShells()) {
				shell.dispose();
			}
			if (bob != null) {
				call(bob, "signOut");
			}
			if (alice != null) {
				call(alice, "logout");
			}
			System.clearProperty("sametime.standin.users");
			EclipseStarter.shutdown();
		}
	}

	private interface Call {
		Object run() throws Exception;
	}

	/**
	 * Wraps any checked exception in IllegalStateException, so it ends the await carrying the
	 * failure as its cause.
	 */
	private static Object quiet(Call c) {
		try {
			return c.run();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
