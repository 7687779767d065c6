/*
 * Checks the static credential cache through a minimal subclass with a fixed header name and
 * value, whose preemptive support is a constructor flag. A preemptive server entry is found by URL
 * alone or with its realm. A non-preemptive proxy entry is found only with its realm, and a
 * removed entry is no longer found.
 */
package COM.ibm.JEmpower.applet.http;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.net.URL;

import org.junit.Test;

/** Cached HTTP credentials: found by server, port and realm; preemptive schemes also by server and port. */
public class AuthenticationInfoTest {

    static class Info extends AuthenticationInfo {
        final boolean preemptive;

        Info(char type, String host, int port, String realm, boolean preemptive) {
            super(type, host, port, realm);
            this.preemptive = preemptive;
        }

        boolean supportsPreemptiveAuthorization() { return preemptive; }
        String getHeaderName() { return "Authorization"; }
        String getHeaderValue() { return "Basic YTpi"; }
    }

    @Test
    public void cacheKeysBySchemeKind() throws Exception {
        URL url = new URL("http://localhost:8081/page");
        Info basic = new Info(AuthenticationInfo.SERVER_AUTHENTICATION, "localhost", 8081, "realm1", true);
        basic.addToCache();
        assertSame(basic, AuthenticationInfo.getServerAuth(url));
        assertSame(basic, AuthenticationInfo.getServerAuth(url, "realm1"));
        // A proxy lookup on the same host and port does not return the server entry.
        assertNull(AuthenticationInfo.getProxyAuth("localhost", 8081));

        Info digest = new Info(AuthenticationInfo.PROXY_AUTHENTICATION, "localhost", 3128, "realm2", false);
        digest.addToCache();
        assertSame(digest, AuthenticationInfo.getProxyAuth("localhost", 3128, "realm2"));
        // Without preemptive support, a lookup that leaves out the realm finds nothing.
        assertNull(AuthenticationInfo.getProxyAuth("localhost", 3128));

        basic.removeFromCache();
        assertNull(AuthenticationInfo.getServerAuth(url, "realm1"));
    }
}
