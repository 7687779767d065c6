/*
 * Checks the applet security classes through what they observably do. It covers host-domain mask
 * parsing and matching, and the refusal of a code base outside every domain when the default mode
 * is disable. It also covers the fixed refusal of VM exit, the same-directory file rule for a
 * class loaded as an applet, an agent thread's check on Mac while another thread is blocked inside
 * a check, and the page security manager's guard on extender registration. Several tests reach
 * private fields and methods by reflection or set system properties, and undo part of that state
 * in finally blocks.
 */
package COM.ibm.JEmpower.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.security.AllPermission;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.tools.ToolProvider;

import lotus.notes.AgentThreadGroup;
import lotus.notes.JavaSecurityManagerExtender;
import lotus.notes.JavaSecurityThreadInfo;

import org.junit.Test;

/** Applet security: host domains, the network mode of a domain, and what is always refused. */
public class AppletSecurityTest {

    @Test
    public void hostDomainMatchesNumericAndWildcardMasks() {
        // Masks are separated by spaces, and a mask may end in a wildcard octet.
        HostDomain d = new HostDomain("127.0.0.* localhost");
        assertTrue(d.inDomain("127.0.0.9"));
        assertTrue(d.inDomain("localhost"));
        assertFalse(d.inDomain("128.0.0.1"));
        // A null domain string matches any host, and a lone * mask also matches any host.
        assertTrue(new HostDomain(null).inDomain("anything.test"));
        assertTrue(new HostDomain("127.0.0.1 *").inDomain("128.0.0.1"));
    }

    @Test
    public void invalidMasksAreDropped() {
        // more than 255, a leading zero, three parts, two stars, a leading period
        HostDomain d = new HostDomain("127.0.0.256 127.0.01.1 127.0.0 *.a*.test .example.test");
        // With every mask rejected, the domain matches nothing, unlike the null domain above, and
        // its element listing is empty.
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
            // Returns without throwing, because the host is listed in the local domain.
            security.checkEnabled(new URL("http://127.0.0.1/applets/"));
            try {
                security.checkEnabled(new URL("http://127.0.0.2/applets/"));
                fail("a code base outside every enabled domain is refused");
            } catch (SecurityException expected) {
                // The refusal carries the class-loader message, not one naming the domain.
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
            // Refused with no domain properties set at all; the message reports code 0 for a
            // permission that carries no exit code.
            new AppletSecurity().checkPermission(new RuntimePermission("exitVM"));
            fail();
        } catch (SecurityException expected) {
            assertEquals("Security: applet may not exit the Java VM (code 0)", expected.getMessage());
        }
    }

    @Test
    public void appletMayReadItsDirectoryButNotASiblingWithTheSameNameStart() throws Exception {
        // A fresh temporary directory serves as the applet's code base. The source is compiled
        // into it, so AppletClassLoader defines the class from that code base.
        File codeBase = Files.createTempDirectory("applet").toFile();
        File src = new File(codeBase, "demo/Caller.java");
        src.getParentFile().mkdirs();
        Files.writeString(src.toPath(), "package demo; public class Caller implements java.util.function.Function<java.util.function.Supplier<Object>, Object> {"
            + " public Object apply(java.util.function.Supplier<Object> s) { return s.get(); } }");
        // Zero is the compiler's success status; the null streams leave input and output on the
        // default streams.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", codeBase.getPath(), src.getPath()));
        // Calls made through apply run beneath a frame of the applet class, so the directory check
        // is made with that class on the stack.
        Function<Supplier<Object>, Object> applet = (Function<Supplier<Object>, Object>)
            new AppletClassLoader(codeBase.toURI().toURL()).loadCode("demo.Caller").getDeclaredConstructor().newInstance();
        AppletSecurity security = new AppletSecurity();
        // The check is private, so it is opened by reflection; it takes a path string.
        Method inDirectory = AppletSecurity.class.getDeclaredMethod("IsInSameDirectoryAsApplet", String.class);
        inDirectory.setAccessible(true);
        Function<File, Object> reads = f -> applet.apply(() -> {
            try {
                return inDirectory.invoke(security, f.getPath());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(Boolean.TRUE, reads.apply(new File(codeBase, "data.txt")));
        // The sibling's path begins with the whole code base path (for example ".../applet123" and
        // ".../applet123-old"), so a bare prefix test would accept it; the expected false shows
        // the directory boundary is respected.
        assertEquals(Boolean.FALSE, reads.apply(new File(codeBase.getPath() + "-old", "data.txt")));
    }

    @Test
    public void onMacAnAgentIsCheckedWhileAnotherThreadIsInACheck() throws Exception {
        // osname is static, so its value is saved and put back in the finally block.
        Field osname = AppletSecurity.class.getDeclaredField("osname");
        osname.setAccessible(true);
        Object savedName = osname.get(null);
        CountDownLatch inCheck = new CountDownLatch(1), release = new CountDownLatch(1);
        AppletSecurity security = new AppletSecurity();
        Field xsmx = AppletSecurity.class.getDeclaredField("xsmx");
        xsmx.setAccessible(true);
        // The stub's no-argument isRegisteredAppActive signals inCheck and then blocks until
        // release, which holds the host thread inside a check.
        xsmx.set(security, new JavaSecurityManagerExtender() {
            public boolean isRegisteredAppActive() {
                inCheck.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
                return false;
            }
            public boolean isRegisteredAppActive(JavaSecurityThreadInfo info, Permission perm) { return false; }
            public void checkPermission(Permission perm) { }
            public void checkAccess(JavaSecurityThreadInfo info, ThreadGroup group) { }
        });
        osname.set(null, "Mac OS X");
        Thread host = new Thread(() -> security.checkPermission(new RuntimePermission("setIO")));
        try {
            host.start();
            // From here on, the host thread is blocked inside checkPermission.
            inCheck.await();
            // An array, so that the lambda can write the message back to the test thread.
            String[] refused = new String[1];
            // Created in an AgentThreadGroup; the join and assertion below can only succeed if
            // this thread's check finishes while the host is still blocked.
            Thread agent = new Thread(new AgentThreadGroup("agent"), () -> {
                try {
                    security.checkPermission(new RuntimePermission("exitVM"));
                } catch (SecurityException e) {
                    refused[0] = e.getMessage();
                }
            });
            agent.start();
            agent.join();
            assertEquals("Security: applet may not exit the Java VM (code 0)", refused[0]);
        } finally {
            // Release comes before join, since the host thread waits on it; in the other order,
            // join would never return.
            release.countDown();
            host.join();
            osname.set(null, savedName);
        }
    }

    @Test
    public void pageManagerPassesAllUntilExtendedAndTakesExtenderOnlyFromPlatform() {
        XPagesSecurityManager manager = new XPagesSecurityManager();
        // A new manager allows even AllPermission while no extender is registered.
        manager.checkPermission(new AllPermission());
        try {
            // Registration from test code is refused, even with a null extender.
            manager.registerJavaSecurityManagerExtender(null);
            fail("only the page platform registers an extender");
        } catch (SecurityException expected) {
            assertEquals("Register XPages Java Security Manager Extender Not Allowed", expected.getMessage());
        }
    }
}
