package com.ibm.xsp.webapp.resources;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.CountOutputStream;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.page.PageNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Common abstract Resource class.
 * Adds support for mime types and expiration dates.
 * Adds support for GZip compression
 */
public abstract class AbstractResourceProvider implements ResourceProvider {
    
    public static final int MIN_GZIP_SIZE = 256;
    /**
     * Resources whose known length is below this many bytes are never gzipped. A length of -1
     * means the size is unknown, and such resources are not excluded by this check.
     */
    public static final int GZIP_EXCLUDE = 256;
    
    // Expiration time in milliseconds, read from the provider specific property when any
    private long expireTime = readExpirationProp(getExpireProperty());
    
    /**
     * Constructor.
     */
    public AbstractResourceProvider() {
        // Fall back to the global property, then to the default value
        if(expireTime<0) {
            // The field initializer has already run at this point. It calls getExpireProperty()
            // before any subclass field is set, so an override must return a constant. A negative
            // value means the property was absent or could not be read.
            expireTime = readExpirationProp("xsp.expires.global");
            if(expireTime<0) {
                expireTime = getDefaultExpireTime();
            }
        }
    }
    
    /**
     * Default expiration using a server configuration property.
     * @param expiresProp
     * @return
     */
    protected long readExpirationProp(String expiresProp) {
        // A null or empty property name, which is what getExpireProperty() returns by default,
        // skips the lookup and gives -1.
        if(StringUtil.isNotEmpty(expiresProp)) {
            String s = Platform.getInstance().getProperty(expiresProp);
            if(StringUtil.isNotEmpty(s)){
                // The value is a number of days: "7" gives 7 * 86,400,000 = 604,800,000 ms. A
                // non-numeric value falls through to -1. "0" gives 0, which is kept, and
                // getResourcesExpireDate() then turns it into "Expires: -1".
                try {
                    // expire configuration value is in number of days.
                    return (Long.parseLong(s) * 1000l * 24l * 60l *60l);
                } catch (NumberFormatException ex) {
                    // Ignoring invalid value
                }
            }
        }
        // -1 is the "not configured" marker that the constructor tests for.
        return -1;
    }
    
    /**
     * After how long should the resource expire.
     * @return
     */
    protected long getExpireTime() {
        return expireTime;
    }
    
    /**
     * Set the expire time for that provider
     * @param expireTime value in milliseconds
     */
    protected void setExpireTime(long expireTime) {
        // With a value of zero or below, write() sends "Expires: -1" instead of a date. This only
        // applies while getExpireTime() is not overridden.
        this.expireTime = expireTime;
    }
    
    /**
     * Default value for expiration date. This value is used to initialiaze 
     * the expiration property of this provider. The property can be set 
     * through a call to setExpireTime().
     * @return value in milliseconds
     */
    protected long getDefaultExpireTime() {
        // 10 days
        return 10l * 24l * 60l * 60l * 1000l;
    }
    
    /**
     * Property used to set expiration date of that Resource.
     * @return
     */
    protected String getExpireProperty() {
        // Returns null by default, so only the global property and then the default value apply.
        return null;
    }
    
    /**
     * Should the Resource define cache information in the HTTP header.
     * By default all the provider implementations support cache information.
     * @return
     */
    protected boolean isHttpCache() {
        return true;
    }
    
    /**
     * Should the Resource information itself be cached.
     * @return
     */
    protected boolean shouldCacheResources() {
        return true;
    }

    
    /**
     * Base implementation of the Resource interface.
     */
    protected abstract class AbstractResource implements Resource {
        protected String resourceName;
        protected String mimeType;
        
        /**
         * Constructor
         * @param resourceName
         */
        protected AbstractResource(String resourceName) {
            this.resourceName = resourceName;
            // This runs from the constructor, so an override of findMimeType() executes before the
            // subclass constructor has set its own fields.
            this.mimeType = findMimeType();
        }
        /*
         * (non-Javadoc)
         * @see com.ibm.xsp.webapp.resources.Resource#getResourceName()
         */
        public String getResourceName() {
            return resourceName;
        }
        
        /**
         * Find the mime type associated to that Resource
         * @return
         */
        protected String findMimeType() {
            return getMimeType(resourceName);
        }
        
