package com.ibm.rtc.web.utils;

/** Keys of the connection properties handed to HTTPUtils.setConnectionProperties. */
public interface HTTPConnectivityConstants {

	/** The context root of the advanced server's authentication pages. */
	String AUTHENTICATION_CONTEXT = "authenticationContext"; //$NON-NLS-1$
}
