/*
 * A toolbar action that is also its own menu creator. It builds a menu with a chat entry, an
 * invite-others entry and, when that action is registered, an instant-meeting entry, each running
 * the call action found by its id. Both getMenu overloads share the single menu field: each
 * disposes the previous menu, creates a new one, attaches the submenu listener and fills it.
 * populateMenu positions the menu under the tool item and makes it visible, so building the menu
 * also opens it. When the menu is shown as a submenu, the listener discards its items and rebuilds
 * them, so enabled states are read again each time.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;

public class ToolBarOtherActions extends CallAction implements IMenuCreator {

	public ToolBarOtherActions() {
		// Registering itself as the menu creator makes the getMenu overloads supply this action's
		// menu.
		setMenuCreator(this);
		super.setId(ToolBarOtherActions.ACTION_ID);
	}
	
	public final static String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.ToolBarOtherActions";
	
	public void run() {
		Rectangle bounds = getToolItemBounds();
		
		// getMenu already positions and shows the menu; run repeats the placement only when both
		// the bounds and the menu exist.
		Menu menu = getMenu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		if(null != bounds && null != menu) {
			menu.setLocation(bounds.x, bounds.y + bounds.height);
			menu.setEnabled(true);
		}
	}

	@Override
	public String getText() {
		return SwtUtils.removeMnemonic(Messages.other_actions);
	}
	
	@Override
	public boolean isVisible() {
		return ActionUtils.isOtherActionsVisible(getCall());
	}
	
	@Override
	public boolean isEnabled() {
		if (!super.isEnabled()) {
			return false;
		}
		return ActionUtils.isOtherActionsEnabled(getCall());
	}

	
	/**
	 * We need to check whether the menu should be visible or not before getting
	 * the menu
	 */
	@Override
	public boolean isVisible(boolean enabled) {
		// The enabled argument is ignored; visibility depends only on the call.
		return ActionUtils.isOtherActionsVisible(getCall()) ;
	}
	
	
	private Menu menu = null;

	public Menu getMenu(Control parent) {
		
		// Only one menu is kept alive at a time, and the old one is disposed before it is
		// replaced.
		if (menu != null) {
			menu.dispose();
		}		
		
		menu = new Menu(parent);
		initMenu();
		populateMenu(menu);
		return menu;
			}
	
	private void populateMenu(final Menu menu) {

		// Unlike the instant-meeting entry, the chat and invite lookups are used without a null
		// check, so both actions must be registered.
		final CallAction chatAction = getActionForMenuItem("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarChat");
		MenuItem item = new MenuItem(menu, SWT.CASCADE);
		item.setText(chatAction.getMenuText());
		item.setEnabled(chatAction.isEnabled());
		item.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				chatAction.run();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	
			
		//action to invite others that will send an InviteEvent
		final CallAction inviteAction = getActionForMenuItem("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarInviteOthers");
		item = new MenuItem(menu, SWT.CASCADE);
		item.setText(inviteAction.getMenuText());			
		item.setEnabled(inviteAction.isEnabled());
		item.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				inviteAction.run();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});		
		
		
		final CallAction instantMeetingAction = getActionForMenuItem("com.ibm.collaboration.telephony.ui.meetings.call.ui.actions.ToolBarInstantMeeting");
		// The instant-meeting action may be absent, and then its entry is left out.
		if (instantMeetingAction != null) {
			item = new MenuItem(menu, SWT.CASCADE);
			item.setText(instantMeetingAction.getMenuText());			
			item.setEnabled(instantMeetingAction.isEnabled());
			item.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					instantMeetingAction.run();
				}
				public void widgetDefaultSelected(SelectionEvent e) {}
			});		
		}

		// The menu's top-left is placed at the bottom-left of the tool item. For example, bounds
		// (100,20,24,24) give (100,44).
		Rectangle bounds = getToolItemBounds();
		if (null != bounds) {
			menu.setLocation(bounds.x, bounds.y + bounds.height);
		}
		menu.setVisible(true);
	}
	
	
	private void initMenu() {
		menu.addMenuListener(new MenuListener() {
			
			public void menuShown(MenuEvent e) {
				// If populating the submenu
		        if (e.getSource() instanceof Menu) {
		            // Items are rebuilt only when the shown menu has a parent menu, that is, when
		            // it is used as a cascading submenu.
		            if (((Menu)e.getSource()).getParentMenu() != null) {
		        		// Remove all existing items
		        		MenuItem[] items = menu.getItems();
		        		for (int i = 0; items != null && i < items.length; i++) {
		        			items[i].dispose();
		        		}
		        		populateMenu(menu);
		            }
		        }
			}
			
			public void menuHidden(MenuEvent e) {}
		});
	}
	
	
	// IMenuCreator
	public Menu getMenu(Menu parent) {
		// This works like the Control overload, but the new menu is a child of a Menu, so the
		// submenu branch of the listener applies to it.
		if (menu != null) {
			menu.dispose();
		}
		menu = new Menu(parent);
		initMenu(); // Add the menu listener so that the menu is dynamic
		populateMenu(menu); // Add the menu items
		return menu;
	}
	
	public Menu getMenu(){
		// Returns null until one of the getMenu overloads has run.
		return this.menu;
	}
}
