package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.login.LoginEarlyStartup;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * Log in to the communities not logged in; enabled while there is one.
 */
public class LoginAction extends Action implements IMenuListener {

	public LoginAction() {
		// The label literal is marked as not needing translation.
		super("Log In"); //$NON-NLS-1$
		// The id is fixed to this class's name, so the LoginActionFacade subclass shares it.
		setId(LoginAction.class.getName());
	}

	/**
	 * Log in as the start does: the log-in window asks when there is no password (a refused or cancelled log-in).
	 */
	public void run() {
		LoginEarlyStartup.startLogin(-1, -1, false);
	}

	/**
	 * Disabled when there are no communities. Enabled only if one community is neither logged in
	 * nor in the middle of logging in.
	 */
	public void menuAboutToShow(IMenuManager manager) {
		boolean any = false;
		for (CommunityInternal community : CommunityUtil.getAllCommunities()) {
			// The or-assignment keeps checking the rest of the list once a match is found.
			any |= !community.isLoggedIn() && !community.isLoggingIn();
		}
		setEnabled(any);
	}
}
