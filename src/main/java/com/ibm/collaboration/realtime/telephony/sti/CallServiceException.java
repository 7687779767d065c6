/*
 * Checked exception that carries an error code, a severity flag and optionally the call id it
 * concerns. The message goes to the superclass.
 */
package com.ibm.collaboration.realtime.telephony.sti;

public class CallServiceException extends Exception {

	int _errorCode;
	boolean _isSevere;
	String _message;
	String _callId;

    private static final long serialVersionUID = 4398611566574507112L;

	public CallServiceException() {
		super();
	}
	
	/**
	 * Sets only the code, so the message and call id stay null and the exception is marked not
	 * severe.
	 */
	public CallServiceException(int errorCode) {
		_errorCode = errorCode;
		_isSevere = false;
	}

	public CallServiceException(int errorCode, boolean isSevere, String message) {
		super(message);
		_errorCode = errorCode;
		_isSevere = isSevere;
	}

	/**
	 * Delegates to the three-argument constructor, then records which call failed.
	 */
	public CallServiceException(int errorCode, boolean isSevere, String message, String callId) {
		this(errorCode, isSevere, message);
		_callId = callId;
	}
	
	public int getErrorCode() {
		return _errorCode;
	}
	
	public boolean isSevere() {
		return _isSevere;
	}

	public String getCallId() {
		return _callId;
	}

}
