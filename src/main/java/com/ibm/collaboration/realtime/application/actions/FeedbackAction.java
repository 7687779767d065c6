/*
 * Opens the feedback form in a browser window when the action runs. The delegate's lifecycle
 * methods are empty, so run only forwards to the static openURL. Other code can also call openURL
 * directly, without an action instance.
 */
package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * simple feedback action
 *
 */
public class FeedbackAction implements IWorkbenchWindowActionDelegate
{
    /** */
    public static final String ACTION_ID = FeedbackAction.class.getName();

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose()
    {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow
     * )
     */
    public void init(IWorkbenchWindow window)
    {
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action)
    {
		// Nothing from the action or its window is used, so the same page opens on every run.
		openURL();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action
     * .IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
    }

    /**
     * Open a simple browser.
     */
    public static void openURL()
    {
        // The title is the localized feedback label followed by a fixed product suffix.
        final String title = Messages.Feedback + " - Sametime"; //$NON-NLS-1$
        // The address and its query parameters are fixed and go to the browser launcher unchanged,
        // so editing them here changes the page for every caller of openURL.
        final String url = "http://www.feedback.example/ldd/doc/cct/nextgen.nsf/feedback_choice?OpenForm&Context=hlpmenu+st+notitle+8.5"; //$NON-NLS-1$
        ExplorerWindow.launchBrowser(title, url);
	}
}
