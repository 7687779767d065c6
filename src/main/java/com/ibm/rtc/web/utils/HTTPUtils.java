package com.ibm.rtc.web.utils;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtccore.HttpRtcController;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.connection.ResponseHandler;
import com.ibm.rtccore.connection.httpclient.LoginResult;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.util.CommandDispatcher;
import com.ibm.rtccore.util.DefaultCommandDispatcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This Class has methods to connect to Advanced servers using
 * Apache HttpClient
 * 
 *
 */

public class HTTPUtils
{
	private static NotificationCenter notificationCenter;
    // flag to indicate if we initialize the HttpStack or not.
    private static boolean ncInitialized = false;
    // Set only once the stack is fully built, so other threads can safely skip the lock.
    private static volatile boolean ncReady = false;
    private static final Object ncLock = new Object();
    // The disptachers to use.
    private static CommandDispatcher requestDispatcher;
    private static CommandDispatcher updateDispatcher;
    private static CommandDispatcher controllerDispatcher;
    // The client manager to use.
    private static HttpClientManager clientManager;    
    // The controller to use.
    private static HttpRtcController controller;
    
    private static final String HEADER_CODE = "Status-Code";
    private static final String HEADER_MESSAGE = "Status-Message";
    
    private static String broadcastHostName;
    private static String broadcastUserName;
    private static String authenticationUrlPrefix;
    private static String loginAuthUrl;
    private static String browserBaseUrl = null;
    private static String rtcBaseUrl = null;
    private static int _clientPort = 59449;
    private static int _clientSSLPort = -1;
    private static int _webapiPort = 0;
    private static boolean _advancedServerSecure = false;
	
	private static String sametimeIdAttribute = "dn";

    private static String sametimeToken = null;
    private static String sametimeTokenType = null;
    
    private static Map<String, ?> connectionProperties = null;
    
    private static final Logger mLogger = Logger.getLogger(HTTPUtils.class.getName());
    
    private static String broadcastPort;
    
    /**
	 * A URL used for HTTP basic authentication.
	 * 
	 * @return the base URL of the authentication context, ending in a slash
	 */
	public static String getBrowserBaseUrl()
	{   
        if(browserBaseUrl == null)
        {
        	// Connection type 1 means a reverse proxy; any other value builds on the advanced
        	// server host. The result is cached on first call, so later changes to the connection
        	// properties are not picked up here.
        	if(getHttpConnectionType() == 1) {
        		String reverseProxy = (String) connectionProperties.get("reverseProxyBaseURL");
        		browserBaseUrl = new StringBuilder(String.valueOf(reverseProxy)).append("/").append(authenticationUrlPrefix).append("/").toString();
        	} else {
        		browserBaseUrl = new StringBuilder(String.valueOf(broadcastHostName)).append("/").append(authenticationUrlPrefix).append("/").toString();
        	}
        }
        
        return browserBaseUrl;
	}

	public static String getAdvancedServerBaseUrl() {
		// Returns null when no connection properties are set yet, and that null is not cached, so
		// a later call can still compute the value.
		if (rtcBaseUrl != null || connectionProperties == null)
			return rtcBaseUrl;

		if (getHttpConnectionType() == 1) {
			String reverseProxy = (String) connectionProperties.get("reverseProxyBaseURL");
			// The trailing slash is dropped so callers can append their own "/path". A missing
			// reverseProxyBaseURL throws a NullPointerException here.
			if (reverseProxy.endsWith("/"))
				reverseProxy = reverseProxy.substring(0, reverseProxy.length() - 1);
			rtcBaseUrl = reverseProxy;
		} else
			rtcBaseUrl = broadcastHostName;

		return rtcBaseUrl;
	}

