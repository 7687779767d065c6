/*
 * Decides whether two phone number strings name the same number.
 */
package com.ibm.collaboration.realtime.telephony.internal.number;

public interface PhoneNumberMatcher {
	boolean isSamePhoneNumber(String number1, String number2);
}
