/*
 * Holds the target and the transferor of an incoming transfer. The target passes through
 * STIUtil.contractNumber once at construction, while the transferor is set later and stays null
 * until then.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

public class IncomingTransferCallData {
	private String _transferorUri;
	private final String _transferTargetUri;

	public IncomingTransferCallData(String transferToUri) {
		_transferTargetUri = STIUtil.contractNumber(transferToUri);
	}
	
	public void setTransferorUri(String transferorUri) {
		_transferorUri = transferorUri;
	}
	
	public String getTransferorUri() {
		return _transferorUri;
	}
	
	public String getTransferTargetUri() {
		return _transferTargetUri;
	}
	
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append("IncomingTransferCallData [");
		sb.append("transferorUri:").append(_transferorUri);
		sb.append(" transferTargetUri:").append(_transferTargetUri);
		sb.append("]");
		return sb.toString();
	}
	
	
}
