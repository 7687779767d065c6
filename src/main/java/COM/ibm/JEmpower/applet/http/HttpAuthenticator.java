package COM.ibm.JEmpower.applet.http;

import java.net.URL;

/**
 * Answers the authentication challenges of the applet host's HTTP connections.
 */
public interface HttpAuthenticator {

    /**
     * True when this authenticator can answer challenges of the given scheme.
     */
    boolean schemeSupported(String scheme);

    /** The credentials for the challenge, encoded for the scheme's header, or null. */
    String authString(URL url, String scheme, String realm, boolean proxy);
}
