package com.ibm.rtccore.connection;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.web.core.strings.LogMessages;
import com.ibm.rtccore.connection.credentials.LoginModule;
import com.ibm.rtccore.connection.credentials.SmartcloudBasicLoginModule;
import com.ibm.rtccore.connection.credentials.TokenLoginModule;
import com.ibm.rtccore.connection.credentials.UsernamePasswordLoginModule;
import com.ibm.rtccore.connection.httpclient.LoginResult;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.util.AbstractCommand;
import com.ibm.rtccore.util.CommandDispatcher;
import com.ibm.rtccore.util.IPasswordUtils;
import com.ibm.rtccore.util.PasswordUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.osgi.util.NLS;

public class HttpClientManager implements IHttpClientManager {
	private static final Logger logger = Logger.getLogger(HttpClientManager.class.getName());

	// optionally use this to suppress debug logging for regular requests
	private final static Logger methodLogger = Logger.getLogger(HttpClientManager.class.getName() + ".httpmethods"); //$NON-NLS-1$

	public static final String RTC4WEB_NONCE = "Rtc4web-Nonce"; //$NON-NLS-1$

	public static final String CSRF_TOKEN_HEADER_ID = "X-ST-CSRF-Token"; //$NON-NLS-1$

	public static final String LTPA_TOKEN_ID = "LtpaToken"; //$NON-NLS-1$

	public static final String LTPA2_TOKEN_ID = "LtpaToken2"; //$NON-NLS-1$

	private static final String LOGIN_AUTH_URL = "/j_security_check"; //$NON-NLS-1$

	private static final String TOKEN_CHECK_URL = "/token_check.jsp?format=json"; //$NON-NLS-1$

	private static final String LOGOUT_AUTH_URL = "/ibm_security_logout"; //$NON-NLS-1$

	private String host = null;

	private String authenticationContextRoot = null;

	private String proxyUserName = null;

	private String rtc4webNonce = null;

	private String alternateLoginTokenID = null;

	private String configCSRFToken = null;

	private String proxySuffixPath = null;

	private ProxyHost proxyHost = null;

	private int connectionType = 0;

	public static int DIRECT_CONNECTION = 0;

	public static int VIA_REVERSE_PROXY = 1;

	public static int VIA_FORWARD_PROXY = 2;

	public static int VIA_FORWARD_REVERSE_PROXIES = 3;

	private static String JSESSIONID = "JSESSIONID"; //$NON-NLS-1$

	private HttpClient httpClient = null;

	private final CommandDispatcher postDispatcher;

	private final CommandDispatcher getDispatcher;

	private final NotificationCenter notificationCenter;

	private int maxConnectionsPerHost = 10;

	private int connectionTimeout = 60000;

	private int soTimeout = 60000;

	static {
		if (!OSUtils.isMac()) {
			enableTLS12();
		}
	}

	private String ltpaToken = null;

	private String ltpaTokenType = null;

	private boolean isLoggedIn = false;

	private boolean isLoggingIn = false;

	private boolean sendXSTCSRFHeader = false;

	protected Timer loginTimer = null;

	private long ltpaTimeToLive = 0;

	private UserLoginContext loginContext = null;

	private String serverUserId = null;

	private IPasswordUtils passwordUtil = null;

	private LoginModule loginModule = null;

	public HttpClientManager(CommandDispatcher postDispatcher, CommandDispatcher getDispatcher,
							 NotificationCenter notificationCenter) {
		this.postDispatcher = postDispatcher;
		this.getDispatcher = getDispatcher;
		this.notificationCenter = notificationCenter;
		this.passwordUtil = PasswordUtils.getInstance();
	}

	public NotificationCenter getNotificationCenter() {
		return notificationCenter;
	}

	public void setAlernateLoginTokenID(String tokenID) {
		alternateLoginTokenID = tokenID;
	}

	public void setPasswordUtility(IPasswordUtils passwordUtil) {
		this.passwordUtil = passwordUtil;
	}

	/*
	 * This method would use UTF-8 encoding to encode the passed parameter
	 * value. Any space replacement "+" would be replaced by "%20" in encoded
	 * string.
	 */
	public static String utf8Encode(String s) {
		// Returns null if UTF-8 is unsupported. URLEncoder emits "+" for spaces, which is
		// rewritten to "%20", so "a b" becomes "a%20b".
		String text = null;
		try {
			text = URLEncoder.encode(s, "UTF-8"); //$NON-NLS-1$
			text = text.replaceAll("\\+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return text;
	}

	@Deprecated
	public void setConnectionInfo(int maxConnectionsPerHost, int connectionTimeout, int soTimeout) {
		this.maxConnectionsPerHost = maxConnectionsPerHost;
		this.connectionTimeout = connectionTimeout;
		this.soTimeout = soTimeout;
	}

	public void setConfigCSRFToken(String CSRFToken) {
		this.configCSRFToken = CSRFToken;
	}

	public void setRtc4webNonce(String nonce) {
		this.rtc4webNonce = nonce;
	}

	public void connectWithLoginModule(LoginModule loginModule) {
		this.loginModule = loginModule;
	}

	/**
	 * @param host
	 *            eg http://localhost:9443/jazz
	 * @param user
	 * @param ltpaTokenValue
	 * @param contextRoot
	 */
	@Override
	public void connectWithLtpaToken(String host, String user, String ltpaTokenValue, String ltpaTokenTypeValue,
									 String contextRoot, String loginUrl) {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "connectWithLtpaToken", //$NON-NLS-1$
					new String[] { host, user, contextRoot, loginUrl });
		}
		resetState();
		setConnectionType(DIRECT_CONNECTION); // direct connection
		TokenLoginModule temp = new TokenLoginModule();
		temp.setUserName(user);
		temp.setLtpaToken(ltpaTokenValue);
		temp.setLtpaTokenType(ltpaTokenTypeValue);
		temp.setContextRoot(contextRoot);
		temp.setLoginUrl(loginUrl);
		temp.setCookieDomainFromHost(host);
		this.host = host;
		this.loginModule = temp;
		internalConfigureHttpClient();
	}

