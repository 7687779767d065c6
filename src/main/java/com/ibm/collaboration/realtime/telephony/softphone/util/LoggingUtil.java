package com.ibm.collaboration.realtime.telephony.softphone.util;

import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Logger;

/** The soft phone's logger, and properties written for a log with their passwords hidden. */
public class LoggingUtil {
	public static final Logger LOGGER = Logger.getLogger("com.ibm.collaboration.realtime.telephony.softphone"); //$NON-NLS-1$

	/** "{key=value, ...}" in key order; a value whose key names a password shows as "****". */
	public static String getPropertiesAsString(Properties props) {
		if (props == null)
			return "null"; //$NON-NLS-1$
		StringBuilder sb = new StringBuilder("{"); //$NON-NLS-1$
		// The TreeSet sorts the keys, which must be mutually comparable (strings in properties
		// files).
		for (Iterator it = new TreeSet(props.keySet()).iterator(); it.hasNext();) {
			Object key = it.next();
			// The match ignores case and looks anywhere in the key. "SIP.Password" and
			// "passwordHint" are hidden; "pin" is shown.
			boolean secret = key.toString().toLowerCase().indexOf("password") >= 0; //$NON-NLS-1$
			sb.append(key).append('=').append(secret ? "****" : props.get(key)); //$NON-NLS-1$
			if (it.hasNext())
				sb.append(", "); //$NON-NLS-1$
		}
		return sb.append('}').toString();
	}
}
