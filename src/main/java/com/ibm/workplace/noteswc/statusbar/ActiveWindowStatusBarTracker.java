/*
 * Keeps NotesStatusBarManager's static shortcuts (communication, security, sig_encrypt, progress
 * and s_statusLineMgr) aimed at the active window's status bar by installing one workbench window
 * listener when run is called. Opening a window attaches the shared perspective listener and
 * builds that window's status bar items. Closing a window removes the perspective listener and the
 * window's entry in s_windowMap. Activating a window copies its items into the statics. All shared
 * state lives in NotesStatusBarManager's static fields, so this class holds only the workbench.
 */
package com.ibm.workplace.noteswc.statusbar;

import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

class ActiveWindowStatusBarTracker implements Runnable
{		
	private final IWorkbench workbench;
	
	ActiveWindowStatusBarTracker (final IWorkbench workbench){
  	this.workbench = workbench;
  }
	
	/**
	 * Keeps the manager's static shortcuts pointing at the status bar items of whichever window is
	 * active.
	 */
	public void run()
	{
		workbench.addWindowListener(
            new IWindowListener()
            {
                public void windowActivated(IWorkbenchWindow window)
                {
                    // A window with no entry in s_windowMap yields null here, and the shortcuts
                    // then keep pointing at the previously active window's items.
                    NotesStatusBarManager.WindowStatusBar bar = (NotesStatusBarManager.WindowStatusBar) NotesStatusBarManager.s_windowMap.get(window);
                    if (bar != null)
                    {
                        NotesStatusBarManager.communication = bar.getCommunicationItem();
                        NotesStatusBarManager.security = bar.getSecurityItem();
                        NotesStatusBarManager.sig_encrypt = bar.getSigEncryptItem();
                        NotesStatusBarManager.progress = bar.getProgressIndicatorItem();
                        NotesStatusBarManager.s_statusLineMgr = bar.getStatusLineManager();
                    }
                }

                public void windowClosed(IWorkbenchWindow window) {
                    // Removing the window from the map stops later progress updates from reaching
                    // its disposed status bar.
                    window.removePerspectiveListener(NotesStatusBarManager.perspectiveListener);
                    NotesStatusBarManager.s_windowMap.remove(window);
                }

                public void windowDeactivated(IWorkbenchWindow window)
                {
                }

                public void windowOpened(IWorkbenchWindow window) {

                    window.addPerspectiveListener(NotesStatusBarManager.perspectiveListener);
                    NotesStatusBarManager.addNotesStatusBarItems(window);
                }
            }
    );
	}
}
