package com.ibm.collaboration.realtime.telephony.service;

/**
 * Names a call at a call service provider: the client's call id, the provider's own data for the
 * call, and the connection and community the call runs in.
 */
public class CallId {
	/**
	 * Only the id is fixed at construction. Provider data, connection, community and the two call
	 * kinds can be set later, so a CallId may exist before the provider knows them.
	 */
	private final String _id;
	private Object _providerData;
	private String _connectionId;
	private String _communityId;
	private boolean _isConferenceCall;
	private boolean _isTelephoneCall;

	public CallId(String id, Object providerData) {
		_id = id;
		_providerData = providerData;
	}

	public String getId() {
		return _id;
	}

	public Object getProviderData() {
		return _providerData;
	}

	public void setProviderData(Object providerData) {
		_providerData = providerData;
	}

	public String getConnectionId() {
		return _connectionId;
	}

	public void setConnectionId(String connectionId) {
		_connectionId = connectionId;
	}

	public String getCommunityId() {
		return _communityId;
	}

	public void setCommunityId(String communityId) {
		_communityId = communityId;
	}

	public boolean isConferenceCall() {
		return _isConferenceCall;
	}

	public void setIsConferenceCall(boolean isConferenceCall) {
		_isConferenceCall = isConferenceCall;
	}

	public boolean isTelephoneCall() {
		return _isTelephoneCall;
	}

	public void setIsTelephoneCall(boolean isTelephoneCall) {
		_isTelephoneCall = isTelephoneCall;
	}

	public String toString() {
		// Only the id and the connection show here; provider data and community are left out.
		return "CallId[" + _id + "," + _connectionId + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
