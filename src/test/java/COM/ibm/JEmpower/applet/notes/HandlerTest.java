package COM.ibm.JEmpower.applet.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.Test;

/** notes: URLs name an attachment of a document; the handler folds the server into the file part. */
public class HandlerTest {

    @Test
    public void serverMovesIntoFileAndClassRequestsReadData() throws Exception {
        Handler handler = new Handler();
        // The handler folds the server into the file part, leaving an empty host and port 1.
        URL u = new URL(null, "notes://mail01/apps/db.nsf/0123ABCD/$FILE/Demo.jar", handler);
        assertEquals("", u.getHost());
        assertEquals(1, u.getPort());
        assertEquals("//mail01/apps/db.nsf/0123ABCD/$FILE/Demo.jar", u.getFile());
        assertTrue(u.openConnection() instanceof NotesURLConnection);

        // A request for a class under the document is rewritten to read its data.
        URL c = new URL(null, "notes://mail01/apps/db.nsf/0123ABCD/.class", handler);
        assertEquals("//mail01/apps/db.nsf/0123ABCD/data", c.getFile());

        // a URL already folded (port 1) is kept, and relative URLs resolve against it
        URL r = new URL(u, "Other.jar");
        // The base already carries port 1, so its file is kept and Other.jar replaces the last
        // segment.
        assertEquals("//mail01/apps/db.nsf/0123ABCD/$FILE/Other.jar", r.getFile());
    }
}