    /**
     * Must run before any getter that reads connectionProperties, since those getters dereference
     * the map without a null check.
     */
    public synchronized static void setConnectionProperties(Map<String, ?> connectionProperties)
    {
    	mLogger.fine("Entering setConnectionProperties");
        HTTPUtils.connectionProperties = connectionProperties;
    	        
        broadcastHostName = (String) HTTPUtils.connectionProperties.get("sametimeAdvancedServerName");
        
        Boolean connectSecure = (Boolean) HTTPUtils.connectionProperties.get("useHTTPS");
        if((connectSecure != null && connectSecure.booleanValue()) )
        {
        	// The scheme is prefixed before the port is appended, so the host property must hold
        	// only the bare host name.
        	broadcastHostName = new StringBuilder("https://").append(broadcastHostName).toString();
        	_advancedServerSecure = true;
        }
        else
        {
        	broadcastHostName = new StringBuilder("http://").append(broadcastHostName).toString();
        }
        
        broadcastPort = (String) HTTPUtils.connectionProperties.get("sametimeAdvancedServerPort");
        if(broadcastPort != null && broadcastPort.length() > 0)
        {
			broadcastHostName = new StringBuilder(broadcastHostName).append(":")
					.append(broadcastPort).toString();
        }
        
        broadcastUserName = (String) HTTPUtils.connectionProperties.get("broadcastUserName");
        // Kept non-null so the connect calls always receive a user name string.
        if(broadcastUserName == null)
        	broadcastUserName = "";
        
        authenticationUrlPrefix = (String) HTTPUtils.connectionProperties.get(HTTPConnectivityConstants.AUTHENTICATION_CONTEXT);
        sametimeToken = (String) HTTPUtils.connectionProperties.get("sametimeServerToken");
        sametimeTokenType = (String) HTTPUtils.connectionProperties.get("sametimeServerTokenType");
        loginAuthUrl = (String) HTTPUtils.connectionProperties.get("loginAuthUrl");
        
        Integer cport = (Integer) HTTPUtils.connectionProperties.get("clientPort");
        // Only a positive clientPort replaces the default of 59449.
        if(cport != null && cport.intValue() > 0) {
        	setClientPort(cport.intValue());
        }
        
        if (mLogger.isLoggable(Level.FINEST))
        	mLogger.finest("HTTPUtils.setConnectionProperties token set: " + (sametimeToken != null));       	
        
        // Checks for the key rather than a non-null value, so an explicit null mapping overrides
        // the "dn" default.
        if (HTTPUtils.connectionProperties.containsKey("sametimeIdAttribute"))
        	sametimeIdAttribute = (String) HTTPUtils.connectionProperties.get("sametimeIdAttribute");
        
        mLogger.fine("Exiting setConnectionProperties.Advanced server name = " + broadcastHostName);
    }
    
    /**
     * Returns 0 when the property is absent. The callers treat 0 as a direct connection and 1 as a
     * reverse proxy.
     */
    public static int getHttpConnectionType() 
    {
    	Integer intEnum = (Integer) connectionProperties.get("advancedServerConnectionType");
    	int retVal;
    	
    	if (intEnum != null)
        	retVal = intEnum.intValue();
    	else 
    		retVal = 0;
    		
    	return retVal;
    }
    public static boolean isUsingForwardProxy() 
    {
    	Boolean useForwardProxy = (Boolean) (connectionProperties.get("useHttpProxy"));
    	boolean retval = false;
    	
    	if (useForwardProxy != null) 
    		retval = useForwardProxy.booleanValue();
    	
    	return retval;
    }
    
    public static boolean isUsingReverseProxy() 
    {
    	int connectionType = getHttpConnectionType();

    	return (connectionType == 1);
    }
    
    public static boolean isUsingHTTPS() 
    {
    	Boolean useHttps = (Boolean) (connectionProperties.get("useHTTPS"));
    	boolean retval = false;
    	
    	if (useHttps != null) 
    		retval = useHttps.booleanValue();
    	
    	return retval;
    }
    
    public static HttpClientManager getHttpClient() {
    	createRtcStack();
    	return clientManager;
    }

    public static Cookie[] getCookies() {
    	return getHttpClient().getCookies();
    }
    
    public static String getUserLtpaToken() {
    	
    	mLogger.fine("getUserLtpaToken entry");
    	String ltpaTokenString = "";
    	Cookie[] cookies = getCookies();
    	
    	// LtpaToken2 ends the search at once. An LtpaToken cookie is kept only until an LtpaToken2
    	// cookie turns up, and if several match, the last one wins.
    	for (int i=0; i<cookies.length; i++) {  
    		
    		String text = cookies[i].toExternalForm();
    		if (mLogger.isLoggable(Level.FINEST))
    			mLogger.finest("getUserLtpaToken processing: " + cookies[i].getName());
    		
    		// prefer LtpaToken2 over LtpaToken
    		if (text.startsWith("LtpaToken2=")) {
    			ltpaTokenString = getLtpaCookieData(cookies[i]);
    			break;
    		} 
    		else if (text.startsWith("LtpaToken=")) {
    			ltpaTokenString = getLtpaCookieData(cookies[i]);
    		}
    	}
    	
    	if (mLogger.isLoggable(Level.FINE))
    		mLogger.fine("getUserLtpaToken exit, token found: " + (ltpaTokenString.length() > 0));
    	
    	return ltpaTokenString;
    }
    
