package com.ibm.workplace.noteswc.listeners;

import com.ibm.rcp.topology.Navigation;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.action.OpenInNewWindowAction;
import com.ibm.workplace.noteswc.views.NotesView;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * A single menu listener shared by tracked tab menus; for each menu it sets the visibility and
 * enablement of the "open in new window" and "open in Designer" items.
 */
public class TabMenuListener implements IMenuListener {

    private static TabMenuListener s_menuListener;
	
	//Stores menu managers -> workbench window pairs
    private static final Hashtable s_menuManagers   = new Hashtable(2);
    
    /**
     * Maps a perspective id to its NotesView. menuAboutToShow reads it to find the view context
     * behind a tab.
     */
    private static Hashtable _perspContextMap = new Hashtable(5); 
    
    //These names are used to denote different values in the menu
    private static final String IS_GROUPTAB= "IS_GROUPTAB";
    private static final String PERSPECTIVE_ID= "PERSPECTIVE_ID";
	
    /**
     * Get an instance of TabMenuListener.  Only
     * one is necessary for the entire plugin
     * 
     * @return TabMenuListener
     */
    public static IMenuListener getInstance() {
        if (s_menuListener == null) {
            s_menuListener = new TabMenuListener();
        }
        return s_menuListener;
    }
    
    /**
     * Add a menu manager to be tracked.
     * 
     * @param menuManager - The menu manager object
     * @param window - The IWorkbenchWindow that the menu manager is in
     * 
     */
    public static void addMenuManager(IMenuManager menuManager, IWorkbenchWindow window) {
        // A manager is registered once; adding it again keeps the first window.
        if (!s_menuManagers.containsKey(menuManager)) {
            menuManager.addMenuListener(TabMenuListener.getInstance());
            s_menuManagers.put(menuManager, window);
        }
    }
    
