package com.ibm.xsp.webapp;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import javax.faces.context.ResponseWriter;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import com.ibm.xsp.context.FacesContextEx;

/**
 * The response of a page request. The page text is kept in two parts, the header (the start of
 * the page up to the head, whose resources are only known once the body is rendered) and the body;
 * renderers switch between them, and commitResponse writes the header then the body to the
 * servlet response. Until then the text can be reset, the status set or a redirect sent.
 */
public class XspHttpServletResponse extends HttpServletResponseWrapper {

    private final CharArrayWriter header = new CharArrayWriter();
    private final CharArrayWriter body = new CharArrayWriter();
    /**
     * Text goes to the body until switchToHeader is called.
     */
    private CharArrayWriter current = body;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private PrintWriter writer;
    private ServletOutputStream stream;
    private boolean statusSet;
    private boolean committed;

    public XspHttpServletResponse(HttpServletResponse response) {
        super(response);
    }

    /** Makes this response the one the faces context renders to. */
    public void initialize(HttpServletRequest request, FacesContextEx context) {
        // Only the flags are reset; text already buffered stays.
        statusSet = false;
        committed = false;
    }

    @Override
    public PrintWriter getWriter() {
        if (writer == null) {
            // There is one writer for the response. Each write goes to the part current at that
            // moment, so a switch moves only later text. flush and close do nothing, so a renderer
            // closing the writer does not end the page.
            writer = new PrintWriter(new Writer() {
                public void write(char[] cbuf, int off, int len) {
                    current.write(cbuf, off, len);
                }

                public void flush() {
                }

                public void close() {
                }
            });
        }
        return writer;
    }

    @Override
    public ServletOutputStream getOutputStream() {
        if (stream == null) {
            // Bytes are kept apart from the text. When there are any, commitResponse sends them in
            // place of the header and body.
            stream = new ServletOutputStream() {
                public void write(int b) {
                    bytes.write(b);
                }
            };
        }
        return stream;
    }

    /** Sends what the response writer holds, then writes to the header part. */
    public void switchToHeader(ResponseWriter w) throws IOException {
        w.flush();
        // Text pending in the writers must reach the old part before current changes.
        getWriter().flush();
        current = header;
    }

    /** Sends what the response writer holds, then writes to the body part. */
    public void switchToBody(ResponseWriter w) throws IOException {
        w.flush();
        getWriter().flush();
        current = body;
    }

    /** Empties the part being written. */
    @Override
    public void reset() {
        // Pending text is flushed first so it is emptied along with the part. The other part is
        // kept, but the bytes are dropped.
        if (writer != null) {
            writer.flush();
        }
        current.reset();
        bytes.reset();
    }

    @Override
    public void resetBuffer() {
        // Same as reset. The underlying response's status and headers are left untouched.
        reset();
    }

    @Override
    public void setStatus(int sc) {
        statusSet = true;
        super.setStatus(sc);
    }

    public boolean isStatusSet() {
        return statusSet;
    }

    @Override
    public void sendRedirect(String location) throws IOException {
        // Once a redirect is sent, commitResponse writes nothing more.
        committed = true;
        super.sendRedirect(location);
    }

    @Override
    public boolean isCommitted() {
        return committed || super.isCommitted();
    }

    /** Writes the header and the body (or the bytes written) to the servlet response, once. */
    public void commitResponse() throws IOException {
        // Later calls do nothing.
        if (committed) {
            return;
        }
        committed = true;
        if (writer != null) {
            writer.flush();
        }
        HttpServletResponse r = (HttpServletResponse) getResponse();
        // When bytes were written, the header and body text are not sent.
        if (bytes.size() > 0) {
            bytes.writeTo(r.getOutputStream());
            r.getOutputStream().flush();
            return;
        }
        if (header.size() > 0 || body.size() > 0) {
            // The response's character encoding is used, with UTF-8 when it has none.
            String enc = r.getCharacterEncoding() != null ? r.getCharacterEncoding() : "UTF-8";
            Writer out = new OutputStreamWriter(r.getOutputStream(), enc);
            header.writeTo(out);
            body.writeTo(out);
            // Flushed, not closed; closing the output stream is left to the servlet container.
            out.flush();
        }
    }
}
