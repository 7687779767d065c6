/*
 * Builds SUTEndpointCondition objects for the generic endpoint-condition factory from one of three
 * sources: a phone number for a default condition, a string tokenizer, or an XML DOM node.
 */
package com.ibm.collaboration.realtime.telephony.sti.preferences;

import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointCondition;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointConditionFactory;

import java.util.StringTokenizer;

import org.w3c.dom.Node;

public class SUTEndpointConditionFactory extends EndpointConditionFactory {
    public EndpointCondition createDefaultEndpointCondition(String msisdn) {
        return new SUTEndpointCondition(msisdn);
    }
    public EndpointCondition createEndpointConditionFromStringTokens(StringTokenizer tok) {
        return new SUTEndpointCondition(tok);
    }
    public EndpointCondition createEndpointConditionFromXml(Node node) {
        return new SUTEndpointCondition(node);
    }
}
