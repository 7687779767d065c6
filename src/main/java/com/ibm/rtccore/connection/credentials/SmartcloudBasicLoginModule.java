/*
 * Logs a user in with basic credentials in three HTTP steps that share one client and the
 * SAMLToken field. login first sends a basic-auth GET to the Webseal login path on the TFIM host,
 * then scrapes a SAML response out of that body, then posts it to the meeting server and checks
 * the reply headers for an Ltpa token. Outcomes are sent as notifications through the manager's
 * notification center and written into the returned LoginResult. setUserName and, if wanted,
 * setAuthenticationRootContext must be called before login.
 */
package com.ibm.rtccore.connection.credentials;

import com.ibm.rtccore.connection.IHttpClientManager;
import com.ibm.rtccore.connection.UserLoginContext;
import com.ibm.rtccore.connection.httpclient.LoginResult;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.osgi.util.NLS;

public class SmartcloudBasicLoginModule implements LoginModule {
	
	
	// Webseal basic login url
	private static final String WEBSEAL_LOGIN_URI = "/eai/auth/basic?SP_PROVIDER_ID={0}&TARGET={1}";
	/**
	 * Bound with the meeting host URL, so a host value H becomes "H/stmeetings"; it serves as both
	 * provider id and target.
	 */
	private static final String WEBSEAL_PROVIDERID_URL = "{0}/stmeetings";

	
	// TFIM url
    public static final String TFIM_SAML_REQUEST_URI = "/sps/idp/saml11/login?SP_PROVIDER_ID={0}&TARGET={1}";
   
    private static final String MEETING_SERVER_LOGIN_URI = "/stmeetings/saml_post.jsp";
    
    // Meeting Server parameter and header names
    private static final String MSPOSTPARAM_TARGET = "TARGET";                    
    private static final String MSPOSTPARAM_SAML = "SAMLResponse";                 
    private static final String MSPOST_HEADER_REFERER = "Referer";                
     
    private static final String LTPATOKEN = "LtpaToken";
    private static final String LTPA2TOKEN = "LtpaToken2";
    
    private static final String DEFAULT_AUTHENTICATION_ROOT = "rtcauth";
    
	private String userName = null;
	private String TFIMBaseUrl = null;
	private String meetingServerHostUrl = null;
	
	
	/**
	 * Written by parseSAMLTokenFromResponse and read by loginToMeetingServer; null means no token
	 * was found.
	 */
	private String SAMLToken = null;
	private String authenticationRootContext = DEFAULT_AUTHENTICATION_ROOT; //default authentication root
		
	public SmartcloudBasicLoginModule(String TFIMBaseUrl, String meetingHostBaseUrl) {
		this.TFIMBaseUrl = TFIMBaseUrl;
		this.meetingServerHostUrl = meetingHostBaseUrl;
	}
	
	public String getTfimServerUrl() {
		return TFIMBaseUrl;
	}
	
	public String getMeetingServerHostUrl() {
		return meetingServerHostUrl;
	}
	
	public void setAuthenticationRootContext(String root) {
		authenticationRootContext = root;
	}
	public void setUserName(String username) {
		userName = username;
	}
	
