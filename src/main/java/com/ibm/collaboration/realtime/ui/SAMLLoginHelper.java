/*
 * Obtains SAML tokens and related session cookies for a community login, either by running an
 * embedded login browser inside an SWT shell or by plain HTTP calls through commons-httpclient.
 * The browser path fills in known credentials, pumps the display event loop until the browser
 * stops, then copies the two session cookie values into the CommunityConfig. The HTTP path needs
 * those cookie values on the config: it may first obtain them by posting an account token and
 * following the returned HTML forms, then it requests the token page and pulls the SAMLResponse
 * field out with a small string-based form parser. CommunityConfig is the shared state between
 * these calls, holding the cookies and a cached data-center domain. Further helpers validate
 * certificate chains, search DOM input elements, decode keys and read proxy and timeout
 * preferences.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.accountstore.internal.CommunityAdapter;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICommunityCredential;
import com.ibm.collaboration.realtime.ui.browser.SAMLBrowser;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.Base64;
import com.ibm.collaboration.realtime.util.Tested;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.security.auth.SAMLAuthState;

import java.lang.reflect.Constructor;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLInputElement;

/**
 * Every member is static; the only mutable state the methods touch is the CommunityConfig passed
 * in and the plugin preferences they read.
 */
public class SAMLLoginHelper {
  private static final Logger logger =
      Logger.getLogger(SAMLLoginHelper.class.getPackage().getName());

  /**
   * Used as the source class name in every logp, entering and exiting call.
   */
  private static final String CLAZZ_NAME = SAMLLoginHelper.class.getName();
  /**
   * The two cookie names isCookieSet checks; both values must be non-empty before the HTTP token
   * request can run.
   */
  public static final String COOKIE_NAME_PD_H_SESSION_ID = "PD-H-SESSION-ID";
  public static final String COOKIE_NAME_PD_ID = "PD-ID";
  /**
   * getServiceToken returns the value of the first cookie with this name.
   */
  private static final String COOKIE_NAME_LTPA_TOKEN2 = "LtpaToken2";

  /**
   * Request path used relative to the client's default host in retrieveSAMLToken, and appended to
   * the apps URL in buildRequestSamlUrl.
   */
  private static final String SAML_TOKEN_REQUEST_URI = "/sps/idp/saml11/login";
  private static final String SAML_TOKEN_POST_URI = "/sps/sp/saml11/login";

  private static final String QUERY_NAME_TARGET = "TARGET";

  /**
   * Seconds; getConnectionTimeOut multiplies by 1000 because httpclient expects milliseconds.
   */
  private static final int DEFAULT_CONNECTION_TIME_OUT = 60; // seconds
  private static final String PREF_CONNECTION_TIME_OUT = "samlConnectionTimeOut";
  private static final String PREF_REQUEST_SAML_FROM_BSS_TFIM = "requestSamlFromBssTfim";
  private static final String PREF_REQUEST_SAML_VIA_BROWSER = "requestSamlViaBrowser";

  /**
   * These markers must stay lowercase because indexOfWithException lowercases the target before
   * searching. MATCH_QUOTE also ends attribute values once single quotes have been rewritten to
   * double quotes.
   */
  private static final String MATCH_START_FORM = "<form";
  private static final String MATCH_END_FORM = "</form>";
  private static final String MATCH_ACTION_ATTR = "action=\"";
  private static final String MATCH_QUOTE = "\"";
  private static final String MATCH_SINGLE_QUOTE = "'";
  private static final String MATCH_START_INPUT = "<input";
  private static final String MATCH_NAME_ATTR = "name=\"";
  private static final String MATCH_VALUE_ATTR = "value=\"";
  public static final String SAMLRESPONSE = "SAMLResponse";
  private static final String RELAYSTATE = "RelayState";

  /**
   * Read as ints to size the login shell before it is centered.
   */
  private static final String PREF_SAML_BROWSER_WIDTH = "saml.browser.width";
  private static final String PREF_SAML_BROWSER_HEIGHT = "saml.browser.height";
  private static final String PREF_SAML_BROWSER_SILENT_MODE = "saml.browser.silent.mode";

  /**
   * Proxy host, port and enabled flag are read from this preference node, not from UiPlugin.
   */
  private static final String RCP_NET_HTTP_PLUGIN_ID = "com.ibm.rcp.net.http"; //$NON-NLS-1$
  private static final String PREF_HTTP_PROXY_HOST = "http.ProxyHost"; //$NON-NLS-1$
  private static final String PREF_HTTP_PROXY_PORT = "http.ProxyPort"; //$NON-NLS-1$
  private static final String PREF_HTTP_PROXY_ENABLED = "http.manualProxyEnabled"; //$NON-NLS-1$
  private static final String PROXY_ACCOUNT_NAME = "PROXY.ACCOUNT";

