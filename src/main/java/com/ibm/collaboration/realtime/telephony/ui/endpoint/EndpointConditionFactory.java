package com.ibm.collaboration.realtime.telephony.ui.endpoint;

import java.util.StringTokenizer;

import org.w3c.dom.Node;

/**
 * Factory for creating endpoint condition objects.
 *
 */
public class EndpointConditionFactory {

	/**
	 * Creates endpoint condition with default values.
	 * 
	 * @return <code>null</code>; no default condition is provided.
	 */
	public EndpointCondition createDefaultEndpointCondition(String key) {
		// This always returns null, so callers must handle the absence of a default condition.
		return null;
	}

	/**
	 * Creates endpoint condition initializing from string tokens.
	 * 
	 * @param st
	 *            string tokenizer containing endpoint data
	 * @return initialized endpoint; never <code>null</code>.
	 */
	public EndpointCondition createEndpointConditionFromStringTokens(StringTokenizer st) {
		// Consumes three tokens when at least three remain, which advances a shared tokenizer.
		// Invalid data fails inside the EndpointCondition constructor.
		return new EndpointCondition(st);
	}

	/**
	 * Creates endpoint condition initializing from XML document.
	 * 
	 * @param parent
	 *            node with endpoint child node attached
	 * @return initialized endpoint; never <code>null</code>.
	 */
	public EndpointCondition createEndpointConditionFromXml(Node parent) {
		return new EndpointCondition(parent);
	}

}
