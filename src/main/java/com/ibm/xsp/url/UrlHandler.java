/*
 * Declares how a handler opens a URL for reading or for writing, and how a caller asks whether
 * writing to that URL is supported.
 */
package com.ibm.xsp.url;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Handlers for a given net url.
 */
public interface UrlHandler {
     public static final String SCHEME_DEFAULT  = ""; // $NON-NLS-1$
     
     public InputStream openInputStream(URL url) throws IOException;
     public OutputStream openOutputStream(URL url) throws IOException;
     public boolean isOutputSupported(URL url);
}
