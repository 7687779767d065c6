/*
 * A service event that adds a string error code, severity and details, plus an Exception object.
 */
package com.ibm.collaboration.realtime.telephony.event;

public interface ServiceErrorEvent extends ServiceEvent {
	String getErrorCode();
	void setErrorCode(String errorCode);
	String getSeverity();
	void setSeverity(String severity);
	String getDetails();
	void setDetails(String details);
	Exception getException();
	void setException(Exception exception);
}
