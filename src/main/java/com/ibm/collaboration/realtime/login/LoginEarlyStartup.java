package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.people.PeopleUtil;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * Starts the log-in when the workbench has started (org.eclipse.ui.startup): the community of the log-in
 * plug-in's settings (communityHost, communityPort, communityName, userName) joins the community service and
 * the log-in window asks for the user name and password; a refused log-in opens the window again. The log-in
 * part also edits the status message when asked on the message bus (the tray's status menus).
 */
public class LoginEarlyStartup implements IStartup {

	private static final Logger logger = Logger.getLogger(LoginEarlyStartup.class.getName());

	/**
	 * Volatile, because startLogin may run on any thread.
	 */
	private static volatile boolean loginStarted;

	public void earlyStartup() {
		// Created before the UI check, so status editing still works when the client starts
		// without its user interface.
		new EditStatusHandler();
		if (!LoginUtil.isUiDisabled()) {
			startLogin(-1, -1, false);
		}
	}

	/**
	 * @return true once a log-in was started
	 */
	public static boolean loginStarted() {
		return loginStarted;
	}

	/**
	 * Log in to the community of the settings; from any thread. The log-in window opens at x, y (-1: centred)
	 * when the community has no password yet or showWindow is set.
	 */
	public static void startLogin(final int x, final int y, boolean showWindow) {
		// Set before the checks, so it turns true even when no log-in follows.
		loginStarted = true;
		final CommunityInternal community = getCommunity();
		// Nothing to do without a community, or while one is logged in or logging in; this stops
		// duplicate attempts.
		if (community == null || community.isLoggedIn() || community.isLoggingIn()) {
			return;
		}
		// A stored password logs in without the window.
		if (!showWindow && community.getPassword() != null) {
			login(community, x, y);
			return;
		}
		// The window must be built on the display thread, because LoginDialog takes its parent
		// from Display.getCurrent().
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				ask(community, x, y, null);
			}
		});
	}

	/**
	 * @return the community of the settings' host (added to the community service the first time), or the
	 *         default community when the settings name no host
	 */
	static CommunityInternal getCommunity() {
		IPreferencesService prefs = Platform.getPreferencesService();
		String host = prefs.getString(LoginActivator.PLUGIN_ID, "communityHost", null, null); //$NON-NLS-1$
		// Without a host setting or a community manager, the default community is used and nothing
		// is added.
		if (host == null || CommunityUtil.getCommunityMgr() == null) {
			return CommunityUtil.getDefaultCommunity();
		}
		CommunityInternal community = LoginUtil.getCommunity(host);
		if (community == null) {
			CommunityConfig config = new CommunityConfig();
			config.setId(host);
			config.setHost(host);
			// Unset settings fall back to port 1533, with the alias defaulting to the host and no
			// user name.
			config.setPort(prefs.getInt(LoginActivator.PLUGIN_ID, "communityPort", 1533, null)); //$NON-NLS-1$
			config.setAlias(prefs.getString(LoginActivator.PLUGIN_ID, "communityName", host, null)); //$NON-NLS-1$
			config.setUsername(prefs.getString(LoginActivator.PLUGIN_ID, "userName", null, null)); //$NON-NLS-1$
			// Added only on the first call; later calls find it through LoginUtil.getCommunity.
			community = CommunityUtil.getCommunityMgr().updateCommunity(config);
		}
		return community;
	}

	/**
	 * Open the log-in window (on the display thread); OK logs in with its name and password.
	 */
	static void ask(CommunityInternal community, int x, int y, String error) {
		LoginDialog dialog = new LoginDialog(community, x, y, error);
		// A cancelled window logs nothing in and does not open again.
		if (dialog.open() == Window.OK) {
			community.getConfig().setUsername(dialog.user);
			community.setPassword(dialog.password);
			login(community, x, y);
		}
	}

	/**
	 * Log in off the display thread; when the community refuses, the log-in window opens again.
	 */
	private static void login(final CommunityInternal community, final int x, final int y) {
		// One listener per attempt, removed on the first relevant event, so repeated attempts do
		// not pile up listeners.
		community.addListener(new CommunityListenerAdapter() {
			public void handleCommunityLoginEvent(CommunityLoginEvent event) {
				// Skips events of other communities, and type 4, which does not end the attempt.
				// Any type other than 1 or 4 counts as refused.
				if (!community.getId().equals(event.getCommunityId()) || event.getType() == 4) {
					return;
				}
				community.removeListener(this);
				if (event.getType() == 1) {
					logger.info("Logged in to " + community.getHost() + " as " + community.getUserId()); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					logger.info("Log-in to " + community.getHost() + " refused for " + community.getUsername()); //$NON-NLS-1$ //$NON-NLS-2$
					// Cleared so startLogin will not retry the refused password without the
					// window.
					community.setPassword(null);
					// The listener may be called off the display thread; the window must open on
					// it.
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							ask(community, x, y, "The community refused the log-in: check the user name and password."); //$NON-NLS-1$
						}
					});
				}
			}
		});
		// The log-in runs in a system job, hidden from the progress views, so the display thread
		// is not blocked.
		Job job = new Job("Log in to " + community.getAlias()) { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				community.login();
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * The log-in window: user name and password for one community.
	 */
	static class LoginDialog extends TitleAreaDialog {

		private final CommunityInternal community;

		private final Point location;

		private final String error;

		private Text userText;

		private Text passwordText;

		String user;

		String password;

		LoginDialog(CommunityInternal community, int x, int y, String error) {
			// Display.getCurrent() is null off the display thread, so this window must be created
			// on it.
			super(Display.getCurrent().getActiveShell());
			this.community = community;
			this.location = new Point(x, y);
			this.error = error;
		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Log In"); //$NON-NLS-1$
		}

		protected Control createDialogArea(Composite parent) {
			setTitle("Log in to " + community.getAlias()); //$NON-NLS-1$
			if (error != null) {
				setErrorMessage(error);
			} else {
				setMessage("Community server: " + community.getHost()); //$NON-NLS-1$
			}
			Composite area = (Composite) super.createDialogArea(parent);
			Composite fields = new Composite(area, SWT.NONE);
			fields.setLayout(new GridLayout(2, false));
			fields.setLayoutData(new GridData(GridData.FILL_BOTH));
			new Label(fields, SWT.NONE).setText("User name:"); //$NON-NLS-1$
			userText = new Text(fields, SWT.BORDER);
			userText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			if (community.getUsername() != null) {
				userText.setText(community.getUsername());
			}
			new Label(fields, SWT.NONE).setText("Password:"); //$NON-NLS-1$
			passwordText = new Text(fields, SWT.BORDER | SWT.PASSWORD);
			passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			(userText.getText().length() > 0 ? passwordText : userText).setFocus();
			return area;
		}

		protected Point getInitialLocation(Point initialSize) {
			// Either coordinate negative means the default, centred position.
			return location.x < 0 || location.y < 0 ? super.getInitialLocation(initialSize) : location;
		}

		protected void okPressed() {
			// Read before super.okPressed closes the window and disposes the fields. The name is
			// trimmed; the password is kept exactly as typed.
			user = userText.getText().trim();
			password = passwordText.getText();
			super.okPressed();
		}
	}

	/**
	 * Edits the status message of a status (LoginConstants.GlobalEditStatusMsg, property targetStatus) and sets
	 * it with that status in every logged-in community.
	 */
	static class EditStatusHandler extends MessageEventGuiAdapter {

		protected void registerEvents() {
			registerEventListener(LoginConstants.GlobalEditStatusMsg);
		}

		protected void guiHandleMessageEvent(MessageEvent event) {
			String status = (String) event.getProperty("targetStatus"); //$NON-NLS-1$
			String[] recent = CommunityUtil.getCollectiveStatusMessages(status);
			// Prefilled with the first of the status's recent messages, or empty when there are
			// none.
			InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), "Status Message", //$NON-NLS-1$
					"Status message (" + PeopleUtil.getStatusText(PeopleUtil.convertFromRtcStatus(status)) + "):", recent.length > 0 ? recent[0] : "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (dialog.open() == Window.OK) {
				CommunityUtil.setGlobalStatus(status, dialog.getValue());
			}
		}
	}
}
