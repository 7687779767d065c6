/*
 * Describes one place where a call can be taken, such as a telephone, computer, video or voicemail
 * device. It is identified by a key and reached at an address URI.
 */
package com.ibm.collaboration.realtime.telephony;

public interface EndpointDescriptor {
	/**
	 * CallFactory gives a new descriptor either a random UUID key or a key passed in; there is no
	 * setter for it.
	 */
	String getKey();
	/**
	 * When this descriptor is set on CallFactory's options, this value is copied into their
	 * "addressUri" property.
	 */
	String getAddressUri();
	void setAddressUri(String addressUri);
	String getLabel();
	void setLabel(String label);
	String getDescription();
	void setDescription(String description);
	String getDisplayValue();
	void setDisplayValue(String displayValue);
	int getNoAnswerSeconds();
	void setNoAnswerSeconds(int seconds);
	boolean isAvailable();
	boolean isComputer();
	void setIsComputer(boolean computer);
	boolean isTelephone();
	void setIsTelephone(boolean telephone);
	boolean isUserDefined();
	void setIsUserDefined(boolean userDefined);
	boolean isVideoDevice();
	void setIsVideoDevice(boolean videoDevice);
	boolean isVoicemailDevice();
	void setIsVoicemailDevice(boolean voicemail);
	boolean isSametimeAvComputer();
	boolean isSutSoftphone();
}
