/* Stand-in for the client platform's SAML sign-in states (outside code that cannot be had): called members only. */
package com.ibm.rcp.security.auth;

/** Where a SAML sign-in stands. */
public interface SAMLAuthState {
	int STATE_Initial = 0;
	int STATE_LoginSucceeded = 1;
	int STATE_LoginFailed = 2;
	int STATE_LoginCancelled = 3;
}
