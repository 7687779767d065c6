/* Stand-in for the client platform's rich-text editor event (outside code that cannot be had): called members only. */
package com.ibm.rcp.rte;

/** A link in the rich-text editor is about to be followed; clearing doit stops it. */
public class NavigationEvent {
	public String url;
	public boolean doit = true;
}
