package com.ibm.trl.acf.impl;

import com.ibm.trl.acf.api.ActiveContentProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;

/**
 * Stand-in for the active-content filter engine's factory. The HTML processor hands the work on
 * to jsoup's cleaner with its relaxed list of safe elements and attributes: scripts, frames,
 * objects, event-handler attributes and script URLs are taken out, the text and safe markup stay.
 * A configuration stream is accepted but its rules are not read: the same list applies.
 */
public class DefaultActiveContentProcessorFactory {

    public ActiveContentProcessor getActiveContentProcessor(String mimeType) {
        return "text/html".equalsIgnoreCase(mimeType) ? new HtmlProcessor() : null;
    }

    public ActiveContentProcessor getActiveContentProcessor(String mimeType, Map<?, ?> properties, String charset, InputStream config) {
        return getActiveContentProcessor(mimeType);
    }

    private static class HtmlProcessor implements ActiveContentProcessor {

        private final Safelist safelist = Safelist.relaxed();

        public boolean process(Reader in, Writer out) throws IOException {
            return process(in, out, "");
        }

        public boolean process(Reader in, Writer out, String baseURL) throws IOException {
            StringBuilder b = new StringBuilder();
            char[] buf = new char[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                b.append(buf, 0, n);
            }
            String html = b.toString();
            Document.OutputSettings settings = new Document.OutputSettings().prettyPrint(false);
            out.write(Jsoup.clean(html, baseURL != null ? baseURL : "", safelist, settings));
            return !Jsoup.isValid(html, safelist);
        }
    }
}
