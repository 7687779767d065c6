/* Stand-in for the client platform's com.ibm.rcp.swt.dnd.URIDescriptor (outside code that cannot be had): called members only. */
package com.ibm.rcp.swt.dnd;

public class URIDescriptor {

	public Object uri;
}
