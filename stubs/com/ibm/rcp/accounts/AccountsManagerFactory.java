/*
 * Stand-in for the client platform's com.ibm.rcp.accounts.AccountsManagerFactory (outside code that
 * cannot be had): one accounts manager kept in memory for the run. An account type is made from the
 * class named by the system property "com.ibm.rcp.accounts.type.<type>" when set (its bundle imports packages
 * dynamically, so the class of the plug-in that names it is seen), else as a plain Account.
 */
package com.ibm.rcp.accounts;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountsManagerFactory {
	private static final AccountsManager MANAGER = new AccountsManager() {
		private final Map<String, Account> _accounts = new LinkedHashMap<String, Account>();

		public Account newAccount(String type) {
			String cls = System.getProperty("com.ibm.rcp.accounts.type." + type); //$NON-NLS-1$
			try {
				if (cls != null)
					return (Account) Class.forName(cls).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				// a plain account below
			}
			return new Account();
		}

		public synchronized void addAccount(Account account) throws AccountsException {
			if (account.getName() == null || getAccountByName(account.getName()) != null)
				throw new AccountsException("An account needs a name of its own: " + account.getName()); //$NON-NLS-1$
			_accounts.put(account.getUID(), account);
		}

		public synchronized void updateAccount(Account account) throws AccountsException {
			if (!_accounts.containsKey(account.getUID()))
				throw new AccountsException("No such account: " + account.getName()); //$NON-NLS-1$
			_accounts.put(account.getUID(), account);
		}

		public synchronized void removeAccount(String uid) throws AccountsException {
			if (_accounts.remove(uid) == null)
				throw new AccountsException("No such account: " + uid); //$NON-NLS-1$
		}

		public synchronized Account getAccountByName(String name) {
			for (Account a : _accounts.values())
				if (name != null && name.equals(a.getName()))
					return a;
			return null;
		}

		public synchronized java.util.List getAllAccounts() {
			return new java.util.ArrayList<Account>(_accounts.values());
		}
	};

	public static AccountsManager getAccountsManager() {
		return MANAGER;
	}
}
