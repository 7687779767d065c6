/* Stand-in for the client platform's accounts (outside code that cannot be had): called members only. */
package com.ibm.rcp.accounts.internal.samlprovider;

import com.ibm.rcp.accounts.Account;

/** Finds the cloud (single sign-on) account of a URL. No such accounts are set up here. */
public class SAMLProvider {
	public static final SAMLProvider _inst = new SAMLProvider();

	public Account getCloudAccount(String url) {
		return null;
	}
}
