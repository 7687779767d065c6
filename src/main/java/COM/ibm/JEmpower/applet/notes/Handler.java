package COM.ibm.JEmpower.applet.notes;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stream handler for the notes protocol; every URL it parses ends with an empty host, port 1 and
 * the server name carried in the file part.
 */
public class Handler extends URLStreamHandler {
   protected URLConnection openConnection(URL u) throws IOException {
      return new NotesURLConnection(u);
   }

    protected void parseURL(URL u, String spec, int start, int limit) {
        super.parseURL(u, spec, start, limit);
	String file = u.getFile();
	// a request for "<path>/.class" is served from "<path>/data"
	if (file.length() >= 7 && file.substring(file.length() - 7).equals("/.class")) {
            // Seven is the length of "/.class"; e.g. "/a/b/.class" becomes "/a/b/data".
            String newFile = file.substring(0, file.length() - 7) + "/data";
            setURL(u, u.getProtocol(), u.getHost(), u.getPort(), newFile, u.getRef());
	}
	// port 1 marks a URL whose host has already been folded into the file part
	if (u.getPort() != 1)
		setURL(u, u.getProtocol(), "",1, "//" + u.getHost() + u.getFile(), u.getRef());
	else
		setURL(u, u.getProtocol(), "",1, u.getFile(), u.getRef());
    }
}
