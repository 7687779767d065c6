/*
 * Logs an HTTP client in to a server by presenting an existing LTPA token as a cookie instead of a
 * password. Callers fill the fields through the setters before calling login: context root, login
 * URL, token and cookie domain are required, while token type and reverse proxy path are optional.
 * login checks the required values, places the cookie in the client's shared state, and sends one
 * GET to the verify path. A 200 marks the manager logged in and may broadcast LoginSuccess; the
 * request's outcome comes back in a LoginResult.
 */
package com.ibm.rtccore.connection.credentials;

import com.ibm.json.java.JSONObject;
import com.ibm.rtc.web.core.strings.LogMessages;
import com.ibm.rtccore.connection.HttpClientUtils;
import com.ibm.rtccore.connection.IHttpClientManager;
import com.ibm.rtccore.connection.UserLoginContext;
import com.ibm.rtccore.connection.httpclient.LoginResult;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.osgi.util.NLS;

public class TokenLoginModule  implements LoginModule {

	public static final String ADVANCED_TOKEN_CONTEXT_ROOT = "stadvanced";
	/**
	 * Login URLs are appended straight after the context root, so they begin with a slash: rtcauth
	 * plus this gives /rtcauth/verify.jsp?format=json.
	 */
	public static final String MEETING_TOKEN_VERIFY_URL = "/verify.jsp?format=json";
	
	/**
	 * Context root that is used to verify the token
	 */
	public static final String MEETING_TOKEN_CONTEXT_ROOT = "rtcauth";
	public static final String ADVANCED_TOKEN_CHECK_URL = "/token_check.jsp?format=json";

	/**
	 * Cookie names for the token; login uses LtpaToken2 only when ltpaTokenType matches it and
	 * LtpaToken otherwise.
	 */
	public static final String LTPA_TOKEN_ID = "LtpaToken";
	public static final String LTPA2_TOKEN_ID = "LtpaToken2";
	
	private String userName = null;
	private String ltpaToken = null;
	/**
	 * Compared with LtpaToken2 after trimming and ignoring case, so " ltpatoken2 " matches, while
	 * null or any other value falls back to LtpaToken.
	 */
	private String ltpaTokenType = null;
	
	/**
	 * Context root in the current property set for the destination with all other information
	 * excluded.
	 */
	private String contextRoot = null;
	private String loginUrl = null;
	/**
	 * Required by login; set it directly or derive it with setCookieDomainFromHost.
	 */
	private String cookieDomain = null;

	/**
	 * Suffix path that specifies the reverse proxy; when set it is
	 * prepended to the login URI.
	 */
	private String reverseProxySuffixPath = null;
	
	/**
	 * User name to authenticate with when connected through a reverse proxy.
	 * The reverseProxyUserName should only be used with getAuthenticatingUsername
	 * because that's the only use of the reverseProxyUserName.
	 */
	private String reverseProxyUserName = null;
	
	private static Logger logger = Logger.getLogger(TokenLoginModule.class.getName());	
	
	public TokenLoginModule(){
		
	}
	
	@Override
	public LoginResult login(IHttpClientManager connMgr, boolean notify) throws RuntimeException{
		
		logger.entering(TokenLoginModule.class.getName(), "login");

		//Validation
		validate(contextRoot, "Context Root is undefined");
		// Each missing value throws RuntimeException before any cookie or request is made, so no
		// LoginResult is returned; userName and ltpaTokenType may stay null.
		validate(loginUrl, "Login URL is undefined");
		validate(ltpaToken, "LTPA Token is undefined");
		validate(cookieDomain, "Cookie Domain is undefined");
		
		HttpClient httpClient = connMgr.getHttpClient();
		Cookie cookie = null;
		
		if (ltpaTokenType != null && ltpaTokenType.trim().equalsIgnoreCase(LTPA2_TOKEN_ID.trim())) {
			logger.log(Level.FINER, "ltpaTokenType={0}", ltpaTokenType);
			// Path "/" sends the cookie with every request path on the domain; max age -1 makes it
			// a session cookie with no expiry, and secure false lets it go over plain HTTP.
			cookie = new Cookie(cookieDomain, LTPA2_TOKEN_ID, ltpaToken, "/", -1, false);
		} else {// default "LtpaToken"
			logger.log(Level.FINER, "default ltpaTokenType={0}", LTPA_TOKEN_ID);
			cookie = new Cookie(cookieDomain, LTPA_TOKEN_ID, ltpaToken, "/", -1, false);
		}

		// Cookie needs to specify that the domain and path have been
		// set explicitly, otherwise they will NOT be sent.
		cookie.setDomainAttributeSpecified(true);
		cookie.setPathAttributeSpecified(true);
		// The cookie goes into the client's HttpState, so it is also sent on later requests made
		// with the same client.
		httpClient.getState().addCookie(cookie);
		
		// Build this URI.
		// Example: <reverse proxy suffix>/rtcauth/verify.jsp?format=json
		StringBuilder path = new StringBuilder();
		// With suffix "/proxy", root "rtcauth" and URL "/verify.jsp?format=json" the path is
		// /proxy/rtcauth/verify.jsp?format=json; a null suffix adds nothing.
		if(reverseProxySuffixPath != null){
			path.append(reverseProxySuffixPath);
		}
		path.append("/");
		path.append(contextRoot);
		path.append(loginUrl);
		
		GetMethod get = new GetMethod(path.toString());
		// A redirect is returned as its own status code, and since only 200 counts as success, a
		// redirect is treated as a failed verification.
		get.setFollowRedirects(false);
		get.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);

