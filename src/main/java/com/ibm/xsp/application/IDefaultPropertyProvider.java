package com.ibm.xsp.application;

import java.util.Properties;

/**
 * Implemented by the classes interested in providing some default
 * properties.
 */
public interface IDefaultPropertyProvider {

    /**
     * Fill some default properties in the input properties.
     * @param properties
     */
    void fillProperties(Properties properties);
}
