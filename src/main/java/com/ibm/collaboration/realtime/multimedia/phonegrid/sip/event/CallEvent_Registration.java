package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event;

public class CallEvent_Registration extends CallEvent {
	
	/**
	 * Values for setResult. Because result starts at Result_Failed, an event whose result is never
	 * set reads as failed.
	 */
	public static final int Result_Failed    = 0;
	public static final int Result_Successed = 1;
	
	/**
	 * -1 marks an expire time that was never set. The setter takes any int, and the three strings
	 * stay null until set.
	 */
	private int expireTime = -1;
	private String proxyServerAddress = null;
	private String requestURI = null;
	private String deviceURI = null;
	private int result = Result_Failed;
	
	public CallEvent_Registration() {
		super.setEventType(CallEvent.CallEvent_Registration);
	}
	
	/**
	 * @param proxyServerAddress The proxyServerAddress to set.
	 */
	public void setProxyServerAddress(String proxyServerAddress) {
		this.proxyServerAddress = proxyServerAddress;
	}
	
	/**
	 * @return Returns the proxyServerAddress.
	 */
	public String getProxyServerAddress() {
		return proxyServerAddress;
	}
	
	/**
	 * @param expireTime The expireTime to set.
	 */
	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}
	
	/**
	 * @return Returns the expireTime.
	 */
	public int getExpireTime() {
		return expireTime;
	}
	
	/**
	 * @param requestURI The requestURI to set.
	 */
	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
	}
	
	/**
	 * @return Returns the requestURI.
	 */
	public String getRequestURI() {
		return requestURI;
	}
	
	public int getResult() {
		return this.result;
	}
	
	public void setResult(int result) {
		this.result = result;
	}
	
	public String getDeviceURI() {
		return deviceURI;
	}
	
	public void setDeviceURI(String deviceURI) {
		this.deviceURI = deviceURI;
	}
	
}
