/* Stand-in for the client platform's com.ibm.content.operations.registry.api.COR (outside code that cannot be had): called members only. */
package com.ibm.content.operations.registry.api;

public class COR {

	public static ContentIntrospector getContentIntrospector() {
		return null;
	}
}
