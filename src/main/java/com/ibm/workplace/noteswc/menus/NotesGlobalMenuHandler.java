/*
 * Turns a parsed global-menus message into entries in the workbench File menu. handleEvent parses
 * the XML bytes with NotesGlobalMenusReader and keeps the item tree in _topMenuList. Once a
 * non-empty tree arrives, it stops listening on the dispatcher and adds the menus to the primary
 * window on the UI thread. It also adds them to each window opened later, except the designer
 * window. addGlobalMenus maps a Notes menu id to a command id and a group marker through the
 * shared resource bundle, then inserts one action per sub-item; when run, each action posts an
 * ExecuteCommandRequest back through the dispatcher. The bundle must have loaded in the
 * constructor before a message is handled.
 */
package com.ibm.workplace.noteswc.menus;

import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ActionSetContributionItem;
import org.eclipse.ui.internal.ActionSetMenuManager;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Class to handle Global Notes Menus for Notes
 * 
 */
public class NotesGlobalMenuHandler implements IpcListener {

    /**
     * Shared by all instances and loaded only once; it stays null if loading failed, and the next
     * constructor call then tries again.
     */
    private static ResourceBundle _resourceBundle;

    /**
     * Added to the workbench once a usable menu tree arrives, so each window opened afterwards
     * gets the global menus.
     */
    private IWindowListener _windowListener;

    /**
     * NotesTopMenuItem list from the last successful parse; addGlobalMenus reads only its first
     * element.
     */
    private List _topMenuList;
    
    private static Logger s_logger = NotesWcLogger.get();

    /**
     * Loads the resource bundle that maps global menu ids to menu records.
     */
    public NotesGlobalMenuHandler() {
        if (_resourceBundle == null) {
            try {
                _resourceBundle = ResourceBundle
                        .getBundle("com.ibm.workplace.noteswc.menus.globalmenustable");
            }
            catch (Exception ex) {
                if (NotesWcLogger.get().isLoggable(Level.SEVERE)) {
                	// On failure the error goes to the plugin logger as a localized record keyed
                	// by this message id, with the exception attached; the bundle field is left
                	// null.
                	LogRecord lr = new LogRecord(Level.SEVERE, "err.loading.menutable.resource.bundle");
                	lr.setLoggerName(NotesWcLogger.get().getName());
                	lr.setResourceBundle(NotesWcLogger.get().getResourceBundle());
                	lr.setResourceBundleName(NotesWcLogger.get().getResourceBundleName());
                	lr.setParameters( new Object[0]);
                	lr.setThrown(ex);
                    NotesWcLogger.get().log(lr);
                }
            }
        }
    }

    /**
     * Implementation of the IpcListener interface to process the input stream in the IpcEvent.
     * This is an XML string with the global menus information for Notes
     */
    public void handleEvent(IpcEvent event) {
        if (event.data instanceof byte[]) {
            try {
            	if(s_logger.isLoggable(Level.FINE))
            		s_logger.log(Level.FINE, new String((byte[])event.data));
            	
				NotesGlobalMenusReader glbMenuReader = new NotesGlobalMenusReader(new ByteArrayInputStream((byte[])event.data));

				// A ParserException ends handling early, and because the listener is not removed,
				// a later message is parsed afresh.
				glbMenuReader.Parse(); 
				_topMenuList = (List) glbMenuReader.getResultObject();
			} catch (ParserException pex) {
				/*
				 * There should be a top Menu item list, and if not, we can expect the parse
				 * to encounter a parse exception. Not much one can do, other than log this.
				 */
				if(s_logger.isLoggable(Level.FINE))
					s_logger.log(Level.FINE, "The exception in parsing globalmenus message: ", pex);
				return;
			}
            // An empty or missing tree also keeps the listener registered, so only the first
            // message with at least one top menu starts menu creation.
            if (_topMenuList == null || _topMenuList.size() == 0)
            	return ;
            /*
             * When we reach here, it means we know that we have to add menu items. So, remove
             * listener so that we do not try to hear this message again.
             */
            NotesDispatcherService.getInstance().removeListener(22, this);
            _windowListener = new IWindowListener() {
                public void windowActivated(IWorkbenchWindow window) {}

                public void windowClosed(IWorkbenchWindow window) {
                }

                public void windowDeactivated(IWorkbenchWindow window) {
                }

                public void windowOpened(IWorkbenchWindow window) {
                    if (window != NoteswcPluginUtil.getDesignerWindow())
                        addGlobalMenus(window);
                }
            };
            PlatformUI.getWorkbench().addWindowListener(_windowListener);
            // asyncExec runs the primary-window update later on the display's UI thread, where SWT
            // menus may be changed.
            Display.getDefault().asyncExec(new Runnable() {

                public void run() {
                    addGlobalMenus(NoteswcPluginUtil.getPrimaryWindow());
                }
            });
        }
    }

