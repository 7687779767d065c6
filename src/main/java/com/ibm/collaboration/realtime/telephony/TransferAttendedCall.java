package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;

/**
 * A call that can be transferred after consulting the transfer target: the transfer begins, a
 * consultation call is made, and the transfer is finished to the target (or the call resumed).
 */
public interface TransferAttendedCall extends Call {
	/**
	 * Begins the transfer before the consultation call.
	 */
	void beginAttendedTransfer(boolean attended) throws TelephonyServiceException;

	void finishTransfer(Address transferTo) throws TelephonyServiceException;

	void resumeCall() throws TelephonyServiceException;

	/** A call service provider whose calls transfer this way. */
	interface Provider {
		/**
		 * Each request carries the CallId, so one provider can serve every call of its kind.
		 */
		void beginAttendedTransfer(boolean attended, CallId callId) throws TelephonyServiceException;

		void finishTransfer(Address address, CallId callId) throws TelephonyServiceException;
	}
}
