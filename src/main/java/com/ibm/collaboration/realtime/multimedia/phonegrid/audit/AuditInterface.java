/*
 * Contract for sending one call's report: identities and call id as strings, then media type,
 * direction and status codes, start and end times, and packet counts.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.audit;

public interface AuditInterface {
	
	/**
	 * Implement to send Call Report details to external Application
	 */
	void sendCallReport(String pinCode, String userEmail,
						String callId, String callerName,
						String calleeName, int mediaType, 
						int direction, int status, long startTime, 
						long endTime, int audioPacketsSent, 
						int audioPacketsReceived, int videoPacketsSent, 
						int videoPacketsReceived, int packetsLost);
	

}
