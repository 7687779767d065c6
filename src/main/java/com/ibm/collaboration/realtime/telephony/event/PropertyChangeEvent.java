/*
 * A call event naming one property and carrying its value, which may be any Object.
 */
package com.ibm.collaboration.realtime.telephony.event;

public interface PropertyChangeEvent extends CallEvent {
	String getPropertyName();
	void setPropertyName(String name);
	Object getPropertyValue();
	void setPropertyValue(Object value);
}