    /**
     * Resolves a File-menu entry to the menu manager that owns its children. An action-set wrapper
     * is unwrapped to its inner item and resolved again, an ActionSetMenuManager yields its
     * parent, and a plain IMenuManager is returned as is. Anything else, null included, gives
     * null.
     */
    private IMenuManager getMenuManager(IContributionItem contribItem) {
        IMenuManager menuMgr = null;
        if (contribItem instanceof ActionSetContributionItem) {
            ActionSetContributionItem actionContribItem = (ActionSetContributionItem) contribItem;
            menuMgr = (IMenuManager) actionContribItem
                    .getInnerItem();
            menuMgr = getMenuManager(menuMgr);
        }
        else if (contribItem instanceof ActionSetMenuManager) {
            // Tested before the plain IMenuManager branch, so the action-set manager resolves to
            // its parent rather than to itself.
            ActionSetMenuManager actionSetMenuMgr = (ActionSetMenuManager) contribItem;
            menuMgr = (IMenuManager) actionSetMenuMgr.getParent();
        }
        else if (contribItem instanceof IMenuManager) {
            menuMgr = (IMenuManager) contribItem;
        }
        return menuMgr;
    }

    /**
     * Adds the sub-items of the first child of the first top menu to one window's menu bar.
     * Nothing is added when the child's bundle record is missing, has fewer than two fields or
     * lacks a third field, because the group marker in that third field is the insertion point.
     */
    private void addGlobalMenus(IWorkbenchWindow window) {
        // Only the first top menu item is used
        NotesTopMenuItem topMenuItem = (NotesTopMenuItem) _topMenuList.get(0);

        NotesMenuItem[] newMenuItem = topMenuItem
                .getChildMenuItems();
        if (newMenuItem.length > 0) {
            NotesMenuItem generalNotesMailMenuItem = newMenuItem[0];
            String menuId = Integer.toString(generalNotesMailMenuItem.getId());
            String groupMarkerName = null;
            String menuRecord = null;
            try{
            	menuRecord = _resourceBundle.getString(menuId);
            }
            catch(MissingResourceException mrex){
            	menuRecord = null;
            	if(s_logger.isLoggable(Level.FINE))
                	s_logger.log(Level.FINE, "RuntimeException in getting record for global " +
                				 "menu id: " + menuId + " and text:" +
                				 		generalNotesMailMenuItem.getName(), mrex);
            }
            if (menuRecord != null) {
            	// For a record "a,b,c", the first field "a" becomes the id looked up in the File
            	// menu, the second is ignored and "c" becomes the group marker name.
            	StringTokenizer tokens = new StringTokenizer(menuRecord, ",");
               	// Record format: command id, menu path, optional group marker name
            	if (tokens.countTokens() >= 2) {
            		menuId = tokens.nextToken();
            		tokens.nextToken();
            		if(tokens.hasMoreTokens()) 
            			groupMarkerName = tokens.nextToken();
       			}
                // The cast to the internal WorkbenchWindow class gives access to the menu bar
                // manager.
                MenuManager menuManager = (MenuManager) ((WorkbenchWindow) window)
                                                         .getMenuBarManager();
                if (menuManager != null) {
                    // Only the menu at path "file" is searched; without it the window is left
                    // unchanged.
                    IMenuManager mgrMgr = menuManager
                            .findMenuUsingPath("file");
                    if(mgrMgr == null)
                    	return;
                    IContributionItem item = mgrMgr.find(menuId);
                    IMenuManager newMenuManager = getMenuManager(item);
                    if(item == null)
                    	return;
                    if (newMenuManager != null) {
                    	NotesMenuItem[] newSubMenuItems = generalNotesMailMenuItem.getSubMenuItems();
                    	if(groupMarkerName != null){
                    		item = newMenuManager.find(groupMarkerName);
                    		if(item != null){
	                        	// Walking the sub-items backwards while inserting each one
	                        	// directly after the marker leaves them in message order: for A,
	                        	// B, C the menu goes marker,C then marker,B,C then marker,A,B,C.
	                        	for (int i = newSubMenuItems.length - 1; i >= 0; i--) {
	                        		String subMenuId = Integer.toString(newSubMenuItems[i].getId());
	                        		// Items whose id already exists are skipped, so running again
	                        		// on the same window adds no duplicates.
	                        		IContributionItem newItem = newMenuManager.find(subMenuId);
	                        		// Only add the menu item if it does not exist yet
	                        		if(newItem == null){
                                        // Each action reads back its own id as the Notes command
                                        // number and posts an ExecuteCommandRequest flagged
                                        // isglobal=true; an id that is not a number is only
                                        // logged.
                                        Action newMenuAction = new Action() {
                                            public void run() {
                                            	String menuId = getId();
                                            	try{
                                            		int commandId = Integer.parseInt(menuId);
                                            		ExecuteCommandRequest request = new ExecuteCommandRequest(commandId);
                                            		request.addParameter("isglobal", "true");
                                            		NotesDispatcherService.getInstance().postMessage(request.toXmlString());
                                            	}
                                            	catch(NumberFormatException nfex){
                                            		if(s_logger.isLoggable(Level.FINE))
                                        				s_logger.log(Level.FINE, "There was an error in parsing the Global Notes Menu's Id", nfex);
                                            	}
                                            }
                                        };
                                        newMenuAction.setId(Integer.toString(newSubMenuItems[i].getId()));
                                        newMenuAction.setText(newSubMenuItems[i].getName());
                                        ActionContributionItem newMenuContribItem = new ActionContributionItem(newMenuAction);
                                        newMenuManager.insertAfter(groupMarkerName, newMenuContribItem);	                        					
	                        		}
	                        	}
	                        	// A separator goes before the newGroup1End entry, and update()
	                        	// rebuilds the menu so the new entries appear.
	                        	newMenuManager.insertBefore("newGroup1End", new Separator()) ;
	                        	newMenuManager.update() ;
                    		}
                    	}
                    }
                }
            }
        }
    }

