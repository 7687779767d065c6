/*
 * Checks the phone-book storage for one person. Three numbers are added, where the second repeats
 * the first apart from a trailing space in the label and the dashes in the number; they are then
 * removed, replaced and cleared, and read back both by person and by display name. A listener on
 * the storage manager counts events of type 1 across the whole run.
 */
package com.ibm.collaboration.realtime.telephony.ui.contacts;

import static org.junit.Assert.assertEquals;

import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.contacts.storage.ContactStorageEvent;
import com.ibm.collaboration.realtime.contacts.storage.ContactStorageListener;
import com.ibm.collaboration.realtime.contacts.storage.ContactsStorageMgr;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * A person's preferred numbers are stored in the phone book (once per label and number),
 * replaced, removed, found by the person's name, and each change is saved.
 */
public class ContactStorageTest {
	@Test
	public void numbersStoredMergedReplacedAndRemoved() {
		final AtomicInteger saved = new AtomicInteger();
		ContactsStorageMgr.getInstance().addContactStorageListener(new ContactStorageListener() {
			public void handleContactStorageEvent(ContactStorageEvent event) {
				// Only events of type 1 are counted; any other type has no effect.
				if (event.getType() == 1)
					saved.incrementAndGet();
			}
		});
		ContactStorage storage = new ContactStorage();
		storage.resetContactList();
		PersonImpl bob = new PersonImpl("bob", "community.test");
		bob.setDisplayName("Bob Baker");

		storage.addPhoneNumber(bob, new PhoneNumber("Work", "555-0100"));
		// Differs from the first entry only by the label's trailing space and the missing dashes.
		// The assertion below expects the two merged, keeping the first number's form.
		storage.addPhoneNumber(bob, new PhoneNumber("Work ", "5550100"));
		storage.addPhoneNumber(bob, new PhoneNumber("Mobile", "555-0199"));
		assertEquals(Arrays.asList("555-0100", "555-0199"), storage.getPhoneNumbersAsStrings(bob));
		// The lookup by display name finds the same two entries.
		assertEquals(2, storage.getPhoneNumbers("Bob Baker").size());

		storage.removePhoneNumber(bob, new PhoneNumber("Mobile", "555-0199"));
		assertEquals(Arrays.asList("555-0100"), storage.getPhoneNumbersAsStrings(bob));

		// Replacing with a one-element array leaves Home as the first label.
		storage.storeUpdatedPhoneNumbers(bob, new PhoneNumber[] { new PhoneNumber("Home", "555-0123") });
		assertEquals("Home", storage.getPhoneNumbers(bob)[0].getLabel());

		storage.resetContactList();
		assertEquals(0, storage.getPhoneNumbers(bob).length);
		// Seven matches the number of storage calls made after the listener was added: two resets,
		// three adds, one remove and one replace.
		assertEquals(7, saved.get());
	}
}
