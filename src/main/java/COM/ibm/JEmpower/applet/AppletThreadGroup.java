package COM.ibm.JEmpower.applet;

/**
 * The thread group the threads of the applets of one code base run in.
 */
class AppletThreadGroup extends ThreadGroup {

    AppletThreadGroup(String name) {
        // Its parent is the thread group of the thread that creates it.
        super(name);
    }
}
