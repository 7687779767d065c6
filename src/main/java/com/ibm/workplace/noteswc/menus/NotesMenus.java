/*
 * Mirrors a native menu tree into an Eclipse JFace menu bar, fetching each level only when it is
 * about to show. getTopMenus asks the native side for top menus, which arrive through
 * createTopLevelMenu into _topMenuList; populateTopMenus then merges each into an existing bar
 * menu or creates a NotesTopMenuManager, seeds it with a shared dummy item and attaches a menu
 * listener. When a menu opens, its listener calls addChildMenus or addSubMenus, whose native calls
 * report items through the paired createNotesMenuItem and setMenuItemInfo callbacks into the
 * shared _childMenuList, and populateChildMenus turns that list into separators, submenus and
 * actions placed by NotesMenusUtil mapping rules. The remove and clear methods undo this by
 * detaching listeners, restoring or removing dummy items and disposing the menus this class
 * created.
 */
package com.ibm.workplace.noteswc.menus;

import com.ibm.notes.images.ImageEntry;
import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.util.GroupingInfoUtil;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.noteswc.util.PerformanceDataLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.internal.ActionSetContributionItem;
import org.eclipse.ui.internal.ActionSetMenuManager;

public class NotesMenus 
{
    /**
     * The two File command ids below are the only ones executeMenuCommand posts through the
     * dispatcher as an XML request; every other id goes straight to the native executeCmd.
     */
    private static final int FILE_OPEN_DB_ID = 0x40020002;
    private static final int FILE_OPEN_NEW_ID = 0x40020008;
    /**
     * Public so other code can refer to it; also one of the ids in createNotesMenuItem that
     * renumber a preceding separator.
     */
    public static final int SAVE_CMD_ID = 0x6000000B;
    private static final int BY_POSITION = 0x1;
    /**
     * Mode passed to the native getChildMenus by both addChildMenus and addSubMenus.
     */
    private static final int BY_MENU_ID  = 0x2;
    /**
     * Key under which a created NotesTopMenuManager stores the decimal native id of its top menu.
     */
    private static final String NOTES_TOP_MENU_ID = "notesTopMenuId";

    private static final String COM_IBM_RCP_UI_SHOWMENU = "com.ibm.rcp.ui.showmenu";

    /**
     * Id of the item in the menu with id COM_IBM_RCP_UI_SHOWMENU before which unmapped child items
     * are inserted in populateChildMenus.
     */
    private static final String CI_GROUP_BY_DATE_TARGET_ACTION_STR = "com.ibm.rcp.csiviews.viewpart.CSIViewPart.categorizeByDate.targetAction";
	
    private MenuManager _menuBarManager;
    /**
     * One static placeholder shared by every instance and every menu; it keeps a manager non-empty
     * until its real children are fetched and is removed in each menuAboutToShow. Code finds and
     * removes it by identity or id, so it must not be replaced while menus still hold it.
     */
    private static IContributionItem _dummyItem = NotesMenusUtil.getDummyAction();
    /**
     * NotesTopMenuItem entries in the order the native side reported them; each entry's top-menu
     * index equals its position. Listeners treat an entry missing from this list as stale.
     */
    private final List _topMenuList;
    /**
     * Scratch list for a single fetch: filled by setMenuItemInfo during a native getChildMenus
     * call, read by populateChildMenus and cleared afterwards and before each new fetch.
     */
    private final List _childMenuList;
    /**
     * Native handle passed to every native menu call; _isForHwnd is sent with it and is set
     * together with it in setHandleNative.
     */
    private int _handleNative;
    /**
     * Item created by createNotesMenuItem that is still waiting for its setMenuItemInfo callback;
     * a submenu listener also sets it to the parent item briefly before fetching.
     */
    private NotesMenuItem _notesMenuItem;

    /**
     * Used only to defer listener cleanup to the UI thread in getTopMenus.
     */
    private Display _display;
    private IWorkbenchPartSite _partSite;
    private IActionBars _actionBars;
    private boolean _isCompApp;
    private boolean _isForHwnd = true;

    public static final int NOTES_TYPE = 1;
    public static final int DESIGNER_TYPE = 2;
    /**
     * Passed to every NotesMenusUtil lookup so each client type gets its own mapping;
     * DESIGNER_TYPE also keeps the File open database item that populateChildMenus otherwise skips
     * in one submenu.
     */
    private int _clientType = NOTES_TYPE;
    private Logger _logger = NotesWcLogger.get();

    private NotesMenus()
    {
        // this is just to prevent the use of this no-arg constructor.
        _display = Display.getDefault(); 
        _topMenuList = new ArrayList(10);
        _childMenuList = new ArrayList(10);
        _menuBarManager = null;
    }

    /**
     * Only the shell's Display is kept; the menu bar manager has to be set through
     * setMenuBarManager before populateTopMenus or the remove methods can act on a bar.
     */
    public NotesMenus(Shell shell)
    {
        _display = shell.getDisplay();
        _topMenuList = new ArrayList(10);
        _childMenuList = new ArrayList(10);
        _menuBarManager = null;
    }

    /**
     * <p>Returns the <code>MenuManager</code> of this instance</p> 
     * 
     * @return MenuManager.
     */
    public MenuManager getMenuBarManager()
    {
        return _menuBarManager;
    }

    public void setMenuBarManager(MenuManager menuBarManager)
    {
        _menuBarManager = menuBarManager;
    }

    public IWorkbenchPartSite getSite()
    {
        return _partSite;
    }
    
    public void setSite(IWorkbenchPartSite site)
    {
        _partSite = site;
    }

    public void setActionBars(IActionBars actionBars) 
    {
        _actionBars = actionBars;
    }
    
    public IActionBars getActionBars()
    {
        return _actionBars;
    }

    public boolean isCompApp()
    {
        return _isCompApp;
    }

    public void setCompApp(boolean isCompApp)
    {
        _isCompApp = isCompApp;
    }

    public void setClientType(int type)
    {
        _clientType = type;
    }

    public int getClientType()
    {
        return _clientType;
    }

