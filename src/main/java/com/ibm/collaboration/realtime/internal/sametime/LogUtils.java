package com.ibm.collaboration.realtime.internal.sametime;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtils {
	// cached value of the system property, valid once _checkedProperty is true
	private static boolean _logChatMessages = false;
	// seen property's value?
	private static boolean _checkedProperty = false;
	// to log messages being sent out
	public static final Logger LOGGER_CHAT_MSG_OUT = Logger
	.getLogger("st.chat.msg.out");
	// to log messages being received
	public static final Logger LOGGER_CHAT_MSG_IN = Logger
	.getLogger("st.chat.msg.in");
	
	private static final String PROPERTY_LOG_CHAT_MESSAGES = "sametime.logChatMessages";
	
	/**
	 * Reads the system property sametime.logChatMessages once and
	 * returns the cached value afterwards.
	 */
	
	public static boolean logChatMessages() {
		// The check and the set are not synchronized; a race only causes a repeated read of the
		// same property, which is harmless.
		if (!_checkedProperty){
			_logChatMessages = Boolean.getBoolean("sametime.logChatMessages");
			_checkedProperty = true;
		}
		return _logChatMessages;
	}

	/** Will log only if logger has exposed logging at level (finest).*/
	public static boolean logChatMessagesOut() {
		// The logger level is tested first, so the property is not read while FINEST is off.
		return LOGGER_CHAT_MSG_OUT.isLoggable(Level.FINEST) && logChatMessages();
	}
		
	/** Will log only if logger has exposed logging at level (finest). */
	public static boolean logChatMessagesIn() {
		return LOGGER_CHAT_MSG_IN.isLoggable(Level.FINEST) && logChatMessages();
	}
	
	public static String formatBytes(byte[] bytes) {
		StringBuilder sb = new StringBuilder("");
		if (bytes == null) {
			sb.append("Bytes are null");
		} else {
			sb.append("Bytes length = " + bytes.length + " :: Bytes Data = ");
			// Up to 50 bytes are printed in full; longer arrays show the first 25 and last 25
			// around a marker, e.g. 60 bytes prints indexes 0-24 and 35-59.
			if (bytes.length <= 50) {
				for (int i=0; i<bytes.length; i++) {
					sb.append(formatByte(bytes[i]));
					sb.append(" ");
				}
			} else {
				for (int i=0; i<25; i++) {
					sb.append(formatByte(bytes[i]));
					sb.append(" ");
				}
				sb.append(" <....> ");
				for (int i=bytes.length-25; i<bytes.length; i++) {
					sb.append(formatByte(bytes[i]));
					sb.append(" ");
				}				
			}
		}
		return sb.toString();
	}
	
	private static String formatByte(byte b) {
		// Masking with 0xFF treats the byte as unsigned, so -1 prints as "ff" instead of a
		// sign-extended value; a single digit is padded, so 10 gives "0a".
		String s = Integer.toHexString(b & 0xFF);
		if (s.length() < 2) {
			s = "0" + s;
		}
		return s;
	}
	
}
