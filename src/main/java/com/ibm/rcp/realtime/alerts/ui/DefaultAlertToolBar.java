/*
 * Builds the SWT tool bar for an alert pop-up from one of two sources. When the alert data is an
 * AlertInfo with non-empty action-button data, each MessageEventMenuMap becomes a
 * MessageEventAction button, with a drop-down menu if the map has several entries. Otherwise the
 * action items of the alert data's own tool bar manager are rewrapped. buildToolBar stores the
 * SToolBarManager it creates in a field, and disableToolbar disposes it, so disableToolbar has an
 * effect only after a build. Drop-down menu items post their message event through the
 * MessageProcessor singleton and may close the alert window.
 */
package com.ibm.rcp.realtime.alerts.ui;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.alert.AlertOptions;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.realtime.alerts.AlertButtonAction;
import com.ibm.rcp.realtime.alerts.AlertWindow;
import com.ibm.rcp.realtime.alerts.MessageEventAction;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This class builds the tool bar in an Alert Pop Up window
 *
 */

public class DefaultAlertToolBar {
	
	 protected AlertOptions alertData;
	 protected AlertWindow alertWindow;
	
	/**
	 * Constructor
	 * 
	 * @param alertData  Data that defines the alert pop up
	 * @param alertWindow  Alert pop up window
	 */
	public DefaultAlertToolBar(AlertOptions alertData, AlertWindow alertWindow) {
		this.alertData = alertData;
		this.alertWindow = alertWindow;
	}
	
	/**
	 * Null until buildToolBar creates it; disableToolbar disposes it.
	 */
	private SToolBarManager manager;
	
	/**
	 * Builds the tool bar based on the alert data
	 * 
	 * @param parent  Parent composite
	 * @return  Control for tool bar
	 */
	public Control buildToolBar(Composite parent){
		Vector buttonsData;
		// The assignment inside the condition runs only for AlertInfo data; a null or empty list
		// falls through to the tool-bar-manager branch.
		if (alertData instanceof AlertInfo
				&& (buttonsData = ((AlertInfo)alertData).getActionButtonsData()) != null
				&& buttonsData.size() > 0) {
			
			manager = new SToolBarManager(SWT.FLAT);
			
			for(Iterator i = buttonsData.iterator(); i.hasNext(); ) {
				MessageEventMenuMap menuMap = (MessageEventMenuMap)i.next();
				
				// Null entries are skipped, so a list holding only nulls adds no buttons and makes
				// the method return null below.
				if (menuMap == null) 
					continue;
				
				String defaultText = menuMap.getDefaultOptionText();
				
				int buttonSize;
	
				// A map with several entries gets drop-down style, which later gives the action a
				// menu creator.
				if (menuMap.hasMultipleEntries()) {
					buttonSize = IAction.AS_DROP_DOWN_MENU;
				} else {
					buttonSize = IAction.AS_PUSH_BUTTON;
				}
				
				MessageEventAction action = null;
				
				action = new MessageEventAction(menuMap.getDefaultOptionMessageEvent(),
						buttonSize, menuMap.isCloseShellOnAction());

				
				if (defaultText != null) {
					action.setText(defaultText);
				} 
				
				if(((AlertInfo)alertData).getAlertType() == 0 && ColorCache.isOneUITheme()){
					action.setImageDescriptor(ImageDescriptor.createFromImage(ImageCache.getImage(AlertManagerPlugin.getDefault(),"images/chat_alert_oneui.png")));
				}

				// The tool tip falls back to the default text when no tool tip text is set or it
				// is empty, with mnemonic markers removed in either case.
				if (menuMap.getDefaultOptionToolTipText() != null && menuMap.getDefaultOptionToolTipText().length() > 0) {
					action.setToolTipText(SwtUtils.removeMnemonic(menuMap.getDefaultOptionToolTipText()));
				} else if (defaultText != null) {
					action.setToolTipText(SwtUtils.removeMnemonic(defaultText));
				}
				
				if (buttonSize == IAction.AS_DROP_DOWN_MENU) {
					action.setMenuCreator(buildDropDownMenu(menuMap));
				}
				// The action is given the pop-up's shell and window so it can reach the alert when
				// triggered.
				action.setShell(alertWindow.getAlertShell());
				action.setAlertWindow(alertWindow);
	
				SActionContributionItem button = new SActionContributionItem(action);
				button.setMode(SActionContributionItem.MODE_FORCE_TEXT);
				manager.add(button);
			}
			
			// No buttons were added, so no control is created.
			if (manager.getItems() == null || manager.getItems().length == 0) {
				return null;
			} 
	
			return manager.createControl2(parent);
			
		} else if (alertData instanceof AlertOptions){
			IToolBarManager toolBarManager = alertData.getToolBarManager();
			if(toolBarManager == null)
				return null;
			
			// Returning here, before a new manager is built, leaves the manager field with
			// whatever an earlier build stored.
			if(toolBarManager.getItems().length == 0)
				return null;
			
			manager = new SToolBarManager(SWT.FLAT);
			
			if(toolBarManager != null){
				IContributionItem[] items = toolBarManager.getItems();
				for(IContributionItem item: items){
					// Only ActionContributionItem entries are copied; any other contribution item
					// type is dropped.
					if(item instanceof ActionContributionItem){
						SActionContributionItem button = new SActionContributionItem((ActionContributionItem)item);
						button.setMode(SActionContributionItem.MODE_FORCE_TEXT);
						
						// set the AlertWindow for AlertButtonAction
						if(button.getAction() instanceof AlertButtonAction) {
							((AlertButtonAction)button.getAction()).setAlertWindow(this.alertWindow);
						}
						
						manager.add(button);
					}						
				}
			}
		}
		
		return manager.createControl2(parent);
	}
	
	/**
	 * Disable the tool bar
	 */
	public void disableToolbar() {
		if(manager !=null){
			manager.dispose();
		}
	}

	/**
	 * Builds a drop down menu
	 * 
	 * @param menuMap The menu map data from which to create the drop down menu
	 * @return  The menuCreator object
	 */
	protected IMenuCreator buildDropDownMenu(final MessageEventMenuMap menuMap) {

		return new IMenuCreator() {
			Menu cachedMenu;
			// A menu requested from a parent menu is created on that menu's shell.
			public Menu getMenu(Menu parent) {
				return getMenu(parent.getShell());
			}

			public Menu getMenu(Control parent) {
				// Each call builds a new menu, and cachedMenu keeps only the latest one, which is
				// the one dispose releases.
				cachedMenu = new Menu(parent);
				
				// Keys are sorted in natural String order, so an item "Call" appears above
				// "Reply".
				TreeSet set = new TreeSet(menuMap.keySet());
				for(Iterator i = set.iterator(); i.hasNext(); ) {
					final String itemName = (String) i.next();
					MenuItem item = new MenuItem(cachedMenu, SWT.PUSH);
					if (itemName != null) {
						item.setText(itemName);
					}
					
					item.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// The event is looked up by item name at selection time; the alert is
							// closed only after its event has been posted.
							if (menuMap.getMessageEvent(itemName) != null) {
								MessageProcessor.getInstance().postMessageEvent(menuMap.getMessageEvent(itemName));
								if (menuMap.isCloseShellOnAction(itemName)) {
									alertWindow.closeAlert();									
								}
							}
						}
					});
				}
				return cachedMenu;
			}

			public void dispose() {
				if (cachedMenu != null && !cachedMenu.isDisposed()) {
					cachedMenu.dispose();
				}
			}

		};
	}
}
