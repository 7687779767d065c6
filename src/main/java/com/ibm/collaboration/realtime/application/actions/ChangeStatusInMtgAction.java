package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

/**
 * Action to set the status to in a meeting
 *
 */
public class ChangeStatusInMtgAction extends ChangeStatusAction
{
	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.collaboration.realtime.application.actions.ChangeStatusAction#getStatus()
	 */
	@Override
	protected String getStatus()
	{
		// Status string for the in-a-meeting presence, passed to the community layer.
		return "inMeeting";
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
		// With more than one community the label says all of them will be set; with one or none,
		// the personal label is used.
		return (CommunityUtil.getAllCommunities().size() > 1) ? Messages.setAllToInMtg : Messages.i_am_in_mtg;
	}
}