    private static String getLtpaCookieData(Cookie cookie) {
    	
    	if (mLogger.isLoggable(Level.FINE))
			mLogger.fine("getLtpaCookieData entry: " + cookie.getName());
    	
    	// The result is the external form plus any path and domain, joined with ";" and ready to
    	// use as a browser cookie string.
    	StringBuffer sb = new StringBuffer(10);
    	sb.append(cookie.toExternalForm());
    	
    	if (cookie.isPathAttributeSpecified()) {  
    		sb.append(";path=");
    		sb.append(cookie.getPath());
    	} 
    	
    	String domain = "";
    	if (cookie.isDomainAttributeSpecified()) {  
    		sb.append(";domain=");
    		domain = cookie.getDomain();
    		// A leading dot is removed from the domain, so ".example.com" becomes "example.com".
    		// An empty domain string would throw here.
    		if (domain.charAt(0)=='.') {
    			domain = domain.substring(1, domain.length());
    		}
    		sb.append(domain);
    	}
    	
    	if (mLogger.isLoggable(Level.FINE))
    		mLogger.fine("getLtpaCookieData exit: " + cookie.getName());
    	
		return sb.toString();
	}

	public static HttpRtcController getHttpRtcController() {
    	createRtcStack();
    	return controller;
    }
    
    public static NotificationCenter getNotificationCenter() {
    	createRtcStack();
    	return notificationCenter;
    }
    
    /**
     * Builds the dispatchers, manager and controller once, then connects and logs in. The flag is
     * set before the connect, so a connection that fails is not retried until stopRtcDispatchers
     * resets it.
     */
    protected static void createRtcStack() 
    {
    	// Do our double-lock request.
        if (!ncReady)
        {
            synchronized(ncLock)
            {
                if (!ncInitialized) {
                	ncInitialized = true;
                	// Create the defaults.
                	notificationCenter = NotificationCenter.getNotificationCenter(Integer.toString(HTTPUtils.class.hashCode()));
                	requestDispatcher = new DefaultCommandDispatcher("Request Dispatcher " + HTTPUtils.class.hashCode());
                	updateDispatcher = new DefaultCommandDispatcher("Update Dispatcher " + HTTPUtils.class.hashCode());
                	controllerDispatcher = new DefaultCommandDispatcher("Controller Dispatcher " + HTTPUtils.class.hashCode());
	
                	clientManager = new HttpClientManager(requestDispatcher, updateDispatcher, notificationCenter);
                	controller = new HttpRtcController(5, clientManager, notificationCenter,controllerDispatcher);

                	LoginResult lr = null;
                	
                	// Login is attempted only for connection types 0 and 1. For any other type, lr
                	// stays null and no login error is sent.
                	if (getHttpConnectionType() == 0) {
                		connectDirect();
                		lr = controller.login();
                	} else if (getHttpConnectionType() == 1) {
                		connectViaReverseProxy();
                		lr = controller.login();
                	}
                	
                	// A LoginError notification is sent only for token-based logins that did not
                	// end up logged in.
                	if ((lr != null) && (sametimeToken != null) && !clientManager.isLoggedIn()) {
                		notificationCenter.notify(clientManager, "LoginError", lr.method);
                	}
                	ncReady = true;
                }
            }
        }
    }
        
