/*
 * Builds composite applications, pages, components and wires through CompositeApplicationFactory
 * and checks what the application reports. The tests cover the wires of its child pages, a
 * listener that removes itself while being notified, adding to the root page, renaming and
 * deleting preferences, the description written by Serializer, and copying a TrackMap.
 */
package com.ibm.rcp.ca.utils.internal.caapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ibm.rcp.ca.utils.internal.caapi.listeners.Event;
import com.ibm.rcp.ca.utils.internal.caapi.listeners.Listener;
import com.ibm.rcp.ca.utils.internal.caapi.model.ICompositeApplication;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPage;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPreferenceManager;
import com.ibm.rcp.ca.utils.internal.caapi.model.IWire;
import com.ibm.rcp.ca.utils.internal.caapi.util.Serializer;
import com.ibm.rcp.ca.utils.internal.caapi.util.TrackMap;

/** A composite application is put together from pages, components and wires, and lists its wiring. */
public class CompositeApplicationFactoryTest {

	@Test
	public void wiresOfAllChildPagesAreListed() {
		CompositeApplicationFactory f = CompositeApplicationFactory.newFactory();
		ICompositeApplication app = f.createCompositeApplicaiton("Sales");
		IPage page = f.createPage("p1", "Accounts");
		IPage sub = f.createPage("p2", "Details");
		// page is added at the top level and sub is added as page's child, so the wires come from
		// two levels.
		app.addPage(page);
		app.addPage(page, sub);
		page.addComponent(f.createComponent("c1", "Mail"));
		page.addWire(f.createWire("w1", "o1", "0", "src", "email", "dst", "showPerson", "person"));
		sub.addWire(f.createWire("w2", "o2", "1", "dst", "name", "src", "open", "doc"));
		// A wire on the root page itself; the expected count of 2 leaves it out of getAllWires.
		app.getRootPage().addWire(f.createWire("w0", "o0", "0", "a", "b", "c", "d", "e"));

		assertEquals("Sales", app.getTitle());
		List wires = app.getAllWires();
		assertEquals(2, wires.size());
		// The first wire listed is w1 from page, followed by w2 from its child sub.
		IWire w = (IWire) wires.get(0);
		assertEquals("email", w.getProperty());
		assertEquals("showPerson", w.getAction());
		assertEquals("w2", ((IWire) wires.get(1)).getId());
		// Only page was given a component.
		assertEquals(1, app.getAllComponents().size());
		assertTrue(app.getRootPage().isRoot());
	}

	@Test
	public void listenerThatRemovesItselfLeavesTheNextOneNotified() {
		final IPreferenceManager prefs = CompositeApplicationFactory.newFactory().createPage("p1", "Accounts").getPreferenceManager();
		final List heard = new ArrayList();
		// Both listeners are registered for event type 3; the first one removes itself from inside
		// its own handleEvent.
		prefs.addListener(3, new Listener() {
			public void handleEvent(Event event) { prefs.removeListener(3, this); heard.add("first"); }
			public void removed() {}
		});
		prefs.addListener(3, new Listener() {
			public void handleEvent(Event event) { heard.add("second"); }
			public void removed() {}
		});
		prefs.setPreference("color", "red");
		// The second listener must still be called, after the first, even though the first changed
		// the list during notification.
		assertEquals(Arrays.asList("first", "second"), heard);
	}

	@Test
	public void componentIsAddedToTheRootPage() {
		CompositeApplicationFactory f = CompositeApplicationFactory.newFactory();
		IPage root = f.createCompositeApplicaiton("Sales").getRootPage();
		// addComponent reports success with true.
		assertTrue(root.addComponent(f.createComponent("c1", "Mail")));
		assertEquals(1, root.getComponents().size());
	}

	@Test
	public void preferenceRenamedToItsOwnNameIsKept() {
		IPreferenceManager prefs = CompositeApplicationFactory.newFactory().createPage("p1", "Accounts").getPreferenceManager();
		prefs.setPreference("color", "red");
		// Renaming a key to its own name must succeed and must not lose the value.
		assertTrue(prefs.renamePreference("color", "color"));
		assertEquals("red", prefs.getPreferenceValue("color"));
	}

	@Test
	public void applicationDescriptionIsWrittenAsItsDescription() throws Exception {
		ICompositeApplication app = CompositeApplicationFactory.newFactory().createCompositeApplicaiton("Sales");
		app.setDescription("Quarterly figures", "en");
		File file = File.createTempFile("app", ".xml");
		file.deleteOnExit();
		new Serializer().compAppToFile(app, file);
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Takes the text from the opening tag up to the closing tag; if either tag is missing,
		// substring throws.
		String description = xml.substring(xml.indexOf("<base:description"), xml.indexOf("</base:description>"));
		// The element holds the description text, not the application title.
		assertTrue(xml, description.contains("Quarterly figures") && !description.contains("Sales"));
	}

	@Test
	public void deletedPreferenceIsNoLongerListed() {
		IPreferenceManager prefs = CompositeApplicationFactory.newFactory().createPage("p1", "Accounts").getPreferenceManager();
		prefs.setPreference("color", "red");
		prefs.setPreference("size", "2");
		// Of two keys, only "color" remains after the delete.
		prefs.deletePreference("size");
		assertEquals(Arrays.asList("color"), prefs.getPreferencesKeys());
	}

	@Test
	public void trackedMapCopiesItsLiveEntries() {
		Map titles = new TrackMap();
		titles.put("en", "Sales");
		titles.put("de", "Verkauf");
		titles.remove("de");
		// Copying into a HashMap gives only the entries still present, without "de", which was
		// removed.
		assertEquals(Collections.singletonMap("en", "Sales"), new HashMap(titles));
	}
}
