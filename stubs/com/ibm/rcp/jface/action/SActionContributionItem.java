/* Stand-in for the client platform's com.ibm.rcp.jface.action.SActionContributionItem (outside code that cannot be had): called members only. */
package com.ibm.rcp.jface.action;

import org.eclipse.jface.resource.ImageDescriptor;
public class SActionContributionItem {

	public static Object iconSize;

	public static ImageDescriptor scale(ImageDescriptor p0, Object p1, Object p2) {
		return null;
	}

}
