package com.ibm.xsp.rcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLDocument;

import com.ibm.rcp.dombrowser.browser.DOMBrowser;
import com.ibm.rcp.dombrowser.browser.DocumentCompleteListener;
import com.ibm.rcp.propertybroker.service.PropertyBrokerFactory;
import com.ibm.rcp.topology.ComponentData;
import com.ibm.xsp.mum.Widget;
import com.ibm.xsp.mum.WidgetParameter;
import com.ibm.xsp.mum.WidgetPayloadDef;
import com.ibm.xsp.mum.WidgetPublishedEvent;
import com.ibm.xsp.rcp.util.CompAppUtil;
import com.ibm.xsp.rcp.util.RcpUtil;

/**
 * A page shown in the browser asks the workbench through the bridge element: its JSON request reaches the view's
 * handler, a malformed one does not, and the view's answer is written back for the page as JSON.
 */
public class JSBridgeTest {

	/** A page shown by the browser. */
	private static HTMLDocument page(DOMBrowser browser) throws Exception {
		browser.setText("<html><body><input id=\"XspBridgeOut\" name=\"\"/><input id=\"XspBridgeIn\"/></body></html>");
		HTMLDocument[] doc = new HTMLDocument[1];
		DocumentCompleteListener l = e -> doc[0] = e.getDocument();
		browser.addDocumentCompleteListener(l);
		while (doc[0] == null) {
			if (!browser.getDisplay().readAndDispatch()) browser.getDisplay().sleep();
		}
		browser.removeDocumentCompleteListener(l);
		return doc[0];
	}

	private static void request(HTMLDocument doc, String name, String json) {
		Element out = doc.getElementById("XspBridgeOut");
		out.setAttribute("name", name);
		out.setAttribute("value", json);
		Event e = ((DocumentEvent) doc).createEvent("Events");
		e.initEvent("change", true, false);
		((EventTarget) out).dispatchEvent(e);
	}

	@Test
	public void requestsReachTheHandlerAndAnswersGoBackAsJson() throws Exception {
		List<String> calls = new ArrayList<String>();
		JSBridge bridge = new JSBridge((doc, name, props) -> calls.add(name + " " + new java.util.TreeMap<String, Object>(props)));
		Shell shell = new Shell(Display.getDefault());
		try {
		DOMBrowser browser = new DOMBrowser(shell, 0);
		HTMLDocument doc = page(browser);
		bridge.init(doc);
		bridge.init(doc); // a second init of the same page adds no second listener
		request(doc, "XSP.publishEvent", "{\"name\":\"city\",\"value\":\"Oslo\"}");
		request(doc, "XSP.publishEvent", "{not json");
		assertEquals(1, calls.size());
		assertEquals("XSP.publishEvent {name=city, value=Oslo}", calls.get(0));

		bridge.setJSbridgeReturnValue(doc, Boolean.TRUE);
		assertEquals("{\"returnvalue\":true}", doc.getElementById("XspBridgeIn").getAttribute("value").replaceAll("\\s", ""));

		// after a new page loads, only the new page's requests are listened to
		HTMLDocument next = page(browser);
		bridge.init(next);
		request(doc, "old", "{}");
		request(next, "XSP.isDirty", "{}");
		assertEquals(2, calls.size());
		assertEquals("XSP.isDirty {}", calls.get(1));
		} finally {
			Display d = shell.getDisplay();
			shell.dispose();
			d.dispose(); // the platform tests of this run make their own display
		}
	}

	/** A component's number and boolean settings reach its page as JSON numbers and booleans, its text as a string. */
	@Test
	public void componentSettingsKeepTheirJsonTypes() {
		Widget widget = new Widget();
		widget.getParameter().add(new WidgetParameter("size", "1", "3"));
		widget.getParameter().add(new WidgetParameter("on", "2", "true"));
		widget.getParameter().add(new WidgetParameter("city", "0", "Oslo"));
		ComponentData data = new ComponentData("c1") {
			public String[] getPreference(String name) {
				return new String[0];
			}
		};
		String url = RcpUtil.appendUrlParameters("http://h/app.nsf/p.xsp", data, widget);
		assertTrue(url, url.endsWith("&xspParameters={\"size\":3,\"on\":true,\"city\":\"Oslo\"}"));
	}

	/** A component's published event takes the number type of its payload definition. */
	@Test
	public void publishedEventTakesItsPayloadType() throws Exception {
		Widget widget = new Widget();
		widget.getPayloadDef().add(new WidgetPayloadDef("countDef", 1));
		widget.getPublishedEvents().add(new WidgetPublishedEvent("count", false, "countDef"));
		CompAppUtil.registerComponentProperties("jsbridge-test", widget);
		try {
			assertEquals("number", PropertyBrokerFactory.getBroker().getProperties("jsbridge-test")[0].getType());
		} finally {
			PropertyBrokerFactory.getBroker().unregisterProperties("jsbridge-test");
		}
	}
}
