package COM.ibm.JEmpower.applet;

import java.io.IOException;

/**
 * An IOException whose message is a localized applet-host message with one argument.
 */
class AppletIOException extends IOException {

    /**
     * A key is looked up as "appletioexception.KEY"; a missing key shows as that text.
     */
    private static AppletMessageHandler amh = new AppletMessageHandler("appletioexception");

    AppletIOException(String key, Object arg) {
        super(amh.getMessage(key, arg));
    }
}
