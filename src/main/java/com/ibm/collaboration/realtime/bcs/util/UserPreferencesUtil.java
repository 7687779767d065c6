package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.EclipseRestartUtil;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

/**
 * Utility method for reading user preferences
 *
 */
public class UserPreferencesUtil {

	private static Logger logger = Logger.getLogger(UserPreferencesUtil.class
			.getName());
	private static boolean showingRestartUI = false;

	/**
	 * will find the input param in preferences storage If null check against
	 * plugin preferences
	 */
	public static String getPropertyValue(String name) {
		String result = null;
		IPreferenceStore prefStore = BroadcastSuitePlugIn.getDefault().getPreferenceStore();

		if (prefStore != null) {
			result = prefStore.getString(name);
			if (result != null && !result.equals("")) { //$NON-NLS-1$
				return result;
			}
		}

		if (result == null || result.equals("")) { //$NON-NLS-1$
			Preferences prefs = BroadcastSuitePlugIn.getDefault().getPluginPreferences();
			result = prefs.getString(name);
			if (result == null || result.equals("")) { //$NON-NLS-1$
				result = null;
			}
		}
		return result;
	}

	/**
	 * Stores the password as a property of the named account, creating the
	 * account if it does not exist yet.
	 *
	 * @param accountName
	 * @param password
	 */
	public static void storePassword(String accountName, String password) {
		final AccountsManager accountsManager = AccountsManagerFactory.getAccountsManager();
		Account validatedAccount = AccountsManagerFactory.getAccountsManager().getAccountByName(accountName);
		if (validatedAccount == null) {
			validatedAccount = accountsManager.newAccount(accountName);
			validatedAccount.setDescription(""); //$NON-NLS-1$
			validatedAccount.setName(accountName);
			validatedAccount.setType(accountName);
			try {
				accountsManager.addAccount(validatedAccount);
			} catch (AccountsException e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, e.getMessage(), e);
				}
			}
		}
		validatedAccount.setProperty("broadcastToolsPassword", password); //$NON-NLS-1$
		try {
			AccountsManagerFactory.getAccountsManager().updateAccount(validatedAccount);
		} catch (AccountsException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns an empty string, never null, when the account or password is missing.
	 */
	public static String retrievePassword(String accountName) {
		String password = null;
		Account validatedAccount = AccountsManagerFactory.getAccountsManager().getAccountByName(accountName);
		if (validatedAccount != null) {
			password = validatedAccount.getProperty("broadcastToolsPassword"); //$NON-NLS-1$
		}
		if (password == null) {
			password = ""; //$NON-NLS-1$
		}
		return password;
	}

	/**
	 * This returns false if there are not sufficient settings values set.
	 *
	 * If there is at least a server name and broadcast server name, then there
	 * is enough to connect.
	 *
	 * @return true if there is sufficient settings to attempt a connection,
	 *         false otherwise.
	 */
	public static boolean hasSufficientSettings() {
		boolean result = true;
		Preferences prefs = BroadcastSuitePlugIn.getDefault().getPluginPreferences();
		String srvr = prefs.getString("sametimeAdvancedServerName"); //$NON-NLS-1$
		String proxy = prefs.getString("reverseProxyBaseURL"); //$NON-NLS-1$
		if (srvr == null || srvr.length() == 0) {
			if (proxy == null || proxy.length() == 0) {
				result = false;
				return result; //set result to false and return, since we
				//currently seem not to have the essential values.
			}
		}

		String bsrvr = prefs.getString("broadcastToolsServerName"); //$NON-NLS-1$
		if (bsrvr == null || bsrvr.length() == 0) {
			//set result to false and return
			result = false;
			return result;
		}

		//wrap up and return here.
		return result;
	}

	/**
	 * Pop up a confirmation dialog that informs and restarts the client, if the settings are on a standalone client.
	 *
	 * Otherwise it just informs the user that they need to restart their client.
	 */
	public static void showRestartUI() {
		/**
		 * Prevent reentrant calls to show this dialog.
		 */
		if (!showingRestartUI) {
			// The flag is set before the dialog is queued, so calls made before it runs are
			// ignored.
			showingRestartUI = true;
			DisplayLoop.getDisplay().asyncExec(new Runnable() {

				public void run() {
					Shell shell = DisplayLoop.getDisplay().getActiveShell();

				     if (PlatformUtil.isStandalone()) {
				    	 boolean yes = MessageDialog.openQuestion(shell, Messages.sametime, Messages.restart_prompt_content);
				    	 // The flag is cleared only in the standalone path, so after the
				    	 // informational message the dialog is never shown again.
				    	 showingRestartUI = false;

				    	 // Restart the client, if the user wants.
						if (yes) {
							EclipseRestartUtil.restartClient();
						}
				     } else {
				    	 // Inform the user that they need to restart their client
				    	 MessageDialog.openInformation(shell, Messages.sametime, com.ibm.collaboration.realtime.bcs.strings.Messages.changeNeedRestart);
				     }
				}
			});
		}
	}
}
