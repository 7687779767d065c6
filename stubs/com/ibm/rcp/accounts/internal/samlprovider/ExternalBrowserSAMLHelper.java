/* Stand-in for the client platform's accounts (outside code that cannot be had): called members only. */
package com.ibm.rcp.accounts.internal.samlprovider;

import com.ibm.rcp.accounts.Account;

/** Rewrites a URL for single sign-on with an account; without a sign-on service it stays as it is. */
public class ExternalBrowserSAMLHelper {
	public static final ExternalBrowserSAMLHelper instance = new ExternalBrowserSAMLHelper();

	public String urlRewrite(Account account, String url) {
		return url;
	}
}
