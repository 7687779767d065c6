/*
 * Serves web-application files for request paths under /.js/ or /.css/. A single name is streamed
 * on its own, while several names joined with '&' are concatenated into one response behind a
 * short header comment. Each name is URL-decoded and checked so that no '..' segment and no
 * leading WEB-INF or META-INF folder is read. The body is built in memory, optionally
 * gzip-compressed, and only then copied out, so that Content-Length can be set first.
 */
package com.ibm.xsp.minifier;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.ByteStreamCache;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.page.PageNotFoundException;
import com.ibm.xsp.webapp.resources.AbstractResourceProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AggregatedResourceProvider extends AbstractResourceProvider {

    /**
     * These path prefixes select JavaScript or CSS; the rest of the path holds the '&'-separated
     * file names.
     */
    public static final String JS = "/.js/";
    public static final String CSS = "/.css/";
    
    protected boolean shouldCacheResources() {
        return false;
    }

    /**
     * Check that a decoded resource name stays inside the public part of the web application.
     */
    private static boolean isPublicResource(String fileName) {
        if (fileName == null) {
            return false;
        }
        // Backslashes are turned into slashes first, so both separators are checked the same way.
        String[] segments = StringUtil.splitString(fileName.replace('\\', '/'), '/');
        boolean first = true;
        for (int i=0; i<segments.length; i++) {
            String segment = segments[i];
            // Empty and '.' segments are ignored, so leading, doubled or trailing slashes neither
            // change the result nor count as the first segment.
            if (segment.length() == 0 || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                return false;
            }
            // Only the first real segment is compared, ignoring case. For example, /./web-inf/x is
            // rejected, while css/WEB-INF/a is accepted.
            if (first && (segment.equalsIgnoreCase("WEB-INF") || segment.equalsIgnoreCase("META-INF"))) {
                return false;
            }
            first = false;
        }
        return true;
    }

    public com.ibm.xsp.webapp.resources.Resource getResource(HttpServletRequest request, String resourceName) {
        // For example, /.js/a.js&b.js gives the path a.js&b.js and two names, so a JSResource
        // concatenates both files, while /.js/a.js gives a StandardResource for a.js alone.
        if (resourceName.startsWith(JS)) {
            String path = resourceName.substring(JS.length());
            String[] resources = StringUtil.splitString(path, '&');
            if (resources.length > 1 ) {
                return new JSResource(path, resources);
            } else {
                return new StandardResource(path, resources[0]);
            }
        } else if (resourceName.startsWith(CSS)) {
            String path = resourceName.substring(CSS.length());
            String[] resources = StringUtil.splitString(path, '&');
            if (resources.length > 1 ) {
                return new CSSResource(path, resources);
            } else {
                return new StandardResource(path, resources[0]);
            }
        }
        return null;
    }
    
    private abstract class AggregatedResource extends AbstractResource {
        /**
         * These names are still URL-encoded; each one is decoded only when the data is written.
         */
        String[] resources;
        public AggregatedResource(String path, String[] resources) {
            super(path);
            this.resources = resources;
        }
        
        /**
         * Write a set of resources into the stream
         * @param request
         * @param response
         * @throws IOException
         */
        protected void writeResources(HttpServletRequest request, HttpServletResponse response, byte[] header) throws IOException {
            // The gzip choice is made once for the whole concatenated response, based on client
            // support and on shouldGZip for the joined resource name.
            boolean zip = supportsGzip(request) && shouldGZip(getResourceName(), 4*1024);
    
            ByteStreamCache sb = new ByteStreamCache(16384);
            OutputStream out = sb.getOutputStream();
            // Content-Encoding is set before any body bytes reach the response, and every later
            // write goes through the compressing stream.
            if (zip) {
                response.setHeader("Content-Encoding", "gzip");
                out = new GZIPOutputStream(out);
            }
            
            // Add the header of the file
            out.write(header);

            // Write the file one by one
            for (int i=0; i<resources.length; i++) {
                // Names are decoded one at a time after the split, so an encoded '&' inside a name
                // stays part of that name.
                String fileName = URLDecoder.decode(resources[i],"UTF-8");
                // A name that fails the check is skipped silently, and the rest of the list is
                // still served.
                if (!isPublicResource(fileName)) {
                    continue;
                }
                if (Constants.DEBUG) {
                    StringBuilder buffer = new StringBuilder();
                    buffer.append("\n");
                    buffer.append("/* Application Resource: ");
                    buffer.append(fileName);
                    buffer.append(" */\n");
                    out.write(buffer.toString().getBytes("UTF-8"));
                }
                InputStream is = request.getSession().getServletContext().getResourceAsStream(fileName);
                // A file that the servlet context cannot find is also skipped without error.
                if (is!=null) {
                    try {
                        StreamUtil.copyStream(is, out);
                    } finally {
                        is.close();
                    }
                }
            }
            // finish writes the gzip trailer into the buffer. It must come before the length is
            // read, or the length would miss the trailer bytes.
            if (zip) {
                ((GZIPOutputStream)out).finish();
            }
            out.flush();
            // The buffered length is known only at this point, which is why nothing was written to
            // the response earlier.
            response.setContentLength((int) sb.getLength());
            sb.copyTo(response.getOutputStream());
        }
    }
    
    final static byte[] cssHeader = "/* XPages Application CSS */\n".getBytes();
    
    private class CSSResource extends AggregatedResource {
        public CSSResource(String path, String[] resources) {
            super(path, resources);
        }

        @Override
        protected String findMimeType() {
            return "text/css; charset=UTF-8"; 
        }

        @Override
        protected void writeData(HttpServletRequest request, HttpServletResponse response) throws IOException {
            writeResources(request, response, cssHeader);
        }
    }
    
    final static byte[] jsHeader = "/* XPages Application JS */\n".getBytes();
    
    private class JSResource extends AggregatedResource {
        public JSResource(String path, String[] resources) {
            super(path, resources);
        }

        @Override
        protected String findMimeType() {
            return "text/javascript";
        }

        @Override
        protected void writeData(HttpServletRequest request, HttpServletResponse response) throws IOException {
            writeResources(request, response, jsHeader);
        }
    }
    
    private class StandardResource extends AbstractResource {
        String resource;
        public StandardResource(String path, String resource) {
            super(path);
            this.resource = resource;
        }

        @Override
        protected void writeData(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String fileName = URLDecoder.decode(resource,"UTF-8");
            // Unlike the aggregated case, a rejected or missing file raises PageNotFoundException
            // instead of producing a response.
            InputStream is = isPublicResource(fileName) ? request.getSession().getServletContext().getResourceAsStream(fileName) : null;
            if (is!=null) {
                try {
                // This gzip decision passes 1024, whereas the aggregated response passes 4*1024.
                boolean zip = supportsGzip(request) && shouldGZip(resource, 1024);
                ByteStreamCache sb = new ByteStreamCache(16384);
                OutputStream out = sb.getOutputStream();
                if (zip) {
                    response.setHeader("Content-Encoding", "gzip");
                    GZIPOutputStream zipOut = new GZIPOutputStream(out);
                    StreamUtil.copyStream(is, zipOut);
                    // finish completes the gzip data in the buffer before out, the uncompressed
                    // cache stream, is flushed and measured.
                    zipOut.finish();
                } else {
                    StreamUtil.copyStream(is, out);
                }
                out.flush();
                response.setContentLength((int) sb.getLength());
                sb.copyTo(response.getOutputStream());
                } finally {
                    is.close();
                }
            } else {
                throw new PageNotFoundException(null);
            }
        }
    }
}
