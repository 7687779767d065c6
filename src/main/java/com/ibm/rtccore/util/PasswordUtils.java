/*
 * Stores, reads and removes passwords in the platform's default secure preferences: one node per
 * account under "rtccore", with each password kept under its name and encrypted when stored.
 */
package com.ibm.rtccore.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Keeps passwords encrypted in the platform's secure storage, under "rtccore/account".
 */
public class PasswordUtils implements IPasswordUtils {

	private static final Logger logger = Logger.getLogger(PasswordUtils.class.getName());

	private static final PasswordUtils instance = new PasswordUtils();

	public static IPasswordUtils getInstance() {
		return instance;
	}

	private static ISecurePreferences node(String account) {
		return SecurePreferencesFactory.getDefault().node("rtccore").node(account); //$NON-NLS-1$
	}

	public void storePassword(String account, String name, String password) {
		try {
			node(account).put(name, password, true);
		} catch (StorageException e) {
			// A storage failure is only logged with the account name, and storePassword returns
			// normally.
			logger.log(Level.WARNING, account, e);
		}
	}

	public String retrievePassword(String account, String name) {
		try {
			return node(account).get(name, null);
		} catch (StorageException e) {
			// A read failure also gives null, so callers cannot tell it from a missing password.
			logger.log(Level.WARNING, account, e);
			return null;
		}
	}

	public void removePassword(String account, String name) {
		node(account).remove(name);
	}
}
