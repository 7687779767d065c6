/*
 * Exposes log message texts as public static String fields. The static initializer passes this
 * class to Eclipse NLS, which loads the properties bundle named by BUNDLE_NAME and fills each
 * field whose name matches a bundle key.
 */
package com.ibm.rtc.web.core.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.rtc.web.core.strings.logmessages"; //$NON-NLS-1$
	
	/**
	 * Each field name must match a key in the bundle for NLS to assign it a message.
	 */
	public static String err_PROBLEM_VERIFYING_TOKEN;
	public static String err_VERIFY_TOKEN_RESPONSE;
	public static String err_INTERRUPTED_EXCEPTION;
	public static String err_CONNECTION_EXCEPTION;
	public static String err_REQUEST_EXECUTE_FAILURE;
	public static String err_METHOD_URI;
	public static String err_METHOD_STATUS;
	public static String err_BODY_FAILURE;
	public static String err_REQUEST_HEADERS_SENT;
	public static String err_RESPONSE_HEADERS;
	public static String err_LTPA_TTL;
	public static String err_LOGIN_EXCEPTION;
	public static String err_LOGIN_FAILURE;
	public static String err_TOKEN_VERIFY_FAILED;
	
	public static String warning_POST_UPDATE_FAILURE;
	public static String warning_JOIN_UPDATE_FAILURE;
	public static String warning_JSON_PARSE_ERROR;
	public static String warning_EXEC_METHOD_EXC;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
	
	/**
	 * The private constructor blocks instances, so callers use only the static fields.
	 */
	private LogMessages() {}
	
}
