/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.swt;

import org.eclipse.ui.IViewPart;

/** Names views the way wires name their target entities. */
public class SWTHelper {
	/** The view's id, with ":" and its secondary id when it has one. */
	public static String getFullViewID(IViewPart view) {
		String id = view.getViewSite().getId();
		String sec = view.getViewSite().getSecondaryId();
		return sec == null ? id : id + ":" + sec;
	}
}
