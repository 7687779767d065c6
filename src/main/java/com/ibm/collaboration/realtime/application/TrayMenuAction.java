/*
 * Models one system tray menu entry as a JFace action that either wraps an IActionDelegate or
 * holds a MenuManager of child actions as a submenu. Running the entry forwards to the delegate,
 * its text is the stored label, and its image is resolved from the plugin id and icon path. For
 * submenus, getMenuCreator lazily builds one creator whose SWT menu is rebuilt from the manager's
 * current items each time it is requested. As a menu listener, it re-announces its enablement
 * before a menu shows so bound UI re-reads isEnabled.
 */
package com.ibm.collaboration.realtime.application;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * An specialized action that represents a tray menu item.
 */
class TrayMenuAction extends Action implements IMenuListener{
	
	private IActionDelegate actionDelegate;
	private final String id;
	private String pluginId;
	private String icon;
	private final String label;
	private final String path;
	/**
	 * Set only by the label-only constructor; the delegate constructors leave it null, so
	 * getMenuCreator then has no submenu to build.
	 */
	MenuManager menuManager;
	IMenuCreator menuCreator;
	/**
	 * The last SWT submenu built by getMenu(Menu); each new request disposes it before replacing
	 * it, and the creator's dispose releases it.
	 */
	Menu menu;
	
	public IActionDelegate getActionDelegate() {
		return actionDelegate;
	}

	/**
	 * Builds a submenu container with drop-down style; child actions are appended later through
	 * addAction.
	 */
	TrayMenuAction(String id, String label, String path)
	{
		super(label,AS_DROP_DOWN_MENU);
		this.id = id;
		this.label = label;
		this.path = path;
		menuManager = new MenuManager(label);
	}
	
	void addAction(Action a){
		menuManager.add(a);
	}
	
	/**
	 * We need to override getMenuCreator if our contribution is a submenu.
	 * For contributions whose delegate is a pulldown delegate, let the
	 * super class handle it.
	 */
	public IMenuCreator getMenuCreator() {	
		if (actionDelegate instanceof IWorkbenchWindowPulldownDelegate2)
			return super.getMenuCreator(); 
		// The creator is built once and then reused; when menuManager is null and the delegate is
		// not a pulldown delegate, the still-null field is returned.
		if(menuCreator==null && menuManager!=null)
		{
			menuCreator = new IMenuCreator() {

				public Menu getMenu(Control parent) {
					return menuManager.createContextMenu(parent);
				}

				public void dispose() {
					if (menu!=null){
						menu.dispose();
					}
				}

				public Menu getMenu(Menu parent) {
					if (menu!=null){
						menu.dispose();
					}
					menu=new Menu(parent);
					IContributionItem[] items = menuManager.getItems();
					if(items!=null)
					{
						for (int i = 0; i < items.length; ++i) {
							// Index -1 appends each item in order, so the new menu is a fresh copy
							// of the manager's current contents.
							items[i].fill(menu,-1);
						}
					}
					return menu;
				}
			};
		}
		return menuCreator;
	}
	
	/**
	 * Leaves the Action style at its default and passes no text to the superclass; getText
	 * supplies the label instead.
	 */
	TrayMenuAction(IActionDelegate actionDelegate, String id, String pluginId,
			String icon, String label, String path)
	{
		this.actionDelegate=actionDelegate;
		this.id = id;
		this.pluginId = pluginId;
		this.icon = icon;
		this.label = label;
		this.path = path;
	}
	
	TrayMenuAction(IActionDelegate actionDelegate,boolean asDropdown, String id, String pluginId,
			String icon, String label, String path)
	{
		super(label, AS_DROP_DOWN_MENU);
		this.actionDelegate=actionDelegate;
		this.id = id;
		this.pluginId = pluginId;
		this.icon = icon;
		this.label = label;
		this.path = path;
	}

	public String getId(){
		return id;
	}
	
	public String getPath(){
		return path;
	}
	
	public String getPluginId(){
		return pluginId;
	}	
	
	public ImageDescriptor getImageDescriptor(){
		if(icon==null) {
			return null;
		}
		return AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, icon);
	}
	
	/**
	 * The delegate receives a null IAction argument; with no delegate, as for a plain submenu
	 * container, running does nothing.
	 */
	public void run(){
		if(actionDelegate!=null){
			actionDelegate.run(null);	
		}
	}
	
	public String getText(){
		return label;
	}
	
    /**
	 * Returns the result of the delegate's system tray enablement check
	 * when the delegate is an <code>ISystemTrayActionDelegate</code>,
	 * otherwise <code>true</code>.
     */
    public boolean isEnabled() {
       if(actionDelegate instanceof ISystemTrayActionDelegate){
    	   return ((ISystemTrayActionDelegate)(actionDelegate)).checkSystemTrayEnable();  
       }
   	return true;
    }
    
    /**
     * Fires ENABLED with null old and new values so listeners refresh their state by calling
     * isEnabled, which asks the delegate again.
     */
    public void menuAboutToShow(IMenuManager manager) {
    	 isEnabled();
    	 firePropertyChange(ENABLED, null, null);
	}
}
