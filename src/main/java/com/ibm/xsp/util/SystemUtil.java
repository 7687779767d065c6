package com.ibm.xsp.util;

import java.io.File;

/**
 * Folders of the runtime on this machine, under the JVM's temporary folder.
 */
public class SystemUtil {

    /**
     * java.io.tmpdir is read once, when the class loads; setting the property later does not move
     * these folders.
     */
    private static final File TEMP = new File(System.getProperty("java.io.tmpdir"));

    /** Where the file state manager writes the serialized views of each application. */
    public static final File DEFAULT_SERIALIZEDIR = new File(TEMP, "xspstate");

    /** Where uploaded files are stored while a request is processed. */
    public static final File DEFAULT_UPLOADDIR = new File(TEMP, "xspupload");
}
