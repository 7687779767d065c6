package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * Log out of every community logged in, or (made with a count of 1) of the default community only;
 * enabled while one is logged in.
 */
public class LogoutAction extends Action implements IMenuListener {

	private final boolean defaultOnly;

	/**
	 * With no count, the action logs out of all communities.
	 */
	public LogoutAction() {
		this(0);
	}

	/**
	 * @param communities 1 for the default community only, else all
	 */
	public LogoutAction(int communities) {
		super("Log Out"); //$NON-NLS-1$
		setId(LogoutAction.class.getName());
		defaultOnly = communities == 1;
	}

	public void run() {
		if (defaultOnly) {
			// With no default community, nothing is logged out.
			CommunityInternal community = CommunityUtil.getDefaultCommunity();
			if (community != null) {
				community.logout();
			}
		} else {
			// Every community gets logout(), logged in or not.
			for (CommunityInternal community : CommunityUtil.getAllCommunities()) {
				community.logout();
			}
		}
	}

	/**
	 * The enabled state follows the same choice as run: the default community's id, or any
	 * community.
	 */
	public void menuAboutToShow(IMenuManager manager) {
		setEnabled(defaultOnly ? CommunityUtil.isCommunityLoggedIn(CommunityUtil.getDefaultCommunityId())
				: CommunityUtil.isAnyCommunityLoggedIn());
	}
}
