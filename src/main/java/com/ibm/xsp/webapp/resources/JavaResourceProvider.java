/*
 * Serves classpath resources for request paths under an optional prefix, or for names registered
 * through addResource. getResource strips the prefix, looks in a cache guarded by the provider's
 * own monitor, and otherwise asks getResourcePath to map the path to a classpath name.
 * getResourcePath returns null here, so only subclasses or addResource supply resources. Each
 * JavaResource reads its stream through the provider's class loader and measures its plain and
 * gzip sizes once, on its first write. Expiration defaults to one year and can be set from
 * "xsp.expires.global", in days.
 */
package com.ibm.xsp.webapp.resources;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.ByteStreamCache;
import com.ibm.commons.util.io.CountOutputStream;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.FacesExceptionEx;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Java resource provider.
 */
public class JavaResourceProvider extends AbstractResourceProvider {
    
    /**
     * Java resource.
     */
    protected class JavaResource extends AbstractResource {
        String fileName;
        int fileLength;
        int gzipLength;
        String mimeType;
        
        /**
         * Constructor
         */
        protected JavaResource(String resourceName, String fileName) {
            super(resourceName);
            this.fileName = fileName;
            this.fileLength = -1;
            this.gzipLength = -1;
            this.mimeType = getMimeType(resourceName);
        }
        
        /**
         * Goes through the provider, so a subclass can change the loader for all of its resources.
         */
        protected ClassLoader getResourcesClassLoader() {
            return JavaResourceProvider.this.getResourcesClassLoader();
        }

        @Override
        protected void writeData(HttpServletRequest req, HttpServletResponse res) throws IOException {
            try {
                ClassLoader cl = getResourcesClassLoader();
                // With no context loader, the loader of the JavaResource class is used.
                if(cl==null) {
                    cl = getClass().getClassLoader();
                }
                InputStream is = cl.getResourceAsStream(fileName);
                if(is==null) {
                    return;
                }
                try {
                    ByteStreamCache bsc = null;
                    // Only the first write buffers and measures the file; later writes copy the
                    // loader's stream directly, using the lengths stored here.
                    if(fileLength<0) {
                        bsc = new ByteStreamCache();
                        bsc.copyFrom(is);
                        fileLength = (int)bsc.getLength();
                        // The size and extension checks use the classpath name, not the request
                        // path, so a file whose classpath name ends in ".png" is never gzipped.
                        if(shouldGZip(fileName, fileLength)) {
                            CountOutputStream cos = new CountOutputStream();
                            GZIPOutputStream zos = new GZIPOutputStream(cos);
                            StreamUtil.copyStream(bsc.getInputStream(), zos);
                            zos.finish();
                            gzipLength = (int)cos.getCount();
                        }
                    }
                    
                    // Copy the stream to the response
                    if(supportsGzip(req) && gzipLength>=0) { 
                        res.setHeader("Content-Encoding", "gzip");
                        res.setContentLength(gzipLength);
                        GZIPOutputStream zos = new GZIPOutputStream(res.getOutputStream());
                        StreamUtil.copyStream(bsc!=null?bsc.getInputStream():is, zos);
                        zos.finish();
                    } else {
                        res.setContentLength(fileLength);
                        StreamUtil.copyStream(bsc!=null?bsc.getInputStream():is, res.getOutputStream());
                    }
                } finally {
                    is.close();
                }
            } catch (Exception ex) {
                throw new FacesExceptionEx(ex);
            }
        }
    }
    

    private HashMap<String,JavaResource> resources;
    private String prefix;
    /**
     * This value is returned by the override below, so resources use it rather than the expiration
     * computed by the base class.
     */
    private long expireTime;
    
    /**
     * Constructor.
     */
    public JavaResourceProvider(String pathPrefix) {
        super();
        this.resources = new HashMap<String,JavaResource>();
        // A prefix always ends up starting and ending with '/'; for example "abc" becomes "/abc/".
        this.prefix = StringUtil.isEmpty(pathPrefix)?null:(pathPrefix+"/"); //$NON-NLS-1$
        if(prefix!=null && !prefix.startsWith("/")) {
            prefix = "/"+prefix;
        }
        
        // Expiration defaults to one year!
        String s = Platform.getInstance().getProperty("xsp.expires.global");
        expireTime = 365l * 24l * 60l * 60l * 1000l;
        if(StringUtil.isNotEmpty(s)){
            try {
                // expire configuration value is in number of days.
                expireTime = ((long)(Integer.parseInt(s)) * 1000l * 24l * 60l *60l);
            } catch (NumberFormatException ex) {
                // Ignoring invalid value
            }
        }
    }
    
    /**
     * Returns the thread classloader by default.
     * @return
     */
    protected ClassLoader getResourcesClassLoader() {
        // Use the context class loader by default
        return Thread.currentThread().getContextClassLoader();
    }

    @Override
    protected long getExpireTime() {
        return this.expireTime;
    }

    
    /**
     * Synchronized on the provider, the same monitor getResource takes for its cache lookup. When
     * caching is on, a second call with the same name replaces the first entry.
     */
    public synchronized JavaResource addResource(String resourceName, String javaFileName) {
        JavaResource ra = new JavaResource(resourceName,javaFileName);
        if(shouldCacheResources()) {
            resources.put(resourceName,ra);
        }
        return ra;
    }
    
    public Resource getResource(HttpServletRequest req, String path) {
        // Make sure the resource is valid; when a prefix is defined, it has
        // to start with it
        if(prefix==null || path.startsWith(prefix) || path.startsWith("/"+prefix)) {
            // Remove the prefix
            if(prefix!=null) {
                // With prefix "/abc/", the path "/abc/x.js" becomes the key "x.js".
                path = path.substring(prefix.length());
            }
            
            // Try to load the resource from the cache
            JavaResource ra;
            synchronized(this) {
                ra = resources.get(path);
            }
            if(ra!=null) {
                return ra;
            }
            // An empty or null classpath name means the path is not served by this provider.
            String jfname = getResourcePath(req,path);
            if(StringUtil.isNotEmpty(jfname)) {
                return addResource(path,jfname);
            }
        }
        return null;
    }
    
    /**
     * Get the physical file path associated with the resource path.
     * Returns null by default.
     * Subclasses should take action.
     * @param req The request object
     * @param resourcePath The path of the resource
     * @return
     */
    protected String getResourcePath(HttpServletRequest req, String resourcePath) {
        return null;
    }
}
