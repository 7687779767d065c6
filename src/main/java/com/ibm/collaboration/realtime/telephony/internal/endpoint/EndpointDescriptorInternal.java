/*
 * Extends the public EndpointDescriptor with core-only parts: a second Sut address URI, hidden,
 * non-Sut and proxy-computer flags, an availability setter, and reading from and writing to XML.
 */
package com.ibm.collaboration.realtime.telephony.internal.endpoint;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;

import org.w3c.dom.Node;

public interface EndpointDescriptorInternal extends EndpointDescriptor {
	String getSutAddressUri();
	void setSutAddressUri(String sutAddressUri);
	boolean isHidden();
	boolean isNonSutEndpoint();
	void setIsNonSutEndpoint(boolean nonSut);
	boolean isProxyComputer();
	void setIsAvailable(boolean available);
	void updateFromXml(Node node);
	void toXml(com.ibm.collaboration.realtime.util.XmlGenerator xml);
}
