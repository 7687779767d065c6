package com.ibm.collaboration.realtime.util;

/**
 * A container for String constants needed throughout Realtime Core.
 * All contants should have a brief description of the usage (including package(s)).
 */

public class CoreConstants {
    
    /**
     * The value is the same as the constant's name.
     */
    public static final String PRIVATE_SUBNET = "PRIVATE_SUBNET";

}
