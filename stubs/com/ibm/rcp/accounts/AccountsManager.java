/* Stand-in for the client platform's com.ibm.rcp.accounts.AccountsManager (outside code that cannot be had): the
   platform's account store, here in memory (no accounts are configured in this build). */
package com.ibm.rcp.accounts;

import java.util.HashMap;
import java.util.Map;

public class AccountsManager {

	private final Map<String, Account> accounts = new HashMap<String, Account>();

	public synchronized Account getAccountByName(String name) {
		return accounts.get(name);
	}
}
