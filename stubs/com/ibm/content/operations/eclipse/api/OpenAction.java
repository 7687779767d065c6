/* Stand-in for the client platform's com.ibm.content.operations.eclipse.api.OpenAction (outside code that cannot be had): called members only. */
package com.ibm.content.operations.eclipse.api;

import java.net.URI;
public class OpenAction {

	public void open(URI p0) {
	}
}
