package com.ibm.workplace.navigator.notes;

import java.net.URL;

/**
 * Base of the bookmark tree: a folder or a single entry, linked to its parent both by id and by
 * object reference.
 */
public abstract class Bookmark {
	
	int _iId;
	String _strName;
	URL _iconFile;
	int _iParentId;
	BookmarkFolder _parent;
	
	public Bookmark(String strName, int iId)
	{
		_iId = iId;
		_strName = strName;
		// Zero is the parent id whenever none is given.
		_iParentId = 0;
	}
	
	public Bookmark(String strName, int iId, int iParentId)
	{
		_iId = iId;
		_strName = strName;
		_iParentId = iParentId;
	}

	/**
	 * Retrieve attribute _strName 
	 */
	public String get_strName( )
	{
		return _strName;
	}
	
	/**
	 * Set the value of attribute _strName 
	 */
	public void set_strName(String _strname )
	{
		this._strName = _strname;
	}
	
	/**
	 * Retrieve attribute _iconFile 
	 */
	public URL get_iconFile( )
	{
		return _iconFile;
	}
	
	/**
	 * Set the value of attribute _iconFile 
	 */
	public void set_iconFile(URL _iconfile )
	{
		this._iconFile = _iconfile;
	}
	
	/**
	 * Retrieve attribute _iId 
	 */
	public int get_iId( )
	{
		return _iId;
	}
	
	/**
	 * Set the value of attribute _iId 
	 */
	public void set_iId(int _iid )
	{
		this._iId = _iid;
	}
	
	/**
	 * Retrieve attribute _parent 
	 */
	public BookmarkFolder get_parent( )
	{
		return _parent;
	}
	
	/**
	 * Set the value of attribute _parent 
	 */
	public void set_parent(BookmarkFolder _parent )
	{
		// Only the reference changes here; the parent id and the folder's child list stay as they
		// were.
		this._parent = _parent;
	}
	
	/**
	 * Retrieve attribute _iParentId 	
	 */
	public int get_iParentId( )
	{
		return _iParentId;
	}
	
	/**
	 * Set the value of attribute _iParentId
	 */
	public void set_iParentId(int _iparentid )
	{
		this._iParentId = _iparentid;
	}

}
