/*
 * Hands out mock connections keyed by URL string. A test allocates and configures one per URL, and
 * getConnection returns that same instance.
 */
package com.ibm.collaboration.realtime.appshare.connection.test;

import com.ibm.collaboration.realtime.appshare.connection.ConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class MockUrlConnectionFactory implements ConnectionFactory {
	
	Map<String, MockHttpURLConnection> connections = new HashMap<String, MockHttpURLConnection>();
	
	/**
	 * Allocating an already-used URL replaces the earlier mock.
	 */
	public MockHttpURLConnection allocateConnection(String url) {
		URL u = null;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		MockHttpURLConnection newConnection = new MockHttpURLConnection(u);
		connections.put(url, newConnection);
		return newConnection;
	}

	/**
	 * Fails an assertion for any URL that was not allocated first.
	 */
	public HttpURLConnection getConnection(String url) throws IOException {
		
		Assert.assertTrue("URL " + url + " not found", connections.containsKey(url));
		return connections.get(url);
	}

}
