package com.ibm.workplace.navigator.notes;

/**
 * One replica of a database, given by name and Notes URL, with a flag for the selected one.
 */
public class Replica {
	String _strName;
	String _notesURL;
	int _isSelected;


	/**
	 * With this constructor _isSelected stays 0, so isSelected() returns false.
	 */
	public Replica(String strName, String notesURL)
	{	
		_strName = strName;
		_notesURL =  notesURL;
	}
	
	public Replica(String strName, String notesURL, int isSelected)
	{	
		_strName = strName;
		_notesURL =  notesURL;
		_isSelected = isSelected;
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
	public void set_strName(String _strname)
	{
		this._strName = _strname;
	}
	/**
	 * returns true if the replica is the selected replica
	 */
	public boolean isSelected()
	{
		// Any positive value counts as selected; 0 and negative values do not.
		if(_isSelected > 0)
			return true;
		
		return false;
			
	}
}
