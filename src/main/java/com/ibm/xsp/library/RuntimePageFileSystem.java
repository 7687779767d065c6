/*
 * Serves application files by resource path from the current request's ExternalContext, both as
 * single PageFile objects and as a recursive search for .xsp-config files. Without a current
 * FacesContext, files do not exist and no config paths are found.
 */
package com.ibm.xsp.library;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

import com.ibm.xsp.page.file.PageFile;
import com.ibm.xsp.page.file.PageFileSystem;

/**
 * The files of a running application, read from its web resources (the servlet context).
 */
public class RuntimePageFileSystem implements PageFileSystem {

    private final String identifier;

    public RuntimePageFileSystem(String applicationId) {
        this.identifier = applicationId;
    }

    public String getIdentifier() {
        return identifier;
    }

    private static ExternalContext externalContext() {
        FacesContext c = FacesContext.getCurrentInstance();
        return c != null ? c.getExternalContext() : null;
    }

    public PageFile getFile(final String requestURI) throws IOException {
        // Taken once when getFile runs; the returned PageFile keeps using this context for every
        // later call.
        final ExternalContext ec = externalContext();
        // ExternalContext resource paths start with "/", so "views/a.xsp" becomes "/views/a.xsp".
        final String path = requestURI.startsWith("/") ? requestURI : "/" + requestURI;
        return new PageFile() {
            private URL url() throws IOException {
                return ec != null ? ec.getResource(path) : null;
            }

            public boolean exists() throws IOException {
                return url() != null;
            }

            public long getLastModified() throws IOException {
                URL u = url();
                if (u == null) {
                    // A missing resource reports 0 rather than throwing.
                    return 0;
                }
                URLConnection c = u.openConnection();
                try {
                    return c.getLastModified();
                } finally {
                    // The connection's stream is closed once the date is read so the opened
                    // connection does not hold its resources.
                    c.getInputStream().close();
                }
            }

            public InputStream getInputStream() throws IOException {
                URL u = url();
                return u != null ? u.openStream() : null;
            }
        };
    }

    /** The .xsp-config files under the application's web resources. */
    public String[] getConfigFilePaths() throws IOException {
        List<String> l = new ArrayList<String>();
        ExternalContext ec = externalContext();
        if (ec != null) {
            // Starts at the root and descends into each directory entry, since getResourcePaths
            // lists only one level.
            collect(ec, "/", l);
        }
        return l.toArray(new String[l.size()]);
    }

    @SuppressWarnings("unchecked")
    private static void collect(ExternalContext ec, String dir, List<String> l) {
        Set<String> paths = ec.getResourcePaths(dir);
        // Null when the directory has no resources, which ends the descent at that branch.
        if (paths == null) {
            return;
        }
        for (String p : paths) {
            if (p.endsWith("/")) {
                collect(ec, p, l);
            } else if (p.endsWith(".xsp-config")) {
                l.add(p);
            }
        }
    }
}
