/*
 * Feeds launch context to the single static handler held by BrowserURLContributionItem, and only
 * for URL items. A pre-launch records the window. A new-window pre-launch sets mode 2, which the
 * handler turns into flag 1. A normal post-launch resets the mode to 0, but a new-window
 * post-launch leaves it as it is.
 */
package com.ibm.rcp.ui.internal.browser.launcher;

import com.ibm.rcp.ui.launcher.ILauncherListener;
import com.ibm.rcp.ui.launcher.LauncherEvent;

public class BrowserURLContributionItemListener 
	implements ILauncherListener {

	public void preLaunchItem(LauncherEvent e)
	{
		if(e.getLauncherContributionItem() instanceof BrowserURLContributionItem)
		{
			BrowserUrlLauncherHandler hl = 
				BrowserURLContributionItem.urlLauncherItemHandler;
			if(hl != null)
			{
				hl.setWindow(e.getWindow());
			}
		}
	}

	public void postLaunchItem(LauncherEvent e)
	{
		if(e.getLauncherContributionItem() instanceof BrowserURLContributionItem)
		{
			BrowserUrlLauncherHandler hl = 
				BrowserURLContributionItem.urlLauncherItemHandler;
			if(hl != null)
			{
				hl.setLaunchMode(0);
			}
		}
	}

	
	public void preLaunchItemInNewWindow(LauncherEvent e)
	{
		if(e.getLauncherContributionItem() instanceof BrowserURLContributionItem)
		{
			BrowserUrlLauncherHandler hl = 
				BrowserURLContributionItem.urlLauncherItemHandler;
			if(hl != null)
			{
				hl.setLaunchMode(2);
			}
		}
	}

	
	
	public void postLaunchItemInNewWindow(LauncherEvent e)
	{
	}
}
