/*
 * Serves as the process entry point over a native library. The static block picks the library
 * name, fixed on Mac OS X and otherwise taken from Platform. main loads it, passes the group
 * option and applet arguments to AppletGroup.init, then runs the native dispatchMessage with the
 * start key. The native pRunServerLoopInPrimordial decides whether that loop runs on the calling
 * thread or on a new thread.
 */
package COM.ibm.JEmpower.applet;

import lotus.domino.util.Platform;

public class JEmpower implements Runnable {

    static int debugLevel = 0;
    public static String dllname;
    public static boolean MacOS = false;
    private static String osname;

    static {
        osname = System.getProperty("os.name");
        /** Used to load the dll */
        if (Platform.getName().equalsIgnoreCase("Mac OS X")) {
            MacOS = true; /* for use in other parts of the code */
        }
        if (MacOS)
            dllname = "mjempower";
        else
            dllname = Platform.getLibName("jemp");
    }

    /**
     * Parsed from the first argument and handed unchanged to dispatchMessage.
     */
    int startKey;

    private JEmpower(int startKey) {
        this.startKey = startKey;
    }

    public native static boolean removeFromWindowList(java.awt.Window w);
    public native static void dispatchMessage(int startKey);
    public native static Object execute(Object oTarget, String methodName, Object oArgs);
    static native boolean pRunServerLoopInPrimordial();

    /**
     * Locking System.err keeps one trace's lines together among callers of this method.
     */
    static void printStackTrace(Throwable t) {
        synchronized (System.err) {
            t.printStackTrace(System.err);
        }
    }

    public void run() {
        dispatchMessage(startKey);
    }

    /**
     * Uses "0" as the start key, with no group option or applets.
     */
    public static void main() {
        String[] args = { "0" };
        main(args);
    }

    public static void main(String[] args) {
        JEmpower jemp = null;
        try {
            String groupOpt = null;
            String[] applets = null;
            if (args.length == 0) {
                System.out.println("Syntax is blah blah blah blah...");
                return;
            }

            System.loadLibrary(dllname);
            // With args {"5","g","a","b"}: start key 5, group option "g", applets {"a","b"}. With
            // only one argument, both stay null.
            if (args.length > 1) {
                groupOpt = args[1];

                // remaining arguments are passed on to AppletGroup.init
                applets = new String[args.length - 2];
                for (int i = 2; i < args.length; i++)
                    applets[i - 2] = args[i];
            }
            AppletGroup.init(groupOpt, applets);
            jemp = new JEmpower(Integer.parseInt(args[0]));
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        // The native answer chooses between running the dispatch loop inline, blocking main, and
        // starting a separate listener thread.
        if (pRunServerLoopInPrimordial())
          jemp.run();
        else
          (new Thread(jemp, "JEmpower listener")).start();
    }
}
