/*
 * Resolves localized strings for the home page from a resource bundle named gettingstarted, found
 * in the same package as ResourceHandler. The bundle is loaded lazily on first use and cached in
 * static fields. Plain, formatted and logging lookups all end in getResourceBundleString, so a
 * missing bundle or key yields a visible !key! marker instead of an exception.
 */
package com.ibm.designer.domino.homepage;

import com.ibm.commons.util.StringUtil;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class HomePageResourceHandler
{
    /**
     * Cached bundle for UI strings; stays null until the first getString or getBundle call, and is
     * retried on later calls if loading failed.
     */
    private static ResourceBundle _resourceBundle;
    private static ResourceBundle _loggingResourceBundle;

    /**
     * Returns null when the bundle cannot be found, so each caller falls back to the !key! marker.
     */
    private static ResourceBundle getResourceBundle(String resourceBundleName) {
      try {
        return ResourceBundle.getBundle(
          buildResourcePath(resourceBundleName));
      } catch (MissingResourceException e) { }
      return null;
    }

    /**
     * Prefixes the name with ResourceHandler's package, so "gettingstarted" becomes
     * com.ibm.designer.domino.homepage.gettingstarted.
     */
    private static String buildResourcePath(String resourceBundleName)
    {
      String className = ResourceHandler.class.getName();
      int index = className.lastIndexOf('.');
      return className.substring(0, index + 1) + resourceBundleName;
    }

    public static String getString(String resourceId) {
      if (_resourceBundle == null) {
        _resourceBundle = getResourceBundle("gettingstarted");
      }
      return getResourceBundleString(_resourceBundle, resourceId);
    }

    public static ResourceBundle getBundle() {
      if (_resourceBundle == null) {
        _resourceBundle = getResourceBundle("gettingstarted");
      }
      return _resourceBundle;
    }

    public static String getLoggingString(String resourceId) {
      if (_loggingResourceBundle == null) {
        _loggingResourceBundle = getResourceBundle("gettingstarted");
      }
      return getResourceBundleString(_loggingResourceBundle, resourceId);
    }

    public static String getString(String resourceId, Object[] arguments) {
      return format(getString(resourceId), arguments);
    }

    /**
     * A malformed pattern is returned unformatted rather than throwing.
     */
    private static String format(String pattern, Object[] arguments) {
      try {
        return StringUtil.format(pattern, arguments);
      }
      catch (IllegalArgumentException e)
      {
      }
      return pattern;
    }

    /**
     * Ignores arguments and flags and returns the raw string.
     */
    public static String getString(String resourceId, Object[] arguments, int flags)
    {
      return getString(resourceId);
    }

    public static String getLoggingString(String resourceId, Object[] arguments) {
      return format(getLoggingString(resourceId), arguments);
    }

    public static String getLoggingString(String resourceId, Object[] arguments, int flags)
    {
      return getLoggingString(resourceId);
    }

    public static String getResourceBundleString(ResourceBundle rb, String resourceId) {
      if (rb != null) {
        try {
          return rb.getString(resourceId);
        } catch (MissingResourceException e) { }
      }
      // A missing bundle or key gives a marker such as "!title!".
      return "!" + resourceId + "!";
    }
}
