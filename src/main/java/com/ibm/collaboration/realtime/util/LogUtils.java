package com.ibm.collaboration.realtime.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * LogUtils controls logging of chat messages. It also has a
 * convenience method to log bytes. To log bytes it supports limiting the number
 * of bytes formatted and getting the byte[] data in their two digit hex format.
 *
 */
public class LogUtils {

	private static boolean _logChatMessages = false;

	/** 
	 * Loggers for sent and received chat messages.
	 */
	public static final Logger LOGGER_CHAT_MSG_OUT = Logger.getLogger("st.chat.msg.out"); //$NON-NLS-1$
	public static final Logger LOGGER_CHAT_MSG_IN = Logger.getLogger("st.chat.msg.in"); //$NON-NLS-1$

	public static boolean logChatMessages() {
		return _logChatMessages;
	}

	public static void setLogChatMessages(boolean logChatMessages) {
		_logChatMessages = logChatMessages;
		return;
	}

	/**
	 * Can be used to control logging for sent chat messages.
	 */
	public static boolean logChatMessagesOut() {
		// Chat messages are logged only when both the runtime flag is set and the logger is
		// enabled at FINEST.
		if(LOGGER_CHAT_MSG_OUT.isLoggable(Level.FINEST) && logChatMessages())
			return true;
		return false;
	}

	/** Can be used to control logging for received chat messages. */
	public static boolean logChatMessagesIn() {
		if(LOGGER_CHAT_MSG_IN.isLoggable(Level.FINEST) && logChatMessages())
			return true;
		return false;
	}

	/**
	 * The bytes are formatted into a string and returned.
	 *
	 * @param bytes of byte array that need to be formatted.
	 * @return a string representing the bytes in hex format
	 */
	@SuppressWarnings("boxing")
	public static String formatBytes(byte[] bytes) {
		StringBuffer mesgBuf = new StringBuffer(""); //$NON-NLS-1$
		if(bytes != null) {
			mesgBuf.append("Bytes length = " + bytes.length + " :: Bytes Data = "); //$NON-NLS-1$ //$NON-NLS-2$
			// Up to 50 bytes are shown in full; longer arrays show the first 25 and last 25 around
			// a marker, so 60 bytes print 50 values.
			if(bytes.length <= 50) {
				for(int j = 0; j < bytes.length; j++) {
					mesgBuf.append(formatByte(bytes[j]));
					mesgBuf.append(" "); //$NON-NLS-1$
				}
			}
			else {
				for(int j = 0; j < 25; j++) {
					mesgBuf.append(formatByte(bytes[j]));
					mesgBuf.append(" "); //$NON-NLS-1$
				}
				mesgBuf.append(" <....> "); //$NON-NLS-1$
				for(int j = (bytes.length - 25); j < bytes.length; j++) {
					mesgBuf.append(formatByte(bytes[j]));
					mesgBuf.append(" "); //$NON-NLS-1$
				}
			}
		}
		else {
			mesgBuf.append("Bytes are null");
		}
		return mesgBuf.toString();
	}

	/**
	 * Format the bytes in a hex 2 digit string.
	 *
	 * @param b is the input byte
	 * @return a string, where the the byte b is represented in hex format
	 */
	private static String formatByte(byte b) {
		// Masking with 0xFF keeps negative bytes positive, so -1 prints "ff" and not "ffffffff"; 5
		// is padded to "05".
		String s = Integer.toHexString((b & 0xFF));
		if(s.length() < 2) {
			s = "0" + s; //$NON-NLS-1$
		}
		return s;
	}
}
