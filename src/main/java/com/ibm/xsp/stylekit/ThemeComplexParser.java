package com.ibm.xsp.stylekit;

/**
 * Reads a complex value of a theme file (an element of a type) into an object. When reflection is
 * prevented, it creates the object and reads and writes its properties itself.
 */
public interface ThemeComplexParser {

    /** The type name used in the theme files. */
    String getType();

    Class<?> getComplexClass();

    boolean isPreventReflection();

    /**
     * Used when reflection is prevented, in place of creating the object reflectively.
     */
    Object createInstance();

    boolean isHandledPropertyBase(String attrName);

    String getPropertyBaseValue(String attrName);

    /**
     * These two read and write properties of an instance when reflection is prevented.
     */
    Object getPropertyValue(Object instance, String attrName);

    void setPropertyValue(Object instance, String attrName, Object value);
}
