/*
 * No-op audit implementation: sendCallReport ignores every argument, so any report passed to it
 * goes nowhere.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.audit;

public class AuditDummyImpl implements AuditInterface {

	public void sendCallReport(String location, String targetName, String pinCode,
			String source, String callerName, int type, int dir, int duration,
			long bytesSent, long bytesReceived, int packetsSent, int packetsReceived,
			int avgAudioLevel, int maxAudioLevel, int minAudioLevel) {
	}

}
