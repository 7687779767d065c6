package com.ibm.rtc.web.utils;

/**
 * Plain holder of the string handed to a window callback (see JSServiceBridge.callWindowCallback).
 */
class GenericParms
{
    /**
     * Null until a string is stored.
     */
    public String mStr = null;
}
