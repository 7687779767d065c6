package com.ibm.rcp.realtime.alerts;

import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;

import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Creates a drop down menu for an alert button. Each MessageEvent in the MessageEventMenuMap
 * becomes a menu item labelled with its associated name, ordered by name.
 */
public class MessageEventMenuCreator implements IMenuCreator {
	/**
	 * Once built, the menu reflects the map's contents at that time; later changes appear only on
	 * the next getMenu call.
	 */
	private MessageEventMenuMap menuMap = null;
	private MessageEventAction parentAction = null;
	private MenuManager mm =null;
	private Menu cachedMenu = null;
	
	/**
	 * 
	 * @param menuMap - map of MessageEvent and associated user defines name used for drop down menu
	 * @param parentAction - used to link alert window to each menu item action
	 */
	public MessageEventMenuCreator(MessageEventMenuMap menuMap, MessageEventAction parentAction){
		this.menuMap = menuMap;
		this.parentAction = parentAction;
	}
	
	/**
	 * 
	 * @return the newly created menu
	 */
	public Menu getMenu(Control control) {
		// A new manager is made on each call, and the one made before is not disposed here;
		// dispose() only frees the latest manager and menu.
		mm = new MenuManager();
		
		// The TreeSet sorts names in natural String order. A null key would throw here, so later
		// null checks on name never see one.
		TreeSet<String> itemOrder = new TreeSet(menuMap.keySet());
		Iterator<String> it = itemOrder.iterator();
		while(it.hasNext()){
			final String name = it.next();
			MessageEventAction ma = new MessageEventAction(menuMap.getMessageEvent(name),
					Action.AS_PUSH_BUTTON, menuMap.isCloseShellOnAction());
			if(name != null){
				ma.setText(name);
			}
			// Items share the parent's alert window, so choosing one can close the same alert the
			// button belongs to.
			if(parentAction != null){
				ma.setAlertWindow(parentAction.getAlertWindow());
			}
			mm.add(ma);
			
		}
		cachedMenu = mm.createContextMenu(control);
		return cachedMenu;
	}
	
	/**
	 * Called to do cleanup
	 */
	public void dispose() {
		if(cachedMenu != null && !cachedMenu.isDisposed()){
			cachedMenu.dispose();
		}
		if(mm != null){
			mm.dispose();
		}
	}
	
	/**
	 * 
	 * @return the newly created menu for the shell of the given menu
	 */

	public Menu getMenu(Menu menu) {
		// For a cascading menu, the new menu is created on the parent menu's shell.
		return getMenu(menu.getShell());
	}

}
