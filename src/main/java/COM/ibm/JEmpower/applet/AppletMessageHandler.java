package COM.ibm.JEmpower.applet;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized messages of one part of the applet host: a key is looked up as "baseKey.key" in the
 * AppletMessages bundle and its {0}, {1}, ... are filled from the arguments.
 */
class AppletMessageHandler {

    private static ResourceBundle rb = ResourceBundle.getBundle("COM.ibm.JEmpower.applet.AppletMessages");

    private final String baseKey;

    AppletMessageHandler(String baseKey) {
        this.baseKey = baseKey;
    }

    String getMessage(String key, Object... args) {
        String pattern;
        try {
            pattern = rb.getString(baseKey + "." + key);
        } catch (MissingResourceException e) {
            // A missing key yields the full key itself rather than an exception, so callers always
            // get some text.
            pattern = baseKey + "." + key;
        }
        // Without arguments the pattern is returned as is, so quotes and braces in it are not
        // treated as format syntax.
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }
}