        /**
         * Write the content of the response.
         * 
         * @param req
         * @param res
         */
        public void write(HttpServletRequest req, HttpServletResponse res) throws IOException {
            // Check return code 304 (Not modified)
            if(isHttpCache()) {
                try {
                    // Returns -1 when the header is absent, which the check below filters out. An
                    // unparseable value throws IllegalArgumentException, which is caught further
                    // down.
                    long ds = req.getDateHeader("If-Modified-Since");
                    if(ds>0) {
                        if(!isResourcesModifiedSince(ds)) {
                            res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                            return;
                        }
                    }
                } catch(IllegalArgumentException t) {
                    // Invalid date header, ignored
                }
            }
            
            // Set the response headers
            if(StringUtil.isNotEmpty(mimeType)) {
                // The content type is left unset when the extension has no known mime type.
                res.setContentType(mimeType);
            }
            
            // Set the expires date
            if(isHttpCache()) {
                // Headers have to be set here, before writeData() starts the body and the response
                // may be committed.
                long expires = getResourcesExpireDate();
                if(expires>=0) {
                    long modifiedDate = getLastModificationDate();
                    if(modifiedDate>0) {
                        res.setDateHeader("Last-Modified", modifiedDate);
                    }
                    res.setDateHeader("Expires", expires);
                } else {
                    // -1 is not a valid HTTP date, and clients treat it as already expired.
                    res.setHeader("Expires", "-1");
                }
            }
            
            // Write the contents
            writeData(req, res);
            
            // writeData() implementations only write the body. The stream is closed once, here,
            // after the body is written.
            res.getOutputStream().close();
        }
        
        /**
         * Write the resource data in the output stream.
         * @param req
         * @param res
         * @throws IOException
         */
        protected abstract void writeData(HttpServletRequest req, HttpServletResponse res) throws IOException;
        
        /**
         * Calculate if the resources have been modified or not.
         * 
         * @param limit
         * @return
         */
        protected boolean isResourcesModifiedSince(long limit) {
            // A negative timestamp always counts as modified. Otherwise the result is true only
            // when the limit is strictly earlier than the timestamp. With the default timestamp of
            // 0, any positive limit gives false.
            long ts = getLastModificationDate();
            if(ts >= 0) {
                if(limit<ts) {
                    return true;
                } else {
                    return false;
                }
            }
            return true;
        }
        
        /**
         * Determine the expiration date using the default time out.
         * @return
         */
        protected final long getResourcesExpireDate() {
            // Do not allow for ms precision
            long timeOut = getExpireTime();
            if(timeOut>0) {
                // The time is truncated to whole seconds because HTTP dates carry no milliseconds.
                // For example, 12,345 ms becomes 12,000 before the timeout is added.
                return (System.currentTimeMillis()/1000l*1000l) + timeOut;
            }
            return -1;
        }
        
        /**
         * Get the date at which the resource has been last modified.
         * 
         * @return
         */
        protected long getLastModificationDate() {
            // 0 means unknown, and write() then omits Last-Modified.
            return 0;
        }
        
        /**
         * Get the content length if it's possible.
         * @param gzip
         * @return
         */
        protected long getContentlength(boolean gzip) {
            return 0;
        }

        /**
         * After how long should the resource expire.
         * @return
         */
        protected long getExpireTime() {
            // Delegates to the provider, so a provider subclass that overrides getExpireTime()
            // takes effect here.
            return AbstractResourceProvider.this.getExpireTime();
        }
        
        /**
         * Does the user support gzip compression.
         * 
         * @param req
         * @return
         */
        protected boolean supportsGzip(HttpServletRequest req) {
            // Any occurrence of "gzip" in the header counts; quality values are not parsed.
            String ac = req.getHeader("Accept-Encoding");
            if (ac != null && ac.indexOf("gzip") >= 0) {
                return true;
            }
            return false;
        }
        
