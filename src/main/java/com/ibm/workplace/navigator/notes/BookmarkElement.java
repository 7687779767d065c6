/*
 * Bookmark leaf that adds a Notes URL string to the name, id and parent id kept by Bookmark;
 * constructors without a parent id leave it 0, and those without a URL leave it null.
 */
package com.ibm.workplace.navigator.notes;

public class BookmarkElement extends Bookmark {
	
	String _notesURL;

	public BookmarkElement(String strName, int iID)
	{
		super(strName, iID);
	}
	
	public BookmarkElement(String strName, int iID, int iParentID)
	{
		super(strName, iID, iParentID);
	}
	
	public BookmarkElement(String strName, String strURL, int iID)
	{	
		super(strName, iID);
		_notesURL = strURL;
	}
	
	public BookmarkElement(String strName, String strURL, int iID, int iParentID)
	{	
		super(strName, iID, iParentID);
		_notesURL = strURL;
	}

	/**
	 * Retrieve attribute _notesURL 
	 */
	public String get_notesURL( )
	{
		return _notesURL;
	}
	
	/**
	 * Set the value of attribute _notesURL 
	 */
	public void set_notesURL(String _notesurl)
	{
		this._notesURL = _notesurl;
	}

}
