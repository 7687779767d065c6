package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * Log in to the communities not logged in; enabled while there is one.
 */
public class LoginAction extends Action implements IMenuListener {

	public LoginAction() {
		super("Log In"); //$NON-NLS-1$
		setId(LoginAction.class.getName());
	}

	public void run() {
		for (CommunityInternal community : CommunityUtil.getAllCommunities()) {
			if (!community.isLoggedIn() && !community.isLoggingIn()) {
				community.login();
			}
		}
	}

	public void menuAboutToShow(IMenuManager manager) {
		boolean any = false;
		for (CommunityInternal community : CommunityUtil.getAllCommunities()) {
			any |= !community.isLoggedIn() && !community.isLoggingIn();
		}
		setEnabled(any);
	}
}
