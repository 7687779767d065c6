/*
 * Serves application-wide resources. At init it registers every non-null service found under
 * "com.ibm.xsp.GlobalResourceProvider" as a resource provider, then lets the base servlet look up
 * and write resources. When profiling is enabled, each request runs inside a profiler block named
 * by its request URI; otherwise it passes straight to the base service. A static accessor supplies
 * the global resource path prefix, falling back to "/xsp" when none is set.
 */
package com.ibm.xsp.webapp;

import com.ibm.commons.extension.ExtensionManager;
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
 * Resource Servlet that provides global resources for all the
 * modules of an application.
 * <p>
 * In the web.xml file for the application, this servlet can be bound as follow:
 * <pre><code>&lt;servlet-mapping&gt;
    &lt;servlet-name&gt;Resource Servlet&lt;/servlet-name&gt;
    &lt;url-pattern&gt;/.ibmxspres/*&lt;/url-pattern&gt;
&lt;/servlet-mapping&gt;
</code></pre>
 * </p>
 */
public class FacesGlobalResourceServlet extends FacesResourceServlet {

    public static final ProfilerType profilerResource = new ProfilerType("XSP: Global resource request");
    
    /**
     * Concatenating a char, a String and a char yields "/.ibmxspres/", the same text as
     * RESOURCE_PREFIX in the base class.
     */
    public static final String GLOBAL_RESOURCE_PREFIX = '/'+PREFIX+'/'; // "/.ibmxspres/"
    public static final String DEFAULT_GLOBAL_RESOURCE_PATH_PREFIX = "/xsp";

    private static final long serialVersionUID = 1L;

    private static String prefix;


    @Override
    public void init(ServletConfig config) throws ServletException {
        // Providers must be registered before super.init. Their order here decides which one
        // answers a URI, because the base doGet stops at the first provider that returns a
        // resource.
        for(ResourceProvider provider : (List<ResourceProvider>)(List)ExtensionManager.findServices(null,FacesResourceServlet.class, "com.ibm.xsp.GlobalResourceProvider")) { //$NON-NLS-1$
            if(provider!=null) {
                addResourceProvider(provider);
            }
        }
        super.init(config);
    }

    @Override
	public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
		if(Profiler.isEnabled()) {
            boolean pactive = Profiler.startProfiler();
            
            String uri = ((HttpServletRequest)req).getRequestURI();
            // agg may be null, so the finally block only ends a block that was actually started.
            ProfilerAggregator agg = Profiler.startProfileBlock(profilerResource, uri);
    
            long startTime = Profiler.getCurrentTime();
            try {
                super.service(req, res);
            } finally {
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
	 * Get the global resource path prefix
	 * @return the global resource path prefix
	 */
    public static String getResourcePathPrefix() {
        // Falls back to DEFAULT_GLOBAL_RESOURCE_PATH_PREFIX the first time it is read while unset,
        // and keeps that value in the static field for later calls.
        if(prefix==null) {
            prefix = DEFAULT_GLOBAL_RESOURCE_PATH_PREFIX;
        }
        return prefix;
    }
}
