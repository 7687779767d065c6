/*
 * Wraps another ExternalContext and forwards most calls to it. It adds three things: replacement
 * request parameters, extra steps when encoding URLs, and a different redirect for Ajax partial
 * refreshes. The two parameter fields start as null, and reads fall through to the delegate until
 * changeParameters fills them. When the delegate is itself an ExternalContextEx, changeParameters
 * and getHomePage pass down the chain, so the innermost wrapper holds the replacement maps. Outer
 * wrappers then read those maps through the delegate. Action and resource URLs go through
 * prefixing, optional delegate encoding and then the request's URL processor, if one is set.
 */
package com.ibm.xsp.context;

import com.ibm.commons.util.PathUtil;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.application.ViewHandlerEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JSUtil;
import com.ibm.xsp.util.URLEncoding;
import com.ibm.xsp.webapp.FacesGlobalResourceServlet;
import com.ibm.xsp.webapp.FacesModuleResourceServlet;
import com.ibm.xsp.webapp.XspHttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.Principal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExternalContextEx extends ExternalContext {
    private ExternalContext _delegate;
    /**
     * First value per parameter name. Once this is non-null, getRequestParameterMap and
     * getRequestParameterNames use it instead of the delegate's map, and nothing in this class
     * sets it back to null.
     */
    private Map<String, String> _requestParameterMap;
    /**
     * Every value per parameter name, in the order the values arrived. It is rebuilt together with
     * _requestParameterMap, so both always hold the same keys.
     */
    private Map<String, String[]> _requestParameterValuesMap;
    /**
     * When true, encodeActionURL and the module-resource branch of encodeResourceURL skip the
     * delegate's encoding. Prefixing and the URL processor still apply.
     */
    private boolean _donotEncodeUrl;

    /**
     * A null delegate is rejected with a localized message, so _delegate is never null in the
     * other methods.
     */
    public ExternalContextEx(ExternalContext delegate) {
        if (delegate == null) {
            String string = ResourceHandler.getString("ExternalContextEx.InvaliddelgateExternalContext"); //$NLS-ExternalContextEx.InvaliddelgateExternalContext-1$
            throw new NullPointerException(string);
        }
        this._delegate = delegate;
    }

    public boolean isDonotEncodeUrl() {
        return this._donotEncodeUrl;
    }

    public void setDonotEncodeUrl(boolean donotEncodeUrl) {
        this._donotEncodeUrl = donotEncodeUrl;
    }

    public ExternalContext getDelegate() {
        return this._delegate;
    }

    public Conversation getConversation() {
        // The cast fails with ClassCastException if the current context is not a
        // FacesContextExImpl.
        return ((FacesContextExImpl) FacesContextEx.getCurrentInstance()).getConversation();
    }

    public String getHomePage() {
        // Walks down the chain of wrapping ExternalContextEx instances. At the innermost level
        // this implementation returns null.
        if (this._delegate instanceof ExternalContextEx) {
            return ((ExternalContextEx) this._delegate).getHomePage();
        }
        return null;
    }

    public void changeParameters(String parameters) {
        // Forwarding leaves this instance's maps null, so this wrapper's parameter getters fall
        // through to the replaced maps in the delegate.
        if (this._delegate instanceof ExternalContextEx) {
            ((ExternalContextEx) this._delegate).changeParameters(parameters);
            return;
        }
        // Each call discards earlier replacements. A null or empty string leaves both maps empty,
        // so reads then return no parameters rather than the original request's.
        this._requestParameterMap = new HashMap();
        this._requestParameterValuesMap = new HashMap();

        if (StringUtil.isNotEmpty(parameters)) {
            String[] array = StringUtil.splitString(parameters, '&', true);
            for (int i = 0; i < array.length; i++) {
                String pair = array[i];
                // Retrieve the index of the separator
                int index = pair.indexOf('=');
                if (index >= 0) {
                    String key = pair.substring(0, index);
                    // Parameters are decoded using UTF-8
                    try {
                        // URLDecoder also turns '+' into a space. If the charset were unsupported,
                        // the raw text would be kept.
                        key = URLDecoder.decode(key, "UTF-8");
                    } catch (UnsupportedEncodingException ignore) {

                    }
                    String value = pair.substring(index + 1);
                    // Parameters are decoded using UTF-8
                    try {
                        value = URLDecoder.decode(value, "UTF-8");
                    } catch (UnsupportedEncodingException ignore) {

                    }

                    // The first occurrence wins in the single-value map. Later duplicates are
                    // appended by copying into an array one element longer.
                    if (!this._requestParameterMap.containsKey(key)) {
                        // Push to the parameters maps
                        this._requestParameterMap.put(key, value);
                        this._requestParameterValuesMap.put(key, new String[] { value });
                    } else {
                        String[] previous = this._requestParameterValuesMap.get(key);
                        String[] next = new String[previous.length + 1];
                        System.arraycopy(previous, 0, next, 0, previous.length);
                        next[previous.length] = value;
                        this._requestParameterValuesMap.put(key, next);
                    }
                }
            }
        }
    }

    /**
     * Same result shape as the string overload, but keys and values are used as given, with no
     * decoding. A null map leaves both replacement maps empty.
     */
    public void changeParameters(Map<String, String> parameters) {
        if (this._delegate instanceof ExternalContextEx) {
            ((ExternalContextEx) this._delegate).changeParameters(parameters);
            return;
        }
        this._requestParameterMap = new HashMap();
        this._requestParameterValuesMap = new HashMap();

        if (parameters != null) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                String key = parameter.getKey();
                String value = parameter.getValue();

                if (!this._requestParameterMap.containsKey(key)) {
                    // Push to the parameters maps
                    this._requestParameterMap.put(key, value);
                    this._requestParameterValuesMap.put(key, new String[] { value });
                } else {
                    String[] previous = this._requestParameterValuesMap.get(key);
                    String[] next = new String[previous.length + 1];
                    System.arraycopy(previous, 0, next, 0, previous.length);
                    next[previous.length] = value;
                    this._requestParameterValuesMap.put(key, next);
                }
            }
        }
    }

    @Override
    public void dispatch(String path) throws IOException {
        this._delegate.dispatch(path);
    }

    @Override
    public String encodeActionURL(String url) {
        FacesContext context = FacesContext.getCurrentInstance();
        // The URL processor, when present, sees the URL after any delegate encoding.
        String encoded = (!(this._donotEncodeUrl)) ? this._delegate.encodeActionURL(url) : url;

        RequestParameters params = FacesUtil.getRequestParameters(context);
        if (params.getUrlProcessor() != null)
            return params.getUrlProcessor().processActionUrl(encoded);

        return encoded;
    }

    @Override
    public String encodeNamespace(String name) {
        return this._delegate.encodeNamespace(name);
    }

    @Override
    public String encodeResourceURL(String url) {
        FacesContext context = FacesContext.getCurrentInstance();
        // Assumes the application's view handler is a ViewHandlerEx; any other handler causes a
        // ClassCastException.
        ViewHandlerEx vh = (ViewHandlerEx) context.getApplication().getViewHandler();
        // Global resources never go through the delegate's encoding, whatever _donotEncodeUrl
        // says. They receive the global servlet prefix (joined with a single '/'), then the proxy
        // prefix, then processGlobalUrl.
        if (vh.isGlobalResource(context, url)) {
            String newurl = url;
                String prefix = FacesGlobalResourceServlet.getResourcePathPrefix();
                if (StringUtil.isNotEmpty(prefix)) {
                    newurl = PathUtil.concatPath(prefix, url, '/');
                }
            String encoded = handleProxyPrefix(newurl);
            RequestParameters params = FacesUtil.getRequestParameters(context);
            if (params.getUrlProcessor() != null) {
                return params.getUrlProcessor().processGlobalUrl(encoded);
            }
            return encoded;
        }
        // The module prefix is inserted right after the context path, and only when the URL starts
        // with it. Example: context "/db", prefix "/res", url "/db/img.png" gives
        // "/db/res/img.png". An empty context path matches every URL, so the prefix is simply put
        // in front.
        String prefix = FacesModuleResourceServlet.getResourcePathPrefix();
        if (StringUtil.isNotEmpty(prefix)) {
            String ctx = context.getExternalContext().getRequestContextPath();
            if (url.startsWith(ctx)) {
                url = ctx+prefix + url.substring(ctx.length());
            }
        }

        String encoded = (!(this._donotEncodeUrl)) ? this._delegate.encodeResourceURL(url) : url;

        RequestParameters params = FacesUtil.getRequestParameters(context);
        if (params.getUrlProcessor() != null)
            return params.getUrlProcessor().processResourceUrl(encoded);

        return encoded;
    }

    /**
     * Everything from here to getUserPrincipal is plain delegation, except the three parameter
     * getters.
     */
    public Map getApplicationMap() {
        return this._delegate.getApplicationMap();
    }

    public String getAuthType() {
        return this._delegate.getAuthType();
    }

    public Object getContext() {
        return this._delegate.getContext();
    }

    public String getInitParameter(String name) {
        return this._delegate.getInitParameter(name);
    }

    public Map getInitParameterMap() {
        return this._delegate.getInitParameterMap();
    }

    public String getRemoteUser() {
        return this._delegate.getRemoteUser();
    }

    public Object getRequest() {
        return this._delegate.getRequest();
    }

    public String getRequestContextPath() {
        return this._delegate.getRequestContextPath();
    }

    public Map getRequestCookieMap() {
        return this._delegate.getRequestCookieMap();
    }

    public Map getRequestHeaderMap() {
        return this._delegate.getRequestHeaderMap();
    }

    public Map getRequestHeaderValuesMap() {
        return this._delegate.getRequestHeaderValuesMap();
    }

    public Locale getRequestLocale() {
        return this._delegate.getRequestLocale();
    }

    public Iterator getRequestLocales() {
        return this._delegate.getRequestLocales();
    }

    public Map getRequestMap() {
        return this._delegate.getRequestMap();
    }

    public Map getRequestParameterMap() {
        // The replacement map comes first, so parameters set through changeParameters hide the
        // real request's parameters.
        if (this._requestParameterMap != null) {
            return this._requestParameterMap;
        }
        return this._delegate.getRequestParameterMap();
    }

    public Iterator getRequestParameterNames() {
        if (this._requestParameterMap != null) {
            // Names come from the replacement map's keys, so they match getRequestParameterMap
            // exactly.
            return this._requestParameterMap.keySet().iterator();
        }
        return this._delegate.getRequestParameterNames();
    }

    public Map getRequestParameterValuesMap() {
        if (this._requestParameterValuesMap != null) {
            return this._requestParameterValuesMap;
        }
        return this._delegate.getRequestParameterValuesMap();
    }

    public String getRequestPathInfo() {
        return this._delegate.getRequestPathInfo();
    }

    public String getRequestServletPath() {
        return this._delegate.getRequestServletPath();
    }

    public URL getResource(String path) throws MalformedURLException {
        return this._delegate.getResource(path);
    }

    public InputStream getResourceAsStream(String path) {
        return this._delegate.getResourceAsStream(path);
    }

    public Set getResourcePaths(String path) {
        return this._delegate.getResourcePaths(path);
    }

    public Object getResponse() {
        return this._delegate.getResponse();
    }

    public Object getSession(boolean create) {
        return this._delegate.getSession(create);
    }

    public Map getSessionMap() {
        return this._delegate.getSessionMap();
    }

    public Principal getUserPrincipal() {
        return this._delegate.getUserPrincipal();
    }

    public boolean isUserInRole(String role) {
        return this._delegate.isUserInRole(role);
    }

    public void log(String message) {
        this._delegate.log(message);
    }

    public void log(String message, Throwable exception) {
        this._delegate.log(message, exception);
    }

    @Override
    public void redirect(String url) throws IOException {
        FacesContext context = FacesContext.getCurrentInstance();
        // During a partial refresh the response is read by the client-side refresh code, not
        // followed as an HTTP redirect. So the target goes in the X-XspLocation header and in a
        // script that sets window.location.href.
        if (AjaxUtil.isAjaxPartialRefresh(context)) {
            HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
            HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
            // Clears any buffered partial output before the redirect body is written. The servlet
            // API throws IllegalStateException here if the response is already committed.
            response.reset();
            response.setStatus(HttpServletResponse.SC_OK);
            String absoluteUrl = toAbsolute(request, response, url);
            response.setHeader("X-XspLocation", absoluteUrl);
            response.setContentType("text/html");
            response.setCharacterEncoding("UTF-8");

            StringBuilder sb = new StringBuilder();
            sb.append("<script>");
            sb.append("window.location.href=");
            // JSUtil.addString writes the URL as a JavaScript string literal, so it is not pasted
            // as raw script.
            JSUtil.addString(sb,absoluteUrl);
            sb.append("</script>");
            response.getWriter().print(sb.toString());
            if (response instanceof XspHttpServletResponse) {
                ((XspHttpServletResponse) response).commitResponse();
            }
            // Stops the rest of the JSF lifecycle, so nothing renders after the script.
            context.responseComplete();

            return;
        }

        // Only non-Ajax redirects are normalized for bots before the delegate sends them.
        url = FacesUtil.normalizeLinkForBots(context, url);

        this._delegate.redirect(url);
    }

    private String toAbsolute(HttpServletRequest request, HttpServletResponse response, String url) {
        if (url == null) {
            return url;
        }
        URL u = null;
        try {
            u = new URL(url);
            if (u.getAuthority() == null) {
                try {
                    return URLEncoding.encodeURIString(url, "UTF-8", 0, false);
                } catch (Exception e) {
                }
                return url;
            }
        } catch (MalformedURLException e) {
            String oldPage = request.getRequestURL().toString();
            try {
                URL base = new URL(oldPage);
                u = new URL(base, url);
            } catch (MalformedURLException e1) {
                throw new IllegalArgumentException(url);
            }
        }
        url = u.toExternalForm();

        try {
            // If encoding throws, the unencoded absolute form is returned instead.
            return URLEncoding.encodeURIString(url, "UTF-8", 0, false);
        } catch (Exception e) {
        }

        return url;
    }

    private String handleProxyPrefix(String url) {
        // Adds a leading slash before the configured value: proxy "px" and url "/res/x.js" give
        // "/px/res/x.js". A missing or empty property leaves the URL unchanged.
        String proxyPrefix = ApplicationEx.getInstance().getApplicationProperty("xsp.application.context.proxy", null);
        if (StringUtil.isNotEmpty(proxyPrefix)) {
            String newurl = "/" + proxyPrefix + url;
            return newurl;
        }

        return url;
    }
}
