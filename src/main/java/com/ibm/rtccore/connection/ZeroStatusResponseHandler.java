/*
 * Callback that receives only the HttpMethod, with no status code parameter, unlike
 * ResponseHandler.
 */
package com.ibm.rtccore.connection;

import org.apache.commons.httpclient.HttpMethod;

public interface ZeroStatusResponseHandler {
	void processZeroStatusCode(HttpMethod method);
}
