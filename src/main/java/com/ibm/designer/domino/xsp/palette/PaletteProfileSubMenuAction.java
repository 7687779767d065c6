/*
 * Menu action for one palette profile: running it makes that profile active in the palette, then
 * notifies the preference manager of the change.
 */
package com.ibm.designer.domino.xsp.palette;

import com.ibm.designer.domino.preferences.DominoPreferenceManager;

import org.eclipse.jface.action.Action;

public class PaletteProfileSubMenuAction extends Action 
{
	private	String	_paletteProfileName;
	
	public PaletteProfileSubMenuAction(String menuName)
	{
		_paletteProfileName	= menuName;
	}
	public	void	run()
	{
		PaletteProfileUtils.setProfileActiveInPalette(_paletteProfileName);
		DominoPreferenceManager.getInstance().notifyActivatePaletteProfile();
	}	
}
