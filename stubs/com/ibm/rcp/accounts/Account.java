/* Stand-in for the client platform's com.ibm.rcp.accounts.Account (outside code that cannot be had): called members only. */
package com.ibm.rcp.accounts;

import java.util.Properties;

public class Account {
	private static int nextId = 1;

	private final String _uid = "account" + nextUid(); //$NON-NLS-1$
	private final Properties _properties = new Properties();
	private final AccountLoginContext _loginContext = new AccountLoginContext();
	private String _name;
	private String _type;
	private String _description;

	private static synchronized int nextUid() {
		return nextId++;
	}

	public String getUID() {
		return _uid;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setType(String type) {
		_type = type;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getProperty(String key) {
		return _properties.getProperty(key);
	}

	public void setProperty(String key, String value) {
		_properties.setProperty(key, value);
	}

	public AccountLoginContext getLoginContext() {
		return _loginContext;
	}

	/** The credentials kept with an account. */
	public static class AccountLoginContext {
		private char[] _password = new char[0];

		public char[] getAccountPassword() {
			return _password.clone();
		}

		public void setAccountPassword(char[] password) {
			_password = password == null ? new char[0] : password.clone();
		}
	}
}
