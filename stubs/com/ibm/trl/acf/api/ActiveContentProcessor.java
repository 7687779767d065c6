package com.ibm.trl.acf.api;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Stand-in for the active-content filter engine's processor: reads markup, writes it back with
 * the active content (scripts, event handlers, script URLs ...) taken out.
 */
public interface ActiveContentProcessor {

    /** Filters the markup; true when active content was taken out. */
    boolean process(Reader in, Writer out) throws IOException;

    /** Filters the markup, relative URLs being resolved against the base URL; true when active content was taken out. */
    boolean process(Reader in, Writer out, String baseURL) throws IOException;
}
