/* Stand-in for the client platform's com.ibm.rcp.toolbox.Widget (outside code that cannot be had): called members only. */
package com.ibm.rcp.toolbox;

public class Widget {

	public String getID() {
		return null;
	}
}
