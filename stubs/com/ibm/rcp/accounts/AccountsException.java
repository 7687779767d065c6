/* Stand-in for the client platform's com.ibm.rcp.accounts.AccountsException (outside code that cannot be had). */
package com.ibm.rcp.accounts;

public class AccountsException extends Exception {
	private static final long serialVersionUID = 1L;

	public AccountsException(String message) {
		super(message);
	}
}