    /**
     * Appends XML menu and action elements for the child items to buffer, in reverse item order.
     * An item with a submenu emits a menu element whose path and id come from its bundle record,
     * plus a separator named by the record's third field or notesGroup. Its children are then
     * emitted with the path extended by that id. A leaf emits an action whose menubarPath is
     * menuPath/menuId, e.g. "p/g" for menuPath "p" and menuId "g".
     */
    private void handleChildMenus(StringBuffer buffer,
            NotesMenuItem[] childMenuItems, String menuPath, String menuId) {
        for (int i = childMenuItems.length - 1; i >= 0; i--) {
            if (childMenuItems[i].hasSubMenu()) {
            	String strId = Integer.toString(childMenuItems[i].getId());
 				String strMenuPath = null;
 				// menuId is overwritten here and keeps the new value for the remaining siblings in
 				// this loop.
 				menuId = "notesGroup";
 				String value = _resourceBundle.getString(strId);
 				if(value != null){
 					StringTokenizer st = new StringTokenizer(value, ",");
 					if(st.countTokens() >= 2){
 						strId = st.nextToken();
 						strMenuPath = st.nextToken();
 						if(st.hasMoreTokens())
 							menuId = st.nextToken();
 					}
 				}
                buffer.append("<menu label=\""
                        + childMenuItems[i].getName()
                        + "\" path=\""
                        + strMenuPath
                        + "\" id=\""
                        + strId
                        + "\">");
                NotesMenuItem[] subMenuItems = childMenuItems[i]
                        .getSubMenuItems();
                buffer.append("<separator name=\""
                        + menuId
                        + "\" /> ");
                buffer.append("</menu>");
                // Nested items are written after the closing menu tag, not inside it, using the
                // extended path and the separator name.
                handleChildMenus(buffer, subMenuItems, menuPath + "/" + strId, menuId);
            }
            else {
                buffer.append("<action " + "label=\""
                        + childMenuItems[i].getName() + "\" " + "id=\""
                        + Integer.toString(childMenuItems[i].getId()) + "\" ");
                buffer.append("menubarPath=\"" + menuPath + "/" + menuId
                        + "\" " + "class=\""
                        + "com.ibm.workplace.noteswc.menus.SimpleNotesAction"
                        + "\" " + "/>");
            }
        }
    }
}
