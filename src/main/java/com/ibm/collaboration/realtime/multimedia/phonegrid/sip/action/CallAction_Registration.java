package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

/**
 * Registration request toward the proxy; all addresses default to null and must be filled in by
 * the caller.
 */
public class CallAction_Registration extends CallAction {
	// possible results of VPN registration, as for now only 0/1
	public static final int	Result_Failed		= 0;

	public static final int	Result_Successed	= 1;

	// expire time of registration. <0 - means The entry will expire on the
	// default expire-time
	private int				expireTime			= -1;

	// address of the proxy server
	private String			proxyServerAddress	= null;

	// SIP URI of the associated device.
	private String			requestURI			= null;

	// SIP AOR of the VoIP account - normally that AOR, that required for a
	// successful VPN authentication
	private String			deviceURI			= null;

	public CallAction_Registration() {
		super();
		setActionType(CallAction_Registration);
	}

	/**
	 * @param proxyServerAddress
	 *            the proxyServerAddress to set
	 */
	public void setProxyServerAddress(String proxyServerAddress) {
		this.proxyServerAddress = proxyServerAddress;
	}

	/**
	 * @return the proxyServerAddress
	 */
	public String getProxyServerAddress() {
		return proxyServerAddress;
	}

	/**
	 * @param expireTime
	 *            the expireTime to set
	 */
	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}

	/**
	 * @return the expireTime
	 */
	public int getExpireTime() {
		return expireTime;
	}

	/**
	 * @param requestURI
	 *            the requestURI to set
	 */
	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
	}

	/**
	 * @return the requestURI
	 */
	public String getRequestURI() {
		return requestURI;
	}

	public String getDeviceURI() {
		return deviceURI;
	}

	public void setDeviceURI(String deviceURI) {
		this.deviceURI = deviceURI;
	}

}
