/*
 * Sends appshare messages to a servlet over HTTP and reads them back, putting the LTPA and session
 * cookies from the construction properties on each request. Posts and deletes go to the servlet
 * URL plus the message's URL path with a method query parameter, and they carry the nonce header
 * once setNonce has stored one. Posts are multipart MIME bodies that use a single boundary shared
 * by every instance. getMessage, postMessage, deleteMessage and sendRequest make up to five
 * attempts with a two-second pause between them, while the parameter fetch and the auth-cookie
 * request each make one attempt.
 */
package com.ibm.collaboration.realtime.appshare.connection;

import com.ibm.collaboration.realtime.appshare.message.Message;
import com.ibm.collaboration.realtime.appshare.message.MultipartMimeStream;
import com.ibm.collaboration.realtime.appshare.spi.MessageFormatException;
import com.ibm.collaboration.realtime.appshare.util.TypedProperties;
import com.ibm.rtc.meetings.appshare.statistics.StatisticTracker;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HTTPConnection implements ServletConnection {
	private static final String CONTENT_TYPE_HTML = "text/html";	
	/**
	 * Compared with the first line of a reply only when its content type is exactly text/html.
	 */
	private static final String AUTHENTICATION_REQUIRED_TEXT = "<html><body>authenticationRequired</body></html>"; //$NON-NLS-1$
	
	private static final String COOKIE_LTPA_TOKEN = "LtpaToken";
	private static final String COOKIE_SESSION_ID = "JSESSIONID";
	private static final String PROPERTY_LTPA_TOKEN = "LtpaToken";
	private static final String PROPERTY_SESSION_ID = "JSessionID";
	private static final String PROPERTY_NONCE = "Rtc4web-Nonce";
	
	private static final String AUTH_COOKIE_URL_PATH = "rtcauth/cookie";
	private static final String PARAMETER_PATH = "/parameter/all";
	/**
	 * Total number of attempts, not extra retries: five attempts give at most four sleeps.
	 */
	private static final int MAX_RETRIES = 5;
	/**
	 * Milliseconds passed to Thread.sleep between attempts; it is not a socket timeout.
	 */
	private static final int RETRY_CONNECTION_TIMEOUT = 2 * 1000;
	
	protected static final Logger logger = Logger.getLogger(HTTPConnection.class.getName());
	/**
	 * Created once per class and used in both the Content-Type header and the written body, so the
	 * two always agree.
	 */
	private static final String boundary = MultipartMimeStream.createBoundary();

	private final String servletUrlString;
	private final String servletContextRoot;
	private final MultipartMimeStream mimeStream = new MultipartMimeStream();
	private final String ltpaToken;
	private final String jSessionID;
	private final EffectiveNetworkBandwidth bandwidthTracker;
	private final ConnectionFactory connectionFactory;
	private final String meetingId;
	
	// sent as a request header on later connections once set
	private String nonce = null;

	/**
	 * The "url" property is the context root, and setNonce needs it to occur inside
	 * servletUrlString. postMessage needs bandwidthTracker to be non-null. A null
	 * connectionFactory turns off auth-cookie requests.
	 */
	public HTTPConnection(String servletUrlString, Properties properties) {
		this.servletUrlString = servletUrlString;
		this.servletContextRoot = properties.getProperty("url");
		this.ltpaToken = properties.getProperty(PROPERTY_LTPA_TOKEN);
		this.jSessionID = properties.getProperty(PROPERTY_SESSION_ID);
		this.bandwidthTracker = (EffectiveNetworkBandwidth)properties.get("bandwidthTracker");
		this.connectionFactory = (ConnectionFactory)properties.get("connectionFactory");
		this.meetingId = (String)properties.get("meetingId");
	}

	public void postMessage(Message message) throws IOException,
			AuthenticationRequiredException {
		InputStream input;
		
		// Counts down the remaining attempts; the loop ends either by break on success or by a
		// throw when this reaches zero.
		int counter = MAX_RETRIES;
		
		while (counter != 0) 
		{
			
			HttpURLConnection connection = null;
			input = null;
			
			try { 
				String url = getMessageUrlString(message);
				// Because output is enabled, HttpURLConnection sends this as a POST when the body
				// is written; the intended operation travels in the method=PUT query.
				connection = (HttpURLConnection)new URL(url+"?method=PUT").openConnection();
				connection.setAllowUserInteraction(true);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
				if (nonce != null) {					
					connection.setRequestProperty(PROPERTY_NONCE, nonce);
				}
				
				if (logger.isLoggable(Level.FINEST))
					logger.finest("postMessage: adding cookies: " + COOKIE_LTPA_TOKEN + " is " + (ltpaToken != null ? "set" : "null") + ", JSessionId is " + (jSessionID != null ? "set" : "null"));
				
				setCookie(connection, COOKIE_LTPA_TOKEN, ltpaToken);
				setCookie(connection, COOKIE_SESSION_ID, jSessionID);
				
				// The timed span covers writing the body and waiting for the response stream, so
				// the bandwidth sample includes the server's latency.
				long start = System.currentTimeMillis();
				OutputStream output = connection.getOutputStream();
				long bytesWritten = mimeStream.write(message, output, boundary);
				output.close();
				
				input = connection.getInputStream();
				
				long end = System.currentTimeMillis();
	
				bandwidthTracker.addNetworkData(bytesWritten, end - start);
				
				// For a text/html reply this reads the first line of the body to look for the
				// authentication marker.
				if (isAuthenticationRequiredResponse(connection, input)){
					logger.fine("postMessage -- Received Authentication Required Response");
					throw new AuthenticationRequiredException();
				}
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					logger.fine("postMessage" + connection.getResponseMessage());
					throw new IOException("HTTP Response:" + connection.getResponseCode() + " " + connection.getResponseMessage());
				}
				
				//upon successful postMessage, break out of while loop and exit
				break;

			} catch (IOException e) {
				// Any IOException, including a non-200 status thrown below, uses up one attempt.
				counter--;
				logger.fine("postMessage -- Failed doing a post.Trying again..");
				
				//on the last try throw an exception, otherwise wait and try again
				if (counter == 0)
				{
					// When no connection was opened, for example on a malformed URL, the original
					// exception is rethrown; otherwise it is replaced by one built from the last
					// status line.
					if (connection == null)
						throw e;
					StringBuffer buf = new StringBuffer(64);
					buf.append("HTTP Response:");
					buf.append(connection.getResponseCode());
					buf.append(" ");
					buf.append(connection.getResponseMessage());
					throw new IOException(buf.toString());
				}
				else
				{
					threadSleep();  //wait before retrying
				}
			} finally {
				// Runs on every attempt, including the successful one that breaks out, so each
				// response stream is closed before the next try.
				if (input != null)
					input.close();
			}
		}
	}
	
	private String getMessageUrlString(Message message) {
		StringBuffer buf = new StringBuffer(servletUrlString);
		buf.append("/");
		buf.append(message.getUrlPath());
		return buf.toString();
	}
	
	/**
	 * An interrupt is logged and swallowed, so the next attempt starts at once; Thread.sleep
	 * clears the thread's interrupt status when it throws.
	 */
	public void threadSleep()
	{
		try {
			 Thread.sleep(RETRY_CONNECTION_TIMEOUT);
		 } catch (InterruptedException e) {
			 logger.fine("threadSleep -- Retry connection thread sleep call interrupted.");
		 }
	}
	/**
	 * Unlike postMessage, urlPath is appended with no separator, so callers supply any leading
	 * slash. There is no nonce header and no status-code check here.
	 */
	public Message getMessage(String urlPath) throws MessageFormatException,
			IOException, AuthenticationRequiredException {
		Message message = null;
		InputStream input = null;
		StringBuffer buf = new StringBuffer(servletUrlString);
		buf.append(urlPath);
		// Built before the loop, so a MalformedURLException propagates without any retry.
		URL url = new URL(buf.toString());
		
		int counter = MAX_RETRIES;
		
		while (counter != 0) 
		{
			try {
	
				URLConnection connection = url.openConnection();
				connection.setAllowUserInteraction(true);
				connection.setDoInput(true);
				connection.setUseCaches(false);
	
				setCookie(connection, COOKIE_LTPA_TOKEN, ltpaToken);
				setCookie(connection, COOKIE_SESSION_ID, jSessionID);
				
				input = connection.getInputStream();
	
				if (isAuthenticationRequiredResponse(connection, input)){
					logger.fine("getMessage -- Received Authentication Required Response");
					throw new AuthenticationRequiredException();
				}
			
				// the multipart boundary follows "boundary=" in the content type
				String contentTypeString = connection.getContentType();
				// Adding 9 skips the length of "boundary="; for example, "multipart/mixed;
				// boundary=abc" yields "abc".
				contentTypeString = contentTypeString.substring(contentTypeString.indexOf("boundary=")+9);
				
				message = mimeStream.read(input, contentTypeString);
				input.close();
				
				//upon successful getMessage, break out of while loop and exit
				break;
			} catch (IOException e) 
			{
				counter--;
				logger.fine("getMessage -- Failed connecting to server.Trying again..");
				if (counter == 0)
				{
					throw e;
				}
				else
				{
					threadSleep(); //wait before retrying
				}
			} 
		}
		
		return message;
	}

	/**
	 * Follows the same attempt and error scheme as postMessage, but sends no body, adds no
	 * bandwidth sample, and marks the operation with method=DELETE.
	 */
	public void deleteMessage(Message message) throws IOException,
			AuthenticationRequiredException {
		InputStream input = null;
		
		int counter = MAX_RETRIES;
		
		while (counter != 0) 
		{
			HttpURLConnection connection = null;
			input = null;
			
			try {
				String url = getMessageUrlString(message);
				connection = (HttpURLConnection)(new URL(url+"?method=DELETE")).openConnection();
				connection.setAllowUserInteraction(true);
				connection.setDoInput(true);
				connection.setUseCaches(false);
				
				if (nonce != null)
				{
					connection.setRequestProperty(PROPERTY_NONCE, nonce);
				}
	
				setCookie(connection, COOKIE_LTPA_TOKEN, ltpaToken);
				setCookie(connection, COOKIE_SESSION_ID, jSessionID);
	
				input = connection.getInputStream();
	
				if (isAuthenticationRequiredResponse(connection, input)){
					logger.fine("deleteMessage -- Received Authentication Required Response");
					throw new AuthenticationRequiredException();
				}
	
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					logger.fine("deleteMessage" + connection.getResponseMessage());
					throw new IOException("HTTP Response:" + connection.getResponseCode() + " " + connection.getResponseMessage());
				}
				
				//upon successful deleteMessage, break out of while loop and exit
				break;
			}catch (IOException e) 
			{
				counter--;
				logger.fine("deleteMessage -- Failed doing a delete. Trying again..");
				if (counter == 0)
				{
					if (connection == null)
						throw e;
					StringBuffer buf = new StringBuffer(64);
					buf.append("HTTP Response:");
					buf.append(connection.getResponseCode());
					buf.append(" ");
					buf.append(connection.getResponseMessage());
					throw new IOException(buf.toString());
				}
				else
				{
					threadSleep(); //wait before retrying
				}
			} 
			finally {
				if (input != null)
					input.close();
			}
		}
	}

	/**
	 * Makes a single attempt with no retry loop. After the authentication and status checks, the
	 * body is parsed as properties, and the stream is closed whether that succeeds or throws.
	 */
	public Properties getAppshareParameters() throws IOException,
			AuthenticationRequiredException {
		InputStream input = null;
		try {
			String url = servletUrlString + PARAMETER_PATH;
			URL parameterUrl = new URL(url);
			
			HttpURLConnection connection = (HttpURLConnection)parameterUrl.openConnection();
			connection.setAllowUserInteraction(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);

			setCookie(connection, COOKIE_LTPA_TOKEN, ltpaToken);
			setCookie(connection, COOKIE_SESSION_ID, jSessionID);
			input = connection.getInputStream();

			if (isAuthenticationRequiredResponse(connection, input)){
				logger.fine("getAppshareParameters -- Received Authentication Required Response");
				throw new AuthenticationRequiredException();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				logger.fine("getAppshareParameters: HTTP Response: " + connection.getResponseCode() + " " //$NON-NLS-1$ //$NON-NLS-2$
						+ connection.getResponseMessage());
				throw new IOException("HTTP Response: " + connection.getResponseCode() + " " //$NON-NLS-1$ //$NON-NLS-2$
						+ connection.getResponseMessage());
			}
			TypedProperties properties = new TypedProperties();
			properties.load(input);
			return properties;
		} 
		finally {
			if (input != null)
				input.close();
		}
	}

	/**
	 * Appends "name=value; " to any existing Cookie header, so the two calls give "LtpaToken=a;
	 * JSESSIONID=b; ". A null name or value adds nothing.
	 */
	private static void setCookie(URLConnection connection, String name,
			String value) {
		if (name == null || value == null)
			return;

		StringBuffer buffer = new StringBuffer(64);
			String cookie = connection.getRequestProperty("Cookie");
			if (cookie != null)
				buffer.append(cookie);

			buffer.append(name);
			buffer.append("=");
			buffer.append(value);
			buffer.append("; ");
			connection.setRequestProperty("Cookie", buffer.toString());
	}

	/**
	 * A content type carrying parameters, such as "text/html; charset=UTF-8", does not match, so
	 * such replies are never treated as authentication requests.
	 */
	private boolean isAuthenticationRequiredResponse(URLConnection connection, InputStream stein) throws IOException 
	{
		boolean bAuthentication = false;
		String type = connection.getContentType();
		
		if (CONTENT_TYPE_HTML.equals(type)) 
		{
			String string = new BufferedReader( new InputStreamReader( stein ) ).readLine();

			logger.fine("isAuthenticationRequiredResponse -- HttpConnection.isAuthenticationRequiredResponse: string is " + string); //$NON-NLS-1$
			if ( AUTHENTICATION_REQUIRED_TEXT.equals(string))
			{
				bAuthentication = true;
			}
		}
		return bAuthentication;
	}
	
	/**
	 * Opens the caller's URL with cookies but no nonce, and returns the status code read after the
	 * body stream has been closed. Retries work as in getMessage.
	 */
	public int sendRequest(URL url) throws IOException, AuthenticationRequiredException {		
		InputStream inputStream = null;
		int responseCode = 0;
		
		int counter = MAX_RETRIES;
		
		while (counter != 0) 
		{
			try {
				HttpURLConnection connection =  (HttpURLConnection)url.openConnection();
				connection.setAllowUserInteraction(true);		
				connection.setDoInput(true);				
				connection.setUseCaches(false);			
				
				setCookie(connection, COOKIE_LTPA_TOKEN, ltpaToken);
				setCookie(connection, COOKIE_SESSION_ID, jSessionID);
				
				inputStream = connection.getInputStream();
				
				if (isAuthenticationRequiredResponse(connection,inputStream)){
					
					logger.info("sendRequest--Received Authentication Required Response");
					throw new AuthenticationRequiredException();
				}
				
				// Setting the field to null after closing keeps a later failure from closing it
				// again.
				inputStream.close();
				inputStream = null;
				
				responseCode = connection.getResponseCode();
				
				//upon successful sendRequest, break out of while loop and exit
				break;
			} catch (IOException e) {
				counter--;
				logger.info("getMessage--Failed connecting to server.Trying again..");
				if (counter == 0)
				{
					throw e;
				}
				else
				{
					threadSleep(); 
				}
			} 
		}
		return responseCode;
	}

	/**
	 * {@inheritDoc}
	*/
	public void setStatisticTracker(StatisticTracker statTracker) {}

	/**
	 * The nonce is stored before any other step, so later posts and deletes send it even when no
	 * cookie request is made.
	 */
	public void setNonce(String nonceValue, boolean skipCookieCreation){
		if (logger.isLoggable(Level.FINER))
			logger.entering(HTTPConnection.class.getName(), "setNonce", new Object[]{nonceValue != null ? "set" : "null", Boolean.valueOf(skipCookieCreation)});
		this.nonce = nonceValue;
		if(connectionFactory == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("setNonce: connection factory is not set");
			}
			return;
		}
		
		// request the auth cookie unless told to skip it
		if (!skipCookieCreation)
		{
			StringBuilder authUrlPath = new StringBuilder(servletUrlString);
			
			// replace everything from the context root onward with the auth cookie path
			String authCookieUrlPath = AUTH_COOKIE_URL_PATH;
			
			// The context root must occur in servletUrlString, because indexOf returning -1 makes
			// StringBuilder.replace throw.
			authUrlPath.replace(servletUrlString.indexOf(servletContextRoot), servletUrlString.length(), authCookieUrlPath);
			authUrlPath.append("/").append(meetingId);
			if (logger.isLoggable(Level.FINEST))
				logger.finest("setNonce: authUrlPath is " + authUrlPath);
			
			int responseCode = sendCookieRequest(nonceValue, authUrlPath.toString());
			
			// retry once on 404
			if (responseCode == 404)
				sendCookieRequest(nonceValue, authUrlPath.toString());  // ignoring return
		}
		
		
		if(logger.isLoggable(Level.FINER))
			logger.exiting(HTTPConnection.class.getName(), "setNonce");
	}
	
	/**
	 * Never throws an IOException. It returns the status code read after the body stream opens, or
	 * 0 when an exception happens first.
	 */
	private int sendCookieRequest(String nonceValue, String authUrlPath) {
		int responseCode = 0;
		InputStream inputStream = null;
		
		try {
			HttpURLConnection connection = connectionFactory.getConnection(authUrlPath);
			connection.setAllowUserInteraction(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty(PROPERTY_NONCE, nonceValue);					
					
			inputStream = connection.getInputStream();	
			responseCode = connection.getResponseCode();
			if (logger.isLoggable(Level.FINE))
				logger.fine("setNonce: response code from auth cookie request is " + responseCode + ": " + connection.getResponseMessage());			
		} catch (MalformedURLException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("setNonce: malformedURLException creating url " + authUrlPath);
			}		
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("setNonce: IOException making request to url " + authUrlPath + " message is " + e.getMessage());
			}									
		}
		finally {
			if (inputStream != null)
				try {
					// A failure while closing is ignored, since the status code has already been
					// read.
					inputStream.close();
				} catch (IOException e) {}
		}
		return responseCode;
	}
}
