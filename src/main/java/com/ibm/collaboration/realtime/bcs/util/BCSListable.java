package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.model.BCSListModel;

/**
 * A class implementing this interface can be contained in a BCS list model.
 * Defines basic methods that all list objects must implement so they can be
 * used with the <code>BCSListModel</code> class.
 */
public interface BCSListable extends Comparable, Cloneable
{
	/**
	 * Associates this list object with the <code>BCSListModel</code> that
	 * contains it. This allows the <code>BCSListable</code> object to call back
	 * to its owning <code>BCSListModel</code> when necessary.
	 * 
	 * @param listModel
	 *            the <code>BCSListModel</code> that contains this object
	 */
	public void setList(BCSListModel listModel);

	/**
	 * Return a copy of this object.
	 * 
	 * @return a copy of this object
	 */
	public Object clone();
}
