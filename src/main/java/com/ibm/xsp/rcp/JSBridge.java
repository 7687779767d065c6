/*
 * Passes calls between JavaScript in an HTML page and Java. init attaches a capturing "change"
 * listener to the page element with id "XspBridgeOut"; each change parses that element's JSON
 * "value" attribute into a map and hands it, with the element's "name" attribute, to the
 * JSBridgeHandler. setJSbridgeReturnValue sends a result back by writing JSON into the "value"
 * attribute of the "XspBridgeIn" element. init must be called again whenever a new document loads,
 * so the listener follows the current output element.
 */
package com.ibm.xsp.rcp;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.json.JsonException;
import com.ibm.commons.util.io.json.JsonGenerator;
import com.ibm.commons.util.io.json.JsonJavaFactory;
import com.ibm.commons.util.io.json.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLDocument;

public class JSBridge {
	
	/**
	 * Receives every parsed request; set once by the constructor.
	 */
	JSBridgeHandler	_handler;

	JSBridge( JSBridgeHandler handler ) {
		_handler = handler;
	}
	
	/**
	 * Output element the listener is attached to now, or null; init uses it to avoid adding the
	 * listener twice.
	 */
	private Element _XspBridgeOut;
	
	/**
	 * Stops propagation so the change event is consumed here and goes no further in the page.
	 */
	private final EventListener changeListener = new EventListener() {
		public void handleEvent(Event event) {
			event.stopPropagation();
			Element outputNode = (Element) event.getTarget();
			String value = outputNode.getAttribute("value");
			Map<String, Object> properties = null;
			try {
				// The JSON must be an object; the result is cast straight to a map.
				properties = (Map<String, Object>) JsonParser.fromJson(new JsonJavaFactory(),
						value);
			} catch (JsonException e) {
				if(RcpLogger.RCP.isWarnEnabled()) {
					RcpLogger.RCP.warnp(this,"changeListener",StringUtil.format(ResourceHandler.getLoggingString("warn.XspViewPart.CannotparseJavaScriptparameters0"),outputNode.getAttribute("value")));
				}
				// If the JSON cannot be parsed, the warning is logged and the handler is not
				// called.
				return;
			}
			_handler.handleJSbridgeRequest(outputNode.getOwnerDocument(), outputNode
					.getAttribute("name"), properties);
		}
	};

	/**
	 * Calling init again with the same output element does nothing, which keeps a second listener
	 * from being added.
	 */
	public void init( HTMLDocument document ) {
		Element el = document.getElementById("XspBridgeOut");
		if( el == _XspBridgeOut ) {
			return;
		}
		// Detaches from the old element before moving to the new one.
		if( _XspBridgeOut != null ) {
			if( _XspBridgeOut instanceof EventTarget) {
				((EventTarget)_XspBridgeOut).removeEventListener("change", changeListener, true);
				_XspBridgeOut = null;
			}
		}
		// If the new document has no usable element, nothing is attached.
		if( el instanceof EventTarget) {
			((EventTarget)el).addEventListener("change", changeListener, true);
			_XspBridgeOut = el;
		}
	}
	
	/**
	 * Wraps the value as {"returnvalue": value}, so a null value still produces an object with
	 * that key.
	 */
	public void setJSbridgeReturnValue(Document document, Object returnValue) {
		Map<String, Object> results = new HashMap<String, Object>();
		results.put("returnvalue", returnValue);
		String json = null;
		try {
			json = JsonGenerator.toJson(new JsonJavaFactory(), results);
		} catch (Exception e) {
			if(RcpLogger.RCP.isWarnEnabled()) {
				RcpLogger.RCP.warnp(this,"setJSbridgeReturnValue",StringUtil.format(ResourceHandler.getLoggingString("warn.XspViewPart.CannotparseJsonobject0"),results.toString()));
			}
		}
		// When serialization fails, the attribute is left as it was.
		if ( json != null ) {
			// The document is expected to contain an element with id "XspBridgeIn".
			Element el = document.getElementById("XspBridgeIn");
			el.setAttribute("value", json);			
		}
	}
}
