/*
 * Posts a text to the status line of the view or editor that is active when the UI thread runs the
 * queued task. The caller does not wait.
 */
package com.ibm.designer.domino.menus.debug;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Shows a message on the status line of the active workbench part, on the UI thread.
 */
public class StatusbarMessageManager {

    public static void postMessage(final String message) {
        // Without a running workbench there is no display to queue on, so the message is dropped.
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                // Each step may find nothing active (no window, page or part). The chain then ends
                // in null and no message is shown.
                IWorkbenchPage page = window == null ? null : window.getActivePage();
                IWorkbenchPart part = page == null ? null : page.getActivePart();
                if (part instanceof IViewPart) {
                    ((IViewPart) part).getViewSite().getActionBars().getStatusLineManager().setMessage(message);
                } else if (part instanceof IEditorPart) {
                    ((IEditorPart) part).getEditorSite().getActionBars().getStatusLineManager().setMessage(message);
                }
            }
        });
    }
}
