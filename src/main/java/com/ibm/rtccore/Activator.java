/*
 * Holds the plug-in identifier as a shared string constant.
 */
package com.ibm.rtccore;

public class Activator{
	public static final String PLUGIN_ID = "com.ibm.rtc.web.core";
}
