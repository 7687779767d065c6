package com.ibm.collaboration.realtime.imhub;

import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.call;
import static com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest.spinUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * Adding a contact: a person that the quick find (the invite dialog's) finds in the community's directory is
 * added to a group of the contact list from the name menu's "Add to Contact List..."; the contact list window
 * lists the person, and selected there, the person is the contact list's selection, which its tool bar's call options
 * (the telephony UI's contribution) act on. In the invite dialog's list the person added is the name menu's selection.
 */
public class AddContactTest {

	private Object display;
	private Object community;

	@After
	public void shutDown() throws Exception {
		// community stays null if the log-in threw before it was assigned.
		if (community != null) {
			call(community, "logout");
		}
		TypedNumberCallTest.shutdown(display);
	}

	/** The workbench's action of that id, made from the extension point's contribution as the workbench makes it. */
	private static Object action(Bundle bundle, String point, String id) throws Exception {
		// Platform is loaded through the bundle, so this is the running framework's class and
		// registry.
		Object registry = bundle.loadClass("org.eclipse.core.runtime.Platform").getMethod("getExtensionRegistry").invoke(null);
		for (Object e : (Object[]) call(registry, "getConfigurationElementsFor", point)) {
			for (Object a : (Object[]) call(e, "getChildren", "action")) {
				if (id.equals(call(a, "getAttribute", "id"))) {
					// This instantiates the element's "class" attribute, the same way the
					// workbench builds the action.
					return call(a, "createExecutableExtension", "class");
				}
			}
		}
		// The id is reported when no contribution declares it.
		throw new AssertionError(id);
	}

	@Test
	public void personFoundInTheDirectoryIsAddedFromTheNameMenu() throws Exception {
		Bundle rt = com.ibm.collaboration.realtime.application.PlatformStartTest.startBundle(TypedNumberCallTest.startPlatform("addcontact"),
				"com.ibm.collaboration.realtime");
		Bundle application = com.ibm.collaboration.realtime.application.PlatformStartTest.startBundle(rt.getBundleContext(),
				"com.ibm.collaboration.realtime.application");
		display = Display.getDefault();
		community = TypedNumberCallTest.logIn(application);
		assertTrue("logged in", spinUntil(display, 10000, () -> (Boolean) call(community, "isLoggedIn")));
		Display d = (Display) display;
		// carol known by her id alone (her presence, offline, told no name before she was watched)
		Object known = rt.loadClass("com.ibm.collaboration.realtime.people.PeopleUtil").getMethod("getPerson", String.class, String.class, boolean.class)
				.invoke(null, "carol", call(community, "getId"), true);
		// A second of dispatching lets carol's presence arrive before her name is cleared, so the
		// name checked next must come from the directory.
		spinUntil(display, 1000, () -> false);
		call(known, "setDisplayName", (Object) null);
		// carol typed into the quick find: the directory's carol is listed, by her name
		Shell shell = new Shell(d);
		Object find = rt.loadClass("com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget").getConstructor(org.eclipse.swt.widgets.Composite.class, int.class)
				.newInstance(shell, SWT.NONE);
		call(find, "setText", "carol");
		final Object[] carol = new Object[1];
		// The last matching row wins if carol is listed more than once.
		assertTrue("listed", spinUntil(display, 5000, () -> {
			for (Shell s : d.getShells()) {
				for (Control c : s.getChildren()) {
					for (TableItem row : c instanceof Table ? ((Table) c).getItems() : new TableItem[0]) {
						Object person = call(call(row.getData(), "getResult"), "getData");
						carol[0] = "carol".equals(call(person, "getContactId")) ? person : carol[0];
					}
				}
			}
			return carol[0] != null;
		}));
		assertTrue("named", spinUntil(display, 5000, () -> "Carol Cole".equals(call(carol[0], "getDisplayName"))));

		// the invite dialog's list, bob then carol added: carol's row is selected, and the name menu's selection is carol
		Object invitees = rt.loadClass("com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTable")
				.getConstructor(org.eclipse.swt.widgets.Composite.class, int.class).newInstance(shell, SWT.NONE);
		Object bob = rt.loadClass("com.ibm.collaboration.realtime.people.PeopleUtil").getMethod("getPerson", String.class, String.class, boolean.class)
				.invoke(null, "bob", call(community, "getId"), true);
		call(invitees, "addPerson", bob, true);
		call(invitees, "addPerson", carol[0], true);
		Object named = call(rt.loadClass("org.eclipse.jface.viewers.ISelectionProvider").getMethod("getSelection")
				.invoke(call(call(invitees, "getPersonSTable"), "getLiveNameSelectionProvider")), "getFirstElement");
		assertEquals(carol[0], rt.loadClass("com.ibm.collaboration.realtime.livenames.PersonSelection").getMethod("getPerson").invoke(named));

		// "Add to Contact List..." of carol's name menu; the dialog's group named and OK pressed
		Object add = action(rt, "org.eclipse.ui.popupMenus", "com.ibm.collaboration.realtime.imhub.actions.AddUserToListDelegate");
		Class<?> actionType = rt.loadClass("org.eclipse.jface.action.IAction");
		Object proxy = java.lang.reflect.Proxy.newProxyInstance(actionType.getClassLoader(), new Class<?>[] { actionType }, (p, m, a) -> null);
		call(add, "selectionChanged", proxy, rt.loadClass("org.eclipse.jface.viewers.StructuredSelection").getConstructor(Object.class).newInstance(carol[0]));
		// This is queued before run. If run opens the dialog modally, the runnable executes inside
		// the dialog's event loop, names the group and presses OK.
		d.asyncExec(() -> {
			for (Shell s : d.getShells()) {
				if ("Add Contact".equals(s.getText())) {
					List<Control> controls = new java.util.ArrayList<Control>(Arrays.asList(s.getChildren()));
					// The size is re-read every pass, so children appended below are visited too.
					// This walks the dialog breadth-first.
					for (int i = 0; i < controls.size(); i++) {
						Control c = controls.get(i);
						if (c instanceof org.eclipse.swt.widgets.Composite) {
							controls.addAll(Arrays.asList(((org.eclipse.swt.widgets.Composite) c).getChildren()));
						}
						if (c instanceof Combo) {
							((Combo) c).setText("Friends");
						} else if (c instanceof Button && s.getDefaultButton() == c) {
							c.notifyListeners(SWT.Selection, new Event());
						}
					}
				}
			}
		});
		// IAction is passed as the proxy because the delegate's run takes the action it was told
		// of in selectionChanged.
		call(add, "run", proxy);
		String communityId = (String) call(community, "getId");
		Class<?> group = rt.loadClass("com.ibm.collaboration.realtime.people.Group");
		Object friends = null;
		for (Object g : (List<?>) call(rt.loadClass("com.ibm.collaboration.realtime.people.internal.GroupUtil"), "getGroups", communityId)) {
			// If several groups are named Friends, the last one listed is used.
			friends = "Friends".equals(group.getMethod("getName").invoke(g)) ? g : friends;
		}
		assertEquals(Arrays.asList(carol[0]), Arrays.asList((Object[]) group.getMethod("getPersons").invoke(friends)));

		// the contact list window lists her; selected there, she is the contact list's selection, which its tool bar's
		// call options (made at the start from their statusActions contribution) act on
		Bundle telephony = com.ibm.collaboration.realtime.application.PlatformStartTest.startBundle(rt.getBundleContext(),
				"com.ibm.collaboration.realtime.telephony.ui");
		// The telephony bundle is started first so its call options exist when the contact list
		// starts.
		call(rt.loadClass("com.ibm.collaboration.realtime.imhub.ImHub$Startup").getConstructor().newInstance(), "earlyStartup");
		// The (Object) cast passes one null argument; a bare null would be taken as a null varargs
		// array.
		call(action(rt, "org.eclipse.ui.actionSets", "com.ibm.collaboration.realtime.imhub.actions.ShowWindowAction"), "run", (Object) null);
		TableItem row = null;
		for (Shell s : d.getShells()) {
			for (Control c : s.getChildren()) {
				for (TableItem item : c instanceof Table ? ((Table) c).getItems() : new TableItem[0]) {
					// Column 1 of a contact list row holds the display name.
					row = item.getText(1).equals(call(carol[0], "getDisplayName")) ? item : row;
				}
			}
		}
		row.getParent().setSelection(row);
		// Table.setSelection fires no Selection event, so listeners are notified explicitly.
		row.getParent().notifyListeners(SWT.Selection, new Event());
		assertEquals(Arrays.asList(carol[0]), Arrays.asList((Object[]) call(rt.loadClass("com.ibm.collaboration.realtime.buddylist.BuddyListUtil"), "getSelectedPersons")));
		Object options = call(telephony.loadClass("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyBuddyListDelegate"), "getToolBarInstance");
		assertEquals(Arrays.asList(carol[0]), Arrays.asList((Object[]) call(options, "getPersons")));
	}
}
