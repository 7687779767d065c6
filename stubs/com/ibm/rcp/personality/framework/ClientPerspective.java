/*
 * Stand-in for the client platform's window layout: an empty perspective without editor area, filled by the
 * views that the client's parts contribute.
 */
package com.ibm.rcp.personality.framework;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class ClientPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
	}
}