		LoginResult result = new LoginResult();
		result.method = get;
		result.tokenHandlingNeeded = true;
		
		try {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("GET:" + get.getURI());
			}
			
			int statusCode = httpClient.executeMethod(get);
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("For HttpClient: "+httpClient.hashCode()+" Execute result: "+statusCode);
			}
			
			if (statusCode == HttpStatus.SC_OK){
				logger.fine("Log in with token succeeded");
				// The manager is marked logged in before the body is read, so if reading the body
				// throws, it stays logged in while the result reports status 0 and the exception.
				connMgr.setLoggedIn(true);

				String response = HttpClientUtils.getResponseAsString(get);

				// The login id is only read from the response when it is valid JSON
				UserLoginContext loginContext = new UserLoginContext(this.userName);
				// If the body is not valid JSON, the email id is left unset; if the JSON has no
				// loginId key, it is set to null.
				if(HttpClientUtils.isValidJson(response)){				
					JSONObject json = HttpClientUtils.getResponseAsJson(response);
					String loginId = null;
					if (json != null) {
						loginId = (String)json.get("loginId");					
					}

					loginContext.setUserEmailId(loginId);
				}
				
				// Notify everybody that we are logged in
				if (notify) {
					connMgr.getNotificationCenter().notify(connMgr, "LoginSuccess", loginContext);
				}
			} else {

				if (logger.isLoggable(Level.WARNING)) {
					logger.warning(NLS.bind(
							LogMessages.err_TOKEN_VERIFY_FAILED,
							new Object[] { statusCode, get.getPath() }));
				}
			}
			// Non-200 codes are stored here as well; failure is only logged, and no notification
			// is sent.
			result.statusCode = statusCode;

		} catch (Exception e){
			result.executionException = e;
			// Status 0 marks that no HTTP status was received.
			result.statusCode = 0;
			logger.log(Level.SEVERE, NLS.bind(LogMessages.err_PROBLEM_VERIFYING_TOKEN,
					new Object[] {httpClient.getHostConfiguration().getHost(), get.getPath(), e.getMessage()}), e);

		} finally {
			// Runs on every path, so the connection is returned whether the request succeeds,
			// fails or throws; result.method still refers to the released method.
			get.releaseConnection();
		}

		logger.exiting(TokenLoginModule.class.getName(), "login");

		return result;
	}
	
	/**
	 * Only null is rejected; an empty string passes.
	 */
	private static void validate(String value, String msg) throws RuntimeException{
		if(value == null){
			throw new RuntimeException(msg);
		}
	}

	@Override
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLtpaToken() {
		return ltpaToken;
	}

	public void setLtpaToken(String ltpaToken) {
		this.ltpaToken = ltpaToken;
	}

	public String getLtpaTokenType() {
		return ltpaTokenType;
	}

	public void setLtpaTokenType(String ltpaTokenType) {
		this.ltpaTokenType = ltpaTokenType;
	}

	public String getContextRoot() {
		return contextRoot;
	}

	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getReverseProxySuffixPath() {
		return reverseProxySuffixPath;
	}

	public void setReverseProxySuffixPath(String reverseProxySuffixPath) {
		this.reverseProxySuffixPath = reverseProxySuffixPath;
	}

	/**
	 * This name is read only by getAuthenticatingUserName; login never sends it.
	 */
	public void setReverseProxyUserName(String userName) {
		this.reverseProxyUserName = userName;
	}
	
	public String getReverseProxyUserName() {
		return this.reverseProxyUserName;
	}
	
	public void setCookieDomain(String cookieDomain){
		this.cookieDomain = cookieDomain;
		logger.log(Level.FINER, "setCookieDomain: {0}", this.cookieDomain);
	}
	
	public void setCookieDomainFromHost(String serverHost){
		logger.entering(TokenLoginModule.class.getName(), "setCookieDomainFromHost", serverHost);
		// Strip off the "www." portion of the host and then use the
		// rest as the cookie domain.
		serverHost = serverHost.replaceFirst("(?i)//" + "www.", "//");
		try {
			URI tmp = new URI(serverHost);
			String host = tmp.getHost();
			// getHost is null for input with no scheme, such as "server.example.com", and an
			// unparsable string throws; in both cases the string itself is split.
			if (host != null) {
				serverHost = host;
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("setCookieDomainFromHost Exception: " + e.toString());
			}
		}
		
		// OK, now get the host name with domain minus host part of the server
		String[] parts = serverHost.split("\\.");
		// At most one leading label is removed: "a.b.example.com" gives ".b.example.com", while
		// "example.com" stays whole and gives ".example.com".
		if (parts.length > 2) {
			parts = (String[]) ArrayUtils.remove(parts, 0);
		}
		String cookieDomain = "." + StringUtils.join(parts,".");
		
		setCookieDomain(cookieDomain);
		
		logger.exiting(TokenLoginModule.class.getName(), "setCookieDomainFromHost");
	}
	
	@Override
	public String getAuthenticatingUserName() {
		// An empty proxy name counts as unset, so userName is returned instead.
		if ((reverseProxyUserName != null) && (!reverseProxyUserName.equals(""))) {
			return reverseProxyUserName;
		} else {
			return userName;
		}
	}
}
