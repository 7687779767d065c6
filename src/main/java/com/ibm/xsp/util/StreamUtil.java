package com.ibm.xsp.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

/**
 * Streams on the resources a page names: a URL ("http:", "file:" ...) or a path in the
 * application's web resources.
 */
public class StreamUtil {

    private static boolean isUrl(String src) {
        int colon = src.indexOf(':');
        return colon > 1 && src.indexOf('/') > colon;
    }

    /** The resource's content, or null when there is no such resource. */
    public static InputStream getInputStream(FacesContext context, String src) throws IOException {
        if (isUrl(src)) {
            // Any scheme the JVM has a handler for (http, https, file, jar) is opened here.
            return new URL(src).openStream();
        }
        // Web resource paths start with "/", so a relative name gets one.
        return context.getExternalContext().getResourceAsStream(src.startsWith("/") ? src : "/" + src);
    }

    /** The file the resource is written to: a file URL, or the real path of a web resource; null if none. */
    private static File getFile(FacesContext context, String src) {
        if (src.startsWith("file:")) {
            try {
                // A malformed URL or URI gives null, not an exception.
                return new File(new URL(src).toURI());
            } catch (Exception e) {
                return null;
            }
        }
        if (isUrl(src)) {
            return null;
        }
        Object sc = context.getExternalContext().getContext();
        // Only a servlet context has real paths. getRealPath answers null when the resource is not
        // on the file system, for example inside a packed archive.
        String real = sc instanceof ServletContext ? ((ServletContext) sc).getRealPath(src.startsWith("/") ? src : "/" + src) : null;
        return real != null ? new File(real) : null;
    }

    public static boolean isOutputSupported(FacesContext context, String src) {
        File f = getFile(context, src);
        // A file that does not exist yet can be written when its folder can.
        return f != null && (f.exists() ? f.canWrite() : f.getParentFile() != null && f.getParentFile().canWrite());
    }

    public static OutputStream getOutputStream(FacesContext context, String src) throws IOException {
        File f = getFile(context, src);
        if (f == null) {
            throw new IOException("The resource " + src + " cannot be written");
        }
        // An existing file is truncated.
        return new FileOutputStream(f);
    }
}
