package com.ibm.workplace.noteswc.menus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * This is container for the info for menu item that is filled up either
 * by reading the Notes System Menu (eg. GetMenuItems(Hmenu)), or it contains
 * the info one might set for a menu item that that is added to the Notes
 * Menu (through say, MenuLib_AddMenuItem).
 * 
 */
public class NotesMenuItem {

    /** id of the menu item */
    private int _id;

    /** the text name of the menu item */
    private String _name;

    /** actual menu item object on the menu; ie. of type MenuItem/(or if internal ones*) */
    private IContributionItem _menuItem;

    /** The Child menu object hanging off this item -- if it is a hanging menu */
    private IMenuManager _childMenu;

    private IMenuListener _menuListener;
    
    /** top menu index */
    private int _topMenuIndex;

    /** item index on the menu. For top level, the seperators do not rate an item index number */
    private int _itemIndex;

    /** is this a disbaled menu? this is for top menus that are disabled . */
    private boolean _isDisabled;

    /** is this a toggle menu? this is for top menus that are checked/unchecked. */
    private boolean _isChecked;

    /** is this a seperator -- for any type of menu -- top/child/hanging */
    private boolean _isSeparator;

    /** does this top ienu hang more menus? */
    private boolean _hasSubMenu;

    /** is this a merged menu item? */
    private boolean _isMerged;
    
    /** submenus hanging from it */
    private List _subMenuItems;

    /** menu id, as a string name */
    private String _idStr; 

    public NotesMenuItem () {
        super();
    }

    protected NotesMenuItem(String name, int id) {
        super();
        _name = name;
        _id 	 = id;
    }

    protected NotesMenuItem(int id) {
        super();
        _id 	 = id;
    }

    /**
     * @return Returns the id.
     */
    public int getId() {
        return _id;
    }
    /**
     * @param id The id to set.
     */
    public void setId(int id) {
        this._id = id;
    }

    /**
     * @return Returns the _idStr -- called for updating values
     */
    public String getIdStr() {
        return _idStr;
    }
    /**
     * @param idStr The _idStr to set.
     */
    public void setIdStr(String idStr) {
        this._idStr = idStr;
    }
    /**
     * @return Returns the menuItem on the Notes Menu.
     */
    public IContributionItem getMenuItem() {
        return _menuItem;
    }
    /**
     * @param item The menuItem to set.
     */
    public void setMenuItem(IContributionItem item) {
        _menuItem = item;
    }
    
    /**
     * @return Returns the _name
     */
    public String getName() {
        // Never returns null; a missing name is stored as "" on the first read.
        if(_name == null) {
            _name = "";
        }
        return _name;
    }
    /**
     * @param name The _name to set
     */
    public void setName(String name) {
        this._name 	     = name;
    }

    /**
     * @return Returns the itemIndex-- valid only for child menus (and the native ones),
     * -- invalid for the top menus.
     */
    public int getItemIndex() {
        return _itemIndex;
    }
    /**
     * @param itemIndex The itenIndex to set.
     */
    public void setItemIndex(int itemIndex) {
        this._itemIndex   = itemIndex;
    }
    /**
     * @return Returns the topMenuIndex valid only for the top menu.
     */
    public int getTopMenuIndex() {
        return _topMenuIndex;
    }
    /**
     * @param topMenuIndex The topMenuIndex to set.
     */
    public void setTopMenuIndex(int topMenuIndex) {
        if (topMenuIndex < 0 ){
            // Negative indexes are clamped to 0, so getTopMenuIndex is never negative.
            this._topMenuIndex   = 0; // if invalid id passed, just make it 0
        } else {
            this._topMenuIndex   = topMenuIndex;
        }
    }
    
    /**
     * @return Returns the _isSeparator for items that has no id (such as seperators)
     */
    public boolean isSeparator() {
        return _isSeparator;
    }
    /**
     * @param isSeparator The isSeparator to set.
     */
    public void setSeparator(boolean isSeparator) {
        this._isSeparator = isSeparator;
    }

    /**
     * @return Returns true if this menu item has children hanging off it (ie. _hasSubMenu)
     */
    public boolean hasSubMenu() {
        return _hasSubMenu;
    }
    /**
     * @param hasSubMenu The hasSubMenu to set, to true/false.
     */
    public void setHasSubMenu(boolean hasSubMenu) {
        // Every call replaces the child list with an empty one, even when set to false, so earlier
        // addSubMenuItem calls are lost. Call this before adding children.
        this._hasSubMenu = hasSubMenu;
        // construct a new list to hold all children
        _subMenuItems = new ArrayList(1);
    }

    /**
     * toggle status -- on or off.
     * @return Returns true if this Top Menu item is CheckItem.
     * This is valid only for TOP menu items.
     */
    public boolean isChecked() {
        return _isChecked;
    }

    /**
     * @param isChecked The new value.
     */
    public void setChecked(boolean isChecked) {
        this._isChecked = isChecked;
    }

    /**
     * disabled status -- for any type of menu.
     * If a hanging menu is disabled, all of its children should be be automatically disabled.
     * @return Returns true if this is a Disabled Menu Item.
     */
    public boolean isDisabled() {
        return _isDisabled;
    }

    /**
     * @param isDisabled The new value.
     */
    public void setDisabled(boolean isDisabled) {
        this._isDisabled = isDisabled;
    }

    /**
     * @param menuItem Notes submenu to be added. Transfer ownership.
     */
    public void addSubMenuItem(NotesMenuItem menuItem) {
        // Silently ignored until setHasSubMenu has created the list, and for null items.
        if (_subMenuItems != null && menuItem != null ){
            _subMenuItems.add(menuItem) ;	
        } 	
    }

    /**
     * @return notesSubMenus list of NotesMenuItem objects hanging off this menu item
     */
    public NotesMenuItem[] getSubMenuItems() {
        // Returns null, not an empty array, when setHasSubMenu was never called.
        if (_subMenuItems != null){
            NotesMenuItem[] notesSubMenus = new NotesMenuItem[_subMenuItems.size()] ;
            _subMenuItems.toArray(notesSubMenus) ;	
            return notesSubMenus ;	
        } else {		
            return null;
        }
    }    
    
    /**
     * @return list of NotesMenuItem objects hanging off this menu item
     */
    protected List getSubMenuItemsAsList() {
    	// Returns the live list, so changes by the caller affect this item; clearNotesMenuItemList
    	// empties it.
    	return _subMenuItems;
    }
    
    public IMenuManager getChildMenu() {
    	return _childMenu;
    }
    
    public void setChildMenu(IMenuManager childMenu) {
    	_childMenu = childMenu;
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(9);
        final String comma = ",";
        buffer.append("[");
        buffer.append(_name);
        buffer.append(comma);
        buffer.append(_id);
        buffer.append(comma);
        buffer.append(_itemIndex);
        buffer.append(comma);
        buffer.append(_topMenuIndex);
        buffer.append("]");    	
        return buffer.toString();
    }
    
    /**
     * @return Returns true if this is merged with others.
     */
    public boolean isMerged() {
        return _isMerged;
    }
    /**
     * @param isMerged The isMerged to set.
     */
    public void setMerged(boolean isMerged) {
        this._isMerged = isMerged;
    }
    
    public void setMenuListener(IMenuListener menuListener) {
        _menuListener = menuListener;
    }
    
    public IMenuListener getMenuListener() {
        return _menuListener;
    }
}
