package COM.ibm.JEmpower.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.security.AllPermission;

import org.junit.Test;

/** Applet security: host domains, the network mode of a domain, and what is always refused. */
public class AppletSecurityTest {

    @Test
    public void hostDomainMatchesNumericAndWildcardMasks() {
        HostDomain d = new HostDomain("127.0.0.* localhost");
        assertTrue(d.inDomain("127.0.0.9"));
        assertTrue(d.inDomain("localhost"));
        assertFalse(d.inDomain("128.0.0.1"));
        // A null mask list places every host in the domain.
        assertTrue(new HostDomain(null).inDomain("anything.test"));
        // A lone star matches any host, whatever other masks sit beside it.
        assertTrue(new HostDomain("127.0.0.1 *").inDomain("128.0.0.1"));
    }

    @Test
    public void invalidMasksAreDropped() {
        // more than 255, a leading zero, three parts, two stars, a leading period
        HostDomain d = new HostDomain("127.0.0.256 127.0.01.1 127.0.0 *.a*.test .example.test");
        assertFalse(d.inDomain("127.0.0.1"));
        assertEquals("", d.elementsString());
    }

    @Test
    public void codeBaseOfDisabledDomainIsRefused() throws Exception {
        System.setProperty("appletviewer.security.domains", "local");
        System.setProperty("appletviewer.security.domain.local", "127.0.0.1");
        System.setProperty("appletviewer.security.mode.local", "unrestricted");
        System.setProperty("appletviewer.security.mode", "disable");
        try {
            AppletSecurity security = new AppletSecurity();
            // Inside the enabled domain, so no exception is expected.
            security.checkEnabled(new URL("http://127.0.0.1/applets/"));
            try {
                security.checkEnabled(new URL("http://127.0.0.2/applets/"));
                fail("a code base outside every enabled domain is refused");
            } catch (SecurityException expected) {
                assertEquals("Security: applet may not create or use a class loader", expected.getMessage());
            }
        } finally {
            System.clearProperty("appletviewer.security.domains");
            System.clearProperty("appletviewer.security.mode");
        }
    }

    @Test
    public void exitIsAlwaysRefused() {
        try {
            // A bare exitVM name carries no status, and the message reports it as code 0.
            new AppletSecurity().checkPermission(new RuntimePermission("exitVM"));
            fail();
        } catch (SecurityException expected) {
            assertEquals("Security: applet may not exit the Java VM (code 0)", expected.getMessage());
        }
    }

    @Test
    public void pageManagerPassesAllUntilExtendedAndTakesExtenderOnlyFromPlatform() {
        XPagesSecurityManager manager = new XPagesSecurityManager();
        // Until an extender is registered, even AllPermission passes.
        manager.checkPermission(new AllPermission());
        try {
            // Refused whatever the argument, because this caller is not the page platform.
            manager.registerJavaSecurityManagerExtender(null);
            fail("only the page platform registers an extender");
        } catch (SecurityException expected) {
            assertEquals("Register XPages Java Security Manager Extender Not Allowed", expected.getMessage());
        }
    }
}