    protected static void connectViaReverseProxy() {
    	
    	// Use reverse proxy connection strategy.
    	String hostpath = (String) connectionProperties.get("reverseProxyBaseURL");
    	
    	int httpIndex = hostpath.indexOf("http://");
    	int httpPrefixIndex = 7;
    	if (httpIndex == -1) {
    		httpIndex = hostpath.indexOf("https://");
    		if (httpIndex != -1)
    			httpPrefixIndex = 8;
    	}
    	if (httpIndex == -1) {
    		hostpath = new StringBuilder("http://").append(hostpath).toString();
    	}
    	
    	// Now we have to parse out the host and path
    	int secondSlash = hostpath.indexOf("/", httpPrefixIndex);
    	if (secondSlash == -1)
    		secondSlash = hostpath.length();
    	
    	String host = hostpath.substring(0, secondSlash);
    	String path = hostpath.substring(secondSlash, hostpath.length());
    	if (path.endsWith("/"))
    		path = path.substring(0, path.length() - 1);
    	
    	String reverseUser = (String) connectionProperties.get("reverseProxyUserName");
    	String reversePasswd = (String) connectionProperties.get("broadcastToolsPasswordReverse");
    	String broadcastpwd = (String) connectionProperties.get("broadcastPassword");
    	
    	if (isUsingForwardProxy()) {
    		// We are connecting through a forward proxy and a reverse proxy
    		String trustedForwardProxy = (String) connectionProperties.get("proxyHost");
    		String forwardProxyPort = (String) connectionProperties.get("proxyPort");
    		String forwardProxyUser = (String) connectionProperties.get("proxyUserName");
    		String forwardProxyPasswd = (String) connectionProperties.get("broadcastToolsPasswordProxy");
    		
    		if (sametimeToken != null) {
    			// A missing proxyPort throws a NumberFormatException on this path, unlike
    			// connectDirect, which defaults the port to 0.
    			clientManager.connectWithTokenViaForwardReverseProxies(host, path, reverseUser, reversePasswd, trustedForwardProxy, Integer.parseInt(forwardProxyPort), 
        				forwardProxyUser, forwardProxyPasswd, broadcastUserName, 
        				sametimeToken, sametimeTokenType, authenticationUrlPrefix, loginAuthUrl);
    		} else {
    			clientManager.connectViaForwardReverseProxies(host, path, reverseUser, reversePasswd, trustedForwardProxy, Integer.parseInt(forwardProxyPort), 
        				forwardProxyUser, forwardProxyPasswd, broadcastUserName, 
        				broadcastpwd, authenticationUrlPrefix);
    		}
    	} else {
    		if ((host != null) && !host.equals("")) {
    			if (sametimeToken != null) {
    				clientManager.connectWithTokenViaReverseProxy(host, path, reverseUser, reversePasswd, broadcastUserName, 
    					sametimeToken, sametimeTokenType, authenticationUrlPrefix, loginAuthUrl);
    			} else {
    				clientManager.connectViaReverseProxy(host, path, reverseUser, reversePasswd, broadcastUserName,
    					broadcastpwd, authenticationUrlPrefix);
    			}
    		}
    	}
    }
    
    protected static void connectDirect() 
    {
    	String broadcastpwd = (String) connectionProperties.get("broadcastPassword");
    	
		if (isUsingForwardProxy()) 
		{
			//Connect when we have a proxy specified.
			String proxyHost = (String) (connectionProperties.get("proxyHost"));
			
			String proxyPort = (String) (connectionProperties.get("proxyPort"));
			int proxyPortInt = 0;
			if(proxyPort != null) {
				proxyPortInt = Integer.parseInt(proxyPort);
			} 
			
			mLogger.fine("Connecting via forward proxy -- " + proxyHost +":"+proxyPortInt);
			String userName = (String) (connectionProperties.get("proxyUserName"));
			String password = (String) (connectionProperties.get("broadcastToolsPasswordProxy"));
			
			// The connection is made only when both the proxy host and the server host are
			// non-empty. Otherwise no connect call is made at all.
			if(proxyHost != null && !"".equals(proxyHost) && proxyPortInt != -1 &&
					broadcastHostName != null && !"".equals(broadcastHostName)){
				mLogger.fine("Connecting via forward proxy NOW, token set: " + (sametimeToken != null));
				if (sametimeToken != null) {
					clientManager.connectWithLtpaTokenViaProxy(broadcastHostName, broadcastUserName, 
							sametimeToken, sametimeTokenType,
							proxyHost, proxyPortInt, userName, password, authenticationUrlPrefix, loginAuthUrl);
				} else {
					clientManager.connectWithProxy(broadcastHostName, broadcastUserName, broadcastpwd, 
							proxyHost, proxyPortInt, userName, password, authenticationUrlPrefix);
				}
			}
		} 
		else 
		{
			//Connect when we don't have a proxy specified.
			if (sametimeToken != null)
				clientManager.connectWithLtpaToken(broadcastHostName, broadcastUserName, sametimeToken, sametimeTokenType, authenticationUrlPrefix, loginAuthUrl);
			else {
				clientManager.connect(broadcastHostName, broadcastUserName, broadcastpwd, authenticationUrlPrefix);
			}
		}
    }
    