    public void setHandleNative(int handle, boolean isForHwnd)
    {
        _handleNative = handle;
        _isForHwnd = isForHwnd;
    }
    
    public static final void executeOpenDb()
    {
        executeMenuCommand(FILE_OPEN_DB_ID);
    }
    
    /**
     * Id zero is ignored. The two File commands are sent as an ExecuteCommandRequest carrying the
     * client type and either the window's grouping reference id or, when that is null, the active
     * window shell's native control handle; any other id runs directly through the native
     * executeCmd.
     */
    public static final void executeMenuCommand(int id)
    {   
        if (id == 0) return;
        if ((id == FILE_OPEN_DB_ID) || (id == FILE_OPEN_NEW_ID))
        {
            ExecuteCommandRequest cmdAction = new ExecuteCommandRequest(id);
            String clientType = NoteswcPluginUtil.getCurrentClientType();
            cmdAction.addParameter("clientType", clientType);
            IWorkbenchWindow window = NoteswcPluginUtil.getActiveTabbedWindow();
            String winRefID = GroupingInfoUtil.getInstance().getWndRefID(window);

            if(winRefID == null)
            {
                // Fallback used only when GroupingInfoUtil has no reference id for the active
                // window; the shell's control handle is sent as a decimal string.
                String hndl = Integer.toString(NotesBootstrap.getNotesBootstrap().getControlHandle(window.getShell()));
                cmdAction.addParameter("shellhandle", hndl);
            }
            else
                cmdAction.addParameter("winref", winRefID);
            
            NotesDispatcherService.getInstance().postMessage(cmdAction.toXmlString());
        }
        else
        {
            NotesNativeCalls.executeCmd(id, NotesMenus.class);
        }
    }

    /**
     * <p>Asks the native side for the list of top menus. Previously cached top menus
     * have their listeners removed asynchronously; the native side calls back into
     * createTopLevelMenu() for each top menu.</p>
     * 
     * @return int - the return code of the native call
     */
    public synchronized int getTopMenus()
    {
		// The old entries are copied and the list emptied before the native call, because
		// createTopLevelMenu appends to this same list and takes each new entry's index from its
		// size. Listener cleanup runs later on the UI thread against the copy, so it cannot touch
		// the entries about to be added.
		if (_topMenuList.size() > 0) {
			final List cachedList = new ArrayList(_topMenuList.size());
			cachedList.addAll(_topMenuList);
			_topMenuList.clear();
			
			// remove the added Listeners. No need to run it in sync as async is 
			// fine for processing all the menu entry.
			_display.asyncExec(new Runnable() {

				public void run(){
					
            		clearMenuListeners(cachedList);
				}
			});
		}

        // Stays -1 when the native call throws, so callers then see a non-zero result.
        int errorCode = -1;

        try{
            long time = 0;
            long timeTaken = 0; 
            time = System.currentTimeMillis();
            // Passes this instance so the native side can call createTopLevelMenu for each top
            // menu during the call.
            errorCode = NotesNativeCalls.getTopMenus(_handleNative, _isForHwnd, this);
            timeTaken = System.currentTimeMillis() - time;
    		if(PerformanceDataLogger.getInstance().isEnabled())
    		{
    			PerformanceDataLogger.getInstance().log("START: getTopMenus() native call " +
            				" for hwnd: " + _handleNative + " at: " + time);
    			PerformanceDataLogger.getInstance().log("END: getTopMenus() native call " +
            				" for hwnd: " + _handleNative + " took : " + timeTaken + " milliseconds");
    			PerformanceDataLogger.getInstance().logSeparator();
    		}      
    	}
        catch(Throwable t){
        	if (_logger.isLoggable(Level.FINEST))
        		_logger.finest("NotesMenus::getTopMenus: Error in invoking native call: " + t.getMessage());
        }

        if (_logger.isLoggable(Level.FINEST))
        	_logger.finest("The errorCode for getTopMenus() native call is: " + errorCode);
        
        // Any non-zero result drops whatever partial list the callbacks built, so populateTopMenus
        // then finds nothing to contribute.
        if (errorCode != 0){    
            _topMenuList.clear();
        }
          
        return errorCode;
    }

    /**
     * <p>This method is a callback method for a new item added in the Top menu </p>
     * <p>The new item is stored in the local list
     * 
     * @param name - the name of the menu added
     * @param id - the item menuId
     * @return 0 
     */
    public int createTopLevelMenu(String name, int id)
    {
    	// The index is the list size before the add, so the first reported menu gets 0, the second
    	// 1, and so on; the method returns 0 in every case.
    	NotesTopMenuItem notesTopMenu = new NotesTopMenuItem(name, id);
    	notesTopMenu.setTopMenuIndex(_topMenuList.size());
    	
        //add the itemmenu data to the list
        _topMenuList.add(notesTopMenu); 
        if (_logger.isLoggable(Level.FINEST))
            _logger.log(Level.FINEST, "TopMenu item name: " + name + " and id: " + id);
        return 0;
    }  
    
