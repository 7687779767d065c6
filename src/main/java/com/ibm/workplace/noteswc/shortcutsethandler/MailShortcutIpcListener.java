package com.ibm.workplace.noteswc.shortcutsethandler;

import com.ibm.rcp.ui.shortcutset.ShortcutManager;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.shortcutsethandler.internal.MailShortcutContextHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.progress.UIJob;

/**
 * Handle the event when new mail is received
 */
public class MailShortcutIpcListener implements IpcListener {

	/**
	 * Log messages are built only when FINEST is enabled, so the string concatenation costs
	 * nothing otherwise.
	 */
	private static final Logger s_logger = NotesWcLogger.get();
	/**
	 * Handle the event when new mail is received, if necessary, change the icon
	 */
	public void handleEvent(IpcEvent event) {
        // 800 is the new mail event
        if ((event.type == 800) && !ShortcutManager.getInstance().isShortcutDisabled())
        {
    		if (s_logger.isLoggable(Level.FINEST)) {
    			s_logger.log(Level.FINEST, "Receive New mail event in MailShortcutIpcListener");
    		}
            // Does nothing when the indicator is already on, so repeated new-mail events schedule
            // no further jobs.
            if(!MailShortcutContextHelper.getInstance().isIndicator())
            {
    			// Check to see if the active perspective is the mail perspective/tab
            	IPerspectiveDescriptor perspective = MailShortcutContextHelper.getInstance().getActivePerspective();
    			// This stays false when there is no active perspective, id or stored URI match, so
    			// the indicator is turned on in those cases.
    			boolean bMailTab = false;
    			if(perspective!=null)
    			{
    				String startPage = perspective.getId();
    				if (startPage!=null)
    				{
    					// Uses the URI last saved for this perspective by
    					// MailShortcutContextHandler.setURI.
    					String uri = MailShortcutContextHelper.getInstance().getURI(startPage);
    					bMailTab = MailShortcutContextHelper.getInstance().isUserMail(uri);
    				}
    			}
    			if (s_logger.isLoggable(Level.FINEST)) {
    				s_logger.log(Level.FINEST, "Is user mail tab:"+bMailTab);
    			}
    			// If the active perspective is not the mail perspective then turn on the indicator
    			if(!bMailTab)
    			{
    				// Widget changes must happen on the UI thread, while IPC events may arrive on
    				// another thread.
    				UIJob setImageJob = new UIJob("Set Image UIJob")
    				{
    					public IStatus runInUIThread(IProgressMonitor monitor)
    					{
    						MailShortcutContextHelper.getInstance().changeImage(true);
    						return Status.OK_STATUS;
    					}
    				};
    				setImageJob.setSystem(true);
    				setImageJob.schedule();
    			}
            }
        }
	}
}
