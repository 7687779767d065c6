package com.ibm.workplace.noteswc;

import com.ibm.workplace.util.ResourceBundleHelper;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The central place to hold an Notes WebClient specific logger instance.
 */
public class NotesWcLogger {

    /**
     * The logger is bound to the noteswc resource bundle; the resource string lookups below read
     * their text from it.
     */
    private static final Logger _logger = Logger.getLogger(
            NotesWcLogger.class.getPackage().getName(),
            "com.ibm.workplace.noteswc.noteswc");

    // No instances
    private NotesWcLogger() {
    }

    /**
     * Returns the common logger for the NotesWc plug-in layer.
     * 
     * @return the logger
     */
    public static final Logger get() {
        return _logger;
    }

    public static String getResourceString(String key) {
        ResourceBundle bundle = NotesWcLogger.get().getResourceBundle();
        try {
            // With no bundle, or a missing key, the key itself is returned, so callers always get
            // a non-null string.
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            // fall back to the key itself
        }
        return key;
    }
    
    /**
     * Returns a resource bundle string for the specified key. If the
     * lookup fails, the plain resource string for the key is returned.
     * If the resource bundle has values of the form "blah {0} blah", then
     * placeholderValue fills in that slot.
     * 
     * @param key
     * @param placeholderValue
     *            Parameter to use if the bundle has a placeholder in it
     * @return the resource bundle String for the key.
     */
    public static String getResourceString(String key, String placeholderValue) {
        String ret = null;
        try {
            // Any failure, including formatting, is logged and falls back to the one-argument
            // lookup, which drops placeholderValue.
            ResourceBundleHelper rbHelper = new ResourceBundleHelper(NotesWcLogger.get().getResourceBundle());
            ret = rbHelper.getString(key, placeholderValue);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, NotesWcLogger.getResourceString("err.notes.plugin.resourcestring.exception"), e);
            ret = NotesWcLogger.getResourceString(key);
        }

        return ret;
    }
}
