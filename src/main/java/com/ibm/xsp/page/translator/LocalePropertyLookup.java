package com.ibm.xsp.page.translator;

/**
 * The localized strings of a page for one locale, looked up by key.
 */
public interface LocalePropertyLookup {

    /** The string of the key, or null when this locale has none. */
    String getProperty(String key);
}