    /**
     * Stops everything and clears the state, so the next getter call rebuilds the stack and logs
     * in again.
     */
    public static synchronized void stopRtcDispatchers() 
    {
		if (requestDispatcher != null) {
			requestDispatcher.stop();
		}
		if (updateDispatcher != null) {
			updateDispatcher.stop();
		}
		if (controllerDispatcher != null) {
			controllerDispatcher.stop();
		}
		if (clientManager != null) {
			clientManager.stop();
		}
		
    	controller = null;
    	clientManager = null;
    	notificationCenter = null;
	
    	ncReady = false;
    	ncInitialized = false;
    }
	
    /**
     * This method executes a GET using Apache HttpClient with no query string.
	 * It does not do authentication
	 * 
	 * @param theUrl the URL that will be used for the GET
	 * @return the response from the server
	 */
   	public static HTTPRequestResponse getInputStreamViaApache(String theUrl)
   	{
   		HTTPRequestResponse httpReqResp = null; 
   		// The local variable is not used. The result comes straight from executeHTTPRequest.
   		return executeHTTPRequest(new GetMethod(theUrl));
   	}
   	
	/**
	 * This method executes either a GET or a POST using Apache HttpClient.
	 * It does not do authentication.  The response body is only kept
	 * if the response was a 200.
	 * 
	 * @param theUrl the URL that will be used to either GET or POST
	 * @param theQueryString the array of name/value pairs that make up the query string or form body
	 * @param isPost will cause a post to be executed if true
	 * @return the response from the server
	 */
	public static HTTPRequestResponse getInputStreamViaApache(String theUrl, NameValuePair[] theQueryString, boolean isPost)
	{
        if (mLogger.isLoggable(Level.FINE)) {
        	mLogger.log(Level.FINE,"Trace entering method: getInputStreamViaApache({0}, {1}, {2})", new Object[]{theUrl, theQueryString, Boolean.toString(isPost)});
   		}

        HTTPRequestResponse httpReqResp = null; 
		HttpMethod method = null;
		if (isPost) 
		{
			method = new PostMethod(theUrl);
			if (theQueryString != null) 
				((PostMethod) method).addParameters(theQueryString);
			httpReqResp = executeHTTPRequest(method);
		} 
		else 
		{
			method = new GetMethod(theUrl);
			if (theQueryString != null) 
				method.setQueryString(theQueryString);
			httpReqResp = executeHTTPRequest(method);
		}
		
        mLogger.log(Level.FINE,"Trace exiting method: getInputStreamViaApache()");
		return httpReqResp; 
	}