        /**
         * Should the Resource be compressed using GZip.
         * The xsp.compress.mode property is still supported.
         * @param resourceName
         * @param fileLength
         * @return
         */
        protected boolean shouldGZip(String resourceName, int fileLength) {
            // Check compress mode. The gzip compression is the default value
            String mode = Platform.getInstance().getProperty("xsp.compress.mode");
            // An absent or empty property leaves gzip on; any other value must start with "gzip".
            if (StringUtil.isNotEmpty(mode)) {
                if (!mode.startsWith("gzip")) {
                    return false;
                }
            }
            
            // Do not gzip small files < 256 both gzipped and not
            if(fileLength>=0 && fileLength<GZIP_EXCLUDE) {
                return false;
            }
            
            // Do not gzip some specific files
            if(resourceName.endsWith(GIF_FILE_EXT) || resourceName.endsWith(JPEG_FILE_EXT) || resourceName.endsWith(JPG_FILE_EXT) || resourceName.endsWith(PNG_FILE_EXT)) {
                // These image formats are already compressed. The match is case-sensitive, so a
                // ".PNG" name is still gzipped.
                return false;
            }
            
            return true;
        }
        
    }
 
    /**
     * File resources.
     * Keeps a reference to the original file and the optional compressed file.
     */
    protected class FileResource extends AbstractResource {
        protected File file;
        protected File gzipFile;
        protected int gzipLength;
        protected boolean shouldGZip;
        
        /**
         * Constructor
         * @param resourceName
         * @param file
         */
        protected FileResource(String resourceName, File file) {
            super(resourceName);
            this.file = file;
            if(file!=null) {
                // A precompressed sibling file, such as "app.js.gz" for "app.js", takes priority.
                // It is sent as is, and shouldGZip is never consulted for it.
                File gz = new File(file.getAbsolutePath()+".gz");
                if (gz.exists()) {
                    gzipFile = gz;
                    gzipLength = (int)gzipFile.length();
                } else {
                    if (shouldGZip(resourceName, (int)file.length())) {
                        shouldGZip = true;
                        // -1 defers compression until the first gzip request. The length found
                        // then is kept on this instance for later requests.
                        gzipLength = -1;
                    }
                }
            }
        }
        public File getFile() {
            return file;
        }
        public File getGZipFile() {
            return gzipFile;
        }
        @Override
        protected void writeData(HttpServletRequest req, HttpServletResponse res) throws IOException {
            // If the gzip file is provided, send it as is
            if(gzipFile!=null && gzipFile.exists()) {
                try {
                    // For clients that do not accept gzip, the precompressed file is skipped and
                    // the plain file below is sent instead.
                    if(supportsGzip(req)) {
                        res.setHeader("Content-Encoding", "gzip");
                        res.setContentLength(gzipLength);
                        loadFile(res.getOutputStream(), gzipFile);
                        return;
                    }
                } catch (Exception ex) {
                    // Ignore the error, try to send the uncompressed file instead...
                }
            }
            if(file!=null && file.exists()) {
                try {
                    if(supportsGzip(req) && shouldGZip) {
                        res.setHeader("Content-Encoding", "gzip");
                        if (gzipLength<0) {
                            // We'll have to compute the file length first
                            CountOutputStream cos = new CountOutputStream();
                            // Content-Length must be set before the body is written. So the first
                            // gzip response compresses the file once just to count the bytes, then
                            // compresses it again into the response.
                            GZIPOutputStream zos = new GZIPOutputStream(cos);
                            loadFile(zos, file);
                            zos.finish();
                            gzipLength = (int)cos.getCount();
                        }
                        res.setContentLength(gzipLength);
                        GZIPOutputStream zos = new GZIPOutputStream(res.getOutputStream());
                        loadFile(zos, file);
                        zos.finish();
                    } else {
                        res.setContentLength((int)file.length());
                        loadFile(res.getOutputStream(), file);
                    }
                    return;
                } catch (Exception ex) {
                    // Ignore the error, continue with the page not found instead
                }
            }
            throw new PageNotFoundException(file.getName());
        }
        private void loadFile(OutputStream os, File f) throws IOException {
            FileInputStream is = new FileInputStream(f);
            try {
                StreamUtil.copyStream(is, os);
            } finally {
                StreamUtil.close(is);
            }
        }
        @Override
        protected long getLastModificationDate() {
            // The plain file's time is preferred. The .gz file's time is used only when the plain
            // file no longer exists.
            if(this.file!=null && this.file.exists()) {
                return this.file.lastModified();
            }
            if(this.gzipFile!=null && this.gzipFile.exists()) {
                return this.gzipFile.lastModified();
            }
            return super.getLastModificationDate();
        }
    }
    
