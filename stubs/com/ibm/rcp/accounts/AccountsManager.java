/* Stand-in for the client platform's com.ibm.rcp.accounts.AccountsManager (outside code that cannot be had): called members only. */
package com.ibm.rcp.accounts;

public interface AccountsManager {
	/** A new account of a type; not stored until added. */
	Account newAccount(String type);

	void addAccount(Account account) throws AccountsException;

	void updateAccount(Account account) throws AccountsException;

	void removeAccount(String uid) throws AccountsException;

	Account getAccountByName(String name);

	/** The accounts stored, in the order added. */
	java.util.List getAllAccounts();
}
