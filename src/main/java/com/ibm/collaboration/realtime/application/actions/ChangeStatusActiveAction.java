/*
 * Sets every community to the available status. The base class passes this status string to the
 * global status setter and to the status menu, and this subclass only chooses the label.
 */
package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

/**
 * Action to set the status to available
 *
 */
public class ChangeStatusActiveAction extends ChangeStatusAction
{

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.collaboration.realtime.application.actions.ChangeStatusAction#getStatus()
	 */
	@Override
	protected String getStatus()
	{
		return "active";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.collaboration.realtime.application.actions.ChangeStatusAction#getText
	 * ()
	 */
	@Override
	public String getText()
	{
		// Two or more communities get the set-all wording, and one or none get the single-status
		// wording.
		return (CommunityUtil.getAllCommunities().size() > 1) ? Messages.setAllToAvailable : Messages.i_am_available;
	}
}
