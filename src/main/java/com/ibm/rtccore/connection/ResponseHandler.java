/*
 * Callback that receives an HTTP status code together with the executed request method.
 */
package com.ibm.rtccore.connection;

import org.apache.commons.httpclient.HttpMethod;

public interface ResponseHandler {
	void processResponse(int statusCode, HttpMethod method);
}