    /**
     * <p>This method is called after topmenu creations finish. From here, the actual
     * top menu creation takes place in the AppWorkbench.</p>
     * */
    public void populateTopMenus() 
    {
        // Must run after a successful getTopMenus and with _menuBarManager set. Each entry is
        // either hidden, merged into an existing bar menu found by its mapped id, or placed as a
        // new NotesTopMenuManager after the previously handled menu; every menu kept gets a
        // listener that fetches its children on show, and bar menus not taken up in this pass are
        // then cleaned by disposeStaleMenus.
        NotesTopMenuItem notesTopMenu;
        MenuManager tmpMenu;
        IContributionItem lastItem = null;
        IContributionItem contribItem;
        List topMenuManagers = new ArrayList(_topMenuList.size());
        
		for (int i = 0; i < _topMenuList.size(); i++) {
			notesTopMenu = (NotesTopMenuItem) _topMenuList.get(i);

			// Entries with id zero stay in _topMenuList but get no menu and no listener.
			if (notesTopMenu.getId() == 0) {
        		if (_logger.isLoggable(Level.FINEST))
        			_logger.finest("The menuid is zero, so not contributing");
        	} else {
        		contribItem = null;
        		tmpMenu = null;
				String menuIdStr = notesTopMenu.getId() + "";
        		// Lookup by the decimal native id; when it returns null the entry gets no menu and
        		// no listener.
        		NotesMenusUtil.TopItemInfo info = NotesMenusUtil.getTopItemInfo(menuIdStr, _clientType);
        		
        		if (info != null) {
            		String value = info.id;
            		String value2 = info.lastItem;
            		boolean bMerge = info.bMerge;
            		
                	if (info.bFound) {
                    	// Hidden menus are marked not added, so clearMenuListeners skips them
                    	// later.
                    	if (info.bHide) {
                    		notesTopMenu.setAdded(false);
                			continue;
                    	} else {
                    		// A merge target is recorded in topMenuManagers as found, before
                    		// unwrapping, so disposeStaleMenus leaves that wrapper alone.
                    		contribItem = _menuBarManager.find(value);
                    		if (contribItem != null && bMerge) {
                    			topMenuManagers.add(contribItem);
                    			contribItem = getMenuManager(contribItem);

                				if (contribItem instanceof MenuManager) {
                					tmpMenu = (MenuManager) contribItem;
	                				// Merged is true when the existing menu is already built and
	                				// non-empty, false when it is an empty or unbuilt
	                				// NotesTopMenuManager, and true for any other MenuManager;
	                				// removeNotesMenus disposes a menu only when it is a
	                				// NotesTopMenuManager or not merged.
	                				if (tmpMenu.getMenu() != null && !tmpMenu.getMenu().isDisposed() && !tmpMenu.isEmpty()) {
	                					// Merging with existing menu
	            						notesTopMenu.setMerged(true);
	            					} else if (contribItem instanceof NotesTopMenuManager) {
	                					// Don't merged Notes menus that failed to initialize
	                					notesTopMenu.setMerged(false);
	                				} else {
	            						notesTopMenu.setMerged(true);
	            					}

                					// The dummy is added only once, even when several passes merge
                					// into the same menu.
                					if (tmpMenu.indexOf(_dummyItem.getId()) == -1) {
                						tmpMenu.add(_dummyItem);
                					}
                				}
                    		}
                    	}
                	}
                	
                	// Reached when no merge was configured or the merge target was missing or not
                	// a MenuManager.
                	if (tmpMenu == null) {
                		// The tmpMenu will be null if no menu to merge with was found
                		contribItem = _menuBarManager.find(String.valueOf(value));
                		// An old Notes menu with the same id is taken out of the bar first so two
                		// menus never share that id.
                		if (contribItem != null && contribItem instanceof NotesTopMenuManager) {
                			// Remove existing menu that failed to initialize
							_menuBarManager.remove(contribItem);
							contribItem.dispose(); // Unregister menu accelerators
							contribItem = null;
						}
                		
		                tmpMenu = new NotesTopMenuManager(notesTopMenu.getName(), String.valueOf(value));
						((NotesTopMenuManager) tmpMenu).setData(NOTES_TOP_MENU_ID, String.valueOf(menuIdStr));
						
		                tmpMenu.add(_dummyItem);
		                // With no configured predecessor, the menu follows the menu handled just
		                // before it in this loop. Insertion after the predecessor needs both a
		                // prior menu and that id in the bar; otherwise the menu goes into the
		                // "additions" group when that group marker exists, or at the end. Example:
		                // the first new menu (lastItem null) goes to "additions"; the next, with
		                // no configured predecessor, goes right after it.
		                if (value2 == null && lastItem != null) {
		                    value2 = lastItem.getId();
		                }
		                
		                if (lastItem != null && _menuBarManager.indexOf(value2) != -1) {
		                    _menuBarManager.insertAfter(value2, tmpMenu);
		                } else {
		                	// Add the menu to "additions" for ordering purposes
		                    String groupMarker = "additions";
		                    IContributionItem additionsItem = _menuBarManager.find(groupMarker);
		                    if (additionsItem != null && additionsItem.isGroupMarker()) {
		                        _menuBarManager.appendToGroup(groupMarker, tmpMenu);
		                    } else {
		                    	_menuBarManager.add(tmpMenu);
		                    }
		                }
                    }

                	// Final copies let the listener reach this manager and entry when it fires
                	// later.
                	final MenuManager menu = tmpMenu;
    	            final NotesTopMenuItem notesTopMenuFinal = notesTopMenu;
                    IMenuListener adapter = new IMenuListener(){
                    	// Runs each time the menu opens: removes the dummy and the children added
                    	// on the previous opening, then refetches and repopulates, so the contents
                    	// reflect the native state at that moment.
                    	public void menuAboutToShow(IMenuManager mgr)
                        {                
                        	mgr.remove(_dummyItem);
                            NotesMenusUtil.clearNotesMenuItemList(notesTopMenuFinal.getChildMenuItemsAsList(), notesTopMenuFinal.getTopMenu());
                            
                        	// Check if I'm still in the list of TopMenus that we keep, otherwise I am a
                        	// stale copy and I should remove myself as a listener
                        	if (!_topMenuList.contains(notesTopMenuFinal))
                        	{                        		
                        		if (_logger.isLoggable(Level.FINEST))
                        			_logger.log(Level.FINEST, "The topmenu has multiple menulisteners");
                        		if (notesTopMenuFinal.getTopMenu() != null)
                        			notesTopMenuFinal.getTopMenu().removeMenuListener(this);                        		
                                return;
                        	}
                        	_childMenuList.clear();
                        	mgr.update(true);

                        	// Fetches only when the shown manager is still the one recorded on the
                        	// entry; a zero result from addChildMenus means _childMenuList now
                        	// holds this menu's children.
                        	if(mgr.equals(notesTopMenuFinal.getTopMenu()))
                        	{
                        		int _menuId = notesTopMenuFinal.getId();
                        		int errorCode = addChildMenus(new int[]{_menuId});
                        		if(errorCode == 0)
                        			populateChildMenus(null, notesTopMenuFinal);
	                    	}
                        }                       		
                  };
                  menu.addMenuListener(adapter);
                  // The listener is kept on the entry for clearListener, and on a
                  // NotesTopMenuManager under "menuAdapter"; disposeStaleMenus and
                  // removeStaleMenus dispose any NotesTopMenuManager lacking that data.
                  notesTopMenu.setTopMenuListener(adapter); //keep a reference to be able to remove it later
                  notesTopMenu.setTopMenu(menu);
                  if (menu instanceof NotesTopMenuManager) {
                	  ((NotesTopMenuManager) menu).setData("menuAdapter", adapter);
                  }
	              // Merged menus also become the anchor for the next new menu's position.
	              lastItem = menu;
	
	              topMenuManagers.add(menu);
        		}
            }
        }

		// Skipped when no top menus were reported, which leaves the bar untouched after a failed
		// fetch.
		if (_topMenuList.size() > 0) {
			disposeStaleMenus(topMenuManagers);			
		}
        topMenuManagers = null;
    }
    