	public String getUserName() {
		return userName;
	}

	
	/**
	 * Login to the SmartCloud using the TFIM Basic Authentication login module
	 * @param httpClientManager
	 * @param autoReconnect
	 * @return LoginResult
	 */
	public LoginResult login(IHttpClientManager httpClientManager, boolean autoReconnect) {
    	// Set the host name in the client
		httpClientManager.setHost(TFIMBaseUrl);
		// The manager starts out pointing at TFIM; loginToMeetingServer later switches it to the
		// meeting host and does not switch it back.
		httpClientManager.setAuthenticationContextRoot(authenticationRootContext);
		LoginResult loginResponse = new LoginResult();
		
		loginToWebseal(httpClientManager, loginResponse);
		

		// If the Webseal request threw, statusCode is 0 here, so the else branch sends LoginError
		// after ConnectionFailed was already sent.
		if (loginResponse.statusCode == 200) {
			// parse the saml token from the loginToWebaeal response message 
			parseSAMLTokenFromResponse(httpClientManager, loginResponse.method);
			
			// A 200 reply with no scrapable token counts as an authentication failure and is
			// reported as 401.
			if (SAMLToken == null) {
				loginResponse.statusCode = 401;
				httpClientManager.getNotificationCenter().notify(httpClientManager, 
						   "LoginFailed", loginResponse);
			} else {
				// now log onto the Meeting server, and check for the ltpatoken
				loginToMeetingServer(httpClientManager, loginResponse);
			}
		} else if (loginResponse.statusCode == 302 || loginResponse.statusCode == 401 ) {
			// 302 and 401 count as bad credentials; any other code, including 0, is reported as
			// LoginError.
			httpClientManager.getNotificationCenter().notify(httpClientManager, 
					   "LoginFailed", loginResponse);
		} else {
				httpClientManager.getNotificationCenter().notify(httpClientManager, 
					"LoginError", loginResponse);
		}
		
		return loginResponse;
	}
	
	
	private void loginToWebseal(IHttpClientManager httpClientManager, LoginResult loginResponse) {
		// Stays 0 when executeMethod throws, so the finally block writes 0 into the result.
		int	responseCode = 0;
		
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userName, httpClientManager.getMeetingServerPassword());
		HttpClient client = httpClientManager.getHttpClient();
		String host = getHostNameFromUrl(TFIMBaseUrl);
		// The credentials apply only to the TFIM host name on port 443 with any realm, so the
		// client answers that server's basic challenge with them.
		client.getState().setCredentials(new AuthScope (host, 443, AuthScope.ANY_REALM), credentials);
			
		String providerURL = NLS.bind(WEBSEAL_PROVIDERID_URL, meetingServerHostUrl);
		
		// Both placeholders get the same provider URL, giving
		// "/eai/auth/basic?SP_PROVIDER_ID=H/stmeetings&TARGET=H/stmeetings", a relative path
		// resolved against the client's host.
		String loginURI = NLS.bind(WEBSEAL_LOGIN_URI, new String[] {providerURL, providerURL});
		
