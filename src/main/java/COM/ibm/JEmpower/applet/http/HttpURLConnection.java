package COM.ibm.JEmpower.applet.http;

import java.net.URL;

/**
 * The applet host's HTTP connection: holds the authenticator all applet groups share and sets the
 * authorization headers of AuthenticationInfo on the request.
 */
public abstract class HttpURLConnection extends java.net.HttpURLConnection {

    /**
     * Static, so one authenticator serves every connection of every applet group; null until set.
     */
    static HttpAuthenticator defaultAuthenticator;

    protected HttpURLConnection(URL url) {
        super(url);
    }

    public static void setDefaultAuthenticator(HttpAuthenticator authenticator) {
        defaultAuthenticator = authenticator;
    }

    /**
     * A plain request header, so it must be set before the connection is made.
     */
    void setAuthenticationProperty(String name, String value) {
        setRequestProperty(name, value);
    }
}
