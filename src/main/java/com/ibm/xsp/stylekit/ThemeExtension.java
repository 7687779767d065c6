package com.ibm.xsp.stylekit;

import java.util.List;

/**
 * Adds complex types and setters that theme files may use, registered as a
 * "com.ibm.xsp.stylekit.ThemeExtension" service.
 */
public interface ThemeExtension {

    /**
     * Types and setters added to the ones theme files may already use.
     */
    List<ThemeComplexParser> getComplexParsers();

    List<ThemeComplexSetter> getComplexSetters();
}
