/*
 * Callback reporting that a request succeeded, or its error number and detail.
 */
package com.ibm.rtccore;

/**
 * Request handler.
 */
public interface RequestHandler {

	public void success();
	
	public void error(int errno, String errorDetail);
}
