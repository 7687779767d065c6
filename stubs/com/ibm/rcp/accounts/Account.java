/* Stand-in for the client platform's com.ibm.rcp.accounts.Account (outside code that cannot be had): called members only. */
package com.ibm.rcp.accounts;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Account {
	private static int nextId = 1;

	private final String _uid = "account" + nextUid(); //$NON-NLS-1$
	private final Properties _properties = new Properties();
	private final AccountLoginContext _loginContext = new AccountLoginContext();
	private String _name;
	private String _type = ""; //$NON-NLS-1$
	private String _description = ""; //$NON-NLS-1$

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

	/** Writes the account but its UID (each run gives its own), its type first, which {@link #readFrom} leaves to the caller. */
	void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(_type);
		out.writeUTF(_name);
		out.writeUTF(_description);
		out.writeUTF(new String(_loginContext._password));
		out.writeInt(_properties.size());
		for (String key : _properties.stringPropertyNames()) {
			out.writeUTF(key);
			out.writeUTF(_properties.getProperty(key));
		}
	}

	/** Reads what {@link #writeTo} wrote after the type, which this account was made of. */
	void readFrom(DataInputStream in) throws IOException {
		_name = in.readUTF();
		_description = in.readUTF();
		_loginContext._password = in.readUTF().toCharArray();
		for (int n = in.readInt(); n > 0; n--)
			_properties.setProperty(in.readUTF(), in.readUTF());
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
