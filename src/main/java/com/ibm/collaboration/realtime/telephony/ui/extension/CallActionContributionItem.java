package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.rcp.jface.action.SActionContributionItem;

import org.eclipse.jface.action.IAction;

/**
 * Call window specific SActionContributionItem that calls dispose on the CallAction directly
 * This is done because the MenuManagers automatically call remove which call dispose on individual menu items
 * but the CallAction may not be in a menu or its MenuManager may not yet have the CallAction as the parent
 * and so it won't get called. 
 *
 */
public class CallActionContributionItem extends SActionContributionItem{

	public CallActionContributionItem(IAction action){
		super(action);
	}
	
	public void dispose(){
		// Disposing the CallAction here too covers actions that were never added to a menu, whose
		// MenuManager would not dispose them.
		super.dispose();
		IAction action = getAction();
		if(action instanceof CallAction){
			((CallAction) action).dispose();
		}
	}
}
