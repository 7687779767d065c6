/*
 * Stores and reads a session id in the current request's attribute map under a fixed key, so the
 * id is visible only for that request.
 */
package com.ibm.xsp.util;

import com.ibm.xsp.core.ResourceHandler;

import javax.faces.context.FacesContext;

/*
	Session utilities
*/

public class SessionUtil {

	private static final String SESSION_ID = "com.ibm.xsp.SESSION_ID";

	private SessionUtil() 	{ 
	}

	public static void setSessionId(FacesContext context, String sessionId) {
		if (context == null || sessionId == null) {
			throw new NullPointerException();
		}
		context.getExternalContext().getRequestMap().put(SESSION_ID, sessionId);
	}

	public static String getSessionId(FacesContext context) {
		if (context == null) {
			throw new NullPointerException();
		}
		Object sessionId = context.getExternalContext().getRequestMap().get(SESSION_ID);
		// Anything other than a String, including no value at all, raises an IllegalStateException
		// with a localized message.
		if (sessionId instanceof String) {
			return sessionId.toString();
		} else {
			String s = ResourceHandler.getString("SessionUtil.SessionIDhasnotbeensetbythecontai");
			throw new IllegalStateException(s);
		}
	}
}
