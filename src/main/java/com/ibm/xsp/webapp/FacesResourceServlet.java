/*
 * Serves resources by path. A GET request's path info is offered to each registered
 * ResourceProvider in turn, and the first non-null Resource writes itself to the response. If none
 * matches, "/ping" gets a plain-text 200 reply and any other path gets a localized HTML 404 page
 * showing the escaped path. Subclasses fill the per-instance provider list before calling init,
 * which also reads an optional cache directive into a static field shared by every instance.
 */
package com.ibm.xsp.webapp;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.PageNotFoundException;
import com.ibm.xsp.util.HtmlUtil;
import com.ibm.xsp.webapp.resources.Resource;
import com.ibm.xsp.webapp.resources.ResourceProvider;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base resource servlet for XPages resources.
 * <p>
 * Resources are looked up in the registered resource providers.
 * </p>
 */
public abstract class FacesResourceServlet extends HttpServlet {

    /**
     * Load time truncated to whole seconds: 1234567 ms becomes 1234000.
     */
    private static final long s_startTime = System.currentTimeMillis()/1000*1000;
    /**
     * The default max-age=3600 is one hour in seconds. init replaces it for all instances whenever
     * a servlet has a non-empty cache-response-directive parameter, and the last such init wins.
     */
    private static String s_cacheResponseDirective = "max-age=3600"; //$NON-NLS-1$

    private static final long serialVersionUID = 1L;
    
    public static final String XSP_RESOURCE_SERVLET_URL_PATTERN = "com.ibm.xsp.XSP_RESOURCE_SERVLET_URL_PATTERN"; //$NON-NLS-1$

    public static final String RESOURCE_PREFIX = "/.ibmxspres/"; //$NON-NLS-1$
    public static final String PREFIX = ".ibmxspres"; //$NON-NLS-1$
    public static final String DEFAULT_GLOBAL_RESOURCE_APPLICATION_CONTEXT_PATH = "/xsp";//$NON-NLS-1$

    static final char SEPARATOR = '/';

    static final String PARAM_CACHE = "cache"; //$NON-NLS-1$

    static final String IF_MODIFIED_SINCE   = "If-Modified-Since"; //$NON-NLS-1$
    static final String LAST_MODIFIED       = "Last-Modified"; //$NON-NLS-1$
    static final String EXPIRES             = "Expires"; //$NON-NLS-1$

    static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

    static final String CACHE_RESPONSE_DIRECTIVE = "cache-response-directive"; //$NON-NLS-1$

    public static String getCacheResponseDirective() {
        return s_cacheResponseDirective;
    }
    
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        String param = config.getInitParameter(CACHE_RESPONSE_DIRECTIVE);
        // A missing or empty parameter leaves the current directive unchanged.
        if (StringUtil.isNotEmpty(param)) {
            synchronized(FacesResourceServlet.class) {
                s_cacheResponseDirective = param;
            }
        }
    }
    
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String uri = getRequestURI(req);

        // Try to find a resource
        Iterator<ResourceProvider> it = getResourceProviders();
        while(it.hasNext()) {
            ResourceProvider provider = it.next();
            // Providers are asked in registration order. A provider that answers ends the search,
            // even if writing its resource then fails.
            Resource r = provider.getResource(req, uri);
            if(r!=null) {
                try {
                    res.setStatus(HttpServletResponse.SC_OK);
                    r.write(req, res);
                } catch(PageNotFoundException ex) {
                    // service404 resets the response, discarding the 200 status set above. The
                    // reset throws IllegalStateException if writing had already committed the
                    // response.
                    service404(res,uri);
                }
                return;
            }
        }

        // If this is a ping, then simply return 200
        if(uri.equals("/ping")) {//$NON-NLS-1$
            res.setStatus(HttpServletResponse.SC_OK);
            res.setContentType("text/plain; charset=UTF-8");//$NON-NLS-1$
            Writer writer= new OutputStreamWriter(res.getOutputStream(),"UTF-8");//$NON-NLS-1$
            writer.write("XPages resources");//$NON-NLS-1$
            writer.close();
            return;
        }

        // No resource found
        service404(res,uri);
    }


    protected void service404(HttpServletResponse res, String uri) throws IOException {
        // Clears any status, headers and buffered content left by a partly written resource before
        // the 404 is sent.
        res.reset();
        res.setStatus(HttpServletResponse.SC_NOT_FOUND);
        res.setContentType("text/html"); //$NON-NLS-1$
        res.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(res.getOutputStream(),"utf-8")); //$NON-NLS-1$
        try {
            writer.println("<html>"); //$NON-NLS-1$
            writer.println("<body>"); //$NON-NLS-1$
            writer.println("<H1>404</H1>"); //$NON-NLS-1$
            final String OP = "{0}"; //$NON-NLS-1$
            // The localized message is split around "{0}" so the URI can be HTML-escaped on its
            // own and printed between the two halves.
            String[] parts = splitOnPlaceholder(ResourceHandler.getString("FacesResourceServlet.Cannotloadunregisteredresource0"), OP); //$NON-NLS-1$
            writer.println(parts[0]);
            writer.println(toXhtml(uri)); 
            writer.println(parts[1]);

            writer.println("</body>"); //$NON-NLS-1$
            writer.println("</html>"); //$NON-NLS-1$
        } finally {
            writer.flush();
        }
    }


    private static String toXhtml(String html) {
        return HtmlUtil.toHTMLContentString(html, false, HtmlUtil.useXHTML);
    }

    //  search the first occurrence of placeholder in cmd and return the string parts before and after it
    private String[] splitOnPlaceholder(String cmd, String placeholder) {
        final int OPLEN = placeholder.length();
        int indexPlaceholder = cmd.indexOf(placeholder);
        // Without the placeholder, the whole text comes back as the first part and the second part
        // is empty, so callers can always read two entries. For example, "Cannot load {0} now"
        // gives "Cannot load " and " now".
        if(indexPlaceholder < 0) return new String[]{cmd,""}; //$NON-NLS-1$
        int endPlaceholder = indexPlaceholder + OPLEN;
        String first = cmd.substring(0,indexPlaceholder);
        String last = cmd.substring(endPlaceholder);
        return new String[]{first,last};
    }

    protected String getRequestURI(HttpServletRequest req) throws IOException {
        // Path info is the part of the path after the servlet mapping, so a request to the mapping
        // plus "/ping" yields "/ping".
        return req.getPathInfo();
    }

    // ===================================
    // Resource Providers
    // ===================================

    private ArrayList<ResourceProvider> resourceProviders = new ArrayList<ResourceProvider>();

    /**
     * Appends to a per-instance list that subclass init fills before super.init and every GET
     * reads. Duplicates are kept, and so is insertion order.
     */
    public void addResourceProvider(ResourceProvider provider) {
        this.resourceProviders.add(provider);
    }

	public Iterator<ResourceProvider> getResourceProviders() {
        // Returns an iterator over the live list, so adding a provider while a request is
        // iterating would make it throw ConcurrentModificationException.
        return resourceProviders.iterator();
    }

}