	/**
	 * This is used for connecting to the SCM Server over Forward Proxy using
	 * LTPA auth
	 * 
	 * @param host
	 *            eg http://localhost:9443/jazz
	 * @param user
	 * @param ltpatoken
	 * @param proxyNodeIP
	 *            IP of the proxy node where request needs to be sent
	 * @param proxyPort
	 *            port number of the proxy node
	 * @param contextRoot
	 */
	@Override
	public void connectWithLtpaTokenViaProxy(String host, String user, String ltpatoken, String ltpaTokenType,
											 String proxyNodeIP, int proxyPort, String proxyUserName, String proxyPsd, String contextRoot,
											 String loginUrl) {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "connectWithLtpaTokenViaProxy", //$NON-NLS-1$
					new String[] { host, user, proxyNodeIP, Integer.toString(proxyPort), proxyUserName,
							contextRoot, loginUrl });
		}
		resetState();
		// connectWithLtpaToken resets state and sets up a direct connection first. This method
		// then adds the proxy and reconfigures the client again.
		connectWithLtpaToken(host, user, ltpatoken, ltpaTokenType, contextRoot, loginUrl);
		proxyHost = new ProxyHost(proxyNodeIP, proxyPort);
		setProxyCredentials(proxyUserName, proxyPsd);
		setConnectionType(VIA_FORWARD_PROXY); // Forward Proxy Connection
		internalConfigureHttpClient();
	}

	/**
	 * This method is used to connect to SCM Server with HTTP request being sent
	 * over RP.
	 * 
	 * @param serverURL
	 *            SCM Server URL http://localhost:9443/jazz
	 * @param proxySuffix
	 *            suffix to be appended with proxy server to form proxy
	 *            server url eg. nodeurl/jazz0/jazzproxy
	 * @param proxyUserId
	 * @param proxyPsd
	 * @param userId
	 * @param ltpaToken
	 *            LTPA token used to connect to the SCM Server
	 * @param contextRoot
	 *            context root of the CCM server eg. jazz
	 */
	@Override
	public void connectWithTokenViaReverseProxy(String serverURL, String proxySuffix, String proxyUserId,
												String proxyPsd, String userId, String ltpaToken, String ltpaTokenType, String contextRoot,
												String loginUrl) {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "connectWithTokenViaReverseProxy", //$NON-NLS-1$
					new String[] { serverURL, proxySuffix, proxyUserId, userId, proxyUserId, contextRoot,
							loginUrl

					});
		}
		resetState();

		this.host = serverURL;
		setConnectionType(VIA_REVERSE_PROXY); // reverse proxy connection

		TokenLoginModule temp = new TokenLoginModule();
		temp.setUserName(userId);
		temp.setReverseProxyUserName(proxyUserId);
		temp.setLtpaToken(ltpaToken);
		temp.setLtpaTokenType(ltpaTokenType);
		temp.setContextRoot(contextRoot);
		temp.setLoginUrl(loginUrl);
		temp.setCookieDomainFromHost(serverURL);
		temp.setReverseProxySuffixPath(proxySuffix);
		if (proxyPsd != null) {
			this.passwordUtil.storePassword(getAccountKey(), "UserPassword", proxyPsd); //$NON-NLS-1$
		}
		this.loginModule = temp;
		internalConfigureHttpClient();
	}

	/**
	 * 
	 * This is used for connecting to the SCM Server over Forward Proxy using
	 * LTPA auth and Request being sent over RP
	 * 
	 * @param serverURL
	 * @param proxySuffix
	 *            suffix to be appended with proxy server to form proxy
	 *            server url eg. nodeurl/jazz0/jazzproxy
	 * @param proxyUserId
	 * @param proxyPsd
	 * @param proxyNodeIP
	 *            IP of proxy node on which Proxy Server is runnning
	 * @param proxyPort
	 *            Port on which Proxy server is running
	 * @param userId
	 * @param ltpaToken
	 *            LTPA token used to connect to the SCM Server
	 * @param contextRoot
	 * @param loginUrl
	 */
	@Override
	public void connectWithTokenViaForwardReverseProxies(String serverURL, String proxySuffix, String proxyUserId,
														 String proxyPsd, String proxyNodeIP, int proxyPort, String proxyUserName, String proxyPassword, String userId,
														 String ltpaToken, String ltpaTokenType, String contextRoot, String loginUrl) {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(
					Level.INFO,
					"connectWithTokenViaForwardReverseProxies", //$NON-NLS-1$
					new String[] { serverURL, proxySuffix, proxyUserId, proxyNodeIP, Integer.toString(proxyPort),
							proxyUserName, userId, contextRoot, loginUrl });
		}
		resetState();
		setConnectionType(VIA_FORWARD_REVERSE_PROXIES); // forward connected
														// RP connection

		this.host = serverURL;
		// The connection type ends up as VIA_REVERSE_PROXY, which replaces the type set above.
		// Both types take the same credential and URL branches in this class.
		setConnectionType(VIA_REVERSE_PROXY); // reverse proxy connection

		TokenLoginModule temp = new TokenLoginModule();
		temp.setUserName(userId);
		temp.setReverseProxyUserName(proxyUserId);
		temp.setLtpaToken(ltpaToken);
		temp.setLtpaTokenType(ltpaTokenType);
		temp.setContextRoot(contextRoot);
		temp.setLoginUrl(loginUrl);
		temp.setCookieDomainFromHost(serverURL);
		temp.setReverseProxySuffixPath(proxySuffix);
		if (proxyPsd != null) {
			this.passwordUtil.storePassword(getAccountKey(), "UserPassword", proxyPsd); //$NON-NLS-1$
		}

		proxyHost = new ProxyHost(proxyNodeIP, proxyPort);
		setProxyCredentials(proxyUserName, proxyPassword);
		this.loginModule = temp;
		internalConfigureHttpClient();
	}

	/**
	 * @param serverUrl
	 *            eg http://localhost:9443/jazz
	 * @param user
	 * @param meetingServerPassword
	 */
	@Override
	public void connect(String serverUrl, String user, String meetingServerPassword, String contextRoot) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(HttpClientManager.class.getName(), "connect"); //$NON-NLS-1$
		}
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "connect", new String[] { user, contextRoot }); //$NON-NLS-1$
		}
		resetState();
		this.host = serverUrl;
		loginContext = new UserLoginContext(user);
		proxyHost = null;
		this.authenticationContextRoot = contextRoot;
		UsernamePasswordLoginModule temp = new UsernamePasswordLoginModule();
		temp.setContextRoot(authenticationContextRoot);
		temp.setLoginUrl(LOGIN_AUTH_URL);
		temp.setUserName(user);
		temp.setAlternateLoginTokenID(alternateLoginTokenID);
		if (meetingServerPassword != null) {
			this.passwordUtil.storePassword(getAccountKey(), "DestWebSvcPassword", //$NON-NLS-1$
					meetingServerPassword);
		}
		this.loginModule = temp;
		setConnectionType(DIRECT_CONNECTION); // direct connection	
		internalConfigureHttpClient();
		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(HttpClientManager.class.getName(), "connect"); //$NON-NLS-1$
		}
	}

	/**
	 * This is used for connecting to the SCM Server over Forward Proxy
	 * 
	 * @param serverUrl
	 *            eg http://localhost:9443/jazz
	 * @param user
	 * @param meetingServerPassword
	 * @param proxyNodeIP
	 *            host of the proxy node
	 * @param proxyPort
	 *            eg 6080
	 * @param contextRoot
	 *            the app context for scm/rtc
	 */
	@Override
	public void connectWithProxy(String serverUrl, String user, String meetingServerPassword, String proxyNodeIP,
								 int proxyPort, String proxyUserName, String proxyPsd, String contextRoot) {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "connectWithProxy", new String[] { serverUrl, user, proxyNodeIP, //$NON-NLS-1$
					Integer.toString(proxyPort), proxyUserName, contextRoot });
		}
		resetState();
		// connect() resets state and sets up the direct connection, then the proxy is layered on
		// top. The proxy must be set after connect(), because connect() clears proxyHost.
		connect(serverUrl, user, meetingServerPassword, contextRoot);
		proxyHost = new ProxyHost(proxyNodeIP, proxyPort);
		setProxyCredentials(proxyUserName, proxyPsd);
		setConnectionType(VIA_FORWARD_PROXY); // Forward Proxy Connection
		internalConfigureHttpClient();
	}

	/**
	 * This method is used to connect to SCM Server with HTTP request being sent
	 * over RP.
	 * 
	 * @param serverURL
	 *            SCM Server URL http://localhost:9443/jazz
	 * @param proxySuffix
	 *            suffix to be appended with proxy server to form proxy
	 *            server url eg. nodeurl/jazz0/jazzproxy
	 * @param proxyUserId
	 * @param proxyPsd
	 * @param user
	 * @param meetingServerPassword
	 *            User Password
	 * @param contextRoot
	 *            Context root of the CCM server eg. jazz
	 */
	@Override
	public void connectViaReverseProxy(String serverURL, String proxySuffix, String proxyUserId, String proxyPsd,
									   String user, String meetingServerPassword, String contextRoot) {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "connectViaReverseProxy", //$NON-NLS-1$
					new String[] { serverURL, proxySuffix, proxyUserId, user, contextRoot });
		}
		resetState();
		proxyHost = null;
		this.host = serverURL;
		loginContext = new UserLoginContext(user);
		this.authenticationContextRoot = contextRoot;
		this.proxySuffixPath = proxySuffix;
		UsernamePasswordLoginModule temp = new UsernamePasswordLoginModule();
		temp.setUseReverseProxy(true);
		temp.setContextRoot(authenticationContextRoot);
		temp.setLoginUrl(LOGIN_AUTH_URL);
		temp.setUserName(user);
		temp.setReverseProxyUserName(proxyUserId);
		temp.setReverseProxySuffix(proxySuffix);
		temp.setAlternateLoginTokenID(alternateLoginTokenID);
		if (proxyPsd != null) {
			this.passwordUtil.storePassword(getAccountKey(), "UserPassword", proxyPsd); //$NON-NLS-1$
		}
		if (meetingServerPassword != null) {
			this.passwordUtil.storePassword(getAccountKey(), "DestWebSvcPassword", //$NON-NLS-1$
					meetingServerPassword);
		}

		this.loginModule = temp;
		setConnectionType(VIA_REVERSE_PROXY); // reverse proxy connection
		internalConfigureHttpClient();
	}

	/**
	 * This is used for connecting to the SCM Server over Forward Proxy with
	 * the Request being sent over RP
	 * 
	 * @param serverURL
	 * @param proxySuffix
	 *            suffix to be appended with proxy server to form proxy
	 *            server url eg. nodeurl/jazz0/jazzproxy
	 * @param proxyUserId
	 * @param proxyPsd
	 * @param proxyNodeIP
	 *            IP of proxy node on which Proxy Server is runnning
	 * @param proxyPort
	 *            Port on which Proxy server is running
	 * @param user
	 * @param contextRoot
	 */
	@Override
	public void connectViaForwardReverseProxies(String serverURL, String proxySuffix, String proxyUserId,
												String proxyPsd, String proxyNodeIP, int proxyPort, String proxyUserName, String proxyPassword,
												String user, String meetingServerPassword, String contextRoot) {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "connectViaForwardReverseProxies", new String[] { //$NON-NLS-1$
					serverURL, proxySuffix, proxyUserId, proxyNodeIP, Integer.toString(proxyPort), proxyUserName, user,
					contextRoot });
		}

		resetState();
		proxyHost = new ProxyHost(proxyNodeIP, proxyPort);
		setProxyCredentials(proxyUserName, proxyPassword);
		setConnectionType(VIA_FORWARD_REVERSE_PROXIES); // forward connected
														// RP connection

		this.host = serverURL;
		loginContext = new UserLoginContext(user);
		this.authenticationContextRoot = contextRoot;
		this.proxySuffixPath = proxySuffix;

		UsernamePasswordLoginModule temp = new UsernamePasswordLoginModule();
		temp.setUseReverseProxy(true);
		temp.setContextRoot(authenticationContextRoot);
		temp.setLoginUrl(LOGIN_AUTH_URL);
		temp.setUserName(user);
		temp.setReverseProxyUserName(proxyUserId);
		temp.setReverseProxySuffix(proxySuffixPath);
		temp.setAlternateLoginTokenID(alternateLoginTokenID);
		if (proxyPsd != null) {
			this.passwordUtil.storePassword(getAccountKey(), "UserPassword", proxyPsd); //$NON-NLS-1$
		}
		if (meetingServerPassword != null) {
			this.passwordUtil.storePassword(getAccountKey(), "DestWebSvcPassword", //$NON-NLS-1$
					meetingServerPassword);
		}

		this.loginModule = temp;
		internalConfigureHttpClient();
	}

	/**
	 * This is used for connecting to SmartCloud Basic SCM servers.
	 * @param loginName Name/Email of the user to be used for authenticated calls on SmartCloud
	 * @param loginPassword Password for the loginName user
	 * @param userId Name/email of the user to be used for authenticated calls on the SCM server
	 * @param userPassword Password for the userId user
	 */
	public void connectToSmartCloud(String loginName, String loginPassword, String userId, String userPassword) {
        resetState();
        SmartcloudBasicLoginModule temp = new SmartcloudBasicLoginModule(loginName, loginPassword);
        temp.setUserName(userId);
        if (userPassword != null) {
        	this.passwordUtil.storePassword(getAccountKey(), "DestWebSvcPassword", userPassword); //$NON-NLS-1$
    	}
        this.loginModule = temp;
	}

	/**
	 * @see com.ibm.rtccore.connection.IHttpClientManager#logout()
	 */
	@Override
	public void logout() {
		logger.log(Level.FINEST, "logout entry"); //$NON-NLS-1$
		String logoutAuthUrl = null;
		if (getAuthenticationContextRoot() != null) {
			logoutAuthUrl = MessageFormat.format("/{0}{1}", new Object[] { getAuthenticationContextRoot(), //$NON-NLS-1$
					LOGOUT_AUTH_URL });
		} else {
			logoutAuthUrl = LOGOUT_AUTH_URL;
		}
		logger.log(Level.FINEST, "logoutUrl: {0}", logoutAuthUrl); //$NON-NLS-1$

		final PostMethod logoutPost = new PostMethod(logoutAuthUrl);
		// Redirects are not followed, so the logout reply's cookies come straight from the logout
		// URL.
		logoutPost.setFollowRedirects(false);
		logoutPost.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);

		execMethod(logoutPost);
		logger.log(Level.FINEST, "logout exit"); //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.rtccore.connection.IHttpClientManager#login()
	 */
	@Override
	public LoginResult login() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Preparing to login. Server: " + getHost()); //$NON-NLS-1$
		}
		return login(true);
	}

	@Override
	public LoginResult login(boolean isNewLogin) {
		LoginResult result = null;
		if (loginModule != null) {
			result = loginModule.login(this, isNewLogin);
		}
		return result;
	}

	/**
	 * This method gets the TTLs for any cookie/token before it expire
	 * internally if we find a token/cookie event expires it triggers an
	 * relogin event
	 */
	@Override
	public void getTimeToLiveForLTPATokens() {

		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(HttpClientManager.class.getName(), "getTimeToLiveForLTPATokens()"); //$NON-NLS-1$
		}
		// Builds the token check path. With a reverse proxy it is suffix + "/" + root + check URL,
		// for example "/jazz0/jazzproxy/jazz/token_check.jsp?format=json". Without a context root
		// the check URL is used as is.
		String url = ""; //$NON-NLS-1$
		if (getAuthenticationContextRoot() != null) {
			if (getProxySuffixPath() != null) {
				url = MessageFormat.format("{0}/{1}{2}", new Object[] { getProxySuffixPath(), //$NON-NLS-1$
						getAuthenticationContextRoot(), TOKEN_CHECK_URL });
			} else {
				url = MessageFormat.format("/{0}{1}", new Object[] { getAuthenticationContextRoot(), //$NON-NLS-1$
						TOKEN_CHECK_URL });
			}
		} else {
			url = TOKEN_CHECK_URL;
		}

		final GetMethod getMethod = new GetMethod(url);
		getMethod.setFollowRedirects(false);
		getMethod.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);

		execMethod(getMethod, new TokenTimeOutHandler());
		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(HttpClientManager.class.getName(), "getTimeToLiveForLTPATokens()"); //$NON-NLS-1$
		}

	}

	class TokenTimeOutHandler implements ResponseHandler {

		@Override
		public void processResponse(int statusCode, HttpMethod method) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(TokenTimeOutHandler.class.getName(), "processResponse", //$NON-NLS-1$
						Integer.valueOf(statusCode));
			}

			// Any status other than 200 leaves the existing relogin timer untouched.
			if (statusCode == 200) {
				try {
					String response = HttpClientUtils.getResponseAsString(method);
					long timeToLive = -1;
					if (HttpClientUtils.isValidJson(response)) {
						// set the user information and get the token information
						timeToLive = ((Long) setUserLoginInformation(response).get("tokenTime")).longValue(); //$NON-NLS-1$
					} else { // otherwise the response body holds the time to live as plain text
						timeToLive = Long.parseLong(response.trim());
					}

					logger.log(Level.FINE, "Received LTPA TTL: {0}", Long.valueOf(timeToLive)); //$NON-NLS-1$
					setReloginTimer(timeToLive);
					// print out headers received in response if logging level is on FINER or higher
					if (logger.isLoggable(Level.FINER)) {
						Header[] headers = method.getResponseHeaders();
						logger.finer("Headers received on token check call::"); //$NON-NLS-1$
						for (int i = 0; i < headers.length; i++) {
							logger.finer(headers[i].getName() + " :: " + headers[i].getValue()); //$NON-NLS-1$
						}
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(TokenTimeOutHandler.class.getName(), "processResponse", //$NON-NLS-1$
						Integer.valueOf(statusCode));
			}
		}

	}

	@Override
	public void stop() {

		// Shutting down the connection manager closes the pooled connections. After stop() this
		// client cannot execute requests. Errors while removing the stored passwords are ignored
		// so stop always finishes.
		if (httpClient != null) {
			((MultiThreadedHttpConnectionManager) httpClient.getHttpConnectionManager()).shutdown();
		}
		loginContext = null;
		if (loginTimer != null) {
			loginTimer.cancel();
			loginTimer = null;
		}
		try {
			this.passwordUtil.removePassword(getAccountKey(), "DestWebSvcPassword"); //$NON-NLS-1$
			this.passwordUtil.removePassword(getAccountKey(), "UserPassword"); //$NON-NLS-1$
			this.passwordUtil.removePassword(getAccountKey(), "ProxyPassword"); //$NON-NLS-1$
		} catch (Exception e) {
			// ignored
		}
	}

	public synchronized void setDestinationWebSvcPassword(String destinationPwd) {
		if (destinationPwd != null) {
			this.passwordUtil.storePassword(getAccountKey(), "DestWebSvcPassword", destinationPwd); //$NON-NLS-1$
		}
	}

	public synchronized void setReverseProxyPassword(String reverseProxyPwd) {
		if (reverseProxyPwd != null) {
			this.passwordUtil.storePassword(getAccountKey(), "UserPassword", reverseProxyPwd); //$NON-NLS-1$
		}
	}

	@Override
	public synchronized void setProxyCredentials(String proxyUserName, String proxyPassword) {
		this.proxyUserName = proxyUserName;
		if (proxyPassword != null) {
			this.passwordUtil.storePassword(getAccountKey(), "ProxyPassword", proxyPassword); //$NON-NLS-1$
		}
	}

	@Override
	public void sendXSTCSRFHeaderWithRequests(boolean value) {
		this.sendXSTCSRFHeader = value;
	}

	protected void setConnectionType(int type) {
		connectionType = type;
	}

	@Override
	public int getConnectionType() {
		return connectionType;
	}

	@Override
	public String getAuthenticationContextRoot() {
		return authenticationContextRoot;
	}

	@Override
	public void setAuthenticationContextRoot(String context) {
		this.authenticationContextRoot = context;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public void setHost(String url) {
		this.host = url;

		try {
			URI uri = new URI(this.host, false);
			HostConfiguration hostConfiguration = new HostConfiguration();
			hostConfiguration.setHost(uri);
			this.getHttpClient().setHostConfiguration(hostConfiguration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getFullyQualifiedServerUrl() {
		String serverUrl = null;
		if (connectionType == VIA_REVERSE_PROXY || connectionType == VIA_FORWARD_REVERSE_PROXIES) {
			if (this.getProxySuffixPath() != null) {
				serverUrl = getHost() + getProxySuffixPath();
			} else {
				serverUrl = this.getHost();
			}
		} else {
			serverUrl = this.getHost();
		}
		return serverUrl;
	}

	@Override
	public String getUserName() {
		String userId = null;
		if (this.loginModule != null) {
			userId = this.loginModule.getUserName();
		}
		return userId;
	}

	/**
	 * Password entries are scoped by identity hash, so each manager instance keeps its own set in
	 * the shared password store.
	 */
	private String getAccountKey() {
		return "HttpClientTempAcct" + hashCode(); //$NON-NLS-1$
	}

	@Override
	public String getReverseProxyServerPassword() {
		return this.passwordUtil.retrievePassword(getAccountKey(), "UserPassword"); //$NON-NLS-1$
	}

	@Override
	public String getMeetingServerPassword() {
		return this.passwordUtil.retrievePassword(getAccountKey(), "DestWebSvcPassword"); //$NON-NLS-1$
	}

	@Override
	public String getProxySuffixPath() {
		return proxySuffixPath;
	}

	@Override
	public String getDestinationPassword() {
		return this.passwordUtil.retrievePassword(getAccountKey(), "DestWebSvcPassword"); //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.rtccore.connection.IHttpClientManager#post(org.apache.commons.httpclient.HttpMethod)
	 */
	@Override
	public void post(HttpMethod method) {
		postDispatcher.postCommand(new HttpCommand(method, null));
	}

	/**
	 * @see com.ibm.rtccore.connection.IHttpClientManager#post(org.apache.commons.httpclient.HttpMethod,
	 *      com.ibm.rtccore.connection.ResponseHandler)
	 */
	@Override
	public void post(HttpMethod method, ResponseHandler responseHandler) {
		postDispatcher.postCommand(new HttpCommand(method, responseHandler));
	}

	/**
	 * @see com.ibm.rtccore.connection.IHttpClientManager#get(org.apache.commons.httpclient.HttpMethod,
	 *      com.ibm.rtccore.connection.ResponseHandler)
	 */
	@Override
	public void get(HttpMethod method, ResponseHandler responseHandler) {
		logger.finest("In HttpClientManager.get..."); //$NON-NLS-1$
		getDispatcher.postCommand(new HttpCommand(method, responseHandler));
	}

	@Override
	public void pauseClient() {
		// Pause the client by pausing both get and post dispatchers
		// to ensure all pending requests are queued
		logger.fine("Pausing all outgoing POST/GET requests from client QUEUE."); //$NON-NLS-1$
		getDispatcher.pause();
		postDispatcher.pause();

	}

	@Override
	public void unpauseClient() {
		// Unpause the client by unpausing both get and post dispatchers
		logger.fine("Unpausing all outgoing POST/GET requests from client QUEUE."); //$NON-NLS-1$
		getDispatcher.unpause();
		postDispatcher.unpause();
	}

	@Override
	public void clearGetDispatcher() {
		getDispatcher.clear();
	}

	class HttpCommand extends AbstractCommand {

		private final HttpMethod method;

		private final ResponseHandler responseHandler;

		public HttpCommand(HttpMethod method, ResponseHandler responseHandler) {
			this.method = method;
			this.responseHandler = responseHandler;
		}

		@Override
		public void process() {
			execMethod(method, responseHandler);
		}

	}

	/**
	 * @see com.ibm.rtccore.connection.IHttpClientManager#execMethod(org.apache.commons.httpclient.HttpMethod)
	 */
	@Override
	public int execMethod(HttpMethod method) {
		return execMethod(method, null);
	}

	private void addXSTCSRFToken(HttpMethod method) {
		if (methodLogger.isLoggable(Level.FINEST)) {
			methodLogger.finest("For httpClient " + getHttpClient().hashCode() //$NON-NLS-1$
					+ " Requesting Cookies from httpClient"); //$NON-NLS-1$
		}
		// A CSRF token set through setConfigCSRFToken takes priority. Otherwise the current
		// JSESSIONID cookie value is sent, and the header is skipped when no such cookie exists
		// yet.
		if (this.configCSRFToken == null) {
			Cookie[] cookies = getHttpClient().getState().getCookies();
			String xRSTCSRFTokenValue = ""; //$NON-NLS-1$
			for (int i = 0; i < cookies.length; i++) {
				if ((cookies[i].getName()).equals(JSESSIONID)) {
					xRSTCSRFTokenValue = cookies[i].getValue();
					break;
				}
			}

			// Valid xRSTCSRFToken generation needs to be enforced
			if (xRSTCSRFTokenValue != null && !xRSTCSRFTokenValue.equals("")) //$NON-NLS-1$
			{
				method.addRequestHeader(CSRF_TOKEN_HEADER_ID, xRSTCSRFTokenValue);
			}
		} else if (configCSRFToken != null) {

			method.addRequestHeader(CSRF_TOKEN_HEADER_ID, configCSRFToken);
		}
	}

	/**
	 * @see com.ibm.rtccore.connection.IHttpClientManager#execMethod(org.apache.commons.httpclient.HttpMethod,
	 *      com.ibm.rtccore.connection.ResponseHandler)
	 */
	@Override
	public int execMethod(HttpMethod method, ResponseHandler responseHandler) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(HttpClientManager.class.getName(), "execMethod"); //$NON-NLS-1$
			if (method != null) {
				logger.finer("method TYPE: " + method.getName() + ", PATH: " + //$NON-NLS-1$ //$NON-NLS-2$
						method.getPath());
			}
		}

		if (rtc4webNonce != null) {
			method.addRequestHeader(RTC4WEB_NONCE, rtc4webNonce);
		}

		// Adding X-ST-CSRF-Token header for all the requests
		if (sendXSTCSRFHeader) {
			addXSTCSRFToken(method);
		}

		byte[] data = null;
		int statusCode = 0;
		int count = 0;
		// Waits only while a login is in progress: each pass sleeps 100 ms when isLoggingIn is
		// set, and gives up after 17 passes (about 1.7 s). If isLoggingIn is false the loop spins
		// through its 17 passes without sleeping. When it gives up the method is never executed
		// and 0 is returned.
		while (!isLoggedIn()) {
			// If method is called when we are not logged in, then sleep for 0.1 second
			// and try again. Total time to wait = 0.1 * 17 = 1.7 seconds
			if (!isLoggedIn() && (count == 17)) {
				logger.log(Level.FINE, "execMethod retries = 17, giving up"); //$NON-NLS-1$
				break;
			}
			if (!isLoggedIn()) {
				if (isLoggingIn) {
					try {
						logger.finest("execMethod:: isLoggingIn=true; Putting thread to sleep"); //$NON-NLS-1$
						Thread.sleep(100);
						logger.finest("execMethod:: Woke up from sleep. Trying to execute method"); //$NON-NLS-1$
					} catch (InterruptedException e) {
						logger.log(Level.WARNING, "Interrupted exception in execMethod", e); //$NON-NLS-1$
					}
				}
			}
			count++;
			logger.log(Level.FINEST, "Number of retries so far:: {0}", Integer.valueOf(count)); //$NON-NLS-1$
		}

		// A status of 0 means either the request was never sent (not logged in) or executeMethod
		// threw. Response handlers and the error logging below use that value to tell a failed
		// send apart from an HTTP status.
		if (isLoggedIn()) {
			try {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, method.getName() + " " + method.hashCode() + "\t" + getUserName() + "\t" //$NON-NLS-1$ //$NON-NLS-2$
							+ getJSessionId() + "\t" + method.getURI()); //$NON-NLS-1$
				}

				if (methodLogger.isLoggable(Level.FINEST)) {
					methodLogger.finest("For httpClient " + getHttpClient().hashCode() //$NON-NLS-1$
							+ " Executing Name: " + method.getName() + " Full URI: " + //$NON-NLS-1$ //$NON-NLS-2$
							method.getURI() + ", Path: " + method.getPath());	 //$NON-NLS-1$
				}

				statusCode = getHttpClient().executeMethod(method);

				if (methodLogger.isLoggable(Level.FINEST)) {
					methodLogger.finest("For httpClient " + getHttpClient().hashCode() //$NON-NLS-1$
							+ " Execute Result: " + statusCode); //$NON-NLS-1$
				}

				if (logger.isLoggable(Level.FINE)) {
					logger.log(
							Level.FINE,
							"STATUS: " + method.hashCode() + "\t" + statusCode + "\t" + method.getPath());//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			} catch (Exception e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, NLS.bind(LogMessages.err_CONNECTION_EXCEPTION,
							new String[] { getHost(), method.getPath(), e.getMessage() }));
				}
				// Notify unless the underlying request has been aborted
				if (!(method instanceof HttpMethodBase) || !(((HttpMethodBase) method).isAborted())) {
					notificationCenter.notify(this, "ConnectionFailed", method); //$NON-NLS-1$
				}
			} finally {
				/*
				 * Process the response before the connection gets released
				 * back into the connection pool.
				 */
				if ((statusCode != 0) && (statusCode != 200)) {
					try {
						data = method.getResponseBody();
					} catch (IOException e3) {
					}
				}
				if (responseHandler != null) {
					try {
						// Handlers only see real HTTP statuses. A zero status reaches the handler
						// only if it implements ZeroStatusResponseHandler; otherwise it is only
						// logged.
						if (statusCode != 0) {
							responseHandler.processResponse(statusCode, method);
						} else {
							if (responseHandler instanceof ZeroStatusResponseHandler) {
								ZeroStatusResponseHandler zsrh = (ZeroStatusResponseHandler) responseHandler;
								zsrh.processZeroStatusCode(method);
							}
							logger.warning(NLS.bind(LogMessages.err_REQUEST_EXECUTE_FAILURE, method.getURI()));
						}
					} catch (Exception ex) {
						logger.log(Level.WARNING, LogMessages.warning_EXEC_METHOD_EXC, ex);
					}
				}
				if ((statusCode != 200) && (statusCode != 0)) {
					String responseBody;
					try {
						responseBody = "";
						if (data != null) {
							// Only content length or chunked encoding will return data
							// otherwise null
							if (data.length > 0) {
								responseBody = EncodingUtil.getString(data, HttpClientUtils
										.getContentCharSet(method.getResponseHeader("Content-Type")));//$NON-NLS-1$
							}
						}

						logger.warning(NLS.bind(LogMessages.err_METHOD_URI,
								new String[] { Integer.toString(method.hashCode()), method.getPath() }));
						logger.warning(NLS.bind(LogMessages.err_METHOD_STATUS,
								new String[] { Integer.toString(method.hashCode()),
										Integer.toString(method.getStatusCode()) }));
						logger.warning(NLS.bind(LogMessages.err_BODY_FAILURE, responseBody));
						logger.warning("\n----------------------\n"); //$NON-NLS-1$
						// Print request headers sent
						logger.warning(NLS.bind(LogMessages.err_REQUEST_HEADERS_SENT,
								Integer.toString(method.hashCode())));
						Header[] headers = method.getRequestHeaders();
						for (int i = 0; i < headers.length; i++) {
							logger.warning(headers[i].getName() + " :: " + headers[i].getValue() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
						}
						logger.warning("\n----------------------\n"); //$NON-NLS-1$
						// Print response headers received
						logger.warning(NLS.bind(LogMessages.err_RESPONSE_HEADERS,
								Integer.toString(method.hashCode())));
						headers = method.getResponseHeaders();
						for (int i = 0; i < headers.length; i++) {
							logger.warning(headers[i].getName() + " :: " + headers[i].getValue()); //$NON-NLS-1$
						}
						logger.warning("\n----------------------\n"); //$NON-NLS-1$
						logger.warning(NLS.bind(LogMessages.err_LTPA_TTL,
								Long.valueOf(ltpaTimeToLive)));

					} catch (Throwable th) {
						logger.log(Level.WARNING, th.getMessage(), th);
					}
				}
				// Release the connection. It will be added back into the pool.
				method.releaseConnection();
			}
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(HttpClientManager.class.getName(), "execMethod", Integer.valueOf(statusCode)); //$NON-NLS-1$
		}
		return statusCode;

	}

	/**
	 * If more than one JSESSIONID cookie is present, the last one wins.
	 */
	private String getJSessionId() {
		String jSessionId = null;
		Cookie[] cookies = getCookies();
		for (int i = 0; i < cookies.length; i++) {
			if ((cookies[i].getName()).equals("JSESSIONID")) { //$NON-NLS-1$
				jSessionId = cookies[i].getValue();
			}
		}
		return jSessionId;
	}

	/**
	 * 
	 * @see com.ibm.rtccore.connection.IHttpClientManager#getResponseAsString(org.apache.commons.httpclient.HttpMethod)
	 */
	@Override
	public String getResponseAsString(HttpMethod method) {
		return HttpClientUtils.getResponseAsString(method);
	}

	/**
	 * @see com.ibm.rtccore.connection.IHttpClientManager#getCookies()
	 */
	@Override
	public Cookie[] getCookies() {
		Cookie cookies[] = getHttpClient().getState().getCookies();
		return cookies;
	}

	/**
	 * @see com.ibm.rtccore.connection.IHttpClientManager#setLoggedIn(boolean)
	 */
	@Override
	public void setLoggedIn(boolean isLoggedIn) {

		logger.log(Level.FINER, "Setting logged in: {0}", Boolean.valueOf(isLoggedIn)); //$NON-NLS-1$
		this.isLoggedIn = isLoggedIn;
	}

	/**
	 * @see com.ibm.rtccore.connection.IHttpClientManager#isLoggedIn()
	 */
	@Override
	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	public boolean isLoggingIn() {
		return isLoggingIn;
	}

	/**
	 * Applies the same single-cookie-header and UTF-8 parameters that getHttpClient uses for its
	 * own client.
	 */
	public synchronized void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
		this.httpClient.getParams().setParameter("http.protocol.single-cookie-header", Boolean.TRUE); //$NON-NLS-1$
		this.httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Clears connection state before a new connect call. It does nothing until an HttpClient has
	 * been created, and getHttpClient always creates one, so the guard is always passed.
	 * DestWebSvcPassword is not removed here; a new connect overwrites it only when a password is
	 * given.
	 */
	private synchronized void resetState() {
		if (getHttpClient() != null) {
			proxyHost = null;
			proxySuffixPath = null;
			proxyUserName = null;
			host = null;
			isLoggedIn = false;
			this.passwordUtil.removePassword(getAccountKey(), "UserPassword"); //$NON-NLS-1$
			this.passwordUtil.removePassword(getAccountKey(), "ProxyPassword"); //$NON-NLS-1$

			if (httpClient.getHostConfiguration() != null) {
				HostConfiguration currentHostConfig = httpClient.getHostConfiguration();

				// Blanks the credentials stored for the old host and proxy scopes, so they are not
				// sent to a server configured by a later connect.
				AuthScope oldAuthScope = new AuthScope(currentHostConfig.getHost(), currentHostConfig.getPort(), AuthScope.ANY_REALM);
				httpClient.getState().setCredentials(oldAuthScope, null);

				if (currentHostConfig.getProxyHost() != null) {
					oldAuthScope = new AuthScope(currentHostConfig.getProxyHost(), currentHostConfig.getProxyPort(),
							AuthScope.ANY_REALM);
					httpClient.getState().setProxyCredentials(oldAuthScope, null);
				}
			}
		}
	}

	/*
	 * Keeping changes made to the HttpClient to a minimum (NOT re-initializing
	 * the whole for its configured) by calling this method if a parameter
	 * changes (host, proxy etc.)
	 */
	private synchronized void internalConfigureHttpClient() {
		if (getHttpClient() != null) {
			try {
				URI uri = new URI(this.getHost(), false);
				HostConfiguration hostConfiguration = new HostConfiguration();
				hostConfiguration.setHost(uri);

				if (proxyHost != null) {
					hostConfiguration.setProxyHost(proxyHost);
				}

				String userId = null;
				if (this.loginModule != null) {
					userId = this.loginModule.getAuthenticatingUserName();
				}
				// set the new host configuration
				httpClient.setHostConfiguration(hostConfiguration);

				// Reverse proxy connections authenticate with the "UserPassword" entry. All other
				// connection types use "DestWebSvcPassword". Both are paired with the login
				// module's authenticating user name.
				if (connectionType == VIA_REVERSE_PROXY || connectionType == VIA_FORWARD_REVERSE_PROXIES) {
					if (getReverseProxyServerPassword() != null) {
						httpClient.getState().setCredentials(
								new AuthScope(uri.getHost(), uri.getPort(), AuthScope.ANY_REALM),
								new UsernamePasswordCredentials(userId, getReverseProxyServerPassword()));
					}
				} else if (getMeetingServerPassword() != null) {
					httpClient.getState().setCredentials(new AuthScope(uri.getHost(), uri.getPort(), AuthScope.ANY_REALM),
							new UsernamePasswordCredentials(userId, getMeetingServerPassword()));
				}

				if (proxyHost != null) {
					String proxyPassword = this.passwordUtil.retrievePassword(getAccountKey(), "ProxyPassword"); //$NON-NLS-1$
					// Proxy credentials are set only when both the user name and the password are
					// non-empty.
					if (proxyUserName != null && !proxyUserName.isEmpty()
							&& proxyPassword != null && !proxyPassword.isEmpty()) {
						httpClient.getState().setProxyCredentials(
								new AuthScope(proxyHost.getHostName(), proxyHost.getPort(), AuthScope.ANY_REALM),
								new UsernamePasswordCredentials(proxyUserName, proxyPassword));
					}
				}

			} catch (URIException e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}

		}
	}

	/**
	 * Replaces the global "https" protocol registration for every HttpClient in the JVM, wrapping
	 * the previous socket factory. It runs once from the static initializer, and is skipped on
	 * Mac.
	 */
	private static void enableTLS12() {
		String protocol = "https"; //$NON-NLS-1$
		final ProtocolSocketFactory baseFactory = Protocol.getProtocol(protocol).getSocketFactory();
		final TlsProtocolSocketFactory factory = new TlsProtocolSocketFactory(baseFactory);
		final Protocol tlsv12Protocol = new Protocol(protocol, factory, 443);
		Protocol.registerProtocol(protocol, tlsv12Protocol);
		logger.fine("Enabled TLSv1.2"); //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.rtccore.connection.IHttpClientManager#getHttpClient()
	 */
	@Override
	public synchronized HttpClient getHttpClient() {
		// Lazily builds a pooled client from the current connection limits. Settings changed
		// through setConnectionInfo after this point have no effect.
		if (httpClient == null) {
			HttpConnectionManagerParams params = new HttpConnectionManagerParams();
			params.setDefaultMaxConnectionsPerHost(maxConnectionsPerHost);
			params.setConnectionTimeout(connectionTimeout);
			params.setSoTimeout(soTimeout);

			MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
			connectionManager.setParams(params);

			httpClient = new HttpClient(connectionManager);
			this.httpClient.getParams().setParameter("http.protocol.single-cookie-header", Boolean.TRUE); //$NON-NLS-1$
			this.httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return httpClient;
	}

	@Override
	public JSONObject setUserLoginInformation(String json) throws IOException {
		JSONObject obj = HttpClientUtils.getResponseAsJson(json); 
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Received user login/token information from the server - " + obj.serialize()); //$NON-NLS-1$
		}
		if (obj != null) {
			String userId = (String) obj.get("loginId"); //$NON-NLS-1$
			// The login id is stored on the login context when one exists. Otherwise it is kept in
			// serverUserId, which getServerUserId reads back.
			if (loginContext != null) {
				loginContext.setUserEmailId(userId);
			} else {
				// no login context yet; keep the id for getServerUserId()
				serverUserId = userId;
			}
		}
		return obj;
	}

	@Override
	public UserLoginContext getLoginContext() {
		return loginContext;
	}

	@Override
	public String getServerUserId() {
		if (loginContext != null) {
			return loginContext.getUserEmailId();
		} else {
			return serverUserId;
		}
	}

	@Override
	public String getLtpaToken() {
		return ltpaToken;
	}

	protected void setReloginTimer(long ltpaTime) {

		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(HttpClientManager.class.getName(), "setReloginTimer", Long.valueOf(ltpaTime)); //$NON-NLS-1$
		}

		// The unadjusted TTL is kept so execMethod can log it with failed requests.
		ltpaTimeToLive = ltpaTime;
		// Schedules the relogin two minutes before the token expires. Example: a TTL of 7,200,000
		// ms (2 h) fires after 7,080,000 ms. A TTL under 120,000 ms gives a negative delay, and
		// Timer.schedule throws IllegalArgumentException for that.
		ltpaTime = ltpaTime - (120 * 1000);
		logger.log(Level.FINE, "Setting Relogin Timer -- {0}", Long.valueOf(ltpaTime)); //$NON-NLS-1$
		// If a login timer exists, then kill it and then create a new timer
		if (loginTimer != null) {
			loginTimer.cancel();
			loginTimer = null;
		}

		loginTimer = new Timer("HttpClientManagerLoginTimer"); //$NON-NLS-1$

		TimerTask loginTask = new TimerTask() {
			public void run() {
				logger.finer("In LoginTimer, Relogging In Now"); //$NON-NLS-1$
				// isLoggingIn is set before isLoggedIn is cleared. That way requests arriving
				// during the relogin sleep and retry in execMethod instead of spinning through
				// their retries.
				isLoggingIn = true;
				setLoggedIn(false);
				// Calls login with isNewLogin false to mark this as a renewal rather than a first
				// login. Nothing in this class resets isLoggingIn afterwards.
				login(false);
			}
		};
		loginTimer.schedule(loginTask, ltpaTime);

		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(HttpClientManager.class.getName(), "setReloginTimer", Long.valueOf(ltpaTime)); //$NON-NLS-1$
		}
	}

	@Override
	public void setLtpaToken(String ltpaToken) {
		this.ltpaToken = ltpaToken;
		// The token is also pushed into an active token login module so the next relogin uses it.
		if (this.loginModule instanceof TokenLoginModule) {
			((TokenLoginModule) this.loginModule).setLtpaToken(ltpaToken);
		}
	}

	public String getLtpaTokenType() {
		return ltpaTokenType;
	}

	public void setLtpaTokenType(String ltpaTokenType) {
		this.ltpaTokenType = ltpaTokenType;
		if (this.loginModule instanceof TokenLoginModule) {
			((TokenLoginModule) this.loginModule).setLtpaTokenType(ltpaTokenType);
		}
	}
}
