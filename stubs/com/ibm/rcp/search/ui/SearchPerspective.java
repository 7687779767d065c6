/* Stand-in for the client platform's com.ibm.rcp.search.ui.SearchPerspective (outside code that cannot be had): called members only. */
package com.ibm.rcp.search.ui;

import org.eclipse.jface.action.IAction;

public class SearchPerspective {

	public static void showViewInPerspective(String p0, String p1, int p2, IAction p3) {
	}

	public static void setPerspectiveTitle(String p0) {
	}
}