    /*
     * Mime types.
     */
    static final protected String XBL_FILE_EXT            = ".xml";   //$NON-NLS-1$
    static final protected String XUL_FILE_EXT            = ".xul";   //$NON-NLS-1$
    static final protected String CSS_FILE_EXT            = ".css";   //$NON-NLS-1$
    static final protected String TXT_FILE_EXT            = ".txt";   //$NON-NLS-1$
    static final protected String JS_FILE_EXT             = ".js";    //$NON-NLS-1$
    static final protected String BMP_FILE_EXT            = ".bmp";   //$NON-NLS-1$
    static final protected String GIF_FILE_EXT            = ".gif";   //$NON-NLS-1$
    static final protected String PNG_FILE_EXT            = ".png";   //$NON-NLS-1$
    static final protected String JPG_FILE_EXT            = ".jpg";   //$NON-NLS-1$
    static final protected String JPEG_FILE_EXT           = ".jpeg";  //$NON-NLS-1$
    
    static final protected String XBL_MIME_TYPE           = "text/xml; charset=UTF-8";    //$NON-NLS-1$
    static final protected String XUL_MIME_TYPE           = "application/vnd.mozilla.xul+xml; charset=UTF-8";   //$NON-NLS-1$
    static final protected String CSS_MIME_TYPE           = "text/css; charset=UTF-8";    //$NON-NLS-1$
    static final protected String TXT_MIME_TYPE           = "text/plain"; //$NON-NLS-1$
    static final protected String JS_MIME_TYPE            = "text/javascript";    //$NON-NLS-1$
    static final protected String BMP_MIME_TYPE           = "image/bmp";  //$NON-NLS-1$
    static final protected String GIF_MIME_TYPE           = "image/gif";  //$NON-NLS-1$
    static final protected String PNG_MIME_TYPE           = "image/png";  //$NON-NLS-1$
    static final protected String JPEG_MIME_TYPE          = "image/jpeg"; //$NON-NLS-1$
    



    /*
     * Retrieve a correct mime-type from a resource name.
     */
    static public String getMimeType(String resourceName) {
        String mimeType = null;
        String ext = null;
        if (null != resourceName && !resourceName.equals("")) {
            // Only the text after the last dot is used, including the dot, and matching is
            // case-sensitive: "/a/b.min.js" gives ".js". A dot at index 0 yields no type. A dot
            // inside a directory name gives an extension that matches nothing.
            int dotIdx = resourceName.lastIndexOf(".");
            if (dotIdx > 0 && dotIdx < resourceName.length()) {
                ext = resourceName.substring(dotIdx, resourceName.length());
                mimeType = MIME_TYPES_MAP.get(ext);
            }
        }
        
        // An unknown type is reported as null, never as an empty string.
        return (mimeType == null || mimeType.equals("")) ? null : mimeType;
    }
    
    
    
    /* ****************************************************************************
     * Ad-hoc mime-types resolution.
     * **************************************************************************** */
    
    static final private Map<String,String> MIME_TYPES_MAP = new HashMap<String,String>();
    static {
        // Hard coded set of supported mime types
        MIME_TYPES_MAP.put(XBL_FILE_EXT,  XBL_MIME_TYPE);
        MIME_TYPES_MAP.put(XUL_FILE_EXT,  XUL_MIME_TYPE);
        MIME_TYPES_MAP.put(CSS_FILE_EXT,  CSS_MIME_TYPE);
        MIME_TYPES_MAP.put(TXT_FILE_EXT,  TXT_MIME_TYPE);
        MIME_TYPES_MAP.put(JS_FILE_EXT,   JS_MIME_TYPE);
        MIME_TYPES_MAP.put(BMP_FILE_EXT,  BMP_MIME_TYPE);
        MIME_TYPES_MAP.put(GIF_FILE_EXT,  GIF_MIME_TYPE);
        MIME_TYPES_MAP.put(PNG_FILE_EXT,  PNG_MIME_TYPE);
        MIME_TYPES_MAP.put(JPG_FILE_EXT,  JPEG_MIME_TYPE);
        MIME_TYPES_MAP.put(JPEG_FILE_EXT, JPEG_MIME_TYPE);
    }
    
}
