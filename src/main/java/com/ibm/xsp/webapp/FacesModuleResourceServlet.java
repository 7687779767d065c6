/*
 * Serves module-specific resources. At init it registers every non-null service found under
 * "com.ibm.xsp.LocalResourceProvider" as a resource provider for the base servlet's lookup. Each
 * request goes to the base service, wrapped in a profiler block keyed by request URI when
 * profiling is enabled. Static accessors give the module path prefix, which defaults to "/xsp",
 * and a servlet context path built from that prefix and "/.ibmmodres/". Both are computed on first
 * use and cached in static fields shared by all instances.
 */
package com.ibm.xsp.webapp;

import com.ibm.commons.extension.ExtensionManager;
import com.ibm.commons.util.PathUtil;
import com.ibm.commons.util.profiler.Profiler;
import com.ibm.commons.util.profiler.ProfilerAggregator;
import com.ibm.commons.util.profiler.ProfilerType;
import com.ibm.xsp.webapp.resources.ResourceProvider;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Resource Servlet for module specific resources.
 * <p>
 * In the web.xml for the module, a descriptor is similar to the following:
 * <pre><code>&lt;servlet-mapping&gt;
    &lt;servlet-name&gt;Resource Servlet&lt;/servlet-name&gt;
    &lt;url-pattern&gt;/.ibmmodres/*&lt;/url-pattern&gt;
&lt;/servlet-mapping&gt;
</code></pre>
 * </p>
 */
public class FacesModuleResourceServlet extends FacesResourceServlet {

    public static final ProfilerType profilerResource = new ProfilerType("XSP: Module specific resource request");

    public static final String MODULE_RESOURCE_PREFIX = "/.ibmmodres/"; //$NON-NLS-1$
    public static final String DEFAULT_MODULE_RESOURCE_PATH_PREFIX = "/xsp";

    private static final long serialVersionUID = 1L;

    private static String prefix;
    private static String servletCtxPath;

    @Override
    public void init(ServletConfig config) throws ServletException {
        // Registration precedes super.init. The base doGet asks providers in this order, and the
        // first one to return a resource answers the request.
        for(ResourceProvider provider : (List<ResourceProvider>)(List)ExtensionManager.findServices(null,FacesResourceServlet.class, "com.ibm.xsp.LocalResourceProvider")) { //$NON-NLS-1$
            if(provider!=null) {
                addResourceProvider(provider);
            }
        }
        super.init(config);
    }

    @Override
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
        if(Profiler.isEnabled()) {
            // The flag from startProfiler is passed back to endProfiler in the finally block, so
            // the two calls stay paired even when the request throws.
            boolean pactive = Profiler.startProfiler();
            
            String uri = ((HttpServletRequest)req).getRequestURI();
            ProfilerAggregator agg = Profiler.startProfileBlock(profilerResource, uri);
    
            long startTime = Profiler.getCurrentTime();
            try {
                super.service(req, res);
            } finally {
                // No block is ended when startProfileBlock returned null.
                if(agg!=null) {
                    Profiler.endProfileBlock(agg,startTime);
                }    
                Profiler.endProfiler(pactive);
            }    
        } else {
            super.service(req, res);
        }
    }

	/**
	 * Get the module resource path prefix
	 * @return the module resource path prefix
	 */
    public static String getResourcePathPrefix() {
        if(prefix==null) {
            prefix = DEFAULT_MODULE_RESOURCE_PATH_PREFIX;
        }
        return prefix;
    }

	/**
	 * Get the module resource servlet context path
	 * @return the module resource servlet context path
	 */
    public static String getServletContextPath() {
        // Built once from the current prefix via PathUtil.concatPath with '/' as separator, then
        // cached. The value therefore reflects the prefix as it stood on the first call.
        if(servletCtxPath==null) {
            servletCtxPath = PathUtil.concatPath(getResourcePathPrefix(), MODULE_RESOURCE_PREFIX, '/');
        }
        return servletCtxPath;
    }
}
