/*
 * Checks the filters that DefaultHtmlFilteringFactory returns by name. "acf" strips active content
 * from HTML, "striptags" keeps only the text, and an unknown name yields no filter.
 */
package com.ibm.xsp.acf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DefaultHtmlFilteringFactoryTest {

    /**
     * Mixes active parts (an onclick handler, a script, a javascript: link, an iframe) with plain
     * parts that must survive.
     */
    private static final String HTML = "<p onclick=\"steal()\">Hi <b>there</b><script>alert(1)</script>"
            + "<a href=\"javascript:evil()\">x</a><a href=\"http://example.com/\">ok</a><iframe src=\"http://evil/\"></iframe></p>";

    /** The "acf" filter takes the active content out of real HTML and keeps the rest. */
    @Test
    public void acfFilterRemovesActiveContent() {
        String out = new DefaultHtmlFilteringFactory().getProcessor("acf").processMarkup(HTML);
        // Passing the output as the message shows the filtered markup whenever an assertion fails.
        assertFalse(out, out.contains("script"));
        assertFalse(out, out.contains("onclick"));
        assertFalse(out, out.contains("iframe"));
        assertTrue(out, out.contains("<b>there</b>"));
        assertTrue(out, out.contains("<a href=\"http://example.com/\">ok</a>"));
    }

    @Test
    public void stripTagsKeepsTextAndUnknownNamesHaveNoFilter() {
        DefaultHtmlFilteringFactory f = new DefaultHtmlFilteringFactory();
        String out = f.getProcessor("striptags").processMarkup("<p>Hi <b>there</b></p>");
        assertEquals("Hi there", out.trim());
        // An unregistered filter name returns null, not a default processor.
        assertNull(f.getProcessor("nosuch"));
        // Empty input produces empty output.
        assertEquals("", f.getProcessor("acf").processMarkup(""));
    }
}
