/*
 * A drop-down action whose menu lists the palette profiles. The menu is rebuilt on each getMenu
 * call from the workspace profile names, skipping empty names, sorted case-insensitively, with the
 * active profile checked. When the workspace has no profiles, the menu holds a single entry for
 * the default profile.
 */
package com.ibm.designer.domino.xsp.palette;

import com.ibm.commons.iloader.node.comparators.StringComparator;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class XSPShowPaletteProfilesAction extends Action implements IMenuCreator {
	
	public XSPShowPaletteProfilesAction() {
		
		super(ResourceHandler.getString("XSPShowPaletteProfilesAction.PaletteProfiles"));
		setMenuCreator(this);
	}
	
	public void dispose() {
		//do nothing
	}

	public Menu getMenu(Control parent) {
		
		Menu menu = new Menu(parent);
		
		return createMenu(menu);
	}

	public Menu getMenu(Menu parent) {
		
		Menu menu = new Menu(parent);
		
		return createMenu(menu);
	}
	
	private Menu createMenu(Menu parent) {
		
		String[] profileNamesArray = PaletteProfileUtils.getProfilesNamesArrayFromWorkspace();
		
		if (profileNamesArray != null && profileNamesArray.length > 0) {
			
			// Sized for every name, although empty names are skipped below.
			ArrayList<ActionContributionItem> menuItems = new ArrayList<ActionContributionItem>(profileNamesArray.length);
			
			for (int i=0; i<profileNamesArray.length; i++) {
				
				String profile = profileNamesArray[i];
				
				if (StringUtil.isNotEmpty(profile)) {
					
					PaletteProfileSubMenuAction action = new PaletteProfileSubMenuAction(profile);
					action.setText(profile);
					
					// Compared on each pass, so a change of active profile shows the next time the
					// menu opens.
					if (StringUtil.equals(profile, PaletteProfileUtils.getActiveProfile())) {
						action.setChecked(true);
					}
					
					menuItems.add(new ActionContributionItem(action));
				}
			}
			
			// Sorting uses each action's text, which is the profile name, so "alpha", "Beta" and
			// "gamma" appear in that order whatever the case.
			Collections.sort(menuItems, new Comparator<ActionContributionItem>() {
				
				public int compare(ActionContributionItem cp1, ActionContributionItem cp2) {
					
					String name1 = cp1.getAction().getText();
					String name2 = cp2.getAction().getText();
					
					return StringComparator.comparatorIgnoreCase.compare(name1, name2);
				}
			});
			
			Iterator<ActionContributionItem> it = menuItems.iterator();
			
			ActionContributionItem i;
			
			while(it.hasNext()) {
				i = it.next();
				// An index of -1 appends each item at the end of the menu, so the sorted order is
				// kept.
				i.fill(parent, -1);
			}
			
		} else {
			
			// Handles both a null and an empty workspace list, so the menu always has at least one
			// entry.
			String name = PaletteProfileUtils.getDefaultProfileName();
			
			PaletteProfileSubMenuAction action = new PaletteProfileSubMenuAction(name);
			action.setText(name);
			
			if (StringUtil.equals(name, PaletteProfileUtils.getActiveProfile())) {
				
				action.setChecked(true);
			}
			
			new ActionContributionItem(action).fill(parent, -1);
		}
		
		return parent;
	}
}
