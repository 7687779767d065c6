package com.ibm.xsp.stylekit;

import java.io.InputStream;

/**
 * A source of themes, registered as a "com.ibm.xsp.stylekit.StyleKitFactory" service: it gives
 * the theme (or a fragment to merge into it) of a name at a level (application 2, global 0).
 */
public interface StyleKitFactory {

    InputStream getThemeAsStream(String themeName, int level);

    /**
     * A fragment is merged into the theme of the same name, not used alone.
     */
    InputStream getThemeFragmentAsStream(String themeName, int level);
}
