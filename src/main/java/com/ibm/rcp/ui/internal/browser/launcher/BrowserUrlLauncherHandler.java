package com.ibm.rcp.ui.internal.browser.launcher;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;

//Extending AbstractHandler for execution
class BrowserUrlLauncherHandler extends AbstractHandler
{
    // Needs to know which window wants to launch a URL
    private IWorkbenchWindow window;
    // Needs to know whether to open a new window or not.
    private int launchMode = 0;


    public Object execute(ExecutionEvent event) throws ExecutionException 
    {
        // The URL is read under the same parameter name the contribution item uses.
        String url = event.getParameter(BrowserURLContributionItem.URL_ITEM_ATTRIBUTE_URL);

		int flag = BrowserLauncherImpl.STYLE_DEFAULT;
		
		// Launch mode 2 means open in a new window
		if (launchMode == 2) {
			// Launch mode 2 maps to flag 1; any other mode keeps STYLE_DEFAULT (0).
			flag = 1;
		}
        // The window is whatever preLaunchItem last set, and may still be null if that hook never
        // ran.
        BrowserLauncherImpl.getInstance().launchURLasDefault(url, window, flag);
        return null;
    }

    public void setWindow(IWorkbenchWindow win)
    {
    	window = win;
    }

    public void setLaunchMode(int mode)
    {
    	launchMode = mode;
    }
}
