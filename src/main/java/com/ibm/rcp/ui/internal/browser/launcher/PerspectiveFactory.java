/*
 * Builds a perspective that hides the editor area and reserves its space for browser views.
 */
package com.ibm.rcp.ui.internal.browser.launcher;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class PerspectiveFactory implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        // placeholder for the browser views
        String fastViewId = "com.ibm.rcp.ui.browser.launcher.APPBrowserView" + ":*"; //$NON-NLS-1$
        layout.addStandaloneViewPlaceholder(fastViewId,
                IPageLayout.BOTTOM, 1.0f, IPageLayout.ID_EDITOR_AREA, false);
        layout.setEditorAreaVisible(false);
    }

}
