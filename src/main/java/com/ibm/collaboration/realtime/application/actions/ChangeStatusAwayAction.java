package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

/**
 * Action to set the status to away
 *
 */
public class ChangeStatusAwayAction extends ChangeStatusAction
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.application.actions.
	 * ChangeStatusAction#getStatus()
	 */
	@Override
	protected String getStatus()
	{
		// Status string passed to the community layer for away presence.
		return "away";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.application.actions.ChangeStatusAction
	 * #getText()
	 */
	@Override
	public String getText()
	{
		// With more than one community the label says all of them will be set; with one or none,
		// the personal label is used.
		if (CommunityUtil.getAllCommunities().size() > 1)
			return Messages.setAllToAway;
		else
			return Messages.i_am_away;
	}
}
