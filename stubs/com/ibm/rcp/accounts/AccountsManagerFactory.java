/* Stand-in for the client platform's com.ibm.rcp.accounts.AccountsManagerFactory (outside code that cannot be had). */
package com.ibm.rcp.accounts;

public class AccountsManagerFactory {

	private static final AccountsManager manager = new AccountsManager();

	public static AccountsManager getAccountsManager() {
		return manager;
	}
}
