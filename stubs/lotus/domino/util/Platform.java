package lotus.domino.util;

/**
 * Stand-in for the mail back-end's platform helper: the operating system's name and the base name
 * of a native library on it.
 */
public class Platform {

    public static String getName() {
        return System.getProperty("os.name");
    }

    /** The name to give System.loadLibrary for the library "name"; the same on every platform here. */
    public static String getLibName(String name) {
        return name;
    }
}