	/**
	 * This method executes the HTTPMethod either a GET or a POST using Apache HttpClient.
	 * It does not do authentication.  The response body is only kept
	 * if the response was a 200.
	 * 
	 * @param method the GET or POST method to execute
	 * @return the response from the server
	 */
	private static HTTPRequestResponse executeHTTPRequest(HttpMethod method)
	{
		// The response is delivered into a result object owned by this call, so concurrent
		// requests do not overwrite each other's result.
		final HTTPRequestResponse result = new HTTPRequestResponse();
		getHttpClient().execMethod(method, new ResponseHandler() {
					public void processResponse(int code, HttpMethod method) {
						try {
				            // The result object of this call is filled in. The body is copied
				            // only for status 200, and otherwise mIS is not set here.
				            HTTPRequestResponse svrrep = result;
				            
							svrrep.mStatusCodeVal = code;
				
							if (code == HttpStatus.SC_OK) {
								InputStream tmpIs = method.getResponseBodyAsStream();
						        // We need to save the response body from first call
						        svrrep.mIS = copyInputStream(tmpIs);
							} else {
								if (mLogger.isLoggable(Level.FINE))
					   				mLogger.log(Level.FINE,"executeHTTPRequest Server Response=" + code);
							}
				            		
				            if (null != method.getResponseHeader(HEADER_CODE)) {
				            	svrrep.mStatusCode = method.getResponseHeader(HEADER_CODE).getValue(); 
				            	if (mLogger.isLoggable(Level.FINE))
					   				mLogger.log(Level.FINE,"executeHTTPRequest Status-Code=" + svrrep.mStatusCode);
				            }
				            		
				            if (null != method.getResponseHeader(HEADER_MESSAGE)) {
				            	svrrep.mStatusMessage = method.getResponseHeader(HEADER_MESSAGE).getValue();
				            	if (mLogger.isLoggable(Level.FINE))
					   				mLogger.log(Level.FINE,"executeHTTPRequest Status-Message=" + svrrep.mStatusMessage );
				            }
				   				
				   			if (mLogger.isLoggable(Level.FINE))
				   				mLogger.log(Level.FINE,"executeHTTPRequest is=" + svrrep.mIS);
							
						} catch (IOException e) {
						}
					}
				});

		
		return result;
	}
	
