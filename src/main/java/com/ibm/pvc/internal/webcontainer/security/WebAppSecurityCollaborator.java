/*
 * Enforces the servlet security constraints of one web application around each request. preInvoke
 * maps the request path to its constraints, redirects to an HTTPS port when a confidential or
 * integral transport guarantee applies, then authenticates through a form login, basic login or
 * SSO token cookie and authorizes the user against the constraint's roles. A successful login is
 * cached in two places: the HTTP session's FormLoginInfo, and a SessionUserRegistry token keyed by
 * session ID whose random auth session ID is also sent as a cookie and checked on later requests.
 * The identity that is set in SecurityContext and in the current UserAuthContext during preInvoke
 * is cleared again by postInvoke. Any outcome other than success is reported by throwing
 * SecurityViolationException with a status code and, for redirects, a target URL.
 */
package com.ibm.pvc.internal.webcontainer.security;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.internal.webcontainer.WebContainer;
import com.ibm.pvc.internal.webcontainer.WebContainerActivator;
import com.ibm.pvc.internal.webcontainer.webapp.WebAppConfiguration;
import com.ibm.pvc.webcontainer.provider.IChannelFrameworkProvider;
import com.ibm.pvc.webcontainer.security.AuthEngine;
import com.ibm.pvc.webcontainer.security.UserAuthContext;
import com.ibm.pvc.webcontainer.security.util.AuthConstraint;
import com.ibm.pvc.webcontainer.security.util.DataConstraint;
import com.ibm.pvc.webcontainer.security.util.LoginConfig;
import com.ibm.pvc.webcontainer.security.util.SecurityConstraints;
import com.ibm.pvc.webcontainer.security.util.SecurityRole;
import com.ibm.pvc.webcontainer.security.util.SecurityRoleRef;
import com.ibm.ws.container.ErrorPage;
import com.ibm.ws.security.core.SecurityContext;
import com.ibm.ws.security.util.Base64Coder;
import com.ibm.ws.webcontainer.servlet.ServletMapping;
import com.ibm.ws.webcontainer.session.IHttpSession;
import com.ibm.ws.webcontainer.srt.IPrivateRequestAttributes;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.wsspi.webcontainer.collaborator.IWebAppSecurityCollaborator;
import com.ibm.wsspi.webcontainer.extension.ExtensionProcessor;
import com.ibm.wsspi.webcontainer.servlet.IServletContext;
import com.ibm.wsspi.webcontainer.util.ServletUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.Principal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WebAppSecurityCollaborator implements IWebAppSecurityCollaborator {

    protected static TraceComponent tc = Tr.register(WebAppSecurityCollaborator.class,
        "Web Container",
        "com.ibm.pvc.webcontainer.resources.messages");
    
    /**
     * preInvoke, isUserInRole and the login helpers use appConfig and authEngine without null
     * checks, so only an instance built with the one-argument constructor can serve requests.
     */
    private WebAppConfiguration appConfig;
    /**
     * Read once from WebContainer at construction; all authentication, token and role checks of
     * this instance go through this engine.
     */
    private AuthEngine authEngine;

    private final static String AUTHORIZATION_HEADER = "Authorization";
    private final static String AUTHENTICATION_HEADER = "WWW-Authenticate";

    /* The AUTH_JSESSIONID cookie holds a random auth session ID that is also
     * stored in the session token after a successful login. On later requests
     * the cookie value must match the stored ID, otherwise the session is
     * invalidated. This is a defense against session fixation attacks.
     */
    public static final String AUTH_SESSION_COOKIE_NAME = "AUTH_JSESSIONID";

    /* This is used for creating a random string for use as the auth session ID
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * Leaves appConfig and authEngine null.
     */
    public WebAppSecurityCollaborator () {
        super();
    }

    public WebAppSecurityCollaborator (WebAppConfiguration webapp) {
        super();
        appConfig = webapp;
        authEngine = WebContainer.getAuthEngine();
    }

    /**
     * Contains security related actions which are performed
     *  before any servlet method, service(), doX(), is invoked.
     */
    public void preInvoke(HttpServletRequest req, HttpServletResponse rsp)
        throws IOException, SecurityViolationException {
        if (tc.isEntryEnabled()) {
            Tr.entry(tc, "preInvoke");
        }

        if (req == null) {
            return;
        }

        // Servlet path plus path info, without context path or query string: servlet path "/admin"
        // with path info "/users" gives "/admin/users". The same string is later compared with the
        // form login and error pages.
        StringBuffer sb = new StringBuffer(req.getServletPath());
        String info = req.getPathInfo();
        sb.append(info == null ? "" : info);
        // A null result means no constraint covers this path, so the request passes with no login.
        SecurityConstraints securityConstraints = appConfig.getSecurityConstraints(sb.toString());

        // no security constraints, no authorization required
        if (securityConstraints == null) {
            return;
        }

        // ensure transport confidentiality by redirecting to the secure port
        DataConstraint dc = securityConstraints.getDataConstraint();
        // Both guarantees are handled alike, and a request that is already secure skips the
        // redirect entirely.
        if (dc != null &&
            (dc.getTransportGuarantee().equalsIgnoreCase("confidential")
             || dc.getTransportGuarantee().equalsIgnoreCase("integral")) &&
            !req.isSecure()) {
            // The port is chosen per context path; see getSecurePort for how the configured and
            // channel ports are merged and filtered.
            Integer port = getSecurePort(req.getContextPath());
            if (port == null)                 // null means no port matches the IncomingPortRange
                throw new SecurityViolationException("SSL port is not configured, request cannot be secured", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            String host = req.getServerName();
            // Builds the target from the https scheme, the request's server name, the chosen port
            // and the original request URI, so port 8443 with URI "/app/a" and query "x=1" ends in
            // ":8443/app/a?x=1".
            StringBuffer url = new StringBuffer("https://");
            url.append(host);
            url.append(":");
            url.append(port.toString());
            url.append(req.getRequestURI());
            if (req.getQueryString() != null) {
                url.append("?");
                url.append(req.getQueryString());
            }
            // The redirect travels as an exception with status SC_OK; the caller must act on the
            // redirect URL instead of the status.
            SecurityViolationException se = new SecurityViolationException("redirect", HttpServletResponse.SC_OK);
            se.setRedirectURL(url.toString());
            throw se;
        }


        AuthConstraint ac = securityConstraints.getAuthConstraint();
        if (ac == null) {
            // no authentication required
            return;
        }

        // if roles are empty, access is denied
        List roles = ac.getRoleNames();
        // An auth constraint that lists no roles denies everyone with 403, before any login is
        // attempted.
        if (roles == null || roles.size() == 0) {
            throw new SecurityViolationException("Access to this resource is denied.", HttpServletResponse.SC_FORBIDDEN);
        }

        LoginConfig lc = appConfig.getLoginConfig();
        String reqMethod = req.getMethod();
        // With no login config, the constrained resource is served with no authentication, even
        // though roles are listed.
        if (lc == null) {
            // no authorization required
            return;
        }
        // the form login page, the form error page and j_security_check are not processed
        if (sb.toString().equals(lc.getFormLoginPage())) {
            return;
        }

        if (sb.toString().equals(lc.getFormErrorPage())) {
            return;
        }

        // Only a POST to j_security_check is let through here; another method on that path still
        // goes through the login below.
        if (sb.toString().equals("/j_security_check") && reqMethod != null && reqMethod.equals("POST")) {
            return;
        }
        // handleLogin either returns a user name, returns null (for example after invalidating a
        // session whose auth cookie mismatched), or throws to redirect or challenge. With null,
        // authorizeLogin still runs and the auth engine decides for a null user.
        String user = handleLogin(req, rsp);

        if(roles!=null) {
            List tmproles = securityConstraints.getAuthConstraint().getRoleNames();
            if(tmproles.size() > 0)
                this.authorizeLogin(req, user, lc, tmproles);
        }

    }

    /**
     * Clear up all the security info after the request.
     */
    public void postInvoke() {
        // Drops the identity that the login paths stored, so it does not carry over into later
        // work that reads SecurityContext or UserAuthContext.
        SecurityContext.setUser(null);

        // let's also clear the current UserAuthContext
        UserAuthContext ctx = UserAuthContext.getCurrentContext();
        if (ctx != null) {
            ctx.clear();
        }        
    }

    public Principal getUserPrincipal(String user) {
        return authEngine.getUserPrincipal(user);
    }

    /**
     * Resolves a role in a fixed order: security off means true; a servlet-scoped role reference
     * maps the role to its role link; a globally declared security role is checked as is; anything
     * else is false.
     */
    public boolean isUserInRole(HttpServletRequest req, String role, String user) {

        String servletName = null;

        // if security is not turned on then return true
        if (!appConfig.isSecurityEnabled()) {
            return true;
        }

        // find the servlet name for the current URI pattern
        for (Map.Entry entry : (Set<Map.Entry>) (Set) appConfig.getServletMappings().entrySet()) {
            Iterator iter = ((ArrayList) entry.getValue()).iterator();
            while (iter.hasNext()) {
                ServletMapping map = (ServletMapping) iter.next();
                if (map.getUrlPattern().equalsIgnoreCase(req.getServletPath())) {
                    servletName = map.getServletConfig().getServletName();
                    break;
                }
            }

        }

        List _securityRoleRefList = appConfig.getSecurityRoleRefList();
        // see if the role is on the security role ref list
        if (_securityRoleRefList != null) {
            for (int x = 0; x < _securityRoleRefList.size(); x++) {
                SecurityRoleRef secfef = (SecurityRoleRef) _securityRoleRefList.get(x);
                // roles referenced by a servlet first on a servlet
                if (secfef.getServletName() != null) {
                    // The auth engine receives the role link as the only role to check, together
                    // with the role name the caller asked for.
                    if (secfef.getRoleName().equals(role) && secfef.getServletName().equals(servletName)) {
                        ArrayList rls = new ArrayList(1);
                        rls.add(secfef.getRoleLink());
                        return authEngine.isUserinRole(appConfig, req, servletName, user, rls, role);
                    }
                    // Also accepts a reference whose servlet name equals the servlet path without
                    // its leading slash: path "/Report" matches servlet name "Report". The length
                    // check keeps substring(1) off an empty servlet path.
                    if (secfef.getRoleName().equals(role) && req.getServletPath().length() > 0 && secfef.getServletName().equals(req.getServletPath().substring(1))) {
                        ArrayList rls = new ArrayList(1);
                        rls.add(secfef.getRoleLink());
                        return authEngine.isUserinRole(appConfig, req, servletName, user, rls, role);
                    }

                }
            }
        }

        // the servlet does not have a reference for the role look at global roles
        List _securityRoles = appConfig.getSecurityRoles();
        if (_securityRoles != null) {
            for (int x = 0; x < _securityRoles.size(); x++) {
                SecurityRole securityRole = (SecurityRole) _securityRoles.get(x);
                if (securityRole.getRoleName().equals(role)) {
                    ArrayList rs = new ArrayList(1);
                    rs.add(role);
                    return authEngine.isUserinRole(appConfig, req, servletName, user, rs, role);
                }

            }
            // The role is not declared anywhere, so it is refused without asking the auth engine.
            return false;
        }
        return false;

    }

    /**
     * Builds a new processor on every call; nothing is cached on this collaborator.
     */
    public ExtensionProcessor getFormLoginProcessor(WebApp _webApp) {
        return new FormLoginProcessor(_webApp);

    }

    public ExtensionProcessor getFormLogoutProcessor(WebApp _webApp) {
        return new FormLogoutProcessor(_webApp);

    }   

    /**
     * Map the contextPath to a port number, based on port settings at the WebContainer
     * level.  If the port is not determined, return null (e.g., there might not be an
     * available port based on the incoming port range).
     */
    private Integer getSecurePort(String contextPath) {
        // "https.port" holds either one Integer or an Integer array. The ClassCastException tells
        // the two apart: for an array, tmpPort is null and sslPorts holds it; if the key is
        // absent, both stay null.
        Integer[] sslPorts = null;

        Integer tmpPort;
        try
        {
            tmpPort = (Integer) WebContainerActivator.getWebContainerConfig().get(
                            "https.port");            
        }
        catch (ClassCastException e)
        {
            tmpPort = null;
            sslPorts = (Integer[]) WebContainerActivator.getWebContainerConfig().get(
                "https.port");
        }

        // Channel framework ports are merged ahead of the configured ones, so sslPorts[0] prefers
        // them: channel ports 443 and 8443 plus a configured 9443 become 443, 8443, 9443. After
        // merging, tmpPort is nulled so only the array is consulted below.
        IChannelFrameworkProvider provider = WebContainer.getChannelFwProvider();
        if ( provider != null )
        {
            Integer[] cfSslPorts = provider.getSecurePorts("com.ibm.pvc.webcontainer");
            if ( ( cfSslPorts != null ) && ( cfSslPorts.length > 0 ) )
            {
                if ( tmpPort != null )  // squeeze the int value into the array
                {
                    Integer[] tmpArray = new Integer[ cfSslPorts.length + 1 ];
                    System.arraycopy( cfSslPorts, 0, tmpArray, 0, cfSslPorts.length );
                    Integer[] content = new Integer[1];
                    content[0] = tmpPort;
                    System.arraycopy( content, 0, tmpArray, cfSslPorts.length ,1 );
                    sslPorts = tmpArray;
                    tmpPort = null;
                }
                else if ( sslPorts != null )  // append two arrays
                {
                    Integer[] tmpArray = new Integer[ cfSslPorts.length + sslPorts.length ];
                    System.arraycopy( cfSslPorts, 0, tmpArray, 0, cfSslPorts.length );
                    System.arraycopy( sslPorts, 0, tmpArray, cfSslPorts.length, sslPorts.length );
                    sslPorts = tmpArray;
                }
                else                // just take the array
                {
                    sslPorts = cfSslPorts;
                }
            }
        }
        // Without context mappings, no range filtering takes place: the single configured port
        // wins, otherwise the first array port, otherwise null, which preInvoke turns into a 500.
        Properties contextMappings = WebContainer.getContextMappings();
        if(contextMappings==null) {            
            if (tmpPort!=null)
            {
                return tmpPort;
            }
            else if (sslPorts!=null)
            {
                return sslPorts[0];
            }
            else
            {
                return null; // not a good port
            }
                    
        } else {
            // A context path with no mapping entry falls back exactly as in the branch above. A
            // mapped value is treated as an incoming port range.
            String port = (String)contextMappings.get(contextPath);
            if(port==null && tmpPort!=null)
                return tmpPort ;
            if(port==null && sslPorts!=null) {
                return sslPorts[0];
            } else if(port==null && sslPorts ==null)
                // we have no port for this context path, get out
                return null;
            // For a value with a colon, only the token after the first colon is kept: "a:[443,*]"
            // becomes "[443,*]". Text after a second colon is dropped.
            if (port.indexOf(':')!=-1) {
                StringTokenizer st = new StringTokenizer(port, ":");
                st.nextToken();   // just to advance the cursor
                port = st.nextToken();
            }
           // Returns the first candidate port that the range admits, checking the single
           // configured port before the array, and null when none is admitted.
           if( tmpPort!=null && checkPortAccessibility(tmpPort.toString(), port) )
                return tmpPort;
            else if (sslPorts !=null)
            {
                for(int x=0;x<sslPorts.length;x++) {
                    if(checkPortAccessibility(sslPorts[x].toString(), port))
                            return sslPorts[x];
                }
                // no matching incoming port
                return null;
            } else
            return null;
        }
    }

    private boolean checkPortAccessibility(String checkPort, String value) {
        // Each of '[', ',' and ']' is a delimiter, so "[443,8443]" yields "443" and "8443". An
        // empty value or "[]" yields no tokens and admits any port, and "*" admits any port.
        StringTokenizer st = new StringTokenizer(value, "[,]");
        if (!st.hasMoreTokens())
            // empty list means allow any port
            return true;

        String currPort;
        while (st.hasMoreTokens()) {
            currPort = st.nextToken();
            if (currPort.equalsIgnoreCase("*"))
                return true; // we're good
            // Comparison is on strings, ignoring case, so every character of a token must match
            // the port's decimal form: "0443" does not admit 443.
            if (currPort.equalsIgnoreCase(checkPort))
                return true; // good
        }
        return false; // not good
    }

    private String handleLogin(HttpServletRequest req, HttpServletResponse rsp)
        throws IOException, SecurityViolationException {
        String user = null;
        // Creates a session if none exists, so every protected request gets a session, whose ID
        // keys the registry token.
        HttpSession ses = req.getSession(true);

        // The session must be an IHttpSession; its security info is the FormLoginInfo holding
        // cached credentials and the referrer URL.
        FormLoginInfo sec = (FormLoginInfo) ((IHttpSession)ses).getSecurityInfo();
        LoginConfig lc = this.appConfig.getLoginConfig();
        String username = null;
        String password = null;
        String ltpaToken = null;

        // The SSO cookie name comes from a system property and matches the name ltpaTokenToCookie
        // uses when issuing the cookie.
        if(WebContainer.isSSOEnabled()) {
            String cookieName =
              System.getProperty("com.ibm.pvc.webcontainer.sso.cookie.name",
                              "LtpaToken");
            ltpaToken = getCookieValue(req, cookieName);              
        }

        //Check to see if the session is currently running as a
        //different user. If so, use that instead.
        String sid = req.getSession().getId();
        // A token exists only after an earlier successful login on this session, stored through
        // checkAuthCookie.
        SessionUserRegistry.Token token = SessionUserRegistry.instance().getSessionToken(sid);
        // For defense against session fixation: If the auth session IDs don't match,
        // invalidate the session.  If the IDs match, we proceed with the login below.
        if(token != null)
        {
            String cookieAuthSessionID = getCookieValue(req, AUTH_SESSION_COOKIE_NAME);
            // A missing or different cookie ends the login here: the session is invalidated and
            // null is returned, so a caller presenting only the session ID is not treated as its
            // logged-in user.
            if (cookieAuthSessionID == null || !cookieAuthSessionID.equals(token.getAuthSessionID()))
            {
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, "Cookie auth session id value does not match the ID stored in the session.");
                }               
                //Invalidate the session
                ses.invalidate();
                return null;
            }
        }
        
        // With no registry token, the credentials come solely from the session's FormLoginInfo, if
        // it has any.
        if (sec != null && token == null) { // This is a case when user directly requests for a protected resource (not via login form)
            username = sec.getUsername();
            password = sec.getPassword();
        } else if (token != null) { 
        	// We have to use the cached username and password.
            username = token.getUsername();
            // The cached user is put into SecurityContext before any re-authentication below.
            SecurityContext.setUser(username); // update the SecurityContext with the cached userName.

            password = token.getPassword();            
            boolean ssoTokenScrHasPriKey = token.getSsoToken() != null ? true : false;            
            // A token cookie on the request takes precedence; the cached SSO token is used only
            // when the request brought none.
            if(WebContainer.isSSOEnabled() && ltpaToken == null && ssoTokenScrHasPriKey)
                // use the LTPA token cached in the session token
                ltpaToken = token.getSsoToken();
            
            if (sec != null && sec.getUsername() != null) {
                // Same user name ignoring case and no cached SSO token: the cached login is
                // accepted without calling the auth engine and before UserAuthContext is updated
                // below.
                if (sec.getUsername().equalsIgnoreCase(username) && !ssoTokenScrHasPriKey) {
                    // Same user in session as in cookie, no SSO token: accept
                    return username;
                }
                // use the username/password from the session security info
                username = sec.getUsername();
                password = sec.getPassword();
            } 
            
        } 


        // The current UserAuthContext is given the user name and locale before authentication
        // runs; an existing context is reused, otherwise a new one is installed.
        UserAuthContext c = UserAuthContext.getCurrentContext();
        if (c != null) {
            if (username != null)
                c.setUser(username);
            if (req.getLocale() != null)
                c.setProperty("locale", req.getLocale());
        } else {
            c = UserAuthContext.getInstance();
            if (username != null)
                c.setUser(username);
            if (req.getLocale() != null)
                c.setProperty("locale", req.getLocale());
            UserAuthContext.setCurrentContext(c);
        }
        // With security disabled, the user name is returned unverified, possibly null.
        if (!appConfig.isSecurityEnabled())
          return username;
        
        // && binds tighter than ||, so this runs when both user name and password are present, or
        // when any SSO token is present.
        if (username != null && password != null || ltpaToken != null) {            
            user = handleFormLogin(req, rsp, sec, lc, username, password, ltpaToken);

            // handleFormLogin returns null only when the SSO token fails and user name or password
            // is missing, and throws on a failed password check. A null therefore falls through to
            // the login challenge below.
            if (user != null) {
                // Found authenticated user, cache info for later.
                if (sec == null)
                    sec = new FormLoginInfo();
                sec.setUsername(user);
                sec.setPassword(password);
                ((IHttpSession)ses).putSecurityInfo(sec);
                return user;
            }
            // else Login was unsuccessful - may be redirected below
            if (username != null && password != null)
                return null;
        }

        // The unwrapped request must implement IPrivateRequestAttributes; AUTH_TYPE is set to the
        // configured method before the challenge.
        IPrivateRequestAttributes srtReq = (IPrivateRequestAttributes) ServletUtil.unwrapRequest(req);
        srtReq.setPrivateAttribute("AUTH_TYPE", lc.getAuthMethod());

        String loginPage = lc.getFormLoginPage();
        // The full URL of the current request, query included, is saved as the referrer in the
        // session before the redirect to the login page.
        if (loginPage != null) {
            // Redirect to formLoginPage
            StringBuffer sb = req.getRequestURL();
            if (req.getQueryString() != null) {
                sb.append("?");
                sb.append(req.getQueryString());
            }
            String refurl = sb.toString();
            if (sec == null)
                sec = new FormLoginInfo();
            sec.setRefererURL(refurl);
            ((IHttpSession)ses).putSecurityInfo(sec);

            // redirectLogin always throws, so the return below is never reached.
            redirectLogin(loginPage, req.getContextPath(), "redirect", HttpServletResponse.SC_OK);
            // ^^ Throws SecurityViolationException
            return null;
        } else {
            // Without a form login page, the request falls back to HTTP basic authentication.
            return handleBasicLogin(req, rsp, lc, username, password, ltpaToken);
        }
    }

    /**
     * Records the user and required roles in UserAuthContext, then asks the auth engine. An
     * existing context gets the user only if it has none yet and never gets the locale; a new
     * context gets both.
     */
    private void authorizeLogin(HttpServletRequest req, String user, LoginConfig lc, List roles)
        throws SecurityViolationException {
        UserAuthContext c = UserAuthContext.getCurrentContext();
        if (c != null) {
            if(c.getUser() == null && user != null)
                c.setUser(user);
            if (roles != null)
                c.setRoles(roles);
        } else {
            c = UserAuthContext.getInstance();
            if (user != null)
                c.setUser(user);
            if (req.getLocale() != null)
                c.setProperty("locale", req.getLocale());
            if (roles != null)
                c.setRoles(roles);
            UserAuthContext.setCurrentContext(c);
        }
        // With security disabled, the context is filled but nothing is denied.
        if (!appConfig.isSecurityEnabled())
            return;
            
        boolean authorized = false;
        authorized = authEngine.authorize(appConfig, req, user, roles);
        if (!authorized) {
            // If the application has a 403 error page, the user is redirected there with status
            // 403; otherwise a plain 403 exception is thrown.
            ErrorPage page = (ErrorPage) appConfig.getCodeErrorPages().get(new Integer("403"));
            if(page==null)
                throw new SecurityViolationException ("Access to this resource is denied.", HttpServletResponse.SC_FORBIDDEN);
            else
                redirectLogin(page.getLocation(), req.getContextPath(), "Access to this resource is denied.", HttpServletResponse.SC_FORBIDDEN);
        }
      }

    /**
     * Returns an authenticated username to caller. Otherwise returns
     * null.
     */
    private String handleFormLogin(HttpServletRequest req, HttpServletResponse rsp, FormLoginInfo sec,
        LoginConfig lc, String username, String password,String ssoToken)
        throws SecurityViolationException {
        // A valid SSO token authenticates on its own: its user replaces the supplied name, and a
        // missing password becomes empty. An invalid token with incomplete credentials returns
        // null; otherwise the user name and password are checked.
        boolean authed = false;

        if (WebContainer.isSSOEnabled() && ssoToken != null) {
            String ltpauser = authEngine.validateToken(ssoToken);
            if (ltpauser != null) {
                username = ltpauser;
                if (password == null) {
                    password = "";
                }
                authed = true;
            } else {
                if (username == null || password == null) {
                    return null;
                }
            }
        }

        if (!authed) {
            // Clearing the token here means a fresh token is generated below after a password
            // login.
            ssoToken = null;
            authed = authEngine.authenticate(username, password); 
        }                        
		
        // On failure this method never returns: it throws either the redirect to the form error
        // page or a 401.
        if (!authed) {
            // Try redirecting to formErrorPage
            UserAuthContext c = UserAuthContext.getCurrentContext();
            if (c != null) {
                c.clear();
            }

            String errorPage = lc.getFormErrorPage();
            if (errorPage == null)
                throw new SecurityViolationException ("Login Failed.", HttpServletResponse.SC_UNAUTHORIZED);
            redirectLogin(errorPage, req.getContextPath(), "redirect", HttpServletResponse.SC_OK);
        } else {

            // set the securityContext
            SecurityContext.setUser(username);
            UserAuthContext c = UserAuthContext.getCurrentContext();
            if (c != null) {
                if (username != null)
                    c.setUser(username);
                if (req.getLocale() != null)
                    c.setProperty("locale", req.getLocale());
            } else {
                c = UserAuthContext.getInstance();
                if (username != null)
                    c.setUser(username);
                if (req.getLocale() != null)
                    c.setProperty("locale", req.getLocale());
                UserAuthContext.setCurrentContext(c);                
            }
            // Map the session to the authenticated identity in the SessionUserRegistry.
                         
            req.getSession().getId();
            if(WebContainer.isSSOEnabled())
            {                                            
                // A new SSO cookie is issued only after a password login; a login by a valid token
                // reuses that token.
                if(ssoToken == null) //If we already got a valid ltpaToken, don't generate a new one.
                {
                     ssoToken = authEngine.generateToken(username, password);
                     if(ssoToken != null) {                      
                         Cookie cookie = ltpaTokenToCookie(ssoToken, req.getContextPath());
                         rsp.addCookie(cookie);                   
                     }
                }
            }
            // Binds the session to this identity in the registry and sends a new auth session
            // cookie when one is needed.
            checkAuthCookie(req, rsp, username, password, ssoToken);
            
        	// Set into FormLoginInfo.
            StringBuffer sb = req.getRequestURL();
            if (req.getQueryString() != null) {
                sb.append("?");
                sb.append(req.getQueryString());
            }
            String refurl = sb.toString();
            if (sec != null)
                sec.setRefererURL(refurl);
        }
        return username;
    }
    
    /**
     * 130 random bits written in base 30 give at most 27 characters. The cookie path "/" sends it
     * to every context path on the host, not just this application.
     */
    private String generateAuthSessionCookie (HttpServletResponse rsp, HttpServletRequest req) {
        //Generate a random string to be used as the auth session ID
        String authSessionId = String.valueOf(new BigInteger(130, this.random).toString(30));

        //Set the cookie
        Cookie authSessionIDCookie = new Cookie(WebAppSecurityCollaborator.AUTH_SESSION_COOKIE_NAME, authSessionId);
        authSessionIDCookie.setPath("/");
        rsp.addCookie(authSessionIDCookie);
        return authSessionId;
    }

    /**
     * Stores a new token with a fresh auth session ID when the session has no token or the cookie
     * does not match. A token whose ID matches the cookie is kept as is, including its stored user
     * name, password and SSO token.
     */
    private void checkAuthCookie(HttpServletRequest req, HttpServletResponse rsp, String userName
                                  , String password, String ssoToken)
    {
        // Store a new session token with a fresh auth session ID unless the cookie already matches it
        String sessionId = req.getSession().getId();
        String authSessionID = null;
        SessionUserRegistry.Token token = SessionUserRegistry.instance().getSessionToken(sessionId);

        if (token == null) {
         authSessionID = generateAuthSessionCookie(rsp, req);
         SessionUserRegistry.instance().setSessionToken(sessionId, new SessionUserRegistry.Token(userName, password, ssoToken, authSessionID));
        }
        else {
            authSessionID = getCookieValue(req, AUTH_SESSION_COOKIE_NAME);
            if (authSessionID == null || !authSessionID.equals(token.getAuthSessionID())) {
                authSessionID = generateAuthSessionCookie(rsp, req);
                SessionUserRegistry.instance().setSessionToken(sessionId, new SessionUserRegistry.Token(userName, password, ssoToken, authSessionID));
            }
        }


    }

    /**
     * Takes the value of a cookie when it knows the cookie name already.
     */
    private static String getCookieValue(HttpServletRequest req, String cookieName) {
         // Names are matched ignoring case and every cookie is scanned, so with duplicates the
         // last one wins. The result is null when there are no cookies or no match.
         String cookieValue = null;
            Cookie[] cookies = req.getCookies();
            if (cookies!= null)
            {
                for (int i=0; i < cookies.length; i++)
                {                                       
                    if (cookies[i].getName().equalsIgnoreCase(cookieName))
                    {
                        cookieValue = cookies[i].getValue();
                    }                        
                }
            }
            return cookieValue;
        }

    /**
    * Handle basic login from the Authorization request header. If no
    * credentials are present, a WWW-Authenticate response header is set
    * and a 401 exception is thrown.
    * If security correctly identifies a valid user, the username is
    * returned. Otherwise, an exception is thrown.
    */
    private String handleBasicLogin(HttpServletRequest req, HttpServletResponse rsp, LoginConfig lc, String user,
        String password, String ltpaToken)
        throws IOException, SecurityViolationException {

        UserAuthContext c = null;
        String authHeader = req.getHeader(AUTHORIZATION_HEADER);
        // The "Basic " prefix is matched case-sensitively, and substring(6) removes exactly those
        // six characters before decoding.
        if (authHeader != null && authHeader.startsWith("Basic ")) {
            String decodedString = Base64Coder.base64DecodeNew(authHeader.substring(6));
            // The decoded text is split at the first colon, so a password may contain colons:
            // "ann:a:b" gives user "ann" and password "a:b".
            int i = decodedString.indexOf(':');
            if (i < 0) {
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, "Failed to find username/password info -- Sending 401.");
                }
                // Sends the 401 directly and returns null instead of throwing, so preInvoke goes
                // on to authorizeLogin with a null user.
                rsp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return null;
            }

            // May already be logged in - check the session token first.
            SessionUserRegistry.Token token;
            String username;
            String sid = req.getSession().getId();
            // An existing registry token overrides the header: the user name comes from the token
            // and the header credentials are ignored.
            token = SessionUserRegistry.instance().getSessionToken(sid);
            
            if (token == null) 
            {
                username = decodedString.substring(0, i);
                password = decodedString.substring(i + 1);                
            } else {
                username = token.getUsername();
                SecurityContext.setUser(username); // update the SecurityContext with the cached userName.
                boolean ssoTokenScrHasPriKey = token.getSsoToken() != null ? true : false;
                // Without a cached SSO token, the cached user is accepted as is and the header
                // password is not checked.
                if(!ssoTokenScrHasPriKey) // NO SSO
                {
                          return username;
                } else { // SSO                 
                      password = token.getPassword();
                      if(WebContainer.isSSOEnabled() && ltpaToken == null && ssoTokenScrHasPriKey)
                          // use the LTPA token cached in the session token
                          ltpaToken = token.getSsoToken();
                }
            }
            // NOTE: Username is now correct one! And if LTPAToken exists it tries with
            // that one first.

            boolean authed = false;

            // Same order as handleFormLogin: a valid SSO token wins and replaces the user name,
            // and an invalid token with incomplete credentials returns null.
            if (WebContainer.isSSOEnabled() && ltpaToken != null) {
                String ltpauser = authEngine.validateToken(ltpaToken);
                if (ltpauser != null) {
                    username = ltpauser;
                    authed = true;
                } else {
                    if (username == null || password == null) {
                        return null;
                    }
                }
            }

            if (!authed) {
                ltpaToken = null;  // Remove token from use if authentication takes place
                authed = authEngine.authenticate(username, password);
            }
            if (!authed) {
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, "Failed to authenticate username/password info -- Sending 401.");
                }
                c = UserAuthContext.getCurrentContext();
                if (c != null) {
                    c.clear();
                }

                // This 401 carries no WWW-Authenticate header; that header is set only when no
                // credentials were sent at all.
                throw new SecurityViolationException ("Login Failed.", HttpServletResponse.SC_UNAUTHORIZED);
            } else {
                // set the securityContext
                SecurityContext.setUser(username);
                c = UserAuthContext.getCurrentContext();
                if (c != null) {
                    if (username != null)
                        c.setUser(username);
                    if (req.getLocale() != null)
                        c.setProperty("locale", req.getLocale());
                } else {
                    c = UserAuthContext.getInstance();
                    if (username != null)
                        c.setUser(username);
                    if (req.getLocale() != null)
                        c.setProperty("locale", req.getLocale());
                    UserAuthContext.setCurrentContext(c);
                }
            }

            // Map the session to the authenticated identity in the SessionUserRegistry.
            if(WebContainer.isSSOEnabled())
            {                                            
                // A new token cookie is issued only after a password login; a login by a valid
                // token keeps that token.
                if(ltpaToken == null) //If we already got a valid ltpaToken, don't generate a new one.
                {
                     ltpaToken = authEngine.generateToken(username, password);
                        if(ltpaToken != null) {                      
                        Cookie cookie = ltpaTokenToCookie(ltpaToken, req.getContextPath());                                                
                        rsp.addCookie(cookie);                     
                    }
                }
            }
            checkAuthCookie(req, rsp, username, password, ltpaToken);
            return username;
        }

        // No user name/password - sending 401...
        if (tc.isDebugEnabled()) {
            Tr.debug(tc, "basic 401");
        }

        // The realm is appended without quotes: realm "Files" gives the header "Basic
        // realm=Files".
        String realm = lc.getRealmName();

        // Construct authentication header
        StringBuffer sb = null;
        if (realm != null) {
            sb = new StringBuffer("Basic realm=");
            sb.append(realm);
        } else {
            sb = new StringBuffer("Basic");
        }
        rsp.setHeader(AUTHENTICATION_HEADER, sb.toString());

        // Thrown with a null message; the 401 status and the header set above carry the challenge.
        throw new SecurityViolationException (null, HttpServletResponse.SC_UNAUTHORIZED);
    }

    /**
     * Joins context path and location with one slash: context "/" with "/login.jsp" gives
     * "/login.jsp", and context "/app" with "/login.jsp" gives "/app/login.jsp". The method always
     * throws.
     */
    private void redirectLogin(String location, String context, String reason, int status)
        throws SecurityViolationException {
        StringBuffer sb = new StringBuffer(context);
        sb.append((context.equals("/")) ? (location.startsWith("/") ? location.substring(1) : location) : location);
        SecurityViolationException e = new SecurityViolationException (reason, status);
        e.setRedirectURL(sb.toString());
        throw e;
    }

    /**
     * The cookie name uses the same property as handleLogin. The path defaults to the context
     * path, so the SSO cookie goes only to this application unless a cookie path property is set;
     * a domain is set only when its property is non-empty.
     */
    private Cookie ltpaTokenToCookie(String ssoToken, String contextPath) {
        String cookieName =
           System.getProperty("com.ibm.pvc.webcontainer.sso.cookie.name",
                             "LtpaToken");
        Cookie c = new Cookie(cookieName, ssoToken);
        String path = System.getProperty("com.ibm.pvc.webcontainer.sso.cookiePath");
        if (path != null && path.length() > 0) {
            c.setPath(path);
        } else {
            c.setPath(contextPath);
        }
        String domain = System.getProperty("com.ibm.pvc.webcontainer.sso.cookieDomain");
        if (domain != null && domain.length() > 0) {
            c.setDomain(domain);
        }

        return c;
    }

    public void handleException(HttpServletRequest req,
        HttpServletResponse rsp,
        Throwable t) throws ServletException, IOException {

    }

    // stub methods
    public ExtensionProcessor getFormLoginExtensionProcessor(IServletContext ctx) {
      return null;
  }

    public ExtensionProcessor getFormLogoutExtensionProcessor(IServletContext ctx) {
      return null;
  }

    public Principal getUserPrincipal() {
      return null;
  }

    public boolean isUserInRole(String rol, HttpServletRequest req) {
      return false;
  }

    public Object preInvoke() throws com.ibm.wsspi.webcontainer.security.SecurityViolationException {
      return null;
  }

    public Object preInvoke(HttpServletRequest h, HttpServletResponse hs, String ser,
    boolean b ) throws com.ibm.wsspi.webcontainer.security.SecurityViolationException, IOException {
        return null;
  }
    public Object preInvoke(String str) throws com.ibm.wsspi.webcontainer.security.SecurityViolationException, IOException {
        return null;
  }
    public void postInvoke(Object obj) throws ServletException {

  }

}
