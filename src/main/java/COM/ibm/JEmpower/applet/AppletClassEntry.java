package COM.ibm.JEmpower.applet;

/**
 * Bytes of a class handed to AppletClassLoader.defineClassFromBytes, kept until the class is defined.
 */
class AppletClassEntry {

    byte[] classBuf;
    int start;
    int len;
    String name;
    /**
     * Set by AppletResourceLoader.loadJar from the archive entry's certificates after the class is
     * defined.
     */
    Object[] signers;

    AppletClassEntry(byte[] classBuf, int start, int len, String name) {
        this.classBuf = classBuf;
        this.start = start;
        this.len = len;
        this.name = name;
    }
}
