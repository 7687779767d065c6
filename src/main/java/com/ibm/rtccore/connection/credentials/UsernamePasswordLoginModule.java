package com.ibm.rtccore.connection.credentials;

import com.ibm.rtccore.connection.IHttpClientManager;
import com.ibm.rtccore.connection.UserLoginContext;
import com.ibm.rtccore.connection.httpclient.LoginResult;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.PostMethod;

public class UsernamePasswordLoginModule implements LoginModule {

	public static final String LTPA_TOKEN_ID = "LtpaToken";
	public static final String LTPA2_TOKEN_ID = "LtpaToken2";

	/**
	 * Context root of the login URL
	 */
	private String contextRoot = null;
	private String loginUrl = null;
	private String userName = null;
	
	/**
	 * How to check to see that the Login was successful. Normally, if a 302
	 * returned and with tokens (either LtpaToken or LtpaToken2), then the login
	 * is considered to be successful. This names an additional token that
	 * also marks a successful login.
	 */
	private String alternateLoginTokenID = null;

	
	/**
	 * Suffix path that specifies the reverse proxy; when set it is
	 * prepended to the login URI.
	 */
	private String reverseProxySuffix = null;
	
	/**
	 * User name to authenticate with when connected through a reverse proxy.
	 * When set, it is sent as the j_username of the login form.
	 */
	private String reverseProxyUserName = null;
	
	/**
	 * This field is used to determine whether the userName or reverseProxyUserName is
	 *  used for authentication.
	 */
	private boolean usesReverseProxy = false;
		
	private static Logger logger = Logger.getLogger(UsernamePasswordLoginModule.class.getName());


	@Override
	public LoginResult login(IHttpClientManager connMgr, boolean notify) {

		if (logger.isLoggable(Level.FINER)) { 
			logger.entering(	
					UsernamePasswordLoginModule.class.getName(), 
						"login", 
					Boolean.valueOf(notify));
		}
		StringBuilder path = new StringBuilder();
		if(reverseProxySuffix != null){
			path.append(reverseProxySuffix);
		}
		path.append("/");
		path.append(contextRoot);
		path.append(loginUrl);
		
		if(logger.isLoggable(Level.FINE)){
			logger.fine("Logging in to URI: "+path.toString());
		}
		
		PostMethod post = new PostMethod(path.toString());
		//Add username and password
		
		if(reverseProxyUserName != null){
			logger.log(Level.FINER, "Adding reverseProxy as username: {0}", this.reverseProxyUserName);
			post.addParameter("j_username", reverseProxyUserName);
		}else{
			logger.log(Level.FINER, "Adding user as username: {0}", this.userName);
			post.addParameter("j_username", userName);
		}
	
		String password = connMgr.getMeetingServerPassword();
		if(password == null) password = "";
	
		post.addParameter("j_password", password);
		post.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);

		// Pass the destination user name as a query parameter when going
		// through a reverse proxy; its password is the form's j_password
		if (usesReverseProxy)
		{
			NameValuePair[] qp = { new NameValuePair("j_username", userName) };
			post.setQueryString(qp);
		}
		
		LoginResult result = new LoginResult();
		result.method = post;

		try {
			int statusCode = connMgr.getHttpClient().executeMethod(post);
			if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
				if(hasLtpaTokens(connMgr, post))
				{
					logger.fine("response contains tokens, logging in successful");				
					connMgr.setLoggedIn(true);
					connMgr.getTimeToLiveForLTPATokens();	
					
					if(notify){
						logger.finer("Sending login success notification");
                        UserLoginContext loginContext = new UserLoginContext(this.userName);
                        String serverEmail = connMgr.getServerUserId();
                        loginContext.setUserEmailId(serverEmail);
                        connMgr.getNotificationCenter().notify(connMgr, "LoginSuccess", loginContext);
					}
				}
				else
				{
					logger.fine("response did not contain any known tokens, login failed");				
					connMgr.getNotificationCenter().notify(connMgr, "LoginFailed", null);
				}
					
			}else{
				logger.fine("response was not a 302, sending notification of unknown status received");
				connMgr.getNotificationCenter().notify(connMgr, "LoginError", null);
			}
			result.statusCode = statusCode;

		} catch (Exception e) {
			result.executionException = e;
			connMgr.getNotificationCenter().notify(connMgr,
					"ConnectionFailed", post);
		} finally {
			post.releaseConnection();
		}
		if (logger.isLoggable(Level.FINER)) { 
			logger.exiting(
				UsernamePasswordLoginModule.class.getName(),
				"login",
				Integer.valueOf(result.statusCode));
		}
		return result;
	}
	
	/**
	 * This is a weak test on valid login. Weak in the sense that we are not
	 * contacting the server to authenticate the newly acquired ltpaTokens
	 * @param connMgr
	 * @param response
	 */
	private boolean hasLtpaTokens(IHttpClientManager connMgr, HttpMethod response)
	{
		boolean ltpaTokenFound = false;
		if (logger.isLoggable(Level.FINER)) { 
			logger.entering(	
					UsernamePasswordLoginModule.class.getName(), 
						"hasLtpaTokens");
		}

		Header[] headers = response.getResponseHeaders();
		for (int i = 0; i < headers.length; i++) 
		{ 
			if (logger.isLoggable(Level.FINEST)) {
			    // Header values may carry login tokens, so only the name is logged
			    logger.finest(
				     "Header["+i+"] key: "
				      + headers[i].getName()
			    );
			}

            int idx1 = headers[i].getValue().indexOf(LTPA_TOKEN_ID + "=");
            int idx2 = headers[i].getValue().indexOf(LTPA2_TOKEN_ID + "=");
			if ( (idx1 >= 0) || (idx2 >= 0) )
			{
				ltpaTokenFound = true;
				logger.fine("LtpaToken found, login succeeded");				
			}

			if (alternateLoginTokenID != null && headers[i].getValue().indexOf(alternateLoginTokenID + "=") >= 0) {
				ltpaTokenFound = true;
				logger.fine("Alternate token found, login succeeded");				
			}
		}
		
		if (logger.isLoggable(Level.FINER)) { 
			logger.exiting(
					UsernamePasswordLoginModule.class.getName(),
					"hasLtpaTokens",
					Boolean.valueOf(ltpaTokenFound));
		}
		
		return ltpaTokenFound;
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

	@Override
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAlternateLoginTokenID() {
		return alternateLoginTokenID;
	}

	public void setAlternateLoginTokenID(String alternateLoginTokenID) {
		this.alternateLoginTokenID = alternateLoginTokenID;
	}

	public String getReverseProxySuffix() {
		return reverseProxySuffix;
	}

	public void setReverseProxySuffix(String reverseProxySuffix) {
		this.reverseProxySuffix = reverseProxySuffix;
	}
	
	public String getReverseProxyUserName() {
		return this.reverseProxyUserName;
	}

	public void setReverseProxyUserName(String reverseProxyUserName) {
		this.reverseProxyUserName = reverseProxyUserName;
	}


	public void setUseReverseProxy(boolean useReverseProxy)
	{
		this.usesReverseProxy = useReverseProxy;
	}

	public boolean getUseReverseProxy()
	{
		return this.usesReverseProxy;
	}		
	

	@Override
	public String getAuthenticatingUserName() 
	{
		if (usesReverseProxy)
		{
			if ( (reverseProxyUserName != null) && (!reverseProxyUserName.equals("")))
			{
				return reverseProxyUserName;
			}
			else
			{
				return userName;
			}
		} else {
			return userName;
		}
	}

}