  /**
   * Config data key caching the data-center domain; getSmartCloudDataCenterDomain prefers it over
   * a domain derived from the host.
   */
  private static final String DATA_CENTER_DOMAIN_KEY = "data.center.domain";
  private static final String SERVICE_SSL_CHECK = "SSL_CERTIFICATES_CHECK_FOR_SERVICE";

  private static final String SMART_CLOUD_APPS_URL_PREFIX = "https://apps";
  private static final String SMART_CLOUD_APPS_PREFIX = "apps";

  /**
   * Get the SAML Token via SAML Browser, which presents Login window to user to CommunityConfig
   * login to the SAML SP
   * 
   * @param parentShell the parent shell
   * @param config the IBM Community configuration
   * @param createShellInsideSAMLHelper true if need to create shell, otherwise will use the
   *        parentShell
   * @param showBrowserForceWhenNoCreateShell whether shows Login Prompt Dialog or not. If true for
   *        always prompt dialog, otherwise prompt dialog is determined by another logic
   * @param tempKey password encrypted key
   * @return the SAML Token
   */
  public static String getSAMLToken(Shell parentShell, CommunityConfig config,
      boolean createShellInsideSAMLHelper, boolean showBrowserForceWhenNoCreateShell,
      char[] tempKey) {
    // Either a new modal child dialog created here, or the caller's shell, which then stays owned
    // by the caller.
    Shell samlShell = null;
    if (createShellInsideSAMLHelper) {
      samlShell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
      samlShell.setText(Platform.getProduct().getName());
      samlShell.setImage(ImageCache.getImage("images/ST_Logo_32x32.png"));
    } else {
      samlShell = parentShell;
    }
    // Size is set before centering because the centering math reads the current shell bounds.
    samlShell.setSize(UiPlugin.getDefault().getPrefAsInt(PREF_SAML_BROWSER_WIDTH),
        UiPlugin.getDefault().getPrefAsInt(PREF_SAML_BROWSER_HEIGHT));

    // Center the shell on the primary monitor
    Monitor primary = samlShell.getDisplay().getPrimaryMonitor();
    Rectangle bounds = primary.getBounds();
    Rectangle rect = samlShell.getBounds();
    // With a monitor at x 0 and width 1920 and a shell 800 wide, x = 0 + (1920 - 800) / 2 = 560.
    int x = bounds.x + (bounds.width - rect.width) / 2;
    int y = bounds.y + (bounds.height - rect.height) / 2;
    samlShell.setLocation(x, y);

    // Two columns; the browser's GridData spans both columns and three rows.
    GridLayout layout = new GridLayout(2, false);
    layout.verticalSpacing = 10;
    layout.horizontalSpacing = 10;
    samlShell.setLayout(layout);

    // The token comes from the alternate request path only when the preference is on and
    // CommunityUtil.isSmartCloud accepts this config.
    boolean reqSamlFromBss = UiPlugin.getDefault().getPrefAsBoolean(PREF_REQUEST_SAML_FROM_BSS_TFIM)
        && CommunityUtil.isSmartCloud(config);

    SAMLBrowser browser = new SAMLBrowser(samlShell, config, reqSamlFromBss);

    try {
      // Becomes true only when a stored credential is found; with auto-login enabled it lets the
      // browser run hidden.
      boolean needToLogin = false;
      // check stored credentials via Credential Store
      if (CredentialStoreUtil.isCredentialStoreUnlocked()) {
        ICommunityCredential credential = CredentialStoreUtil.getCredentialStoreMgr()
            .getCommunityCredential(config.getId());
        if (credential != null) {
          browser.setUsername(credential.getUsername());
          // The stored credential key is handed to the browser as the password.
          browser.setPassword(credential.getKey());
          needToLogin = true;
        } else {
          logger.logp(Level.FINE, CLAZZ_NAME, "openSAMLBrowser",
              "Can't find user's credentials.");
          browser.setUsername(config.getUsername());
        }
      } else {
        browser.setUsername(config.getUsername());
      }

      browser.setTempKeyValue(tempKey);
      // The browser must be created after the username, password and temp key are set.
      browser.createWebBrowser(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3));

      samlShell.layout();

      // Visible when forced by the caller, or when this helper owns the shell and either
      // auto-login is off or no stored credential exists. Example: own shell, auto-login on,
      // credential found gives a hidden run. The silent-mode preference only applies when shown.
      if (showBrowserForceWhenNoCreateShell || (createShellInsideSAMLHelper
          && (!config.getSamlAutoLogin() || (needToLogin == false)))) {
        samlShell.open();
        browser.setSilentMode(UiPlugin.getDefault().getPrefAsBoolean(PREF_SAML_BROWSER_SILENT_MODE));
        browser.setShowBrowser(true);
      } else {
        browser.setShowBrowser(false);
      }

      // Nested event loop on the default Display that runs until the browser reports it is done,
      // sleeping when no events are pending.
      while (browser.isRunning(createShellInsideSAMLHelper)) {
        try {
          if (!Display.getDefault().readAndDispatch())
            Display.getDefault().sleep();
        } catch (Exception e) {
          // Dispatch exceptions are logged and swallowed so that one failing event does not end
          // the login loop.
          if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE,
                "exception during SAML Browser running: " + e.getMessage(), e);
          }
        }
      }

      // The cookies are copied to the config even when the token is empty, so the HTTP path can
      // later use them through isCookieSet.
      final String samlToken = browser.getSAMLToken();
      config.setCookiePdId(browser.getPdId());
      config.setCookiePdSessionId(browser.getPdSesionId());
      // Returned quietly when the token is non-empty, in the alternate request mode, or when the
      // user cancelled; otherwise an error dialog appears, only if this helper owns the shell, and
      // the same empty or null token is still returned.
      if ((samlToken != null && !samlToken.isEmpty()) || reqSamlFromBss
          || browser.getAuthState() == SAMLAuthState.STATE_LoginCancelled) {
        return samlToken;
      } else {
        logger.logp(Level.SEVERE, CLAZZ_NAME, "openSAMLBrowser", "Get SAML token failed.");
        if (createShellInsideSAMLHelper) {
          MessageDialog.openError(samlShell, Platform.getProduct().getName(),
              Messages.loginErrorMsg_2);
        }
        return samlToken;
      }
    } catch (Exception e) {
      logger.logp(Level.SEVERE, CLAZZ_NAME, "openSAMLBrowser", "SAML Browser creates failed.", e);
      // Any failure while building or running the browser yields null.
      return null;
    } finally {
      // Runs on every exit path, including both returns inside the try.
      browser.cleanup();
    }
  }

  /**
   * @param config CommunityConfig
   * @param service injection or relying party
   * @return SAML token
   */
  public static String getSAMLToken(CommunityConfig config, String service) {
    String samlToken = null;
    try {
      // Blocking network calls are refused on the UI thread; callers must run this in the
      // background or they get null.
      if (SwtUtils.isCurrentThreadDisplayThread()) {
        logger.warning("Can't retrieve SAML token in main UI thread!");
        return null;
      }
      // Bootstrap only when the session cookies are missing and the community is managed; it tries
      // to obtain the cookies from an account-held token.
      if (!isCookieSet(config) && CommunityUtil.isScnManagedCommunity(config)) {
        logger.fine("Get SAML token from Managed Account.");
        String accountToken = CommunityAdapter.getSAMLTokenFromAccount(config);
        if (accountToken != null) {
          // Three form fields: an empty RelayState, the account token as SAMLResponse, and the
          // service as TARGET.
          NameValuePair[] params = new NameValuePair[3];
          params[0] = new NameValuePair(RELAYSTATE, "");
          params[1] = new NameValuePair(SAMLRESPONSE, accountToken);
          params[2] = new NameValuePair("TARGET", service);
          // postSamlData returns null once both cookies are set, otherwise the next parsed form to
          // submit.
          SAMLPostData samlData =
              postSamlData(getSmartCloudAppsUrl(config) + SAML_TOKEN_POST_URI, params, config);
          while (!isCookieSet(config) && samlData != null) {
            config.setData(DATA_CENTER_DOMAIN_KEY,
                samlData.getHost().substring(samlData.getHost().indexOf(".")));
            samlData = postSamlData(
                samlData.getHost() + samlData.getActionUri(),
                samlData.getParams().toArray(new NameValuePair[samlData.getParams().size()]),
                config);
          }
        } else {
          logger.warning("Failed to get SAML token Managed Account.");
        }
      }

      // Runs whether the cookies came from an earlier browser login or from the bootstrap above.
      if (isCookieSet(config)) {
        logger.fine("Get SAML token via TFIM REST API.");
        String samlResponse = retrieveSAMLToken(config, service);
        if (samlResponse != null) {
          // The response is an auto-submit form; the token is the value of the first input whose
          // name equals SAMLResponse, ignoring case.
          SAMLPostData postData = parseSAMLPostData(samlResponse);
          for (NameValuePair param : postData.getParams()) {
            if (param.getName().equalsIgnoreCase(SAMLLoginHelper.SAMLRESPONSE)) {
              samlToken = param.getValue();
              break;
            }
          }
        }
      } else {
        logger.warning("Failed to get SAML token because no Cookie is set.");
      }
    } catch (Exception e) {
      // Any failure is logged and the token stays null.
      logger.log(Level.WARNING, "Failed to get SAML token for Service: " + service, e);
    }
    return samlToken;
  }

  /**
   * True only for a non-null config whose PD-ID and PD-H-SESSION-ID values are both non-null and
   * non-empty.
   */
  private static boolean isCookieSet(CommunityConfig config) {
    return config != null && config.getCookiePdId() != null && config.getCookiePdId().length() > 0
        && config.getCookiePdSessionId() != null && config.getCookiePdSessionId().length() > 0;
  }

  /**
   * Posts the fields to an absolute URL, stores any session cookies from the client state into the
   * config, then returns the next form parsed from the body if the cookies are still incomplete,
   * or null once both are set.
   */
  private static SAMLPostData postSamlData(String url, NameValuePair[] params,
      CommunityConfig config) throws Exception {
    // No default host is configured, so the URL passed to PostMethod must carry the host.
    HttpClient client = createHttpClient(null);
    PostMethod postMethod = new PostMethod(url);
    postMethod.setRequestBody(params);
    int httpStatus = client.executeMethod(postMethod);
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Response code for post data to " + postMethod.getURI() + ": " + httpStatus);
    }
    Cookie[] cookies = client.getState().getCookies();
    for (int i = 0; i < cookies.length; i++) {
      Cookie cookie = cookies[i];
      String name = cookie.getName();
      String value = cookie.getValue();
      if (logger.isLoggable(Level.FINE)) {
        logger.fine("Get Cookie {" + name + "}");
      }
      // A later cookie of the same name overwrites the value stored by an earlier one.
      if (name != null && name.equals(SAMLLoginHelper.COOKIE_NAME_PD_H_SESSION_ID)) {
        config.setCookiePdSessionId(value);
      } // if
      if (name != null && name.equals(SAMLLoginHelper.COOKIE_NAME_PD_ID)) {
        config.setCookiePdId(value);
      } // if
    } // for

    if (!isCookieSet(config)) {
      String responseString = postMethod.getResponseBodyAsString();
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("Parse SAML Post Data from response: " + responseString);
      }
      // Throws SAMLParseException when the body does not hold exactly one form with an action.
      return parseSAMLPostData(responseString);
    }
    return null;
  }

  /**
   * retrieve SAML token for BSS TFIM
   */
  @Tested
  private static String retrieveSAMLToken(CommunityConfig config, String service) throws Exception {
    // The client's default host is the apps URL; when the domain is unknown that URL is empty and
    // no host is set.
    HttpClient client = createHttpClient(getSmartCloudAppsUrl(config));
    String dataCenter = getSmartCloudDataCenterDomain(config);
    // Cookie domain is "apps" plus the domain, e.g. ".example.com" gives "apps.example.com"; empty
    // when the domain is unknown.
    String host = dataCenter != null ? SMART_CLOUD_APPS_PREFIX + dataCenter : "";

    // Session cookies rebuilt from the config values with path "/", no expiry (-1) and no secure
    // flag; domain and path are marked as explicitly specified.
    Cookie pdHSessionIdCookie = new Cookie(host, COOKIE_NAME_PD_H_SESSION_ID,
        config.getCookiePdSessionId(), "/", -1, false);
    pdHSessionIdCookie.setDomainAttributeSpecified(true);
    pdHSessionIdCookie.setPathAttributeSpecified(true);
    client.getState().addCookie(pdHSessionIdCookie);

    Cookie pdIdCookie = new Cookie(host, COOKIE_NAME_PD_ID, config.getCookiePdId(),
        "/", -1, false);
    pdIdCookie.setDomainAttributeSpecified(true);
    pdIdCookie.setPathAttributeSpecified(true);
    client.getState().addCookie(pdIdCookie);

    // Relative path, resolved against the client's host configuration.
    GetMethod getMethod = new GetMethod(SAML_TOKEN_REQUEST_URI);

    // The service is sent as the TARGET query parameter.
    NameValuePair nvp = new NameValuePair(QUERY_NAME_TARGET, service);
    getMethod.setQueryString(new NameValuePair[] {nvp});

    int statusCode = client.executeMethod(getMethod);
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Http Status: " + statusCode);
    }
    if (logger.isLoggable(Level.FINER)) {
      logger.finer("Response Body String: \r\n" + getMethod.getResponseBodyAsString());
    }
    // Only a 200 response yields the body; any other status returns null.
    return (statusCode == HttpStatus.SC_OK) ? getMethod.getResponseBodyAsString() : null;
  }

  /**
   * @param config CommunityConfig
   * @param service rely party
   * @return service token
   */
  @Tested
  public static String getServiceToken(CommunityConfig config, String service) {
    // Three steps: fetch the token form, post its fields to the form's action without following
    // redirects, then read the LtpaToken2 cookie from the client state.
    try {
      String samlPostData = retrieveSAMLToken(config, service);
      if (samlPostData != null) {
        SAMLPostData postData = parseSAMLPostData(samlPostData);

        // The client targets the host parsed from the form, and the post goes to the form's
        // action.
        HttpClient client = createHttpClient(postData.getHost());

        PostMethod postMethod = new PostMethod(postData.getActionUri());
        // Cookies are read from the state after this single exchange, not from a redirect target.
        postMethod.setFollowRedirects(false);

        for (NameValuePair nvp : postData.getParams()) {
          postMethod.addParameter(nvp);
        }

        int statusCode = client.executeMethod(postMethod);
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("Post data to: " + postData.getPostActionUrl() + ", Http Status: "
              + statusCode);
        }
        if (logger.isLoggable(Level.FINER)) {
          logger.finer("Response Body String: \r\n" + postMethod.getResponseBodyAsString());
        }

        // First cookie named LtpaToken2 wins; null is returned when none is present or when any
        // step fails.
        Cookie[] cookies = client.getState().getCookies();

        if (cookies != null) {
          for (Cookie cookie : cookies) {
            if (logger.isLoggable(Level.FINER)) {
              logger.finer("Got Cookie: " + cookie.getName());
            }
            if (COOKIE_NAME_LTPA_TOKEN2.equals(cookie.getName())) {
              if (logger.isLoggable(Level.FINE)) {
                logger.fine("Got LTPA Token from Cookie.");
              }
              return cookie.getValue();
            }
          }
        }
      }

      return null;
    } catch (Exception e) {
      logger.log(Level.WARNING, "Failed to get SAML token for Service: " + service, e);
    }
    return null;
  }

  @Tested
  private static HttpClient createHttpClient(String uri) throws URIException, NullPointerException {
    HostConfiguration config = new HostConfiguration();
    if (uri != null && uri.length() > 0) {
      config.setHost(new URI(uri, false));
    }

    HttpClient client = new HttpClient();
    client.setHostConfiguration(config);

    // Set connection time out
    client.getHttpConnectionManager().getParams().setConnectionTimeout(getConnectionTimeOut());

    // Get Proxy Settings
    String proxyHost = Platform.getPreferencesService().getString(RCP_NET_HTTP_PLUGIN_ID,
        PREF_HTTP_PROXY_HOST, null, null);
    // The default port is 80 when a proxy host preference exists and 0 otherwise; without a host
    // the port is never used.
    int proxyPort = Platform.getPreferencesService().getInt(RCP_NET_HTTP_PLUGIN_ID,
        PREF_HTTP_PROXY_PORT, (proxyHost == null) ? 0 : 80, null);

    // The proxy is applied whenever a host preference is non-empty; the enabled flag checked by
    // isProxyEnabled is not consulted here.
    if (proxyHost != null && proxyHost.length() > 0) {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine("Get proxy settings from XPD: " + proxyHost + ": " + proxyPort);
      }
      config.setProxy(proxyHost, proxyPort);

      // Setting proxy credentials for proxy authentication
      Account proxyAccount = getProxyAccount();
      if (proxyAccount != null) {
        String username = proxyAccount.getProperty("username");
        char[] password = proxyAccount.getLoginContext().getAccountPassword();

        if (password != null) {
          if (logger.isLoggable(Level.FINE)) {
            logger.fine("Get credentials info from proxy account: " + username + "/"
                + password.length);
          }
          client.getState().setProxyCredentials(new AuthScope(proxyHost, proxyPort),
              new UsernamePasswordCredentials(username, new String(password)));
        }
      }
    }
    return client;
  }

  /**
   * Looked up by the fixed account name; null when no accounts manager is available.
   */
  private static Account getProxyAccount() {
    AccountsManager mgr = AccountsManagerFactory.getAccountsManager();
    if (mgr != null) {
      return mgr.getAccountByName(PROXY_ACCOUNT_NAME);
    }
    return null;
  }

  @Tested
  private static int getConnectionTimeOut() {
    UiPlugin uiPlugin = UiPlugin.getDefault();
    int timeout;
    if (uiPlugin != null) {
      timeout = uiPlugin.getPrefAsInt(PREF_CONNECTION_TIME_OUT);
    } else {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine("UiPlugin has not been initialized. Return default value: "
            + SAMLLoginHelper.DEFAULT_CONNECTION_TIME_OUT);
      }
      return SAMLLoginHelper.DEFAULT_CONNECTION_TIME_OUT * 1000;
    }
    return timeout <= 0 ? SAMLLoginHelper.DEFAULT_CONNECTION_TIME_OUT * 1000 : timeout * 1000;
  }

  @Tested
  private static SAMLPostData parseSAMLPostData(String samlPostData) throws SAMLParseException {
    // Replace all ' with " to unify format
    samlPostData = samlPostData.replaceAll(MATCH_SINGLE_QUOTE, MATCH_QUOTE);
    int startIndex = indexOfWithException(MATCH_START_FORM, samlPostData);

    // check if more than one MATCH_START_FORM
    if (startIndex != samlPostData.toLowerCase().lastIndexOf(MATCH_START_FORM)) {
      throw new SAMLParseException("There are more than one <form> in response: " + samlPostData);
    } else {
      samlPostData = samlPostData.substring(startIndex);
    }

    int endIndex = indexOfWithException(MATCH_END_FORM, samlPostData);
    // endIndex is relative to the already-trimmed string, and the closing tag is kept in the form.
    samlPostData = samlPostData.substring(0, (endIndex + MATCH_END_FORM.length()));
    String form = samlPostData;

    startIndex =
        indexOfWithException(MATCH_ACTION_ATTR, samlPostData) + MATCH_ACTION_ATTR.length();
    samlPostData = samlPostData.substring(startIndex);
    endIndex = indexOfWithException(MATCH_QUOTE, samlPostData);

    // Get <form> action attribute value
    String actionAttribute = samlPostData.substring(0, endIndex);

    return new SAMLPostData(actionAttribute, matchInputParams(form));
  }

  @Tested
  private static List<NameValuePair> matchInputParams(String samlPostData)
      throws SAMLParseException {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    String postData = samlPostData;
    int inputIndex = postData.toLowerCase().indexOf(MATCH_START_INPUT);
    while (inputIndex != -1) {
      postData = postData.substring(inputIndex + MATCH_START_INPUT.length());

      // Get <input> name attribute value
      int nameIndex = indexOfWithException(MATCH_NAME_ATTR, postData) + MATCH_NAME_ATTR.length();
      postData = postData.substring(nameIndex);
      int nameEndIndex = indexOfWithException(MATCH_QUOTE, postData);
      String nameValue = postData.substring(0, nameEndIndex);

      // Get <input> value attribute value
      int valueIndex = indexOfWithException(MATCH_VALUE_ATTR, postData) + MATCH_VALUE_ATTR.length();
      postData = postData.substring(valueIndex);
      int valueEndIndex = indexOfWithException(MATCH_QUOTE, postData);
      String valueValue = postData.substring(0, valueEndIndex);

      params.add(new NameValuePair(nameValue, valueValue));
      // The next input is searched after the current value's opening quote; the loop ends when no
      // further input tag remains.
      inputIndex = postData.toLowerCase().indexOf(MATCH_START_INPUT);
    }
    return params;
  }

  @Tested
  private static int indexOfWithException(String match, String target) throws SAMLParseException {
    int index = target.toLowerCase().indexOf(match);
    if (index == -1) {
      throw new SAMLParseException("Failed to find " + match + " in target string: " + target);
    }
    return index;
  }

  /**
   * Check whether a community is Kerberos enabled
   * 
   * @param config
   * @return true if supports Kerberos, otherwise false
   */
  public static boolean isKerberos(CommunityConfig config) {
    boolean kerberos =
        CommunityApiPlugin.getDefault().getPrefAsBoolean(config.getHost() + ".kerberos");
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Community " + config.getHost() + " supports Kerberos: " + kerberos);
    }
    return kerberos;
  }

  /**
   * build X509Certificate object based on byte array
   * 
   * @param pcert
   * @return X509Certificate object
   */
  private static X509Certificate buildX509Certificate(byte[] pcert) {
    logger.entering(CLAZZ_NAME, "buildX509Certificate");
    X509Certificate x509 = null;
    try {
      Constructor cDerValue = null;
      Constructor cX509CertImpl = null;
      Class clDerValue = null;
      Class clX509CertImpl = null;

      // When the lowercased java.vendor.url contains the checked vendor string, that vendor's
      // security classes are loaded; otherwise the sun.security ones are.
      if (System.getProperty("java.vendor.url").toLowerCase().contains("ibm")) {
        // IBM JDK
        clDerValue = Class.forName("com.ibm.security.util.DerValue");
        clX509CertImpl = Class.forName("com.ibm.security.x509.X509CertImpl");
        logger.logp(Level.FINEST, CLAZZ_NAME, "buildX509Certificate", "IBM JVM is used");
      } else {
        // Non-IBM JDK
        clDerValue = Class.forName("sun.security.util.DerValue");
        clX509CertImpl = Class.forName("sun.security.x509.X509CertImpl");
        logger.logp(Level.FINEST, CLAZZ_NAME, "buildX509Certificate", "Non-IBM JVM is used");
      }

      cDerValue = clDerValue.getConstructor(byte[].class);
      Object derValue = cDerValue.newInstance(pcert);

      // The isInstance checks guard the final cast to X509Certificate.
      if (clDerValue.isInstance(derValue)) {
        cX509CertImpl = clX509CertImpl.getConstructor(clDerValue);
        Object x509CertImpl = cX509CertImpl.newInstance(derValue);
        if (clX509CertImpl.isInstance(x509CertImpl)) {
          x509 = (X509Certificate) x509CertImpl;
        }
      }
    } catch (Throwable e) {
      logger.logp(Level.FINEST, CLAZZ_NAME, "buildX509Certificate", "Exception", e);
    }
    logger.exiting(CLAZZ_NAME, "buildX509Certificate", x509);
    return x509;
  }

  /**
   * check if the received serve certs have already been trusted, to avoid popping up trust dialog
   * for them again.
   * 
   * @param certs Certification list
   * @return true if the certs have already been trusted, otherwise false
   */
  public static boolean checkSSLCertTrust(List<byte[]> certs) {
    logger.entering(CLAZZ_NAME, "checkSSLCertTrust");
    // create X509Certificate object for each cert byte array
    List<X509Certificate> x509Certs = new ArrayList<X509Certificate>();
    for (byte[] cert : certs) {
      if (null != cert && cert.length > 0) {
        X509Certificate x509Cert = buildX509Certificate(cert);
        if (null != x509Cert) {
          x509Certs.add(x509Cert);
        }
      }
    }

    // to validate service SSL certificates if any generated X509Certificate
    // object
    boolean isCertTrust = false;
    if (!x509Certs.isEmpty()) {
      logger.logp(Level.FINEST, CLAZZ_NAME, "checkSSLCertTrust",
          "validate SSL certificates for service SSO");
      X509TrustManager x509CertTrustValidateService =
          UiPlugin.getDefault().getX509CertTrustValidateService();
      if (null != x509CertTrustValidateService) {
        try {
          x509CertTrustValidateService.checkServerTrusted(
              x509Certs.toArray(new X509Certificate[0]), SERVICE_SSL_CHECK);
          isCertTrust = true;
        } catch (CertificateException e) {
          logger.logp(Level.FINEST, CLAZZ_NAME, "checkSSLCertTrust",
              "Validating SSL X509Certificate failed", e.getLocalizedMessage());
        }
      } else {
        logger.logp(Level.FINEST, CLAZZ_NAME, "checkSSLCertTrust",
            "SSL certificate validating service is not available in SAMLBrowser");
      }
    }
    logger.exiting(CLAZZ_NAME, "checkSSLCertTrust", isCertTrust);
    return isCertTrust;
  }

  /**
   * to search HTMLInputElement by id
   * 
   * @param children child node list
   * @param id id value
   * @return HTMLInputElement object
   */
  public static HTMLInputElement getElementById(NodeList children, String id) {
    HTMLInputElement htmlInputElement = null;
    for (int i = 0; i < children.getLength(); i++) {
      htmlInputElement = (HTMLInputElement) children.item(i);
      if (id.equalsIgnoreCase(htmlInputElement.getId())) {
        return htmlInputElement;
      }
    }
    return null;
  }

  /**
   * to search HTMLInputElement by name
   * 
   * @param children child node list
   * @param name name value
   * @return HTMLInputElement object
   */
  public static HTMLInputElement getElementByName(NodeList children, String name) {
    HTMLInputElement htmlInputElement = null;
    for (int i = 0; i < children.getLength(); i++) {
      htmlInputElement = (HTMLInputElement) children.item(i);
      if (name.equalsIgnoreCase(htmlInputElement.getName())) {
        return htmlInputElement;
      }
    }
    return null;
  }

  /**
   * to search HTMLInputElement by type
   * 
   * @param children child node list
   * @param type type value
   * @return HTMLInputElement object
   */
  public static HTMLInputElement getElementByType(NodeList children, String type) {
    HTMLInputElement htmlInputElement = null;
    for (int i = 0; i < children.getLength(); i++) {
      htmlInputElement = (HTMLInputElement) children.item(i);
      if (type.equalsIgnoreCase(htmlInputElement.getType())) {
        return htmlInputElement;
      }
    }
    return null;
  }

  /**
   * get HTMLInputElement array by type
   * 
   * @param children child node list
   * @param type type value
   * @return HTMLInputElement object array
   */
  public static List<HTMLInputElement> getElementsByType(NodeList children, String type) {
    List<HTMLInputElement> elements = new ArrayList<HTMLInputElement>();
    HTMLInputElement htmlInputElement;
    for (int i = 0; i < children.getLength(); i++) {
      htmlInputElement = (HTMLInputElement) children.item(i);
      if (type.equalsIgnoreCase(htmlInputElement.getType())) {
        elements.add(htmlInputElement);
      }
    }
    return elements;
  }

  /**
   * search HTMLInputElement by id or name, if not find, search by type
   * 
   * @param element element
   * @param idOrName id or name
   * @param type type
   * @return HTMLInputElement object
   */
  public static HTMLInputElement searchElement(NodeList element, String idOrName, String type) {
    HTMLInputElement htmlElement;
    if (idOrName == null || idOrName.isEmpty()) {
      htmlElement = getElementByType(element, type);
    } else {
      htmlElement = getElementById(element, idOrName);
      if (htmlElement == null) {
        htmlElement = getElementByName(element, idOrName);
        if (htmlElement == null) {
          htmlElement = getElementByType(element, type);
        }
      }
    }
    return htmlElement;
  }


  /**
   * Decodes a Base64-encoded key value.
   */
  public static char[] de(char[] password) {
    if (password == null || password.length == 0) {
      return password;
    }
    byte[] bArray = CommunityUtil.toByteArray(password);
    byte[] decoded = Base64.decodeByteArray(bArray);
    CommunityUtil.zeroMemory(bArray);
    char[] bytes = CommunityUtil.toCharArray(decoded);
    CommunityUtil.zeroMemory(decoded);
    return bytes;
  }

  /**
   * Drops the last char into a new array, e.g. "abc!" becomes "abc". Null or empty returns null,
   * and a single char returns the same array unchanged; the input is not cleared.
   */
  public static char[] removeEncryptedFlag(char[] encrypted) {
    if (encrypted == null || encrypted.length == 0) {
      return null;
    }
    if (encrypted.length == 1) {
      return encrypted;
    }
    char[] noFlag = new char[encrypted.length - 1];
    for (int i = 0; i < noFlag.length; i++) {
      noFlag[i] = encrypted[i];
    }
    return noFlag;
  }

  public static String getSmartCloudAppsUrl(CommunityConfig config) {
    String dataCenter = getSmartCloudDataCenterDomain(config);
    return dataCenter != null ? (SMART_CLOUD_APPS_URL_PREFIX + dataCenter) : "";
  }

  /**
   * Get the data center domain
   * 
   * @param config CommunityConfig instance
   * @return the data center domain
   */
  private static String getSmartCloudDataCenterDomain(CommunityConfig config) {
    if (config.getData(DATA_CENTER_DOMAIN_KEY) != null) {
      return (String) config.getData(DATA_CENTER_DOMAIN_KEY);
    } else {
      String host = config.getHost();
      if (host != null) {
        try {
          return host.substring(host.indexOf("."));
        } catch (Exception ex) {
          // invalid data center or host
        }
      }
    }
    return null;
  }

  /**
   * True only when the manual proxy preference is on and the named proxy account exists.
   */
  public static boolean isProxyEnabled() {
    boolean enabled =
        Platform.getPreferencesService().getBoolean(RCP_NET_HTTP_PLUGIN_ID,
            PREF_HTTP_PROXY_ENABLED, false, null);

    if (enabled) {
      // Get Proxy Configure Information from proxy account
      Account proxyAccount = getProxyAccount();
      if (proxyAccount != null) {
        return true;
      }
    }
    return false;
  }

  public static boolean requestSamlViaBrowser() {
    return UiPlugin.getDefault().getPrefAsBoolean(PREF_REQUEST_SAML_VIA_BROWSER);
  }

  public static String buildRequestSamlUrl(CommunityConfig config) {
    return getSmartCloudAppsUrl(config) + SAML_TOKEN_REQUEST_URI + "?" + QUERY_NAME_TARGET + "="
        + "https://" + config.getHost().replaceFirst("im", "webchat");
  }
}
