/*
 * Contract for resolving an Address to a telephone number string.
 */
package com.ibm.collaboration.realtime.telephony.sti.number;

import com.ibm.collaboration.realtime.telephony.Address;

public interface ITelephoneNumberService {
	public String getTelephoneNumber(Address address);
}
