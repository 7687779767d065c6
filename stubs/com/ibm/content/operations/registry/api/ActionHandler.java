/* Stand-in for the client platform's com.ibm.content.operations.registry.api.ActionHandler (outside code that cannot be had): called members only. */
package com.ibm.content.operations.registry.api;

import java.net.URI;
public class ActionHandler {

	public Object getAction(URI p0, Object p1) {
		return null;
	}
}