	/**
	 * Goes through the bar's items as they were before any removal. A NotesTopMenuManager without
	 * a "menuAdapter" entry was not set up in this pass or was cleared, so it is disposed and
	 * removed; any other manager not in compareList only loses the dummy item. Errors are logged
	 * at FINE and rethrown.
	 */
	private void disposeStaleMenus(List compareList) {
		if (_logger.isLoggable(Level.FINE))
			_logger.log(Level.FINE, "The topmenu BEFORE disposing stale menus: " + _menuBarManager.getMenu());

		NotesTopMenuManager contribItem;
		IContributionItem[] items = _menuBarManager.getItems();
		for (int i = 0; i < items.length; i++) {
			if (!items[i].isSeparator()) {
				try {
					if (items[i] instanceof NotesTopMenuManager) {
	    				contribItem = (NotesTopMenuManager)items[i];
	    		    	if (contribItem.getData("menuAdapter") == null) {
	    		    		contribItem.dispose();
	    		        	_menuBarManager.remove(contribItem);
	    				}
					} else {
						if (compareList.contains(items[i]))
							continue;

						if (items[i] instanceof IContributionManager) {
							// Item wasn't created by Notes so remove all Notes dummy items just in case
							((IContributionManager)items[i]).remove(_dummyItem);
						}
					}
				} catch (Error e) {
					if (_logger.isLoggable(Level.FINE))
						_logger.log(Level.FINE, "The disposeStaleMenus() caught error " + e.getMessage() 
								+ " while removing item: " + items[i].getId());
					throw e;
				}
			}
    	}
		
		try {
			_menuBarManager.update(true);
		} catch (Error e) {
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, "The disposeStaleMenus(): top menubar's update caught error "
					+ e.getMessage());
			throw e;
		}
		
