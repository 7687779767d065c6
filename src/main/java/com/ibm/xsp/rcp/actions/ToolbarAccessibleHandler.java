/*
 * When an XSP view part is the active part, moves keyboard focus to its navigation toolbar,
 * choosing the toolbar ID by whether the workbench theme was the one-UI theme when the class
 * loaded.
 */
package com.ibm.xsp.rcp.actions;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.rcp.XspViewPart;
import com.ibm.xsp.rcp.util.RcpUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class ToolbarAccessibleHandler extends AbstractHandler{
	
	/**
	 * Read once when the class loads, so a later theme switch does not change which toolbar ID
	 * execute looks up.
	 */
	private static String themeID = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getId();
	private static boolean socialTheme = StringUtil.equals("com.ibm.oneui.theme", themeID);

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Check for an XSP Viewpart
		IWorkbenchWindow win = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		IWorkbenchPart part = win.getActivePage().getActivePart();
		if(!(part instanceof XspViewPart)){
			return null;
		}

		// Set Focus on the ToolBar
		Control control = null;
		if(socialTheme){
			control = 	RcpUtil.findToolBarControl(win, "oneuitheme.com.ibm.xsp.rcp.NavigationActions");		
		}else{
			control = 	RcpUtil.findToolBarControl(win, "defaulttheme.com.ibm.xsp.rcp.NavigationActions");			
		}
		// If no toolbar is found for the ID, nothing gets focus, and the handler still returns
		// null.
		if (control != null){
			control.forceFocus();
		}
		return null;
	}
}
