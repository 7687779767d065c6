/*
 * Stands in for an HTTP connection in tests. A test first sets expected call counts, a scripted
 * list of response codes and the nonce values it expects, then runs the code under test. Each
 * counted method fails a JUnit assertion as soon as its calls pass the expectation, and verify()
 * checks afterwards that every count was met exactly. Network methods do nothing.
 */
package com.ibm.collaboration.realtime.appshare.connection.test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Assert;

public class MockHttpURLConnection extends HttpURLConnection {
	List<String> expectedNonces = null;
    private int[] expectedGetResponseCodeReturnValues; 
    private int expectedGetInputStreamCalls = 0;
    private int expectedSetRequestPropertyCalls = 0;
    private int currentGetResponseCodeCalls = 0;
    private int currentGetInputStreamCalls = 0;
    private int currentSetRequestPropertyCalls = 0;

    MockHttpURLConnection(URL url) {
		super(url);		
	}
    
    public void setExpectedInputStreamCalls(int calls) {
    	expectedGetInputStreamCalls = calls;
    	currentGetInputStreamCalls=0;
    }
    
    public void setExpectedSetRequestPropertyCalls(int calls) {
    	expectedSetRequestPropertyCalls = calls;
    	currentSetRequestPropertyCalls = 0;
    }
    
    
    /**
     * Resets the call counter, so installing a new script starts again from its first code;
     * verify() needs this array set beforehand.
     */
    public void setExpectedResponseCodeReturnValues(int[] i) {
    	expectedGetResponseCodeReturnValues = i;
    	currentGetResponseCodeCalls=0;  	
    }
    public void setExpectedNonce(List<String> nonces) {
    	expectedNonces = nonces;
    }
    public void verify() {
    	Assert.assertEquals(expectedGetInputStreamCalls, currentGetInputStreamCalls);
    	Assert.assertEquals(expectedGetResponseCodeReturnValues.length, currentGetResponseCodeCalls);
    	Assert.assertEquals(expectedSetRequestPropertyCalls, currentSetRequestPropertyCalls);
    }
	/**
	 * Returns the scripted codes in call order: with {401, 200}, the first call gives 401, the
	 * second 200, and a third fails the assertion.
	 */
	public int getResponseCode() throws IOException {
		Assert.assertTrue(++currentGetResponseCodeCalls<=expectedGetResponseCodeReturnValues.length);
		return expectedGetResponseCodeReturnValues[currentGetResponseCodeCalls-1];
	}
	
	public String getResponseMessage() {
		return "myResponseMessage";
	}
	
	/**
	 * Only counts the call; no stream content is supplied.
	 */
	public InputStream getInputStream() throws IOException {

		Assert.assertTrue(++currentGetInputStreamCalls<=expectedGetInputStreamCalls);
		return null;
	}


	/**
	 * Only the nonce header is accepted, and the nth call must carry the nth expected nonce, so
	 * the nonce list must be set before any call.
	 */
	public void setRequestProperty(String key, String value) {
		Assert.assertEquals("Rtc4web-Nonce", key);
		Assert.assertTrue(++currentSetRequestPropertyCalls<=expectedNonces.size());
		Assert.assertEquals(expectedNonces.get(currentSetRequestPropertyCalls-1), value);
	}
	
	//-----------------------------------------------------------------------------------
	// Dummy methods

	public void disconnect() {
	
	}

	public boolean usingProxy() {
		return false;
	}

	@Override
	public void connect() throws IOException {		
	}

	@Override
	public void setAllowUserInteraction(boolean newValue) {
	}

	@Override
	public void setDefaultUseCaches(boolean newValue) {
	}

	@Override
	public void setDoInput(boolean newValue) {
	}

}
