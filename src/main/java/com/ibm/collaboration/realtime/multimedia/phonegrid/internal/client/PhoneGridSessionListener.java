package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

/**
 * Interface to notify the session about the phonegrid socket 
 */
public interface PhoneGridSessionListener {

    /**
     * Notifies about connection being closed on phone grid.
     * 
     * @param reason
     */
    void connectionClosed(int reason);

    /**
     * Notifies the listener when the phonegrid version does not match
     * @param string
     */
	void outdatedVersion(String string);

	/**
	 * Notifies the listener on phonegrid error 
	 * @param string
	 */
	void error(String string);

	/**
	 * Passes a ring response code to the listener.
	 */
	void ringResponse(int ringResponseBusyValue);

}
