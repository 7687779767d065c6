package com.ibm.commons;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;

import com.ibm.commons.util.StringUtil;

/**
 * The platform the runtime runs on: its name, settings, log and global resources. The plain
 * platform reads its settings from the system properties and its global resources from the
 * folder named by the "com.ibm.commons.resources" system property (default: the working folder),
 * then from the class path. Hosts such as the mail client extend it.
 */
public class Platform {

    /**
     * Created on first use by getInstance unless a host installs its own first with setInstance.
     */
    private static Platform instance;

    public static synchronized Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    /** Makes platform the one the runtime runs on: a host such as the mail client installs its own. */
    public static synchronized void setInstance(Platform platform) {
        instance = platform;
    }

    public String getName() {
        return "Java";
    }

    public boolean isPlatform(String name) {
        // The name is compared without regard to case, so "java" matches.
        return StringUtil.equalsIgnoreCase(name, getName());
    }

    /** True when running inside the Eclipse platform (an OSGi framework is present). */
    public boolean isEclipseBased() {
        try {
            // Looked up by reflection so this class loads without Eclipse; any failure, including
            // a missing class, counts as not Eclipse.
            return Class.forName("org.eclipse.core.runtime.Platform").getMethod("isRunning").invoke(null) == Boolean.TRUE;
        } catch (Throwable t) {
            return false;
        }
    }

    public String getProperty(String name) {
        return System.getProperty(name);
    }

    /** A feature is enabled when its property is set to a true value. */
    public boolean isFeatureEnabled(String feature) {
        return StringUtil.isTrueValue(getProperty(feature));
    }

    public PrintStream getOutputStream() {
        return System.out;
    }

    public void log(String message) {
        System.err.println(message);
    }

    public void log(String message, Object... params) {
        log(StringUtil.format(message, params));
    }

    public void log(Throwable t) {
        t.printStackTrace(System.err);
    }

    /** The file of a global resource, or null when there is no such file. */
    public File getGlobalResourceFile(String path) {
        // With the property unset the working folder is the root; '/' in the path becomes the
        // local separator.
        String root = System.getProperty("com.ibm.commons.resources", System.getProperty("user.dir"));
        File f = new File(root, path.replace('/', File.separatorChar));
        // A folder or a missing file gives null, so getGlobalResource goes on to the class path.
        return f.isFile() ? f : null;
    }

    /** A global resource read from its file or else from the class path; null when missing. */
    public InputStream getGlobalResource(String path) {
        File f = getGlobalResourceFile(path);
        if (f != null) {
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                // fall back to the class path
            }
        }
        // Class loader resource names take no leading '/', so "/a/b.txt" is looked up as
        // "a/b.txt".
        return Platform.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
    }
}
