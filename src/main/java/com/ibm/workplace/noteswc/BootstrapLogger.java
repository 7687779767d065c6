package com.ibm.workplace.noteswc;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides an interface into the standard Notes logging facilities
 * from within Eclipse.
 */
public class BootstrapLogger {

  private static final String PKG = BootstrapLogger.class.getPackage().getName();
  /**
   * The bundle base name is the package plus its last segment, for example
   * "com.ibm.workplace.noteswc.noteswc".
   */
  private static final String LOG_RB = PKG + "." + PKG.substring(PKG.lastIndexOf('.') + 1);
  // Severity levels as passed in from the Notes native code.
  private static final int FINEST = 0x12c;
  private static final int FINER = 0x190;
  private static final int FINE = 0x1f4;
  private static final int CONFIG = 0x2bc;
  private static final int INFO = 0x320;
  private static final int WARNING = 0x384;
  private static final int SEVERE = 0x3e8;

  private static final Logger _logger = Logger.getLogger(PKG, LOG_RB);

  /**
   * Get the logger used throughout the Notes workplace components.
   * 
   * @return the logger
   */
  public static final Logger get() {
    return _logger;
  }

  public static String getResourceString(String key) {
    ResourceBundle bundle = BootstrapLogger.get().getResourceBundle();
    try {
      // If there is no bundle or the key is missing, the key itself is returned, so callers always
      // get a non-null string for a non-null key.
      return bundle != null ? bundle.getString(key) : key;
    } catch (MissingResourceException e) {
      return key;
    }
  }

  /**
   * Called from native code with one of the severity constants above. Any other value is logged at
   * INFO.
   */
  public static void logFromJNI(String toLog, int severity) {

    // Map Notes severity levels to java Logger
    Level logLevel = Level.INFO;

    switch (severity) {
      case FINEST:
        logLevel = Level.FINEST;
        break;
      case FINER:
        logLevel = Level.FINER;
        break;
      case FINE:
        logLevel = Level.FINE;
        break;
      case CONFIG:
        logLevel = Level.CONFIG;
        break;
      case INFO:
        logLevel = Level.INFO;
        break;
      case WARNING:
        logLevel = Level.WARNING;
        break;
      case SEVERE:
        logLevel = Level.SEVERE;
        break;
      default:
        logLevel = Level.INFO;
    }

    if (_logger != null && _logger.isLoggable(logLevel)) {
      _logger.log(logLevel, toLog);
    }
  }

}
