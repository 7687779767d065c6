package com.ibm.workplace.noteswc.menus;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;

/**
 * 
 * The main reason we use this class for Notes Items is to store an additional Object property  
 * on the item.  
 */
public class NotesActionContributionItem extends ActionContributionItem {

	/**
	 * Extra value held for the caller; this class never reads it.
	 */
	private Object _data ;
	
	public NotesActionContributionItem(IAction aAction) {
		super(aAction);
	}

	public void setData(Object aData)
	{
		_data = aData ;	
	}

	public Object getData()
	{
		return _data ;	
	}
}
