/*
 * Declares two no-argument callbacks, returning nothing, that every implementer must provide.
 */
package com.ibm.rtc.web.utils;

public interface IAdvancedLicense {
	public void licenseCheckComplete();
	
	public void licenseCheckError();
}
