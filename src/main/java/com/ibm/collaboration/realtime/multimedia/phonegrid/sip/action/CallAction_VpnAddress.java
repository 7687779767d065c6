package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

/**
 * Carries the proxy address typed by the user; it stays null until it is set.
 */
public class CallAction_VpnAddress extends CallAction {

	/**
	 * This class is used for handling VPN IP address dialog from UI'S side
	 * proxyAddress. Address of the proxy server.
	 */
	private String proxyServerAddress = null;

	public CallAction_VpnAddress() {
		super();
		setActionType(CallAction_VpnAddress);
	}

	public String getProxyServerAddress() {
		return proxyServerAddress;
	}

	public void setProxyServerAddress(String proxyServerAddress) {
		this.proxyServerAddress = proxyServerAddress;
	}

}
