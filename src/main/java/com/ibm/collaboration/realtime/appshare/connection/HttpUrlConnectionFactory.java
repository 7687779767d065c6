/*
 * Opens an HttpURLConnection for an absolute URL string; a URL with a non-HTTP scheme makes the
 * cast throw ClassCastException.
 */
package com.ibm.collaboration.realtime.appshare.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlConnectionFactory implements ConnectionFactory {

	/**
	 * {@inheritDoc}
	*/
	public HttpURLConnection getConnection(String urlPath) throws IOException {
		return (HttpURLConnection) (new URL(urlPath)).openConnection();
	}

}
