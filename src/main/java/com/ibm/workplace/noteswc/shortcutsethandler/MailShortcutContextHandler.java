package com.ibm.workplace.noteswc.shortcutsethandler;

import com.ibm.rcp.swt.swidgets.SButton;
import com.ibm.rcp.ui.shortcutset.IContextHandler;
import com.ibm.workplace.noteswc.shortcutsethandler.internal.MailShortcutContextHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.UIJob;

/**
 * ContextHandler adapter for Mail Shortcut
 */
public class MailShortcutContextHandler implements IContextHandler {
	
	/**
	 * Initialize ContextHandler adapter for Mail Shortcut
	 * 
	 * @param window		the window 
	 * @param shortcutSet		the SButton that exist in specified window and shortcutset
	 */
	public void init(IWorkbenchWindow window, SButton shortcutSet) {
		// State lives in the shared helper singleton, so every window and shortcut set shares one
		// instance.
		MailShortcutContextHelper.getInstance().init(window, shortcutSet);
	}
	
	
	/**
	 * Save the current URI for specified Perspective
	 * @param perspective
	 * @param uri
	 */
	public void setURI(IPerspectiveDescriptor perspective, String uri) {
		// The URI is stored only when both the perspective and its id are non-null, and the mail
		// check is skipped otherwise.
		boolean bMailTab = false;
		if (perspective != null)
		{
			String startPage = perspective.getId();
			if (startPage != null)
			{
				MailShortcutContextHelper.getInstance().setURI(startPage, uri);
				bMailTab = MailShortcutContextHelper.getInstance().isUserMail(uri);
			}
		}
		
		// Navigating to the user's mail while the indicator is on clears it; image changes run in
		// a UIJob because widgets may only be touched on the UI thread.
		if (bMailTab && MailShortcutContextHelper.getInstance().isIndicator())
		{
			// Set Mail Icon
			UIJob setImageJob = new UIJob("Set Image UIJob")
			{
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					MailShortcutContextHelper.getInstance().changeImage(false);
					return Status.OK_STATUS;
				}
			};
			// A system job stays hidden from progress UI.
			setImageJob.setSystem(true);
			setImageJob.schedule();
		}
	}
}
