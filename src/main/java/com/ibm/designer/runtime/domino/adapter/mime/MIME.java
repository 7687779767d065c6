package com.ibm.designer.runtime.domino.adapter.mime;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The MIME types of file extensions, for the servlet context of the adapted modules: the web
 * resource types first, then the JDK's file name map.
 */
public class MIME {

    private static final Map<String, String> WEB_TYPES = new HashMap<String, String>();
    static {
        // Pairs of extension then type. These win over the JDK map, and xsp is served as HTML.
        String[] types = { "css", "text/css", "js", "text/javascript", "json", "application/json", "svg", "image/svg+xml",
                "ico", "image/x-icon", "htm", "text/html", "html", "text/html", "xsp", "text/html", "xml", "text/xml" };
        for (int i = 0; i < types.length; i += 2) {
            WEB_TYPES.put(types[i], types[i + 1]);
        }
    }

    /** The type of files with this extension (without the dot), or null when unknown. */
    public static String getMIMETypeFromExtension(String extension) {
        // The English locale keeps the lowering the same under any default locale. The extension
        // must not be null.
        String ext = extension.toLowerCase(Locale.ENGLISH);
        String type = WEB_TYPES.get(ext);
        // The file name map looks up whole file names, hence the "file." prefix. The result is
        // null when neither table knows the extension.
        return type != null ? type : URLConnection.getFileNameMap().getContentTypeFor("file." + ext);
    }
}
