/*
 * Stand-in for the client platform's com.ibm.rcp.accounts.AccountsManagerFactory (outside code that
 * cannot be had): one accounts manager, whose accounts are kept across the program's runs in
 * accounts.dat of the instance area (the workspace; {@link #restore}), in memory for the run where no
 * platform runs. An account type is made from the
 * class named by the system property "com.ibm.rcp.accounts.type.<type>" when set (its bundle imports packages
 * dynamically, so the class of the plug-in that names it is seen), else as a plain Account.
 */
package com.ibm.rcp.accounts;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AccountsManagerFactory {
	private static final Map<String, Account> _accounts = new LinkedHashMap<String, Account>();
	/** The file the accounts are kept in, null while they are kept in memory only. */
	private static File _store;

	private static final AccountsManager MANAGER = new AccountsManager() {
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
			keep();
		}

		public synchronized void updateAccount(Account account) throws AccountsException {
			if (!_accounts.containsKey(account.getUID()))
				throw new AccountsException("No such account: " + account.getName()); //$NON-NLS-1$
			_accounts.put(account.getUID(), account);
			keep();
		}

		public synchronized void removeAccount(String uid) throws AccountsException {
			if (_accounts.remove(uid) == null)
				throw new AccountsException("No such account: " + uid); //$NON-NLS-1$
			keep();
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

	static {
		try { // the instance area of the running platform
			restore(new File(org.eclipse.core.runtime.Platform.getStateLocation(
					org.eclipse.core.runtime.Platform.getBundle("com.ibm.rcp")).toFile(), "accounts.dat")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (RuntimeException e) {
			// no platform runs: the accounts are kept in memory for the run
		}
	}

	public static AccountsManager getAccountsManager() {
		return MANAGER;
	}

	/** The accounts kept in the file (none while there is no file) take the place of those held, and are kept there from now on. */
	public static void restore(File file) {
		synchronized (MANAGER) {
			_store = file;
			_accounts.clear();
			if (file.exists())
				try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
					for (int n = in.readInt(); n > 0; n--) {
						String type = in.readUTF();
						Account account = MANAGER.newAccount(type);
						account.setType(type);
						account.readFrom(in);
						_accounts.put(account.getUID(), account);
					}
				} catch (IOException e) {
					java.util.logging.Logger.getLogger(AccountsManagerFactory.class.getName()).log(java.util.logging.Level.WARNING, file.toString(), e);
				}
		}
	}

	/** Writes the accounts to the file, where there is one. */
	private static void keep() {
		if (_store == null)
			return;
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(_store))) {
			out.writeInt(_accounts.size());
			for (Account account : _accounts.values())
				account.writeTo(out);
		} catch (IOException e) {
			java.util.logging.Logger.getLogger(AccountsManagerFactory.class.getName()).log(java.util.logging.Level.WARNING, _store.toString(), e);
		}
	}
}
