/*
 * Call-in text that its holder can read and replace.
 */
package com.ibm.collaboration.realtime.telephony.internal.provider;

public interface CallInInfo {
	String getText();
	void setText(String text);
}
