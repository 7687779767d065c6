package com.ibm.xsp.ajax;

import java.io.IOException;
import java.io.Writer;

import javax.faces.component.UIComponent;
import javax.faces.context.ResponseWriter;

/**
 * The response writer of the parts of a page that a partial refresh does not send: it drops all
 * that is written.
 */
public class NullResponseWriter extends ResponseWriter {

    private final String contentType;
    private final String encoding;

    /** A writer dropping all, of the content type and encoding of the writer it stands for. */
    public NullResponseWriter(ResponseWriter w) {
        // The real writer's content type and encoding are kept, so code that asks this writer sees
        // the same values.
        this(w.getContentType(), w.getCharacterEncoding());
    }

    public NullResponseWriter(String contentType, String encoding) {
        this.contentType = contentType;
        this.encoding = encoding;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCharacterEncoding() {
        return encoding;
    }

    public void flush() {
    }

    public void startDocument() {
    }

    public void endDocument() {
    }

    public void startElement(String name, UIComponent component) {
    }

    public void endElement(String name) {
    }

    public void writeAttribute(String name, Object value, String property) {
    }

    public void writeURIAttribute(String name, Object value, String property) {
    }

    public void writeComment(Object comment) {
    }

    public void writeText(Object text, String property) {
    }

    public void writeText(char[] text, int off, int len) {
    }

    /**
     * The given writer is ignored; a clone drops its output too.
     */
    public ResponseWriter cloneWithWriter(Writer writer) {
        return new NullResponseWriter(contentType, encoding);
    }

    /**
     * Raw characters are dropped as well, and flush and close leave any underlying stream alone.
     */
    public void write(char[] cbuf, int off, int len) throws IOException {
    }

    public void close() {
    }
}
