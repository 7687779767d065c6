/*
 * Serves resources whose content comes from URLs resolved by getResourceURL, which returns null
 * here and so finds nothing unless overridden. Resolved resources are cached in a map guarded by
 * the provider's own monitor. On its first write, each URLResource buffers the whole content to
 * learn its plain and gzip lengths. It then sends either a gzip-encoded or a plain body with a
 * matching Content-Length. The expiry time comes from the xsp.expires.global property, given in
 * days.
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
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class URLResourceProvider extends AbstractResourceProvider {

    private HashMap<String,URLResource>    resources;
    private String                         prefix;
    private long                           expireTime;

    /**
     * fileLength and gzipLength start at -1, meaning not measured yet. gzipLength stays -1 when
     * the resource is not to be compressed.
     */
    protected class URLResource extends AbstractResourceProvider.AbstractResource {
        URL url;
        int fileLength;
        int gzipLength;
        String mimeType;
        protected URLResource(String resourceName, URL url) {
            super(resourceName);
            this.url = url;
            this.fileLength = -1;
            this.gzipLength = -1;
            this.mimeType = getMimeType(resourceName);
        }
        @Override
        protected void writeData(HttpServletRequest request, HttpServletResponse response) throws IOException {
            try {
                // The URL may be null
                URL url = this.url;
                if(url==null) {
                    return;
                }
                // Open it
                InputStream in = url.openStream();
                if(in==null) {
                    return;
                }
                try {
                    ByteStreamCache cache = null;
                    // This only runs on the first write. The content is read fully into memory to
                    // get its length, then compressed into a counting stream just to measure the
                    // gzip size, and those bytes are discarded. Later writes skip this and stream
                    // straight from a freshly opened URL.
                    if(fileLength<0) {
                        cache = new ByteStreamCache();
                        cache.copyFrom(in);
                        fileLength = (int)cache.getLength();
    
                        // When shouldGZip declines, gzipLength stays -1, so the plain branch below
                        // is taken for every request.
                        if(shouldGZip(resourceName,fileLength)) {
                            CountOutputStream cos = new CountOutputStream();
                            GZIPOutputStream zos = new GZIPOutputStream(cos);
    
                            InputStream inCache = cache.getInputStream();
                            StreamUtil.copyStream(inCache,zos);
                            zos.finish();
                            gzipLength = (int)cos.getCount();
                        }
                    }
    
                    // If the resource is compressed, write it compressed
                    if(supportsGzip(request)&&(gzipLength>=0)) {
                        response.setHeader("Content-Encoding","gzip");
                        response.setContentLength(gzipLength);
                        GZIPOutputStream zos = new GZIPOutputStream(response.getOutputStream());
                        InputStream o = (cache!=null)?cache.getInputStream():in; 
                        StreamUtil.copyStream(o,zos);
                        zos.finish();
                        
                    } else {
                        response.setContentLength(fileLength);
                        // Reads from the buffered copy on the first write, because the URL stream
                        // has already been consumed by the cache.
                        InputStream inCache = (cache!=null)?cache.getInputStream():in; 
                        StreamUtil.copyStream(inCache,response.getOutputStream());
                    }
                } finally {
                    in.close();
                }
            } catch(Exception ex) {
                // Every failure, including I/O errors and bad URLs, is rethrown wrapped in
                // FacesExceptionEx.
                throw new FacesExceptionEx(ex);
            }
        }
    }
    
    public URLResourceProvider(String prefix){
        this.resources = new HashMap<String,URLResource>();
        // The prefix gets a trailing '/' and, if missing, a leading one, so "lib" becomes "/lib/".
        // An empty or null prefix becomes null, which means every path is accepted.
        this.prefix = StringUtil.isEmpty(prefix)? null: prefix+'/';
        if(this.prefix!=null && !this.prefix.startsWith("/")) {
            this.prefix = '/'+this.prefix;
        }
        String global = Platform.getInstance().getProperty("xsp.expires.global");
        // The default is 365 days in milliseconds. A property value of "30" gives 30*86400000L =
        // 2592000000 ms. The multiplication is done in long, so large day counts do not overflow
        // int. A non-numeric value keeps the default.
        this.expireTime = 365*86400000L;
        if(StringUtil.isNotEmpty(global)) {
            try {
                this.expireTime = Integer.parseInt(global)*86400000L;
            } catch (NumberFormatException e) {
                // Ignored - invalid param
            }
        }
    }

    @Override
    protected long getExpireTime() {
        return expireTime;
    }
    
    /**
     * Synchronized so that writes to the map are serialized; reads in getResource lock the same monitor.
     */
    public synchronized URLResource addResource(String path, URL url) {
        // Always returns a new resource, even when caching is off. An existing entry for the same
        // path is replaced.
        URLResource resource = new URLResource(path, url); 
        if(shouldCacheResources()) {
            resources.put(path, resource);
        }
        return resource;
    }
    
    @Override
    public Resource getResource(HttpServletRequest request, String path) {
        if(prefix==null || path.startsWith(prefix) || path.startsWith('/'+prefix)) {
            if(prefix!=null) {
                // Strips the prefix, so "/lib/a.js" becomes the key "a.js".
                path = path.substring(prefix.length());
            }
            Resource res;
            synchronized(this) {
                res = resources.get(path);
            }
            // A cache hit returns the stored resource without resolving the URL again.
            if(res!=null) {
                return res;
            }
            // On a miss the URL is resolved, and a null URL means not found, so null is returned.
            URL url = getResourceURL(request, path);
            if(url!=null) {
                return addResource(path, url);
            }
        }
        return null;
    }
    
    /**
     * This base version returns null, so unless it is overridden, only resources added through
     * addResource are ever found.
     */
    protected URL getResourceURL(HttpServletRequest request, String path) {
        return null;
    }

}
