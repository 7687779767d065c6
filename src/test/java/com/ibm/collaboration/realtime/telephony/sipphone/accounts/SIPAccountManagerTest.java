/*
 * Tests how SIPAccountManager stores the soft phone's password, keyed by server host and user
 * name. It checks reading, replacing and deleting a password, and that a saved password is read
 * back after AccountsManagerFactory.restore reloads the same file. Each test registers the account
 * type and turns on remember-password first, because either test may run alone.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.telephony.sipphone.Activator;
import com.ibm.collaboration.realtime.telephony.sipphone.preferences.PreferenceStorage;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The soft-phone account's password is remembered, read back, replaced and deleted, and kept for the next run. */
public class SIPAccountManagerTest {
	@Test
	public void rememberedPasswordIsStoredAndDeleted() {
		Activator.registerAccountType();
		PreferenceStorage.getInstance().setRememberPassword(true);
		SIPAccountManager mgr = SIPAccountManager.getInstance();
		// A host and user that were never saved give an empty array, not null.
		assertEquals(0, mgr.getPassword("sip.example.test", "bob").length);
		assertTrue(mgr.savePassword("sip.example.test", "bob", "pw1".toCharArray()));
		// A second save under the same host and user replaces the first, so pw2 is read back; the
		// same user on another host is a separate entry.
		assertTrue(mgr.savePassword("sip.example.test", "bob", "pw2".toCharArray()));
		assertArrayEquals("pw2".toCharArray(), mgr.getPassword("sip.example.test", "bob"));
		assertEquals(0, mgr.getPassword("other.example.test", "bob").length);
		assertTrue(mgr.deletePassword("sip.example.test", "bob"));
		// The first delete removes the entry and returns true; the second finds nothing and
		// returns false.
		assertFalse(mgr.deletePassword("sip.example.test", "bob"));
	}

	/** A remembered password is there at the program's next run (the accounts manager over the same file of the instance area). */
	@Test
	public void rememberedPasswordIsKeptForTheNextRun() throws Exception {
		Activator.registerAccountType();
		PreferenceStorage.getInstance().setRememberPassword(true);
		File kept = new File(Files.createTempDirectory("accounts").toFile(), "accounts.dat");
		// The first restore points the accounts manager at a fresh file in a new temporary
		// directory; the second reloads from that file, so the read below must come from what the
		// save wrote there.
		AccountsManagerFactory.restore(kept);
		assertTrue(SIPAccountManager.getInstance().savePassword("sip.example.test", "carol", "pw3".toCharArray()));
		AccountsManagerFactory.restore(kept);
		assertArrayEquals("pw3".toCharArray(), SIPAccountManager.getInstance().getPassword("sip.example.test", "carol"));
	}
}
