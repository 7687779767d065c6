/*
 * Opens byte streams on local files named by file-scheme URLs, and reports whether such a file is
 * writable. Both open methods reject any other scheme with an IOException carrying the URL text,
 * then share toFile to turn the URL into a File.
 */
package com.ibm.xsp.url;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * File URL handler
 */
public class FileUrlHandler implements UrlHandler {
    
    public static final String SCHEME_FILE = "file"; // $NON-NLS-1$
    
    // ===================================================================
    // UrlHandler interface
    // ===================================================================
    
    public InputStream openInputStream(URL url) throws IOException {
        if(!SCHEME_FILE.equals(url.getProtocol())) {
            throw new IOException(url.toString());
        }
        File file = toFile(url);
        return new FileInputStream(file);
    }

    public OutputStream openOutputStream(URL url) throws IOException {
        if(!SCHEME_FILE.equals(url.getProtocol())) {
            throw new IOException(url.toString());
        }
        File file = toFile(url);
        return new FileOutputStream(file);
    }

    /**
     * Prefers the URI path because it is percent-decoded, so file:/a%20b gives "a b"; an invalid
     * URI or a missing URI path falls back to the raw, still-encoded URL path.
     */
    private static File toFile(URL url) {
        String path = null;
        try {
            path = url.toURI().getPath();
        } catch(URISyntaxException ex) {
            // Not a valid URI, use the raw path
        }
        if(path==null) {
            path = url.getPath();
        }
        return new File(path);
    }
    
    /**
     * Unlike the open methods, this does not check the scheme, and any failure yields false
     * instead of an exception; File.canWrite is also false for a file that does not exist yet.
     */
    public boolean isOutputSupported(URL url) {
        try {
            File f = toFile(url);
            if(f==null) {
                return false;
            }
            return f.canWrite();
        } catch(Exception ex) {
            return false;
        }
    }
}
