package com.ibm.collaboration.realtime.telephony.sti;

/**
 * Parameters for placing a call. The call id and normalized address are set later, and the fields
 * are package-visible.
 */
public class CallData {

    String _preferredDeviceUri;
    String _calledAddressUri;
    String _callId;
    String _normalizedCalledAddressUri;
    /**
     * Defaults to false, meaning an ordinary call rather than a consult call.
     */
    boolean _isConsultation;

    public CallData(String preferredDeviceUri, String calledAddressUri) {
    	_preferredDeviceUri = preferredDeviceUri;
    	_calledAddressUri = calledAddressUri;
    }

	/**
	 * @return the preferredDeviceUri
	 */
	public String getPreferredDeviceUri() {
		return _preferredDeviceUri;
	}
	
	/**
	 * @return the calledAddressUri
	 */
	public String getCalledAddressUri() {
		return _calledAddressUri;
	}
	
	/**
	 * @return the call id
	 */
	public String getCallId() {
		return _callId;
	}
    
    /**
     * @param callId the call ID to be set
     */
    public void setCallId(String callId) {
    	_callId = callId;
    }


	/**
	 * @return normalizedCalledAddressUri
	 */
	public String getNormalizedCalledAddressUri() {
		return _normalizedCalledAddressUri;
	}

	/**
	 * @param a normalizedCalledAddress
	 */
	public void setNormalizedCalledAddressUri(String normalizedCalledAddressUri) {
		_normalizedCalledAddressUri = normalizedCalledAddressUri;
	}
	
	/**
	 * @return true if this is a consult call
	 */
	public boolean isConsultation() {
		return _isConsultation;
	}

	/**
	 * @param set to true if this is a consult call
	 */
	public void setIsConsultation(boolean isConsultation) {
		_isConsultation = isConsultation;
	}

}