	private static ByteArrayInputStream copyInputStream(InputStream tmpIs) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads one byte at a time until end of stream; all bytes are held in memory.
        int ch = tmpIs.read();
        while (ch != -1)
        {
          baos.write(ch);
          ch = tmpIs.read();
        }
        return new ByteArrayInputStream(baos.toByteArray());
	}
	
	/**
	 * Return the http://<server>:<port> string configured from the UI for the advanced server.
	 * 
	 * @return the advanced server URL with scheme and optional port
	 */
	public static String getFullAdvancedServerUrl()
	{
		return broadcastHostName;
	}
	
	/**
	 * Return the forward proxy server name configured from the UI for the advanced server.
	 * 
	 * @return the forward proxy host name
	 */
	public static String getForwardProxyServerName()
	{
		return (String) connectionProperties.get("proxyHost");
	}
	
	/**
	 * Return the forward proxy server port configured from the UI for the advanced server.
	 * 
	 * @return the internet port used to communicate with the proxy server
	 */
	public static int getForwardProxyServerPort()
	{
		String portString = (String) connectionProperties.get("proxyPort");
		int returnedInt = 0;
		if(portString != null)
		{
			// A non-numeric port throws a NumberFormatException; an absent port gives 0.
			returnedInt = Integer.parseInt(portString);
		}
		return returnedInt;
	}
	
	/**
	 * Return the forward proxy username configured from the UI
	 * 
	 * @return a string like
	 *         "UserA" 
	 */
	public static String getForwardProxyUserName()
	{
		return (String) connectionProperties.get("proxyUserName");
	}
	
	/**
	 * Return the forward proxy password configured from the UI
	 * 
	 * @return the forward proxy password
	 */
	public static String getForwardProxyPassword()
	{
		return (String) connectionProperties.get("broadcastToolsPasswordProxy");
	}
	
	/**
	 * Return a string value for the advanced server user.
	 * 
	 * @return a string like
	 *         "userA"
	 */
	public static String getUser()
	{
		return broadcastUserName;
	}
	
	/**
	 * Return true if the broadcast connection properties have been set
	 * 
	 * @return true if the broadcast connection properties have been set, false otherwise
	 */
	public static boolean hasConnectionProperties()
	{
		boolean hasProperties = false;
		
		if(connectionProperties != null)
			hasProperties = true;
		
		return hasProperties;
	}
	
	/**
	 * Return the token for use with Sametime single sign-on protocol.
	 * 
	 * @return the Sametime server token, or null if none was configured
	 */
	public static String getSametimeToken()
	{
		return sametimeToken;
	}
	
	/**
	 * Gets the RTC client port.  The default is 59449 but is replaced by
	 *        the "clientPort" connection property when one is set
	 *        
	 * @return the RTC client port
	 */
	public static int getClientPort()
	{
		return _clientPort;
	}
	
	/**
	 * Gets the RTC SSL port.  The default is -1
	 *        
	 * @return the RTC SSL port
	 */
	public static int getClientSSLPort()
	{
		return _clientSSLPort;
	}
	
	/**
	 * Set the RTC client port number
	 */
	public static void setClientPort(int port) {
		_clientPort = port;
	}
	
	/**
	 * Set the RTC client secure port number
	 */
	public static void setClientSSLPort(int port) {
		_clientSSLPort = port;
	}
	
	/**
	 * Gets the WebApi port.  The default is 0
	 *        
	 * @return the WebApi port
	 */
	public static int getWebapiPort()
	{
		return _webapiPort;
	}
	
	/**
	 * Set the WebApi port number
	 */
	public static void setWebapiPort(int port) {
		_webapiPort = port;
	}
	
	public static boolean isAdvancedServerSecure() {
		return _advancedServerSecure;
	}
	
	
    /**
     *  Gets an user attribute from the advanced server via a "loginId" search.
     *  NOTE: If the response holds a "content" array, the first entry is used.
     * @param searchString loginId, email or displayName
     * @param attribute Attribute name
     * @return username attribute
     */
	public static String getUserAttributeFromAdvanced(String searchString, String attribute) 
	{

        if (mLogger.isLoggable(Level.FINE)) {
        	mLogger.log(Level.FINE,"Entering getUserAttributeFromAdvanced({0}, {1})",new Object[]{searchString, attribute});
   		}

        String returnedAttribute = null;
        
        String searchUrl = new StringBuilder(String.valueOf(getBrowserBaseUrl())).append("search").toString();
		NameValuePair typeNvp = new NameValuePair("mode", "loginId");
		NameValuePair queryNvp = new NameValuePair("searchText", searchString);
		NameValuePair[] searchParams = { typeNvp, queryNvp };
		
		// Relies on getBrowserBaseUrl, so the connection properties must already be set. The
		// search is sent as a GET with mode=loginId.
		HTTPRequestResponse svrRequestResponse = getInputStreamViaApache(searchUrl, searchParams, false);
		String searchResultResponse = svrRequestResponse.readStreamToString(null);
        try {
    		JSONObject userInfo = JSONObject.parse(searchResultResponse);
    		if (userInfo.containsKey("content"))
    			userInfo = (JSONObject) ((JSONArray) userInfo.get("content")).get(0);
    		
    		// look for a match to the asked for attribute.  
    		if ("dn".equalsIgnoreCase(attribute)) {
    			returnedAttribute = (String) userInfo.get("externalName");
    		} else if ("userName".equalsIgnoreCase(attribute)) {
    			returnedAttribute = (String) userInfo.get("principalName");
    		} else {
    			returnedAttribute = (String) userInfo.get(attribute);
    		}
    		
        } catch (IOException e) {
        	// log a message with the response we got
        	mLogger.severe("getUserAttributeFromAdvanced: Exception trying to parse response " + searchResultResponse);
			e.printStackTrace();
		}
        
        mLogger.log(Level.FINE,"Exiting getUserAttributeFromAdvanced({0})",returnedAttribute);
        
        return returnedAttribute;
	}

	public static String getSametimeIdAttribute() {
		return sametimeIdAttribute;
	}
	
	/**
	 * Every cookie whose name contains "ltpatoken", in any case, gets the new token. The browser
	 * cookie is then set asynchronously on the SWT UI thread.
	 */
	public static synchronized void updateSametimeToken(String token) {
		Cookie[] cookies = getCookies();
		
		for (int i=0; i<cookies.length; i++) {
			String name = cookies[i].getName().toLowerCase();
			if (name.contains("ltpatoken")) {
				cookies[i].setValue(token);
			}
		}
		
		// Run the cookie update on the UI thread
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (isUsingForwardProxy()) {
					// Handle single sign-on properly with embedded browser also when using forward proxy.
					Shell shell = new Shell();
					Browser browser = new Browser(shell, Window.getDefaultOrientation());
					browser.setProxy(getForwardProxyServerName(), getForwardProxyServerPort(),
							getForwardProxyUserName(), getForwardProxyPassword());
					
					Browser.setCookie(getAdvancedServerBaseUrl(), getUserLtpaToken(), browser.getRealBrowser());
					// dispose of the shell and the embedded browser object
					shell.dispose();
				} else {
					Browser.setCookie(getAdvancedServerBaseUrl(), getUserLtpaToken());
				}
			}
		});
	}
}
