package com.ibm.xsp.url;

import com.ibm.commons.util.io.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * HTTP URL handler
 * <p>
 * The operations (open connection, get the input/output streams) are attempted
 * up to <code>MaxAttempts</code> times.
 */
public class HttpUrlHandler implements UrlHandler {
    
    public static final String SCHEME_HTTP = "http"; // $NON-NLS-1$
    
    /**
     * Upper bound on tries for opening the connection and for getting each stream. With 1, each
     * step runs once and its IOException is rethrown.
     */
    public static final int MaxAttempts     = 1;
    
    // ===================================================================
    // UrlHandler interface
    // ===================================================================
    
    public InputStream openInputStream(URL url) throws IOException {
        boolean success = false;
        InputStream is = null;
        URLConnection conn = null;
        // The connection is opened once; only getInputStream is repeated in the loop, always on
        // the same connection.
        conn = openConnection(url.toString());
        if(conn==null) {
            throw new IOException();
        }
        IOException ioException = null;
        // Stops at the first stream obtained; each failure overwrites ioException, so the last
        // failure is the one thrown.
        for(int i=0; !success && i<MaxAttempts; i++) {
            try {
                is = conn.getInputStream();
                success = true;
            } catch(IOException ioe) {
                // Save the exception, we willl throw it if none of the retries works...
                ioException = ioe;
            }
        }
        // is stays null only when every attempt failed, and then ioException holds the last
        // failure.
        if(is==null) {
            throw ioException;
        }
        return is;
    }

    public OutputStream openOutputStream(URL url) throws IOException {
        boolean success = false;
        OutputStream os = null;
        URLConnection conn = null;
        // Same scheme as openInputStream: one connection, repeated getOutputStream calls on it.
        conn = openConnection(url.toString());
        if(conn==null) {
            throw new IOException();
        }
        IOException ioException = null;
        for(int i=0; !success && i<MaxAttempts; i++) {
            try {
                os = conn.getOutputStream();
                success = true;
            } catch(IOException ioe) {
                // Save the exception, we willl throw it if none of the retries works...
                ioException = ioe;
            }
        }
        if(os==null) {
            throw ioException;
        }
        return os;
    }
    
    public boolean isOutputSupported(URL url) {
        try {
            // Output support is probed by opening an output stream and closing it at once. Any
            // exception or a null stream reports false.
            OutputStream os = openOutputStream(url);
            if(os==null) {
                return false;
            }
            StreamUtil.close(os);
            return true;
        } catch(Exception ex) {
            return false;
        }
    }
    
    // ===================================================================
    // Internal methods
    // ===================================================================
    
    /**
     * Create a connection to the URL.
     * <p>
     * The methods in <code>HttpUrlHandler</code> are using this method to
     * create the <code>URLConnection</code>.
     * <br>
     * Override this method in order to use a different mechanism 
     * to open the connections, for example, add http proxies, certificates, etc.
     */
    URLConnection openConnection(String url) throws MalformedURLException, IOException {
        // A malformed URL fails here, before the loop, so it is never retried.
        URL u = new URL(url);
        boolean success = false;
        URLConnection conn = null;
        IOException ioException = null;
        for(int i=0; !success && i<MaxAttempts; i++) {
            try {
                conn = u.openConnection();
                // Input and output are both enabled so one connection can serve either
                // openInputStream or openOutputStream. They must be set before the connection is
                // established.
                conn.setDoInput(true);
                conn.setDoOutput(true);
                success = true;
            } catch(IOException ioe) {
                // Save the exception, we willl throw it if none of the retries works...
                ioException = ioe;
            }
        }
        if(conn==null) {
            throw ioException;
        }
        return conn;
    }
}
