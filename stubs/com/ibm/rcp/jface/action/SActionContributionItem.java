/* Stand-in for the client platform's com.ibm.rcp.jface.action.SActionContributionItem (outside code that cannot be had): called members only. */
package com.ibm.rcp.jface.action;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
public class SActionContributionItem extends ActionContributionItem {

	public SActionContributionItem(IAction action) {
		super(action);
	}

	public SActionContributionItem(ActionContributionItem item) {
		super(item.getAction());
	}

	public static Object iconSize;

	public static ImageDescriptor scale(ImageDescriptor p0, Object p1, Object p2) {
		return null;
	}

}
