/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino.util;

/** The operating system the back end runs on. */
public class Platform {

    public static String getName() {
        return System.getProperty("os.name");
    }

    /** The file name of a native library on this system, such as "libnotes.so". */
    public static String getLibName(String name) {
        return System.mapLibraryName(name);
    }
}
