/* Stand-in for the client platform's com.ibm.rcp.accounts.Account (outside code that cannot be had): a named set of properties. */
package com.ibm.rcp.accounts;

import java.util.HashMap;
import java.util.Map;

public class Account {

	private final Map<String, String> properties = new HashMap<String, String>();

	public synchronized String getProperty(String name) {
		return properties.get(name);
	}
}