		if (_logger.isLoggable(Level.FINE))
			_logger.log(Level.FINE, "The topmenu AFTER disposing stale menus: " + _menuBarManager.getMenu());
	}
	
    /**
     * Fetches the direct children of a single top menu, identified by menuIdsList[0], which must
     * exist; the count passed is 1. The native side reports each child through createNotesMenuItem
     * and setMenuItemInfo. A non-zero result, including -1 when the call throws, empties
     * _childMenuList.
     */
    public int addChildMenus(int[] menuIdsList) 
    {
    	if (_logger.isLoggable(Level.FINEST))
    		_logger.finest("The call made is: getChildMenus(" + _handleNative + "," + BY_MENU_ID + ",1,null,"+menuIdsList[0]+",null)");
    	
        int errorCode = -1;

        try{
            long time = 0;
            long timeTaken = 0; 
            time = System.currentTimeMillis();
            errorCode = NotesNativeCalls.getChildMenus(_handleNative, _isForHwnd, BY_MENU_ID, 1, null, menuIdsList, this); 
            timeTaken = System.currentTimeMillis() - time;
            if(PerformanceDataLogger.getInstance().isEnabled())
            {
            	PerformanceDataLogger.getInstance().log("START: getChildMenus() native call " +
                		" for hwnd: " + _handleNative + " at: " + time + " milliseconds");
            	PerformanceDataLogger.getInstance().log("END: getChildMenus() native call " +
                		" for hwnd: " + _handleNative + " took : " + timeTaken + " milliseconds");
            	PerformanceDataLogger.getInstance().logSeparator();
            }
    	}
        catch(Throwable t){
        	if (_logger.isLoggable(Level.FINEST))
        		_logger.finest("NotesMenus::addChildMenus: Error in invoking native call: "+ t.getMessage());
        }
        
        if (_logger.isLoggable(Level.FINEST))
        	_logger.finest("The errorCode for Level 1 getChildMenus()native call is: " + errorCode);
        
        if (errorCode != 0)
            _childMenuList.clear();
        
        return errorCode;
    }

    // callback from the native side for creating a child menu item 
    public int createNotesMenuItem(int topMenuIndex, String name, int id)
    {
        if (_logger.isLoggable(Level.FINEST))
        	_logger.finest("The child menu item set by Notes: " + name + " and id: " + id);
        NotesMenuItem item = new NotesMenuItem(name, id);
        // Stored one lower than the value passed in.
        item.setTopMenuIndex(topMenuIndex -1);
        
        // for these commands a preceding separator gets an id derived from the command id
        switch(id) {
        // For these commands a separator that immediately precedes them gets the command id plus
        // 64, unless its own id is already one of four listed ids. Example: a separator before
        // SAVE_CMD_ID (1610612747) becomes 1610612811; populateChildMenus then gives it a non-zero
        // item id that the mapping lookup can match.
        case 1074135109:
        case 1074135110:
        case 1074397217:
        case SAVE_CMD_ID:
        case 1610612757:
        case 1610612758:
        case 1610612864:
      	case 1610743938:
      	case 1610743939:
            if (!_childMenuList.isEmpty()) {  
                NotesMenuItem sepItem = (NotesMenuItem)_childMenuList.get(_childMenuList.size()-1);
                if((sepItem.getId() != 1074397217) &&
                		 (sepItem.getId() != 1610612757) &&
                		 (sepItem.getId() != SAVE_CMD_ID) &&
                		 (sepItem.getId() != 1610612864) &&
                         (sepItem.isSeparator())) 
                    sepItem.setId(id+64);
            }
            break;
       }
        
        // we will also be using this item in Callback to have the data passed in setItemInfo later
        _notesMenuItem = item;        
        return 0;
    }

    public int setMenuItemInfo(int topMenuIndex, int itemIndex, boolean bSeparator, boolean bDisabled, boolean bChecked, boolean bHasSubMenus)
    {
        // Completes the item from the preceding createNotesMenuItem; the topMenuIndex argument is
        // not read here.
        NotesMenuItem item = _notesMenuItem;

        item.setItemIndex(itemIndex);        
        item.setSeparator(bSeparator);
        item.setDisabled(bDisabled);
        item.setChecked(bChecked);
        item.setHasSubMenu(bHasSubMenus);
        
        //finally add the notesitem to the childlist
        _childMenuList.add(item); 
        _notesMenuItem = null;
        return 0;
    }

    /**
     * <p>Contributes the child items collected in the child list to the top menu
     * of <code>notesTopMenuItem</code>, or to the submenu of <code>newItem</code>
     * if it is not null.</p>
     * 
     * @param newItem - the parent submenu item, or null for a top menu
     * @param notesTopMenuItem - the top menu the items belong to
     */
    public void populateChildMenus(NotesMenuItem newItem, NotesTopMenuItem notesTopMenuItem)
    {
        String itemId, value, value2;
        IContributionItem item = null;
        IMenuManager topMenu = null;
        String submenuId = null;
        boolean bReplace;
        boolean bMerge;
        boolean bFound;
        
        //Get the list of top menus that are found in merged.top.menus
        String mergedMenus = NotesMenusUtil.getResourceString("merged.top.menus", _clientType);
        // A plain substring search for the top menu's decimal id in the resource text; in such
        // menus merged items are not reordered and zero-id top-level separators are dropped.
        boolean isSpecialTopMenu = ((mergedMenus != null) ? mergedMenus.indexOf(notesTopMenuItem.getId()+"") != -1 : false);
        
		if (newItem != null) {
			// If newItem is not null then we should be working with a submenu
			topMenu = getMenuManager((IContributionItem) newItem.getChildMenu());
		} else {
			topMenu = getMenuManager((IContributionItem) notesTopMenuItem.getTopMenu());
		}
        
        // Returns without touching _childMenuList when the parent cannot be unwrapped to an
        // IMenuManager.
        if (topMenu == null) {
			if (_logger.isLoggable(Level.FINEST))
				_logger.log(Level.FINEST, "The MenuManager for contributing the children to is null.");
            
        	return;
        }
        
        for (int i = 0; i < _childMenuList.size(); i++) {
            item = null;
            bFound = false;
        	itemId = null;
            final NotesMenuItem notesItem = (NotesMenuItem)_childMenuList.get(i);
            int index = notesItem.getItemIndex();

            // At top level this item is not contributed; its id string replaces the id of the next
            // item that reaches the id step.
            if (newItem == null && notesItem.getId() == 1610743997) {
                submenuId = "1610743997";
                continue;
            }
            
            // In composite applications two ids are left out of every submenu.
            if (newItem != null && _isCompApp) {
               	switch(notesItem.getId()) {
                case 1610612822:
                case 1610612824:
               		continue;
                default:
               		break;
            	}
            }
            
            //  if newItem == null, then first set the menuId 
            if (newItem == null || newItem.getId() + notesTopMenuItem.getId() != 1610747918
            		|| _clientType == DESIGNER_TYPE || notesItem.getId() != FILE_OPEN_DB_ID) {
	            // Submenus and non-zero separators are keyed by item id plus top id, so the same
	            // id under different top menus maps separately. Example: a separator renumbered to
	            // 1610612811 under top menu 3980 looks up "1610616791".
	            if (notesItem.hasSubMenu() || (notesItem.isSeparator() && notesItem.getId() != 0)) 
	                itemId = notesItem.getId() + notesTopMenuItem.getId() + "";
	            else
	                itemId = notesItem.getId() +"";

	            if(notesTopMenuItem.getId() == 3980) {
	            	switch(notesItem.getId()) { 
	            	case 1610743936:
	            		itemId =  "1630747781";
	            		break;
	            	case 1610743937:
	            		itemId =  "1630747782";
	            		break;
	            	default:
	            		break;
	            	}
	            }
	            
	            if (newItem == null && submenuId != null) {
	            	itemId = submenuId;
	            	submenuId = null;
	            }
	            
	            value = itemId;
	            
				// Get details about the menu item
	            NotesMenusUtil.ChildItemInfo info = NotesMenusUtil.getChildItemInfo(itemId, _clientType);
	            
	            if (info == null) {
	            	continue;
	            }
	            
				bReplace = info.bReplace;
				bMerge = info.bMerge;

            	// When a mapping is found, the item takes the mapped id; its anchor is topMenu1,
            	// and if that is absent topMenu2 is tried, and a hit there forces merge without
            	// replace so the item lands beside the second anchor.
            	if (info.bFound) {   
            		itemId = info.id;
                	if (info.bHide) {            
            			continue;
                	} else {
                		if (info.bPrefix) {
                			// Add IBM Notes prefix
                			notesItem.setName(NoteswcPlugin.getResourceString("str.notes.menu.prefix") + notesItem.getName());
                		}
                		
                		value = info.topMenu1;
                		value2 = info.topMenu2;
                		
                		item = topMenu.find(value);
                		
                		// If the menu item wasn't found now try using the second
                		// menu item, if specified
                		if (item == null && value2 != null) {
                    		item = topMenu.find(value2);
                    		if (item != null) {
                    			value = value2;
                    			bReplace = false;
                    			bMerge = true;
                    		}
                    	}
                		
                		if (item != null) {	
                			bFound = true;
                    	}
                	}
            	}
            	
            	// Keeps the insert position within range. Example: native index 12 in a menu with
            	// 5 items becomes 5; a submenu item with no anchor goes to the end.
            	if ((item == null && newItem != null ) ||
            	    (index >= topMenu.getItems().length))	{
                    index = topMenu.getItems().length;
                }
            	
                if (notesItem.isSeparator()) {
                // Check to see if we separator needs to be created
                	if (isSpecialTopMenu && newItem == null && notesItem.getId() == 0) {
                		continue;
                	} 
                	
                	// An existing separator is reused only when merging with replace onto a found
                	// anchor.
                	if (!bMerge || !bReplace || item == null)
                		item = new Separator();
                }
                else if (notesItem.hasSubMenu()) {
                // Check if this is a menu item that needs to be created
                	IMenuManager childMenu = null;
                	
                	// Merging with replace reuses the existing submenu, unwrapped from any
                	// action-set wrapper, and adds the dummy only if it is not built or empty;
                	// otherwise a new MenuManager named after the item, with the mapped id, is
                	// created holding the dummy.
                	if (bMerge && bReplace && item != null ) {
                		if (item == null)
                			continue;
                		
                		item = getMenuManager(item);
            			if (item != null) {
            				MenuManager manager = (MenuManager)item;
            				// Only add a dummy item if the menu hasn't been created yet
            				if (manager.getMenu() == null || manager.getMenu().isDisposed() || manager.isEmpty()) {
            				    manager.add(_dummyItem);
            				}
            			}
                		notesItem.setChildMenu((IMenuManager) item);
            		    childMenu = (IMenuManager) item;
                	} else {
        				item = new MenuManager(notesItem.getName(), itemId);
        	            ((IMenuManager) item).add(_dummyItem);
        	            notesItem.setChildMenu((IMenuManager) item); 
        	            childMenu = (IMenuManager) item;
        	        }

			         // Comma-separated path of native ids from the top menu down. Example: top
			         // 3980 with submenu item 100 gives "3980,100", and a submenu 200 inside it
			         // gives "3980,100,200"; the listener parses this into the parent id array for
			         // addSubMenus.
			         String idStr = null;
			         final NotesMenuItem notesItemFinal = notesItem;
			         final NotesTopMenuItem notesTopMenuItemFinal = notesTopMenuItem;
			         if (newItem == null) {
			             idStr = notesTopMenuItem.getId() + "," + notesItem.getId(); 
			         } else {
			             idStr = newItem.getIdStr() + "," + notesItem.getId(); 
			        }
			        notesItem.setIdStr(idStr);
                   
                    IMenuListener menuAdapter = new IMenuListener(){
                        // Clears the children added on the last opening through the parent's
                        // submenu list, then fetches this submenu's items by its id path and
                        // rebuilds them recursively. Unlike the top-level listener, it has no
                        // stale check.
                        public void menuAboutToShow(IMenuManager manager)
                        {    
                        	_notesMenuItem = notesItemFinal;
                            manager.remove(_dummyItem);
                            NotesMenusUtil.clearNotesMenuItemList(_notesMenuItem.getSubMenuItemsAsList(), manager);
                            _childMenuList.clear();
                            int[] menuIds = NotesMenusUtil.getIntArrayFromString(notesItemFinal.getIdStr());
                            if (menuIds == null || menuIds.length == 0)
                            	return;
                            int errorCode = addSubMenus(menuIds);
                            manager.update(true);

                            if(errorCode == 0)
                            	populateChildMenus(notesItemFinal, notesTopMenuItemFinal);                            
                        }                       		
                  };

                  childMenu.addMenuListener(menuAdapter);
                  notesItem.setMenuListener(menuAdapter); //keep a reference to be able to remove it later 
                }
                else {
                    IAction notesAction = null;
                    // A retarget action is used only when the mapping asks for it and the action
                    // bars hold a global handler for the mapped id. It is registered as a part
                    // listener on the site's window so it follows the active part, and takes its
                    // enabled state from the handler; getSite must be set.
                    if (info.bRetarget && getActionBars() != null) {
                        IAction action = getActionBars().getGlobalActionHandler(itemId);
                        if (action != null) {
                        	notesAction = new NotesRetargetAction(itemId, notesItem.getName());
                            ((NotesRetargetAction)notesAction).setActionHandler(action);
                            // Hook action to active part
                            getSite().getWorkbenchWindow().getPartService().addPartListener((RetargetAction)notesAction); 
                            item = new ActionContributionItem(notesAction);
                        	notesAction.setEnabled(action.isEnabled());
                        }
                    } 
                    
                    // Default path: an action that runs the native command for the item's own
                    // native id, not the mapped id, with enabled state taken from the native
                    // disabled flag.
                    if (notesAction == null) {
                    	notesAction = new Action(){
                    		public void run(){
                    			try {
                    				NotesNativeCalls.executeCmd(notesItem.getId(), NotesMenus.class);
                    			}
                    			catch(Throwable t){
                    				if (_logger.isLoggable(Level.FINEST))
                    					_logger.finest("NotesMenus:: populateChildMenus: Error in making executeCmd native call" + t.getMessage());
                    			}
                			}
                    	};
                    	
                    	notesAction.setId(itemId);
                    	item = new ActionContributionItem(notesAction);	
                   		notesAction.setEnabled(!notesItem.isDisabled());
                 	}
                    
                  	// Images are looked up by the native id as a decimal string, whichever action
                  	// type was built.
                  	ImageEntry entry = NoteswcPlugin.getDefault().getImageProviderService().getImageEntry(Integer.toString(notesItem.getId()), null);
                    if (entry != null) {
                    	if (entry.getImageDescriptor() != null)
                    		notesAction.setImageDescriptor(entry.getImageDescriptor());
                		if (entry.getDisabledImageDescriptor() != null)
                			notesAction.setDisabledImageDescriptor(entry.getDisabledImageDescriptor());
                    }

                    if (notesItem.isChecked())
                    	notesAction.setChecked(true);

					String itemText = notesItem.getName();
					if (itemText.indexOf("@") != -1 && itemText.indexOf("\t") == -1) {
						// A trailing '@' keeps an '@' in the text from being taken as the accelerator separator
						itemText = itemText + "@";
					}
					notesAction.setText(itemText);

					if (Platform.getOS().equalsIgnoreCase(Platform.OS_MACOSX)) {
						if (itemText.indexOf("+") != -1 && itemText.indexOf("\t") != -1) {
							// Set the key-stroke to NONE (=0) since the key is specified in the action text
							notesAction.setAccelerator(0);
						}
					}
                }
                
				// A merged and replaced anchor is kept and, outside special top menus, moved to
				// the native index. A found anchor that is not replaced gets the new item before
				// or after it, as bBefore says.
				if (bMerge && bReplace && bFound) {
					notesItem.setMerged(true);

					// Don't disturb the order in the special top menus
					if (!isSpecialTopMenu) {
						// Remove and add back into the correct order
						item = topMenu.find(value);
						if (item != null) {
							((MenuManager) topMenu).remove(item);
							((MenuManager) topMenu).insert(index, item);
						}
					}
				} else if (bFound) {
					if (bMerge && !bReplace) {
						if (info.bBefore) {
							((MenuManager) topMenu).insertBefore(value, item);
						} else {
							((MenuManager) topMenu).insertAfter(value, item);
						}
					} else {
						if (info.bBefore) {
							((MenuManager) topMenu).insertBefore(value, item);
						} else {
							((MenuManager) topMenu).insertAfter(value, item);
						}
					}
				} else { 
					// Unanchored items go before the group-by-date item when it exists in the menu
					// with id COM_IBM_RCP_UI_SHOWMENU, with a separator after the item when it is
					// the last entry of the list; otherwise they go at the clamped native index.
					String id = (topMenu.getId() == null) ? "" : topMenu.getId();
					IContributionItem contribItem = ((MenuManager) topMenu).find(CI_GROUP_BY_DATE_TARGET_ACTION_STR);
					if (id.equals(COM_IBM_RCP_UI_SHOWMENU) && contribItem != null) {
				
						((MenuManager) topMenu).insertBefore(CI_GROUP_BY_DATE_TARGET_ACTION_STR, item);
						if (i == _childMenuList.size() - 1) {
							((MenuManager) topMenu).insertAfter(item.getId(), new Separator());
						}
						
					} else {
		                ((MenuManager) topMenu).insert(index, item);
					}
				}
                
                // Recording the contribution on the parent lets the next opening remove it through
                // clearNotesMenuItemList.
                notesItem.setMenuItem(item);
                if(newItem != null){
                	newItem.addSubMenuItem(notesItem);
                } else{
                	notesTopMenuItem.addChildMenuItem(notesItem);
                }
            }
        }

        if(topMenu instanceof NotesTopMenuManager) {
        	((NotesTopMenuManager)topMenu).addAdditions();
        }
        
        // Scratch state is reset here so the next fetch starts from an empty list.
        topMenu.update(true);
        _childMenuList.clear();
        _notesMenuItem = null;
    }
    
    /**
     * Unwraps action-set wrappers: an ActionSetContributionItem is unwrapped recursively through
     * its inner item, and an ActionSetMenuManager gives its parent manager. Any other IMenuManager
     * is returned as is, and any other item gives null.
     */
    private IMenuManager getMenuManager(IContributionItem item) {
    	IMenuManager mgr = null;
    	if (item instanceof ActionSetContributionItem) {
    		mgr = (IMenuManager) ((ActionSetContributionItem) item).getInnerItem();
			mgr = getMenuManager(mgr);
		}  else if(item instanceof ActionSetMenuManager){
			mgr = (IMenuManager) ((ActionSetMenuManager) item).getParent();
        } else if(item instanceof IMenuManager){
    		mgr = (IMenuManager) item;
    	}
    	
    	return mgr;
    }
    
    // called when a submenu is about to show, to get its items from the native side by the parent menu ids   
    public synchronized int addSubMenus(int[] parentIds)
    {
    	if (_logger.isLoggable(Level.FINEST))
    		_logger.finest("Calling dll for submenus: getChildMenus(" + _handleNative + "," + BY_POSITION + "," + parentIds.length +"," + parentIds + "," + parentIds[0] + ",null)");

        int errorCode = -1;

        try {
            long time = 0;
            long timeTaken = 0; 
            _childMenuList.clear();
            time = System.currentTimeMillis();
            errorCode = NotesNativeCalls.getChildMenus(_handleNative, _isForHwnd, BY_MENU_ID, parentIds.length, null, parentIds, this);
            timeTaken = System.currentTimeMillis() - time;
            if(PerformanceDataLogger.getInstance().isEnabled())
            {
            	PerformanceDataLogger.getInstance().log("START: getChildMenus() native call " +
                			"for submenus of hwnd: " + _handleNative + " at: " + time + " milliseconds");
            	PerformanceDataLogger.getInstance().log("END: getChildMenus() native call " +
                			"for submenus of hwnd: " + _handleNative + " took: " + timeTaken + " milliseconds");
                PerformanceDataLogger.getInstance().logSeparator();
            }
    	}
        catch(Throwable t) {
        	if (_logger.isLoggable(Level.FINEST))
        		_logger.finest("NotesMenus::addSubMenus: Error in invoking native call: " + t.getMessage());
        }

        if (_logger.isLoggable(Level.FINEST))
        	_logger.finest("The errorCode for getChildMenus() native call is: " + errorCode);

        if (errorCode != 0)
            _childMenuList.clear();
            
        return errorCode;
    }
    
    /**
     * Acts on one level only: each bar item that is a contribution manager loses the dummy, and
     * deeper submenus keep theirs.
     */
    public void removeDummyMenus()
    {
    	if (_menuBarManager == null)
    		return;
    	
    	// Remove the dummy item from every menu of the menu bar
    	IContributionItem[] items = _menuBarManager.getItems();
    	for (int i = 0; i < items.length; i++)
    	{
    		if (items[i] instanceof IContributionManager) {
    			((IContributionManager)items[i]).remove(_dummyItem);
    		}
    	}
		_menuBarManager.update(true);
    }

    /**
     * clearListener puts the dummy back, so it is removed again right after. Menus this class
     * created, or did not merge into, are disposed and taken off the bar; merged foreign menus
     * stay, with the Notes children cleared. The list is emptied at the end, so later listeners
     * see their entries as stale.
     */
    public void removeNotesMenus()
    {
        if (_topMenuList == null)
            return;
        
        IMenuManager topMenu;
        NotesTopMenuItem notesTopMenu;	
        
        for (int i = 0; i < _topMenuList.size(); i++){
			notesTopMenu = (NotesTopMenuItem) _topMenuList.get(i);
			
        	clearListener(notesTopMenu);
			
			topMenu = notesTopMenu.getTopMenu();
			if (topMenu != null) {
			    topMenu.remove(_dummyItem);	
				try {
					topMenu.update(true);
				} catch (Error e) {
					if (_logger.isLoggable(Level.FINE))
						_logger.log(Level.FINE, "The removeNotesMenus():topMenu update caught error " + e.getMessage()
							+ " while updating item: " + notesTopMenu);
					throw e;
				}
			}
			
			// Don't remove Notes menus that we merged with from other menus, just remove the dummy item
			if (topMenu instanceof NotesTopMenuManager || !notesTopMenu.isMerged()) {
				if (topMenu != null) {
					topMenu.dispose();
					_menuBarManager.remove(topMenu);
					notesTopMenu.setTopMenu(null);
				}
			}			
		}
        
        if (_menuBarManager != null) {
            try {
				_menuBarManager.update(true);
			} catch (Error e) {
				if (_logger.isLoggable(Level.FINE))
					_logger.log(Level.FINE, "The removeNotesMenus():top menubar's update caught error " + e.getMessage());
				throw e;
			}
        }

        _topMenuList.clear();
    }
    
    /**
     * Static version of the disposeStaleMenus pass with no list of kept items: every
     * NotesTopMenuManager without a "menuAdapter" entry is disposed and removed, and every other
     * manager only loses the dummy. Does nothing when the bar is not a MenuManager.
     */
    public static void removeStaleMenus(IMenuManager menubar)
    {
        if (menubar instanceof MenuManager){
        	IContributionItem[] items;
        	MenuManager menuBar = (MenuManager)menubar;
            NotesTopMenuManager contribItem;
        	items = menuBar.getItems();
            for (int i = 0; i < items.length; i++)
            {
            	if (!items[i].isSeparator()) {
	                if (items[i] instanceof NotesTopMenuManager) {
	    				contribItem = (NotesTopMenuManager)items[i];
	    		    	if (contribItem.getData("menuAdapter") == null) {
	    		    		contribItem.dispose();
	    		        	menuBar.remove(contribItem);
	    				}
	    				
	    			} else {
						if (items[i] instanceof IContributionManager) {
							// Item wasn't created by Notes so remove all Notes dummy items just in case
							((IContributionManager)items[i]).remove(_dummyItem);
						}
	    			}
            	}
        	}
            menuBar.update(true);        	
        }
    }
    
	/**
	 * Entries marked not added were hidden and never got a listener, so they are skipped; the
	 * passed list is emptied afterwards.
	 */
	public void clearMenuListeners(List clearList) 
	{   	
        NotesTopMenuItem notesTopMenu;
        int listSize = clearList.size();

        if (listSize > 0) {
        	for (int i = 0; i < listSize; i++){
        		notesTopMenu = (NotesTopMenuItem) clearList.get(i);
        		if (notesTopMenu.isAdded())
        			clearListener(notesTopMenu);
        	}
            clearList.clear();
		}
	}
	
	/**
	 * _topMenuList is emptied before the listeners are removed, so any listener still firing
	 * treats its entry as stale.
	 */
	public void clearMenuListeners() 
	{      
		List cachedList = new ArrayList(_topMenuList);
        
		_topMenuList.clear();	

        clearMenuListeners(cachedList);	
        
        cachedList = null;
	}
	
    /**
     * Leaves the manager as populateTopMenus would first create it: no listener, no "menuAdapter"
     * entry, so stale passes dispose a Notes-created manager, no Notes children, and only the
     * dummy item. Errors from the update are logged and rethrown.
     */
    private void clearListener(NotesTopMenuItem notesTopMenu)
    {
		// Unregister listeners and dummy item for Notes menus
		IMenuManager mgr = (IMenuManager)notesTopMenu.getTopMenu();
		if (mgr != null){
			IMenuListener listener = notesTopMenu.getTopMenuListener();
			if (listener != null) {
				mgr.removeMenuListener(listener);
			}
			
			if (mgr instanceof NotesTopMenuManager) {
				((NotesTopMenuManager) mgr).setData("menuAdapter", null);
			}
			
			NotesMenusUtil.clearNotesMenuItemList(notesTopMenu.getChildMenuItemsAsList(), notesTopMenu.getTopMenu());
			
			if (mgr.find(_dummyItem.getId()) == null) {
				mgr.add(_dummyItem);				
			}

			try {
				mgr.update(true);
			} catch (Error e) {
				if (_logger.isLoggable(Level.FINE))
					_logger.log(Level.FINE, "The clearListener() caught error " + e.getMessage() 
							+ " while updating item: " + notesTopMenu);
				throw e;
			}
		}
    }

	/**
	 * Widens RetargetAction's protected setActionHandler so populateChildMenus can install the
	 * global handler, and on dispose removes the part listener added when the action was created.
	 */
	private class NotesRetargetAction extends RetargetAction
	{
		public NotesRetargetAction(String id, String text)
		{
			super(id, text);
		}

		public NotesRetargetAction(String id, String text, int style)
		{
			super(id, text, style);
		}

		public void setActionHandler(IAction actionHandler) 
		{
			super.setActionHandler(actionHandler);
		}
		
		public void dispose()
		{
			super.dispose();
			// Undoes the addPartListener from populateChildMenus, using the outer class's site at
			// dispose time.
			getSite().getWorkbenchWindow().getPartService().removePartListener(this);
		}
	}
}
