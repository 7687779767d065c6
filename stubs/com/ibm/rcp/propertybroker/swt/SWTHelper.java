/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.swt;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** Names views the way wires name their target entities. */
public class SWTHelper {
	/** The view's id, with ":" and its secondary id when it has one. */
	public static String getFullViewID(IViewPart view) {
		String id = view.getViewSite().getId();
		String sec = view.getViewSite().getSecondaryId();
		return sec == null ? id : id + ":" + sec;
	}

	/** The open view of the workbench whose full id (see getFullViewID) is fullId, or null. */
	public static IViewPart locateView(String fullId) {
		if (fullId == null || !PlatformUI.isWorkbenchRunning())
			return null;
		for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows())
			for (IWorkbenchPage p : w.getPages())
				for (IViewReference r : p.getViewReferences()) {
					String id = r.getSecondaryId() == null ? r.getId() : r.getId() + ":" + r.getSecondaryId();
					if (fullId.equals(id))
						return r.getView(true);
				}
		return null;
	}
}
