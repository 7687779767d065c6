/*
 * Checks how CSSResource rewrites url(...) references when it produces the minified form. Relative
 * URLs are resolved against the folder of the sheet's name, while absolute URLs and names without
 * a folder are left as they are. Each test makes an in-memory sheet with the css helper and reads
 * the result back through read.
 */
package com.ibm.xsp.minifier;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

import com.ibm.commons.util.io.StreamUtil;

public class CSSResourceTest {

    /**
     * An anonymous subclass serves the given text as UTF-8 and uses the resource name as its debug
     * file name. The first constructor argument is null.
     */
    private static CSSResource css(String name, final String text) {
        return new CSSResource(null, name) {
            public InputStream getInputStream(String encoding) throws java.io.IOException {
                return new ByteArrayInputStream(text.getBytes("UTF-8"));
            }

            public String getDebugFileName(String encoding) {
                return getName();
            }
        };
    }

    /**
     * Copies the whole stream into memory and decodes it as UTF-8.
     */
    private static String read(InputStream is) throws Exception {
        java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
        StreamUtil.copyStream(is, os);
        return os.toString("UTF-8");
    }

    /** The served (minified) form of a style sheet points its relative URLs at the sheet's folder. */
    @Test
    public void relativeUrlsAreRewrittenForServing() throws Exception {
        CSSResource r = css("dijit/themes/claro/claro.css",
                ".a{background:url(../images/a.png)} .b{background:url('/abs/b.png')} @import url(\"./more.css\");");
        // Worked case: the folder is dijit/themes/claro/, so "../images/a.png" becomes
        // dijit/themes/images/a.png. "./more.css" becomes dijit/themes/claro/more.css, with its
        // quotes kept, and "/abs/b.png" stays unchanged.
        assertEquals(".a{background:url(dijit/themes/images/a.png)} .b{background:url('/abs/b.png')} @import url(\"dijit/themes/claro/more.css\");",
                read(r.getMinifiedInputStream("en")));
    }

    /** A URL made shorter (parent steps of a nested sheet) leaves the text before it as it was. */
    @Test
    public void shorterUrlKeepsTheTextBeforeIt() throws Exception {
        // Folder a/b/c/ plus "../../img/p.png" gives "a/img/p.png", 15 characters shortened to 11.
        // The rewrite must not shift the text that comes before the URL.
        assertEquals(".a{background:url(a/img/p.png)}", read(css("a/b/c/x.css", ".a{background:url(../../img/p.png)}").getMinifiedInputStream("en")));
    }

    @Test
    public void nameWithoutFolderLeavesUrls() {
        // "site.css" has no folder, so composeUrl returns the URL unchanged.
        assertEquals("img/x.png", css("site.css", "").composeUrl("img/x.png"));
    }
}
