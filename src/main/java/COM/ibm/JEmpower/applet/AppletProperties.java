package COM.ibm.JEmpower.applet;

import java.util.Properties;

/**
 * The system properties the applet host runs with: the JVM's own, those of JavaNotes.properties,
 * the properties applets may read ("NAME.applet=true", see AppletSecurity), and the package of the
 * notes: URL handler.
 */
class AppletProperties extends Properties {

    private static final String[] APPLET_VISIBLE = { "java.version", "java.vendor", "java.vendor.url",
        "java.class.version", "os.name", "os.version", "os.arch", "file.separator", "path.separator",
        "line.separator" };

    AppletProperties() {
        putAll(System.getProperties());
        for (int i = 0; i < APPLET_VISIBLE.length; i++) {
            put(APPLET_VISIBLE[i] + ".applet", "true");
        }
        // Added after the applet flags, so JavaNotes.properties can override both them and the
        // JVM's own values.
        putAll(AppletGroup.JavaNotesProperties);
        String pkgs = getProperty("java.protocol.handler.pkgs");
        // Appends this package to any handler packages already set, so the notes: handler is found
        // without dropping the others.
        put("java.protocol.handler.pkgs", pkgs == null ? "COM.ibm.JEmpower.applet" : pkgs + "|COM.ibm.JEmpower.applet");
    }
}
