package COM.ibm.JEmpower.applet;

/**
 * A security check refused for an applet (or JavaScript) caller.
 */
class AppletSecurityException extends SecurityException {

    /**
     * The message reaches the caller as given; it is not localized.
     */
    AppletSecurityException(String msg) {
        super(msg);
    }
}