		GetMethod wsLoginMethod = new GetMethod(loginURI);
		try {
			responseCode = httpClientManager.getHttpClient().executeMethod(wsLoginMethod);
		} catch (Exception e) {
			loginResponse.executionException = e;
			loginResponse.statusCode = 0;
			httpClientManager.getNotificationCenter().notify(httpClientManager, 
					   "ConnectionFailed", loginResponse);
			return;
		} finally {
			// Runs after the catch's return as well, so the method is always stored for login to
			// read the response body from.
			loginResponse.statusCode = responseCode;
			loginResponse.method = wsLoginMethod;
		
		}
	}
	
	/**
	 * Returns the final status code and also writes it into loginResult.
	 */
	private int loginToMeetingServer(IHttpClientManager httpClientManager, LoginResult loginResult) {
		int responseCode = 0;
		
		//swithch the host to the meeting server
		httpClientManager.setHost(this.meetingServerHostUrl);
		// If the URL cannot be parsed, the trace is printed and the POST goes out with whatever
		// host configuration the client already had.
		try {
			URI uri = new URI(meetingServerHostUrl, false);
			HostConfiguration hostConfig = new HostConfiguration();
			hostConfig.setHost(uri);
			httpClientManager.getHttpClient().setHostConfiguration(hostConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		PostMethod method = new PostMethod(MEETING_SERVER_LOGIN_URI);
		
		String providerURLandTarget = NLS.bind(WEBSEAL_PROVIDERID_URL, meetingServerHostUrl);
		StringBuffer samlSsoRequestUrl = new StringBuffer();
		samlSsoRequestUrl.append(TFIMBaseUrl);
		// Referer is the TFIM base URL followed by the SAML request path, with the provider URL
		// filling both placeholders.
		samlSsoRequestUrl.append(NLS.bind(TFIM_SAML_REQUEST_URI, providerURLandTarget, providerURLandTarget));
		
		NameValuePair nvps[];
		nvps = new NameValuePair[2];
		nvps[0] = new NameValuePair(MSPOSTPARAM_TARGET, NLS.bind("{0}/stmeetings", meetingServerHostUrl));
		nvps[1] = new NameValuePair(MSPOSTPARAM_SAML, SAMLToken);
		
		method.addParameters(nvps);
		method.addRequestHeader(MSPOST_HEADER_REFERER, samlSsoRequestUrl.toString());
		
		
		try {
			responseCode = httpClientManager.getHttpClient().executeMethod(method);
			
			//verify that an ltpatoken has been passed back from the server
			if (responseCode == 200 && verifyLtpaToken(httpClientManager, method)) {
		
				//set the login state to true
				httpClientManager.setLoggedIn(true);
		
				//look for a token life cycle
				httpClientManager.getTimeToLiveForLTPATokens();

				
				// The context carries the configured user name, with the server-side user id
				// stored as its email id.
				UserLoginContext context = new UserLoginContext(userName);
				context.setUserEmailId(httpClientManager.getServerUserId());
				
				httpClientManager.getNotificationCenter().notify(httpClientManager, 
						   "LoginSuccess", context);
			} else {
				// A 200 reply without an Ltpa token is reported as 401.
				if (responseCode == 200) {
					responseCode = 401;
				}
				loginResult.statusCode = responseCode;
				httpClientManager.getNotificationCenter().notify(httpClientManager, 
						   "LoginFailed", loginResult);
			}
		
		} catch (Exception e) {
			loginResult.executionException = e;

			e.printStackTrace();
			httpClientManager.getNotificationCenter().notify(httpClientManager, 
					   "ConnectionFailed", loginResult);
			return responseCode;
		} finally {
			// Overwrites statusCode even after the catch: it holds the real HTTP code if the
			// failure came after executeMethod returned, otherwise 0.
			loginResult.statusCode = responseCode;
			loginResult.method = method;
		}

		return responseCode;
	}
	
	
	//parse out the saml token and store it for later
	private void parseSAMLTokenFromResponse(IHttpClientManager httpclientMgr, HttpMethod method) {
		int index;
		String samlTokenString = httpclientMgr.getResponseAsString(method);
		
		
        // locate the saml response token
		SAMLToken = null;
		// SAMLToken was cleared just above, so a body that lacks the name leaves it null.
		index = samlTokenString.indexOf(MSPOSTPARAM_SAML);
		if (index < 0) {
			return;
		}

        // skip past the parameter name and the 9 characters that follow it to the start of the token
        index += MSPOSTPARAM_SAML.length() + 9;
        
        // The token starts 9 characters past the end of the name and ends at the next double quote
        // searched from one past that start; a name found at index 100 gives start 100+12+9=121,
        // with the quote searched from 122.
        int end = samlTokenString.indexOf('"', index + 1);
        if (end < 0) {
            return;
        }
        // If no closing quote is found, SAMLToken stays null.
        SAMLToken = samlTokenString.substring(index, end);
    
	}
	
	
	
	//verify that we have either and LTPA or LTPA2token for authentication
	private boolean verifyLtpaToken(IHttpClientManager httpClientManager, HttpMethod method) {
		boolean foundSession = false;
		// Every response header is scanned by substring, not just cookies; because "LtpaToken2"
		// contains "LtpaToken", the first test alone already matches both.
		for (Header header: method.getResponseHeaders()) {
			int indexFirstToken = header.getValue().indexOf(LTPATOKEN);
			int indexSecondToken = header.getValue().indexOf(LTPA2TOKEN);
			if (indexFirstToken >= 0 || indexSecondToken >= 0) {
				foundSession = true;
			}
		}
		return foundSession;
	}
	
	
		
	private String getHostNameFromUrl(String url) {
		
		String result = null;
		int fwdslashIndex =0;
		int protocolFwdslashIndex = 0;
		int colonIndex = 0;
		
		protocolFwdslashIndex = url.indexOf("://");
		if (protocolFwdslashIndex >=0 ) {
			fwdslashIndex = protocolFwdslashIndex + 3;
		}
		
		//Look for the first colon
		colonIndex = url.indexOf(":",fwdslashIndex + 1);
		if (colonIndex == -1) {
			colonIndex = url.indexOf("/",fwdslashIndex+ 1);
		}
		
		if (colonIndex == -1) {
			result = url.substring(fwdslashIndex);
		} else {
			result = url.substring(fwdslashIndex, colonIndex);
		}
		return result;
	}

	// No seperation.  AuthenticatedUsername is always the same as the userName
	public String getAuthenticatingUserName () {
		return userName;
	}

}
