/*
 * Receives JavaScript bridge requests, already parsed, from JSBridge.
 */
package com.ibm.xsp.rcp;

import java.util.Map;

import org.w3c.dom.Document;

interface JSBridgeHandler {
	void handleJSbridgeRequest(Document doc, String jsFunction, Map<String, Object> properties);
}
