package com.ibm.collaboration.realtime.telephony.sti.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Two international numbers (leading plus sign) match when they are the same number.
 */
public class SUTPhoneNumberMatcherTest {
	@Test
	public void sameInternationalNumbersMatch() {
		SUTPhoneNumberMatcher matcher = new SUTPhoneNumberMatcher(7);
		assertTrue(matcher.isSamePhoneNumber("tel:+1 555 0100", "+15550100"));
		assertFalse(matcher.isSamePhoneNumber("+15550100", "+445550100"));
	}
}
