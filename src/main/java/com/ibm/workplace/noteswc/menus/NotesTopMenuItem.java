package com.ibm.workplace.noteswc.menus;

import java.util.ArrayList;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.MenuManager;

/**
 * This class represents one top menu / navigator tab in the Notes client.
 */
public class NotesTopMenuItem {

	private String _name;
	private int _id;
	private int _topMenuIndex;
	private IMenuListener _topMenuListener;
	private MenuManager _topMenu;
	private ArrayList _childMenuItems;	// most likely just one (the navigator)
	
	private boolean _isMerged;
	
	// assume top menus will be non-static by default
	private boolean _isAdded = true;
	
	
	/**
	 * Constructor
	 * 
	 * @param name - String name of the top menu
	 * @param id - int id of the top menu
	 */
	public NotesTopMenuItem(String name, int id) {
		super();
		this._name = name;
		this._id = id;
		this._childMenuItems = new ArrayList(1);
	}

	/**
	 * Default Constructor
	 */
	public NotesTopMenuItem() {
		super();
		this._childMenuItems = new ArrayList(1);
	}

	/**
	 * Gets the child menu (navigator) items
	 * @return array of NotesMenuItem items
	 */
	public NotesMenuItem[] getChildMenuItems() {
		NotesMenuItem[] ret = new NotesMenuItem[this._childMenuItems.size()];
		ret = (NotesMenuItem[])_childMenuItems.toArray(ret);
		return ret;
	}

	/**
	 * Sets the child menu (navigator) items
	 * @param childMenuItems
	 */
	public void setChildMenuItems(ArrayList childMenuItems) {
		this._childMenuItems = childMenuItems;
	}

	/**
	 * Gets the list of child menu (navigator) items for this top menu.
	 * @return ArrayList of child NotesMenuItems
	 */
	protected ArrayList getChildMenuItemsAsList() {
		return this._childMenuItems;
	}

	/**
	 * @return the Notes top menu id
	 */
	public int getId() {
		return _id;
	}

	/**
	 * @param id - Notes menu id
	 */
	public void setId(int id) {
		this._id = id;
	}

	/**
	 * @return the Notes top menu name
	 */
	public String getName() {
		return this._name;
	}

	/**
	 * @param name - Notes menu name
	 */
	public void setName(String name) {
		this._name = name;
	}

	/**
	 * @return the MenuManager representation of this tab
	 */
	public MenuManager getTopMenu() {
		return this._topMenu;
	}

	/**
	 * Sets the top menu from MenuManager
	 * @param topMenu - MenuManager
	 */
	public void setTopMenu(MenuManager topMenu) {
		_topMenu = topMenu;
	}

	/**
	 * @return the IMenuListener for this top menu
	 */
	public IMenuListener getTopMenuListener() {
		return _topMenuListener;
	}

	/**
	 * @param topMenuListener - IMenuListener
	 */
	public void setTopMenuListener(IMenuListener topMenuListener) {
		_topMenuListener = topMenuListener;
	}

	/**
	 * @return the index of the top menu, compared to the current Notes menu
	 */
	public int getTopMenuIndex() {
		return _topMenuIndex;
	}

	/**
	 * @param topMenuIndex - the index of this top menu, compared to the current Notes menu
	 */
	public void setTopMenuIndex(int topMenuIndex) {
		this._topMenuIndex = topMenuIndex;
	}

	/**
	 *  Adds an item to the child menu items
	 *  - this should always be a navigator
	 *  @param obj NotesMenuItem object or similar thing
	 */
	public void addChildMenuItem(Object obj) {
		if (obj != null)
			this._childMenuItems.add(obj);
	}

	/** 
	 ** outputs [Name, id, index]
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(7);
		String comma = ",";
		
		buffer.append("[");
		buffer.append(this._name);
		buffer.append(comma);
		buffer.append(_id);
		buffer.append(comma);
		buffer.append(_topMenuIndex);
		buffer.append("]");
		
		return buffer.toString();
	}
	
	/**
	 * @return is this menu item merged?
	 */
	public boolean isMerged() {
		return this._isMerged;
	}
	
	public void setMerged(boolean isMerged) {
		this._isMerged = isMerged;
	}

	/**
	 * @return is this menu item added?
	 */
	public boolean isAdded() {
		return this._isAdded;
	}
	
	public void setAdded(boolean isAdded) {
		this._isAdded = isAdded;
	}
}
