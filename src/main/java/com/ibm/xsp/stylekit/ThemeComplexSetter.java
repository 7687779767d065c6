package com.ibm.xsp.stylekit;

/**
 * Sets a theme value on a kind of object (the target container) through a named property or
 * method, or itself when reflection is prevented.
 */
public interface ThemeComplexSetter {

    Class<?> getTargetContainerClass();

    String getTargetPropertyName();

    String getMethodName();

    Class<?> getMethodParameterClass();

    boolean isCheckForNull();

    boolean isPreventReflection();

    /**
     * Called when reflection is prevented, in place of the named property or method.
     */
    void setPropertyValue(Object targetContainer, Object value);
}
