/*
 * Declares the contract of a client manager that holds an HTTP session to a server. It covers
 * connection settings, CSRF tokens, login and logout, and connect variants for direct,
 * forward-proxy, reverse-proxy and combined routes. It also covers sending HttpMethod requests,
 * either through execMethod, which returns an int, or together with a ResponseHandler that
 * receives a status code and the method. Session state such as cookies, the LTPA token, the
 * logged-in flag and the underlying HttpClient is exposed through getters and setters.
 */
package com.ibm.rtccore.connection;

import com.ibm.json.java.JSONObject;
import com.ibm.rtccore.connection.httpclient.LoginResult;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.io.IOException;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;

public interface IHttpClientManager {
    
	public NotificationCenter getNotificationCenter();
	public UserLoginContext getLoginContext();
	public String getServerUserId();
    public void getTimeToLiveForLTPATokens();


	public void setConnectionInfo(int connectionType, int port, int hostSuffix);
	
	//csrf protection 
	public void setConfigCSRFToken(String token);
	public void setRtc4webNonce(String rtc4webNonce);
	
	
	public void setAuthenticationContextRoot(String contextroot);
	
	/**
	 * None of the connect variants returns a value or declares a checked exception. They differ in
	 * which proxy hosts, ports, credentials and context roots they take.
	 */
	public void connectWithLtpaToken(String url, String loginname,String password,String ltpatoken, String authenticationContextRroot,String baseServerName);
	public void connectWithLtpaTokenViaProxy(String url,String loginname,String password, String ltpatoken,String authenticationContextRoot,int port, String proxyUserName,String proxyPassword, String proxyHostName,String forwardURL);
	public void connectWithTokenViaReverseProxy(String url,String loginname,String password,String ltpatoken,String reverseProxyUsername,String reverseProxyHost, String reverseProxyPassword,String serverPassword,String proxyContextRoot);
	public void connectWithTokenViaForwardReverseProxies(String url, String loginName, String password, String forwardProxyHost, String forwardProxyUsername, 
			       int forwardProxyPort, String forwardProxyPassword, String reverseProxyHost, String reverseProxyUsername, 
			       String reverseProxyPassword, String destinationHost, 
			       String proxyContextRoot, String forwardURLwithPort);
	public void connect(String url,String loginname,String password,String applicationcontextroot);
	public void connectWithProxy(String url, String loginname, String password, String proxyHost, int port, String proxyUsername, String proxyPassword, String forwardURL);
	public void connectViaReverseProxy(String url, String loginname,String password, String proxyHostName, String proxyname, String proxyPassword, String serverPassword);
	public void connectViaForwardReverseProxies(String destinationUrl, String loginName, String password, String forwardProxyHost, String proxyname, 
            int forwardProxyPort, String forwardProxyPassword, String reverseProxyHost, String proxyname2, 
            String proxyPassword2, String forwardURLwithPort);
	public void logout();
	/**
	 * Both login overloads return a LoginResult, and the second adds a forceLogin flag.
	 */
	public LoginResult login();
	public LoginResult login(boolean forceLogin);
	public void stop();
	
	public void setProxyCredentials(String username,String password);
	
	public void sendXSTCSRFHeaderWithRequests(boolean send);
	
	public int getConnectionType();
	public String getAuthenticationContextRoot();
	public String getHost();
	public void setHost(String host);
	public String getFullyQualifiedServerUrl();
	public String getUserName();
	public String getReverseProxyServerPassword();
	public String getMeetingServerPassword();
	public String getProxySuffixPath();
	public String getDestinationPassword();
	
	public void post(HttpMethod method);
	/**
	 * The overloads taking a ResponseHandler hand the response off through its processResponse
	 * callback, while the single-argument post has no handler.
	 */
	public void post(HttpMethod method, ResponseHandler responseHandler);
	public void get(HttpMethod method, ResponseHandler responseHandler);
	
	public void pauseClient();
	public void unpauseClient();
	public void clearGetDispatcher();
	public int execMethod(HttpMethod method);
	
	public int execMethod(HttpMethod method,ResponseHandler responseHandler);
	
	/**
	 * Has the same shape as the static HttpClientUtils.getResponseAsString, but as an instance
	 * member of the manager.
	 */
	public String getResponseAsString(HttpMethod method);
	public Cookie[] getCookies();
	
	public void setLoggedIn(boolean isLoggedIn);
	public boolean isLoggedIn();
	
	public HttpClient getHttpClient();
	
	public String getLtpaToken();
	public void setLtpaToken(String ltpaToken);
	/**
	 * This is the only member here that declares a checked exception, IOException, and it returns
	 * a JSONObject.
	 */
	public JSONObject setUserLoginInformation(String userId) throws IOException;
}
