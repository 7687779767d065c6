/*
 * Checks TelephonyCoreUtil's phone-number helpers by example: unformatting, turning numbers into
 * tel URIs while leaving other URIs unchanged, telling numbers from names, prefix handling, number
 * comparison, refusing emergency numbers as preferred numbers, and generating and recognising
 * external-number contact ids.
 */
package com.ibm.collaboration.realtime.telephony.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The phone-number rules calls and endpoints rest on: numbers and URIs told apart, numbers
 * unformatted and compared, emergency numbers refused as preferred numbers.
 */
public class PhoneNumberRulesTest {
	@Test
	public void numbersAndAddresses() {
		// Spaces, parentheses and dashes are dropped while the leading plus stays, so "+1 (555)
		// 010-0" becomes "+15550100".
		assertEquals("+15550100", TelephonyCoreUtil.unformatPhoneNumber("+1 (555) 010-0"));
		assertEquals("tel:+15550100", TelephonyCoreUtil.convertPhoneNumberToAddressUri("+1 555 0100"));
		assertEquals("sip:bob@example.org", TelephonyCoreUtil.convertPhoneNumberToAddressUri("sip:bob@example.org"));
		assertTrue(TelephonyCoreUtil.isPhoneNumber("tel:555-0100"));
		assertFalse(TelephonyCoreUtil.isPhoneNumber("bob"));
		// A string of separators alone, with no digits, does not count as a number.
		assertFalse(TelephonyCoreUtil.isPhoneNumber("--"));
		// The returned prefix is lower case even though the input's was upper case.
		assertEquals("h323:", TelephonyCoreUtil.getTelephonyPrefix("H323:room1"));
		assertEquals("sip:room1", TelephonyCoreUtil.replacePrefixOfTelephony("h323:room1", "sip:"));
	}

	@Test
	public void sameNumberAndEmergency() {
		// Comparison ignores the tel: prefix and the spaces on one side.
		assertTrue(TelephonyCoreUtil.isSamePhoneNumber("tel:+1 555 0100", "+15550100"));
		assertFalse(TelephonyCoreUtil.isSamePhoneNumber("5550100", "5550101"));
		assertTrue(TelephonyCoreUtil.isEmergencyPhoneNumber("tel:911"));
		// "112" is refused, like the emergency number "911" above, while an ordinary formatted
		// number passes.
		assertFalse(TelephonyCoreUtil.isValidPreferredNumber("112"));
		assertTrue(TelephonyCoreUtil.isValidPreferredNumber("+1 555 0100"));
		String contact = TelephonyCoreUtil.createExternalNumberContactId();
		assertTrue(TelephonyCoreUtil.isExternalNumberContactId(contact));
		assertFalse(TelephonyCoreUtil.isExternalNumberContactId("bob"));
	}
}
