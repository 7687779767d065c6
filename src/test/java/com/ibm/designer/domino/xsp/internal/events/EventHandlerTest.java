/*
 * Tests the events model of XSP page elements. EventsModelHelper creates a control's eventHandler
 * child, finds it again by event name, reads and sets its type (submit, cancel or none), and adds
 * the action child. Client handlers are found by type and render kit, and EventsModel reads and
 * writes client scripts per render kit and a page event's server script. XSPParametersComposite is
 * pointed at another handler and rebinds its data. Pages are either built element by element in a
 * test library's namespace with PageValidationTest's registry, or parsed from core XSP markup with
 * a registry of only the core library.
 */
package com.ibm.designer.domino.xsp.internal.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.designer.domino.ide.resources.project.DominoDesignerProject;
import com.ibm.designer.domino.xsp.api.events.SimpleActionRegistry;
import com.ibm.designer.domino.xsp.internal.builder.PageValidationTest;
import com.ibm.xsp.library.CoreLibrary;
import com.ibm.xsp.library.LibraryWrapper;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.registry.config.SimpleRegistryProvider;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An event of a control gets its event handler (submitting the page), a simple action is
 * added to it, and the handler is found again by event name; cancel and no-submit types.
 */
public class EventHandlerTest {

	@Test
	public void simpleActionAddedToEvent() throws Exception {
		// The test library's registry, which the urn:test:lib elements below belong to.
		FacesRegistry registry = PageValidationTest.registry();
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().newDocument();
		Element view = doc.createElementNS("urn:test:lib", "t:view");
		doc.appendChild(view);
		Element label = doc.createElementNS("urn:test:lib", "t:label");
		view.appendChild(label);

		EventsModelHelper helper = new EventsModelHelper(label, registry);
		// A fresh label has no handler for any event yet.
		assertNull(helper.getEventHandlerForEvent("onclick"));

		// Setting a type creates the handler: afterwards the lookup returns an element whose event
		// attribute is onclick.
		helper.setType("onclick", EventsModelHelper.SUBMIT_TYPE);
		Element handler = helper.getEventHandlerForEvent("onclick");
		assertNotNull(handler);
		assertEquals("onclick", handler.getAttribute("event"));
		assertEquals(EventsModelHelper.SUBMIT_TYPE, helper.getType("onclick"));
		// A newly created handler holds no action.
		assertFalse(helper.hasAction(handler));

		// The action is made a child of the handler, and getActionElement returns that same
		// element.
		Element action = helper.createAction(handler);
		assertSame(handler, action.getParentNode());
		assertTrue(helper.hasAction(handler));
		assertSame(action, helper.getActionElement(handler));

		// The type can be changed after the action has been added.
		helper.setType("onclick", EventsModelHelper.CANCEL_TYPE);
		assertEquals(EventsModelHelper.CANCEL_TYPE, helper.getType("onclick"));
		// another event of the control has no handler of its own
		assertEquals(EventsModelHelper.NO_TYPE, helper.getType("onchange"));
	}

	/** A client handler made without a render kit is found again by a lookup without one. */
	@Test
	public void aHandlerWithoutRenderKitIsFound() throws Exception {
		Element button = button("");
		EventsModelHelper helper = new EventsModelHelper(button, core());
		Element eventHandler = helper.getEventHandlerForEvent("onclick");
		// No render kit is given when the handler is created, nor when it is looked up.
		Element handler = helper.createHandler(eventHandler, "text/javascript", null);
		assertSame(handler, helper.getHandler(eventHandler, "text/javascript", null));
	}

	/**
	 * The script of one of several client handlers is set without losing the others,
	 * and a page event's script kept in its action attribute is read back.
	 */
	@Test
	public void scriptsOfHandlersAndPageEventsAreKept() throws Exception {
		// Two client handlers that differ only in render kit.
		Element button = button("<xp:this.handlers><xp:handler type=\"text/javascript\" renderkit=\"HTML_BASIC\" script=\"a()\"/>"
				+ "<xp:handler type=\"text/javascript\" renderkit=\"HTML_RCP\" script=\"b()\"/></xp:this.handlers>");
		FacesRegistry registry = core();
		EventsModel model = new EventsModel(button, registry, new SimpleActionRegistry(registry));
		// Only the HTML_RCP handler changes: HTML_BASIC still reads a() and HTML_RCP now reads
		// c().
		model.setClientScriptForEvent("c()", "onclick", "text/javascript", "HTML_RCP");
		assertEquals("a()", model.getClientScriptForEvent("onclick", "text/javascript", "HTML_BASIC"));
		assertEquals("c()", model.getClientScriptForEvent("onclick", "text/javascript", "HTML_RCP"));
		// An empty script with no render kit leaves the HTML_BASIC handler's a() as it was.
		model.setClientScriptForEvent("", "onclick", "text/javascript", null);
		assertEquals("a()", model.getClientScriptForEvent("onclick", "text/javascript", "HTML_BASIC"));

		// The page's events model is given no simple-action registry.
		EventsModel page = new EventsModel((Element) button.getParentNode(), registry, null);
		// The script holds brackets and '>' and must read back unchanged.
		page.setServerScriptForEvent("return a[b[0]]>1", "beforePageLoad");
		assertEquals("return a[b[0]]>1", page.getServerScriptForEvent("beforePageLoad"));
	}

	/** The parameters panel pointed at another event handler binds the panel's data to that handler. */
	@Test
	public void parametersPanelFollowsTheNewHandler() throws Exception {
		// The button's only child is its onclick eventHandler; a deep copy is added and renamed to
		// onblur, so the button has two handlers.
		Element first = (Element) button("").getFirstChild();
		Element second = (Element) first.getParentNode().appendChild(first.cloneNode(true));
		second.setAttribute("event", "onblur");
		FacesSharableRegistry registry = (FacesSharableRegistry) core();
		// The IProject proxy answers null to every call; the project supplies only the core
		// registry.
		DominoDesignerProject project = new DominoDesignerProject((IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(),
				new Class<?>[] { IProject.class }, (proxy, method, args) -> null)) {
			public FacesSharableRegistry getFacesRegistry() {
				return registry;
			}
		};
		Shell shell = new Shell(Display.getDefault());
		try {
			XSPParametersComposite panel = new XSPParametersComposite(shell, project, first, true);
			// The data node found under the shell is bound to the handler the panel was made for.
			assertSame(first, DCUtils.findDataNode(shell, false).getCurrentObject());
			// After update the same data node is bound to the second handler.
			panel.update(project, second);
			assertSame(second, DCUtils.findDataNode(shell, false).getCurrentObject());
		} finally {
			// The shell is disposed even when an assertion fails, which frees the panel's widgets.
			shell.dispose();
		}
	}

	/**
	 * Parses a view holding one button with an onclick eventHandler, submit false, around the
	 * given handlers markup, and returns the button found by namespace and local name.
	 */
	private static Element button(String handlers) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:button id=\"b\">"
				+ "<xp:eventHandler event=\"onclick\" submit=\"false\">" + handlers + "</xp:eventHandler></xp:button></xp:view>").getBytes("UTF-8")));
		return (Element) doc.getElementsByTagNameNS("http://www.ibm.com/xsp/core", "button").item(0);
	}

	/**
	 * Each call builds a new registry from the core library alone.
	 */
	private static FacesRegistry core() {
		SimpleRegistryProvider core = new SimpleRegistryProvider();
		core.init(new LibraryWrapper(CoreLibrary.LIBRARY_ID, new CoreLibrary()));
		return core.getRegistry();
	}
}
