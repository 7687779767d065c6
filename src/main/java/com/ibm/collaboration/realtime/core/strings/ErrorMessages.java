/*
 * Holds error message templates as public static strings that NLS fills from the errors bundle on
 * class load; ServiceHub binds noServiceFound to type, protocol and implementation.
 */
package com.ibm.collaboration.realtime.core.strings;

import org.eclipse.osgi.util.NLS;

public class ErrorMessages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.core.strings.errors"; //$NON-NLS-1$

    public static String noServiceFound;
    public static String multipleDefaultServices;
    public static String multipleServicesNoDefault;
    public static String failedToLoadService;

    static {
        NLS.initializeMessages(BUNDLE_NAME, ErrorMessages.class);
    }

    private ErrorMessages() {}
}
