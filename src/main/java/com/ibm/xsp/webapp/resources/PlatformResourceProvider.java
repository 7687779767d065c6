/*
 * Maps request paths under an optional prefix onto the platform's global resources and returns a
 * cached PlatformResource for each one found. getResource strips the prefix, rebases the rest
 * under subDir or normalizes it, and asks the platform for a file first. If there is no file but a
 * stream can be opened, it still builds a resource with a null file, and writeData then streams
 * the content. Resources are kept in a map, and every get and put on it locks the map itself.
 */
package com.ibm.xsp.webapp.resources;

import com.ibm.commons.Platform;
import com.ibm.commons.util.PathUtil;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.core.ResourceHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlatformResourceProvider extends AbstractResourceProvider {

    private HashMap<String,PlatformResource>    resources;
    private String                              prefix;
    private String                              subDir;

    /**
     * A resource backed by a file when the platform gives one, and otherwise by the platform's
     * global resource stream for the same name.
     */
    protected class PlatformResource extends AbstractResourceProvider.FileResource {
        PlatformResource(String resourceName, File file) {
            super(resourceName,file);
        }
        @Override
        protected void writeData(HttpServletRequest request, HttpServletResponse response) throws IOException {
            File f = getFile();
            if(f!=null) {
                // Base implementation
                super.writeData(request, response);
            } else {
                // resourceName is the rebased path built in getResource, so this lookup uses the
                // same key that exists() checked when the resource was created.
                InputStream is = Platform.getInstance().getGlobalResource(resourceName);
                try {
                    if(is==null) {
                        // The resource may have been present when it was created and gone by the
                        // time it is written, so a missing stream is reported as an IOException
                        // naming the resource.
                        throw new IOException(StringUtil.format(ResourceHandler.getString("PlatformResourceProvider.Resource0doesnotexist"),resourceName));
                    }
                    StreamUtil.copyStream(is,response.getOutputStream());
                } finally {
                    StreamUtil.close(is);
                }
            }
        }
    }
    
    /** The platform's global resources (a theme's style sheets) under /global. */
    public PlatformResourceProvider() {
        this("/global", "/global"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public PlatformResourceProvider(String prefix, String subDir){
        this.resources = new HashMap<String,PlatformResource>();
        // An empty or null prefix is stored as null, which makes getResource accept every path.
        // Otherwise the prefix is wrapped in '/' so that stripping it also removes the separator.
        this.prefix = StringUtil.isEmpty(prefix)? null: PathUtil.surroundPath(prefix,'/');
        this.subDir = StringUtil.isEmpty(subDir)? null: subDir;
    }

    @Override
    public Resource getResource(HttpServletRequest request, String path) {
        // A path outside the prefix returns null, meaning this provider does not handle it.
        if(prefix!=null && !path.startsWith(prefix)) {
            return null;
        }
        if(prefix!=null) {
            path = path.substring(prefix.length());
        }
        // With the default constructor, "/global/x.css" loses "/global/", and "x.css" is then
        // joined back under "/global".
        if(subDir!=null) {
            path = PathUtil.concatPath(subDir, path, '/');
        } else {
            path = PathUtil.normalizePath(path, '/');
        }
        PlatformResource resource;
        synchronized(resources) {
            resource = resources.get(path);
        }
        if(resource==null) {
            File file = Platform.getInstance().getGlobalResourceFile(path);
            // A null file alone is not enough to fail, because the resource may exist only as a
            // stream. exists() opens and closes that stream to check.
            if(file==null && !exists(path)) {
                return null; // not found
            }
            resource = new PlatformResource(path, file); 
            // When caching is off, each request builds a new resource object for the same path.
            if(shouldCacheResources()) {
                synchronized(resources) {
                    resources.put(path, resource);
                }
            }
        }
        return resource;
    }

    /**
     * Opens the stream only to test whether it exists, and closes it at once.
     */
    private static boolean exists(String path) {
        InputStream is = Platform.getInstance().getGlobalResource(path);
        StreamUtil.close(is);
        return is!=null;
    }
}