    /**
     * Removes the menu manager associated with the given window from our
     * tracking and from the table of menu managers.
     * 
     * @param window - workbench window that the manager is associated with
     */
    public static void removeMenuManager(IWorkbenchWindow window) {
        
        Enumeration enu = s_menuManagers.keys();
        IMenuManager manager = null;
        
        //Iterate through the maps searching for the menu manager 
        //associated with the given workbench window
        while (enu.hasMoreElements()) {
           
            Object key = enu.nextElement();
            Object value = s_menuManagers.get(key);
            
            // Only the first manager found for the window is removed.
            if (window.equals(value)) {
                
                manager = (IMenuManager)key;
                break;
            }//if
        }//while
        
        //If the manager was found in the map it should be removed
        if (manager != null) {
            
            manager.removeMenuListener(TabMenuListener.getInstance());
            s_menuManagers.remove(manager);
        }//if
    }
  
    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
     */
    public void menuAboutToShow(IMenuManager manager) {
    	// Make sure we know about this manager - otherwise, we can't really do
        // much with it.
        if (!s_menuManagers.containsKey(manager)) {
        	return;
        }
        
        Menu menu = ((MenuManager)manager).getMenu();
       
        if (menu == null) {
        	return;
        }
        
        NotesViewContext viewContext = null;
        NotesView view = null;
        
        boolean caiPerspective = false;
        
        /* The group tab indication comes from the menu's data;
         * group tabs never show "open in new window".
         */
        Object isGroupTab = menu.getData(IS_GROUPTAB);
        boolean showOpenInNewWindow = true;
        String perspectiveId = (String) menu.getData(PERSPECTIVE_ID);
        
        if (isGroupTab != null) {
            // A group tab flag of "true" hides the item; a missing flag leaves it shown.
            showOpenInNewWindow = !Boolean.valueOf(isGroupTab.toString()).booleanValue();
        }

        if (menu != null && perspectiveId != null) {
            
            // Restored or lazy-loaded perspectives have no live view, so the item is hidden.
            if (NoteswcPlugin.isRestoredPerspective(perspectiveId) || 
                    NoteswcPlugin._lazyLoadUrlTable.get(perspectiveId) != null ) {
                
                showOpenInNewWindow = false;
            } else {
                
                if ( "com.ibm.workplace.noteswc.homepage.perspective".equalsIgnoreCase(perspectiveId) ) {
                    	
                    showOpenInNewWindow = false;
                } else {
                    
                    view = (NotesView) _perspContextMap.get(perspectiveId);
                    
                    if ( view!=null ) {
                        
                    	viewContext = view.getContext();
                    	
                        // Views with location 4 cannot be opened in a new window.
                        if ( viewContext.hasLocation( 4 )) {
                            
                        	showOpenInNewWindow = false;
                        }//if
                    }//if
                        
                    Navigation topologyNav = (NoteswcPlugin.getDefault()).getTopologyHandler().getNavigation(perspectiveId);
                    if ( topologyNav != null ) {
                        // A topology navigation entry marks a CAI perspective, which does not need
                        // a view context to show the item.
                        caiPerspective = true;
                    }//if
                }//if
            }//if
        }//if
               
        // Find the Open in New Window menu item in the manager
        IContributionItem openInNewWindowItem = manager.find("openInNewWindow");
        
        if ( openInNewWindowItem != null ) {
            
            boolean visible = false;
            boolean changeMenuState = false;
            
            // For CAI perspectives the menu item is shown whenever open in new window is allowed;
            // otherwise it depends on the primary location of the view.
            if (caiPerspective && showOpenInNewWindow) {
                visible = true;
                changeMenuState = true;
            } else if ( viewContext != null ) {
                // Only primary locations 1 and 3 allow a new window. The handler is bound to this
                // view each time the menu opens.
                visible = showOpenInNewWindow && (viewContext.getPrimaryLocation() == 3 
                          || viewContext.getPrimaryLocation() == 1);
                
                if ( visible ) {
                    
                    IActionBars actionBars = (NoteswcPlugin.getDefault()).getSwitcherService().getActionBars( view.getSite().getWorkbenchWindow(), view.getPerspId());
                    actionBars.setGlobalActionHandler("openInNewWindow", new OpenInNewWindowAction( view, false));
                    actionBars.updateActionBars();
                }//if
                
                changeMenuState = true;
            }//if
            
            // When neither a CAI perspective nor a view context applies, the item is left as it
            // was.
            if (changeMenuState) {
                // update just the one item
                openInNewWindowItem.setVisible(visible);
                ((ActionContributionItem)openInNewWindowItem).getAction().setEnabled(visible);
            }//if
        }//if
        
        // Find the Open in Designer menu item in the manager
        IContributionItem openInDesignerItem = manager.find("com.ibm.notes.client.openInDesigner");

        if ( openInDesignerItem != null ) {
        
        	boolean visible = false;
            // Stays 0 when there is no Notes control. It is stored on the menu for the Designer
            // action to read.
            Integer hwnd = new Integer(0);

        	// Update the Eclipse Designer switcher menu item
        	if ( viewContext != null && viewContext.canOpenInDesigner() ) {
        		visible = true;
                if ( view.getNotesControl() != null ) {
                	hwnd = new Integer( view.getNotesControl().getHandleNative());
                }
        	}//if

            menu.setData( "hwnd", hwnd );

            // Update the Eclipse Designer switcher menu item itself so that the enablement is maintained 
        	// if this menu stays posted...
            openInDesignerItem.setVisible( visible );
        	((ActionContributionItem)openInDesignerItem).getAction().setEnabled( visible );
        }//if
        
        
        // Force update of the manager so the menu changes are seen
        manager.update(true);
    }
    
    /**
     * Maintain a simple mapping of perspectiveId to NotesView.  
     * Needed when we're trying to decide what indicators to
     * show on the perspective switcher.
     * 
     * @param perspId
     * @param part
     * 
     */
    public static void addPerspective(String perspId, NotesView part) {
        if ( perspId!=null && part!=null ) {
        	_perspContextMap.put( perspId, part );
        }//if
    }//addPerspective
    
    /**
     * Remove the perspective from our mapping.  
     * Needed when we're trying to decide what indicators to
     * show on the perspective switcher.
     * 
     * @param perspId
     * 
     */
    public static void removePerspective(String perspId) {
        if ( perspId != null ) {
        	_perspContextMap.remove( perspId );
        }//if
    }//removePerspective
    
    /**
     * Returns the NotesView instance associated
	 * with the specified perspectiveId.
	 * 
	 * @param perspId
	 * @return NotesView
     */
    public static NotesView getView(String perspId) {

    	if (perspId == null)
            return null;

        return (NotesView) _perspContextMap.get(perspId);
	}//getView
}
