/*
 * Tests that AppletClassLoader finds applet classes under a file code base, either as loose class
 * files or from a JAR added through its resource loader. A one-time setup compiles a small applet
 * into a temporary directory, then packs its class and a text resource into hello.jar there. Each
 * test builds its own loader over that directory, so the only shared state is the files on disk.
 * The archive test hides the loose class file while it runs and puts it back afterward.
 */
package COM.ibm.JEmpower.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.applet.Applet;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/** The applet class loader loads applet classes from a local code base, loose or from an archive. */
public class AppletClassLoaderTest {

    /**
     * Temporary directory shared by all tests; setup leaves demo/Hello.class and hello.jar in it.
     */
    private static File codeBase;

    @BeforeClass
    public static void compileApplet() throws Exception {
        codeBase = Files.createTempDirectory("applet").toFile();
        File src = new File(codeBase, "demo/Hello.java");
        src.getParentFile().mkdirs();
        Files.writeString(src.toPath(), "package demo; public class Hello extends java.applet.Applet {"
            + " public String getAppletInfo() { return \"hello\"; } }");
        // The system compiler returns 0 on success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", codeBase.getPath(), src.getPath()));
        // The JAR carries the same class bytes, so the archive test can still load Hello after the
        // loose file is moved away.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(codeBase, "hello.jar")))) {
            jar.putNextEntry(new JarEntry("demo/Hello.class"));
            jar.write(Files.readAllBytes(new File(codeBase, "demo/Hello.class").toPath()));
            jar.putNextEntry(new JarEntry("demo/greeting.txt"));
            jar.write("hi".getBytes());
        }
    }

    @Test
    public void loadsAppletFromCodeBaseByClassOrFileName() throws Exception {
        AppletClassLoader loader = new AppletClassLoader(codeBase.toURI().toURL());
        Class c = loader.loadCode("demo.Hello");
        assertSame(loader, c.getClassLoader());
        assertEquals("hello", ((Applet) c.getDeclaredConstructor().newInstance()).getAppletInfo());
        // A slash path with a .class suffix names the same class, and the loader returns the
        // already defined Class instead of defining it again.
        assertSame(c, loader.loadCode("demo/Hello.class"));
        assertSame(c, loader.loadClass("demo.Hello"));
    }

    @Test
    public void loadsAppletAndResourcesFromArchive() throws Exception {
        AppletClassLoader loader = new AppletClassLoader(codeBase.toURI().toURL());
        File loose = new File(codeBase, "demo/Hello.class");
        File moved = new File(codeBase, "Hello.moved");
        // Moving the loose class out of the code base makes the next load come from the JAR.
        assertEquals(true, loose.renameTo(moved));
        try {
            loader.getResourceLoader().loadJar(loader.getCodeBase(), "hello.jar");
            assertSame(loader, loader.loadCode("demo.Hello").getClassLoader());
            try (InputStream in = loader.getResourceAsStream("demo/greeting.txt")) {
                assertEquals("hi", new String(in.readAllBytes()));
            }
        } finally {
            // Puts the loose file back for the other tests, which JUnit may run in any order.
            moved.renameTo(loose);
        }
    }

    @Test
    public void systemClassesComeFirstAndMissingClassesGiveNull() throws Exception {
        AppletClassLoader loader = new AppletClassLoader(codeBase.toURI().toURL());
        // A system class name resolves to the system's own class, not a code-base copy.
        assertSame(String.class, loader.loadCode("java.lang.String"));
        // An unknown class yields null rather than an exception.
        assertNull(loader.loadCode("demo.Missing"));
    }
}
