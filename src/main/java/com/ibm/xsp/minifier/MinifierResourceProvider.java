/*
 * Serves requests under "/.mini/" with one combined, minified body built from a Dojo module list
 * or a CSS list for a Dojo library. getResource wraps any such path in a MinifiedResource. Its
 * writeData decides on gzip from the request and optionally wraps the work in a profiler block.
 * writeResource buffers the whole body in memory so Content-Length can be set before the bytes are
 * copied to the response. writeListToStream parses the URI to choose the library and the list
 * name, and paths under "/.mini/js/" produce an empty body.
 */
package com.ibm.xsp.minifier;

import com.ibm.commons.util.io.ByteStreamCache;
import com.ibm.commons.util.profiler.Profiler;
import com.ibm.commons.util.profiler.ProfilerAggregator;
import com.ibm.commons.util.profiler.ProfilerType;
import com.ibm.xsp.context.DojoLibrary;
import com.ibm.xsp.context.DojoLibraryFactory;
import com.ibm.xsp.webapp.resources.AbstractResourceProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Resource provider that delivers minified versions of existing resources.
 */
public class MinifierResourceProvider extends AbstractResourceProvider {
    
    /**
     * Minified resource implementation.
     */
    public class MinifiedResource extends AbstractResource {

        private String uri;
        
        public MinifiedResource(String uri) {
            super(uri);
            this.uri = uri;
        }
        
        /**
         * When profiling is on, each generation is timed under one shared aggregator; otherwise
         * the resource is written directly.
         */
        protected void writeData(HttpServletRequest httpRequest, HttpServletResponse out) throws IOException {
            // Does the agent support compression?
            boolean useGzip = supportsGzip(httpRequest);
            
            // profile
            if(Profiler.isEnabled()) {
                ProfilerAggregator i = Profiler.startProfileBlock(profilerAggregator,"");
                long t = Profiler.getCurrentTime();
                try {
                    writeResource(httpRequest,out,useGzip);
                } finally {
                    Profiler.endProfileBlock(i,t);
                }
            } else {
                writeResource(httpRequest,out,useGzip);
            }
        }
                
        /**
         * The compressed bytes, not the raw text, are what the buffer measures, so the length
         * header matches what is actually sent.
         */
        protected void writeResource(HttpServletRequest httpRequest, HttpServletResponse out, boolean useGzip) throws IOException {
            // Compute the aggregated content (this is a byte array!)
            ByteStreamCache cache = new ByteStreamCache(16*1024);
            OutputStream os = cache.getOutputStream();
            
            // Is this resources to be compressed?
            if(useGzip) {
                // Set the header, and make sure we don't get further encoding up the stream...
                out.setHeader("Content-Encoding", "gzip");
                GZIPOutputStream gzipos = new GZIPOutputStream(os);
                writeListToStream(gzipos);
                // finish writes the gzip trailer into the buffer before the length is read;
                // without it the body would be cut short.
                gzipos.finish();
            } else {
                writeListToStream(os);
            }
            
            // Once the content has been written, we know how long it is
            os.flush();
            // The buffered length is cast to int for the servlet API.
            out.setContentLength((int)cache.getLength());
            
            // And we can copy the content back to the output stream
            cache.copyTo(out.getOutputStream());
        }
        
        protected void writeListToStream(OutputStream os) throws IOException {
            // Create a resource factory for the current application...
            ResourceFactory factory = ResourceFactory.get();
            
            // CONTEXT_PATH_DOJO has no trailing slash, so both "/.mini/dojo/..." and
            // "/.mini/dojo-<library>/..." match. The character at index 11 tells the two apart.
            if(uri.startsWith(MinifierResourceProvider.CONTEXT_PATH_DOJO)) {
                if(uri.charAt(11)=='-') {
                    // Minified dependency for a named library...
                    int n = uri.indexOf('/',12);
                    // For "/.mini/dojo-lib/x.js", n is 15, the library is "lib" and the list name
                    // is "x", with the final three characters dropped. An unknown library writes
                    // nothing.
                    DojoLibrary dojoLibrary = DojoLibraryFactory.getDojoLibrary(uri.substring(12,n));
                    if(dojoLibrary!=null) {
                        DojoDependencyList dependencyList = DojoDependencyList.createFromUrl(factory,uri.substring(n+1,uri.length()-3),dojoLibrary);
                        dependencyList.writeMinifiedContent(os);
                    }
                } else {
                    // Minified dependency for the default library
                    DojoLibrary dojoLibrary = DojoLibraryFactory.getDefaultLibrary(false);
                    // For "/.mini/dojo/x.js", the list name is taken from index 12 up to three
                    // characters before the end, which gives "x".
                    DojoDependencyList dependencyList = DojoDependencyList.createFromUrl(factory,uri.substring(12,uri.length()-3),dojoLibrary);
                    dependencyList.writeMinifiedContent(os);
                }
            } else 
            if(uri.startsWith(MinifierResourceProvider.CONTEXT_PATH_CSS)) {
                // This uses the same scheme shifted by one, because "/.mini/css" is one character
                // shorter, and the final four characters are dropped. For "/.mini/css/a.css" the
                // list name is "a".
                if(uri.charAt(10)=='-') {
                    // CSS list for a named library...
                    int n = uri.indexOf('/',11);
                    DojoLibrary dojoLibrary = DojoLibraryFactory.getDojoLibrary(uri.substring(11,n));
                    if(dojoLibrary!=null) {
                        CSSDependencyList cssList = CSSDependencyList.createFromUrl(factory,uri.substring(n+1,uri.length()-4),dojoLibrary);
                        cssList.writeMinifiedContent(os);
                    }
                } else {
                    // CSS list for the default library
                    DojoLibrary dojoLibrary = DojoLibraryFactory.getDefaultLibrary(false);
                    CSSDependencyList cssList = CSSDependencyList.createFromUrl(factory,uri.substring(11,uri.length()-4),dojoLibrary);
                    cssList.writeMinifiedContent(os);
                }
            } else 
            if(uri.startsWith(MinifierResourceProvider.CONTEXT_PATH_JS)) {
                // Not handled
            } 
        }
    }

    private static final ProfilerType profilerAggregator = new ProfilerType("XSP: Generate aggregated resources");

    
    // Constants
    public static final String CONTEXT_PATH       = "/.mini/";
    public static final String CONTEXT_PATH_DOJO  = "/.mini/dojo";
    public static final String CONTEXT_PATH_CSS   = "/.mini/css";
    public static final String CONTEXT_PATH_JS    = "/.mini/js/";
    
    public static final String URL_PREFIX         = "/xsp/.ibmxspres/.mini/";
    public static final String URL_DOJO           = "/xsp/.ibmxspres/.mini/dojo";
    public static final String URL_CSS            = "/xsp/.ibmxspres/.mini/css";
    public static final String URL_JS             = "/xsp/.ibmxspres/.mini/js";
    
    // Methods
    @Override
    protected String getExpireProperty() {
        // Supplies the key under which the expiry setting for minified resources is looked up.
        return "xsp.expires.mini";
    }
    
    @Override
    public com.ibm.xsp.webapp.resources.Resource getResource(HttpServletRequest httpRequest, String path){
        // Any path under "/.mini/" gets a resource, even one that later writes an empty body. All
        // other paths return null.
        if (path.startsWith(CONTEXT_PATH)) {
            return new MinifiedResource(path);
        }
        return null;
    }
    
    
}
