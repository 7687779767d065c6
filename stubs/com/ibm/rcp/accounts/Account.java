/* Stand-in for the client platform's com.ibm.rcp.accounts.Account (outside code that cannot be had): called members only. */
package com.ibm.rcp.accounts;

public class Account {
}
