package com.ibm.collaboration.realtime.telephony.media;

/**
 * A service that watches the media quality of calls, started while a community's policies ask
 * for it. A plug-in registers one in the service hub under {@link #SERVICE_TYPE}; with none, no
 * quality is watched.
 */
public interface MediaQualityServiceProvider {
	/**
	 * The type is the interface's full name.
	 */
	String SERVICE_TYPE = "com.ibm.collaboration.realtime.telephony.media.MediaQualityServiceProvider"; //$NON-NLS-1$

	void start();

	void stop();
}
