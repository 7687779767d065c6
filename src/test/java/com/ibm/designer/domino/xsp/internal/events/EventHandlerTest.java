package com.ibm.designer.domino.xsp.internal.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.designer.domino.xsp.internal.builder.PageValidationTest;
import com.ibm.xsp.registry.FacesRegistry;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * P6-05: an event of a control gets its event handler (submitting the page), a simple action is
 * added to it, and the handler is found again by event name; cancel and no-submit types.
 */
public class EventHandlerTest {

	/**
	 * Setting a type creates the handler for an event; the action is then added under it, and both
	 * are found again by event name.
	 */
	@Test
	public void simpleActionAddedToEvent() throws Exception {
		FacesRegistry registry = PageValidationTest.registry();
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().newDocument();
		Element view = doc.createElementNS("urn:test:lib", "t:view");
		doc.appendChild(view);
		Element label = doc.createElementNS("urn:test:lib", "t:label");
		view.appendChild(label);

		EventsModelHelper helper = new EventsModelHelper(label, registry);
		// A control starts with no handler for the event, so the lookup gives null.
		assertNull(helper.getEventHandlerForEvent("onclick"));

		// The handler is created here and records the event name in its event attribute.
		helper.setType("onclick", EventsModelHelper.SUBMIT_TYPE);
		Element handler = helper.getEventHandlerForEvent("onclick");
		assertNotNull(handler);
		assertEquals("onclick", handler.getAttribute("event"));
		assertEquals(EventsModelHelper.SUBMIT_TYPE, helper.getType("onclick"));
		assertFalse(helper.hasAction(handler));

		// The action becomes a child of the handler, which is what hasAction and getActionElement
		// look for.
		Element action = helper.createAction(handler);
		assertSame(handler, action.getParentNode());
		assertTrue(helper.hasAction(handler));
		assertSame(action, helper.getActionElement(handler));

		// Changing the type of an existing handler is read back through getType.
		helper.setType("onclick", EventsModelHelper.CANCEL_TYPE);
		assertEquals(EventsModelHelper.CANCEL_TYPE, helper.getType("onclick"));
		// another event of the control has no handler of its own
		assertEquals(EventsModelHelper.NO_TYPE, helper.getType("onchange"));
	}
}
