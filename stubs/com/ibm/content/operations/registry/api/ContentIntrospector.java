/* Stand-in for the client platform's com.ibm.content.operations.registry.api.ContentIntrospector (outside code that cannot be had): called members only. */
package com.ibm.content.operations.registry.api;

import java.net.URI;
import com.ibm.content.operations.eclipse.api.EclipseUIContext;
public class ContentIntrospector {

	public ActionHandler getActionHandler(URI p0, String p1, Object p2, EclipseUIContext p3) {
		return null;
	}
}
