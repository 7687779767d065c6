package COM.ibm.JEmpower.applet;

import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Resources of the applets of one class loader: the entries of the archives named by the "archive"
 * parameter (classes go to the loader, the rest is kept here), else files under the code base.
 */
public class AppletResourceLoader {

    static boolean debug = false;
    static boolean verboseResourceLoading = false;

    /** content type of every archive entry read, by entry name */
    private static Hashtable mimeHash = new Hashtable();

    private final AppletClassLoader loader;
    /**
     * Non-class entries of the archive by entry name; classes never go here.
     */
    private final Hashtable jarResources = new Hashtable();
    private URL inputJarUrl;
    private URL jarUrl;

    AppletResourceLoader(AppletClassLoader loader) {
        this.loader = loader;
    }

    static void reportMimeHashSize() {
        System.out.println("AppletResourceLoader mime hash size: " + mimeHash.size());
    }

    /** The archive as the applet named it, resolved against its code base (the code base if none). */
    URL getInputJarUrl() {
        return inputJarUrl != null ? inputJarUrl : loader.getCodeBase();
    }

    /** Where the archive was read from, after redirects (the code base if none). */
    URL getJARUrl() {
        return jarUrl != null ? jarUrl : loader.getCodeBase();
    }

    /**
     * Reads the whole archive once: each class is defined through the loader at once, and every
     * other entry is kept in memory. The URLs are recorded only after the stream opens, so a
     * failed connection leaves them unset.
     */
    void loadJar(URL codeBase, String jarFile) throws IOException {
        URL url = new URL(codeBase, jarFile);
        URLConnection conn = url.openConnection();
        conn.setAllowUserInteraction(false);
        JarInputStream jis = new JarInputStream(conn.getInputStream());
        inputJarUrl = url;
        // May differ from url once the connection has followed a redirect; jar: resource names are
        // built on this one.
        jarUrl = conn.getURL();
        try {
            JarEntry entry;
            while ((entry = jis.getNextJarEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Copies just the current entry; the jar stream stops at the entry's end.
                jis.transferTo(bos);
                byte[] bytes = bos.toByteArray();
                String name = entry.getName();
                if (verboseResourceLoading) {
                    System.out.println("AppletResourceLoader: " + jarFile + " holds " + name);
                }
                if (name.endsWith(".class")) {
                    // Strips ".class" (6 chars), e.g. "a/b/C.class" becomes "a.b.C".
                    String className = name.substring(0, name.length() - 6).replace('/', '.');
                    // An entry's certificates are only known once its data has been fully read,
                    // which transferTo has done.
                    loader.defineClassFromBytes(className, bytes, 0, bytes.length).signers = entry.getCertificates();
                } else {
                    jarResources.put(name, bytes);
                    String type = URLConnection.guessContentTypeFromName(name);
                    if (type != null) {
                        mimeHash.put(name, type);
                    }
                }
            }
        } finally {
            jis.close();
        }
    }

    /** The URL a resource is read from, as a string. */
    String getResourceAsName(String name) {
        // Archive entries are named as "jar:<archive>!/img/x.gif" on the redirected archive
        // location; any other name is resolved against the code base.
        try {
            if (jarResources.containsKey(name)) {
                return "jar:" + getJARUrl() + "!/" + name;
            }
            return new URL(loader.getCodeBase(), name).toString();
        } catch (IOException e) {
            return null;
        }
    }

    InputStream getResourceAsStream(String name) {
        // An archive entry wins over a file of the same name under the code base.
        byte[] bytes = (byte[]) jarResources.get(name);
        if (bytes != null) {
            // A new stream on each call, over the same kept bytes.
            return new ByteArrayInputStream(bytes);
        }
        try {
            return new URL(loader.getCodeBase(), name).openStream();
        } catch (IOException e) {
            if (debug) {
                System.err.println("AppletResourceLoader: no resource " + name + ": " + e);
            }
            // A missing or unreachable resource yields null, not an exception.
            return null;
        }
    }

    AudioClip getAudioClip(URL url) {
        return new AppletAudioClip(url);
    }

    Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    void dumpState(PrintStream ps, int indent) {
        AppletGroup.dumpLine(ps, indent, "archive = " + inputJarUrl);
        AppletGroup.dumpLine(ps, indent, "archive resources = " + jarResources.size());
    }
}
