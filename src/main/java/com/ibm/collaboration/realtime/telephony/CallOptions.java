/*
 * Settings for a call about to start. In CallFactory's implementation the bit rate is stored in
 * these properties, and 0 means no limit.
 */
package com.ibm.collaboration.realtime.telephony;

import java.util.Properties;

public interface CallOptions {
	Properties getProperties();
	void setProperties(Properties properties);
	boolean isVideoCall();
	void setVideoCall(boolean videoCall);
	int getMaximumVideoBitRate();
	void setMaximumVideoBitRate(int bitRate);
}
