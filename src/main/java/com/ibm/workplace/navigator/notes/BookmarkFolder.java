/*
 * Bookmark that can hold children in an untyped ArrayList; neither constructor creates the list,
 * so get_arrChildren returns null until set_arrChildren supplies one.
 */
package com.ibm.workplace.navigator.notes;

import java.util.ArrayList;

public class BookmarkFolder extends Bookmark{
	
	ArrayList _arrChildren;

	public BookmarkFolder(String strName, int iID)
	{
		super(strName, iID);
	}
	
	public BookmarkFolder(String strName, int iID, int iParentID)
	{
		super(strName, iID, iParentID);
	}
	
	/**
	 * Retrieve attribute _arrChildren 
	 */
	public ArrayList get_arrChildren( )
	{
		return _arrChildren;
	}
	
	/**
	 * Set the value of attribute _arrChildren 
	 */
	public void set_arrChildren(ArrayList _arrchildren)
	{
		this._arrChildren = _arrchildren;
	}

}
