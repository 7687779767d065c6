/*
 * Each createBootStrap call returns a new CLBootStrap; the class cannot be instantiated.
 */
package com.ibm.xsp.config;

public class BootStrapFactory {

    private BootStrapFactory() {

    }

    public static BootStrap createBootStrap() {

        return new CLBootStrap();
    }
}
