package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.telephony.sti.event.ConnectedEvent;

/**
 * Holds the address URIs of the first two participants connected to a call
 * that is being transferred.
 */
@Deprecated
public class TransferCallData
{
	private final String _callId;
	
	private String _addressURI1;
	
	private String _addressURI2;
	
	TransferCallData(final String callId)
	{
		_callId = callId;
	}
	
	/**
	 * Gets the call ID used by STI.
	 * @return the call ID.
	 */
	String getCallId()
	{
		return _callId;
	}
	
	/**
	 * A participant is connected to the call.
	 * @param event The event containing the participant's info.
	 */
	void handleConnectedEvent(final ConnectedEvent event)
	{
		if (_addressURI1 == null)
		{
			_addressURI1 = event.getAddressUri();
		}
		else if (_addressURI2 == null)
		{
			_addressURI2 = event.getAddressUri();
		}
	}
	
	/**
	 * Gets the transfer URI.
	 * @param sourceUri The participant from which the call is being transferred.
	 * @return The participant to which the call is being transferred.
	 */
	String getTransferUri(final String sourceUri)
	{
		// Any URI other than the first, including an unknown one, maps to the first. Either result
		// may be null if too few participants have connected yet.
		return sourceUri.equals(_addressURI1)
			? _addressURI2
			: _addressURI1;
	}
	
	@Override
	public String toString()
	{
		final StringBuffer result = new StringBuffer();
		
		result.append(super.toString())
			  .append("[");
		
		result.append("callId:")
			  .append(_callId);

		result.append(" addressURI1:")
			  .append(_addressURI1);
		
		result.append(" addressURI2:")
			  .append(_addressURI2);
		
		result.append("]");
		
		return result.toString();
	}
}
