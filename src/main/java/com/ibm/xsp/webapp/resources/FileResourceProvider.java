package com.ibm.xsp.webapp.resources;

import com.ibm.commons.util.PathUtil;
import com.ibm.commons.util.StringUtil;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * This ResourceProvider handles local file resources.
 * An instance of this object provides a local file system location for a given resource path.
 * E.g 'c:\temp' may be provided for the path /xsp/tmp i.e. the resource /xsp/tmp/resource.txt will be loaded from 'c:\temp\resource.txt.'
 */
public class FileResourceProvider extends AbstractResourceProvider {

    private File baseDirectory;
    private String prefix;
    private HashMap<String,FileResource> resources;
    
    public FileResourceProvider(String pathPrefix, File baseDirectory) {
        super();
        this.resources = new HashMap<String,FileResource>();
        // The trailing slash makes "/xsp/tmp" match "/xsp/tmp/a.txt" but not "/xsp/tmpx/a.txt".
        this.prefix = StringUtil.isEmpty(pathPrefix)?null:(pathPrefix+"/"); //$NON-NLS-1$
        this.baseDirectory = baseDirectory;
    }
    
    public Resource getResource(HttpServletRequest req, String path) {
        if(prefix!=null && !path.startsWith(prefix)) {
            return null;
        }
        if(prefix!=null) {
            path = path.substring(prefix.length());
        }
        // The normalized path is the cache key, so equivalent spellings share one entry.
        path = PathUtil.normalizePath(path, '/');

        // Try to load the resource from the cache
        FileResource ra;
        synchronized(resources) {
            ra = resources.get(path);
        }
        if(ra==null) {
            File f = new File(baseDirectory,path);
            if(!isInBaseDirectory(f)) {
                // Rejected paths are not cached and are checked again on each request.
                return null;
            }
            ra = new FileResource(path,f);
            if(shouldCacheResources()) {
                synchronized(resources) {
                    resources.put(path,ra);
                }
            }
        }
        return ra;
    }
    
    private boolean isInBaseDirectory(File f) {
        try {
            File base = baseDirectory!=null ? baseDirectory : new File("");
            Path basePath = base.toPath().toAbsolutePath().normalize();
            Path filePath = f.toPath().toAbsolutePath().normalize();
            // Path.startsWith compares whole name elements after ".." segments are resolved, so
            // "/base2" is not inside "/base". A null base directory means the current working
            // directory.
            return filePath.startsWith(basePath);
        } catch(InvalidPathException ex) {
            return false;
        }
    }
}
