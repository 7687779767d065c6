/*
 * Serves files from Dojo libraries for request paths that start with "/dojoroot", picking the
 * library from an optional id after that prefix. getResource parses the path, checks that the
 * library has the file, and caches one DojoResource per full resource name in a map guarded by its
 * own lock. Each DojoResource measures its plain and gzip sizes on its first write and keeps them
 * for later requests. This class keeps its own expiration time, default one year, and returns it
 * from getExpireTime in place of the one computed by the base class.
 */
package com.ibm.xsp.webapp.resources;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.ByteStreamCache;
import com.ibm.commons.util.io.CountOutputStream;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.context.BundleDojoLibrary;
import com.ibm.xsp.context.DojoLibrary;
import com.ibm.xsp.context.DojoLibraryFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Dojo resource provider.
 */
public class DojoLibResourceProvider extends AbstractResourceProvider {
    
    /**
     * Dojo resource.
     */
    protected class DojoResource extends AbstractResource {
        DojoLibrary dojoLibrary;
        String path;
        int fileLength;
        int gzipLength;
        String mimeType;
        
        /**
         * Constructor
         */
        protected DojoResource(DojoLibrary dojoLibrary, String resourceName, String path) {
            super(resourceName);
            this.dojoLibrary = dojoLibrary;
            this.path = path;
            // -1 means not measured yet; the first writeData call fills both lengths.
            this.fileLength = -1;
            this.gzipLength = -1;
            this.mimeType = getMimeType(resourceName);
        }

        @Override
        protected void writeData(HttpServletRequest req, HttpServletResponse res) throws IOException {
            try {
                InputStream is = dojoLibrary.getFileInputStream(path);
                // A missing stream writes no body, and the base write still closes the output
                // stream.
                if(is==null) {
                    return;
                }
                try {
                    ByteStreamCache bsc = null;
                    // The first request reads the whole file into memory to get its length, then
                    // gzips it into a byte counter to get the compressed length. Later requests
                    // stream straight from the library. For example, a 100-byte file is under the
                    // 256-byte limit, so gzipLength stays -1 and the file is always sent plain.
                    if(fileLength<0) {
                        bsc = new ByteStreamCache();
                        bsc.copyFrom(is);
                        fileLength = (int)bsc.getLength();
                        if(shouldGZip(resourceName, fileLength)) {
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
                        // bsc is null on any request after the first, so the raw library stream is
                        // copied instead.
                        StreamUtil.copyStream(bsc!=null?bsc.getInputStream():is, zos);
                        zos.finish();
                    } else {
                        res.setContentLength(fileLength);
                        StreamUtil.copyStream(bsc!=null?bsc.getInputStream():is, res.getOutputStream());
                    }
                } finally {
                    is.close();
                }
            } catch(Exception ex) {
                // Any failure, including an IOException, is rethrown wrapped in a
                // FacesExceptionEx.
                throw new FacesExceptionEx(ex);
            }
        }
        
        @Override
        protected long getLastModificationDate() {
            // Every file of a bundle-backed library reports the bundle's modification time. Other
            // libraries get 0 from the base class, which its If-Modified-Since check treats as
            // older than any positive date.
            if(dojoLibrary instanceof BundleDojoLibrary) {
                BundleDojoLibrary bundleDojoLibrary = (BundleDojoLibrary)dojoLibrary;
                return bundleDojoLibrary.getBundle().getLastModified();
            }
            return super.getLastModificationDate();
        }
    }
    
    
    
    private String prefix;
    /**
     * Days from "xsp.expires.global", in milliseconds; for example "30" gives 30 × 86,400,000 =
     * 2,592,000,000. With no valid value it stays at 365 days.
     */
    private long expireTime;
    private HashMap<String,DojoResource> resources;
    
    /**
     * Constructor.
     */
    public DojoLibResourceProvider() {
        super();
        this.resources = new HashMap<String,DojoResource>();
        this.prefix = "/dojoroot";
        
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
    
    @Override
    protected long getExpireTime() {
        return this.expireTime;
    }
    
    public Resource getResource(HttpServletRequest req, String resourceName) {
        // That's a known resource only if the name start with the prefix
        if(!resourceName.startsWith(prefix)) {
            return null;
        }
        
        // Get the resource from the cache
        DojoResource res;
        // Only the lookup is locked, so two threads may each build a resource for the same name,
        // and the later put replaces the earlier one.
        synchronized(resources) {
            res = resources.get(resourceName);
        }
        if(res!=null) {
            return res;
        }

        // Extract the optional library id that follows the prefix
        String pathId = null;
        // For "/dojoroot-1.9/dojo/dojo.js", index 9 holds '-' and the next '/' is at 13, so pathId
        // becomes "1.9" and path becomes "dojo/dojo.js". The id "-u" keeps its dash. Without a
        // dash, pathId stays null and i stays 9, so path becomes "dojo/dojo.js".
        int i = prefix.length();
        if(resourceName.charAt(i)=='-') {
            i = resourceName.indexOf('/',i);
            if(i<0) {
                return null; // Some illegal case...
            }
            pathId = resourceName.substring(prefix.length(),i);
            if(!pathId.equals("-u")) {
                pathId = resourceName.substring(prefix.length()+1,i);
            }
        }
        
        // Extract the dojo library
        DojoLibrary library = DojoLibraryFactory.getDojoLibrary(pathId);
        // A null library leaves res null, so the request is not handled here.
        if(library!=null) {
            
            // The path of the resource
            String path = resourceName.substring(i+1);
            // A file the library does not have is not found
            if(!library.exists(path)) {
                return null;
            }
            
            // Create the resource
            res = new DojoResource(library,resourceName,path);
            
            // Add to the cache
            if(shouldCacheResources()) {
                synchronized(resources) {
                    resources.put(resourceName,res);
                }
            }
        }
        
        return res; // May be null
    }
}
