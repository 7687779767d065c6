package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.Call;

import org.eclipse.swt.widgets.Menu;

/**
 * The CallActionModifyDelegate is a plug-in interface intended to allow UI's in 
 * the telephony infrastructure to be modified by other services.
 * 
 * In keeping the call UI's as generic as possible, the widget hierarchy doesn't
 * become cluttered with identifying information from apps which use call UI.
 * 
 * There are two types of callouts:
 * - call action modifier, which is a plug-in to a CallAction
 * - menu item creation call out, which is a plug-in used only for menu
 *   actions that are created via a call action
 */
public abstract class CallActionModifyDelegate implements CallActionDelegate
{

	/**
	 * Default run action will invoke the call action.
	 * 
	 * @param action is the call action in question
	 * @param call is the underlying call
	 */
	public void run(CallAction action, Call call)
	{
		// The default runs the action unchanged; subclasses override it to wrap or replace that
		// behaviour.
		action.run();
	}

	/**
	 * Callback to add menu items.
	 * 
	 * @param action is the owning main menu 
	 * @param addTo is the menu to which the menu items can be added.
	 */
	public void addMenuItems(CallAction action, Menu addTo)
	{
		// nothing in default case.
	}
	
	/**
	 * Check if enabled or disabled.  If no change, returns the 
	 * default. 
	 * 
	 * @param action is the owning main menu 
	 * @return true for enabled, false for disabled
	 */
	public boolean isEnabled(CallAction action)
	{
		// The default passes the action's own state through unchanged; isVisible does the same.
		return action.isEnabled();
	}

	/**
	 * Check if visible or hidden.  If no change, returns the 
	 * default. 
	 * 
	 * @param action is the owning main menu 
	 * @return true for visible, false for hidden
	 */
	public boolean isVisible(CallAction action)
	{
		return action.isVisible();
	}

}
