/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.StyledWidget (outside code that cannot be had): called members only. */
package com.ibm.rcp.swt.swidgets;

/** A skinned widget: its stylable parts. */
public interface StyledWidget {
	StyledElement[] getStyledElements();
}
