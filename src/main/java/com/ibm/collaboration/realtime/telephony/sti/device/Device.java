package com.ibm.collaboration.realtime.telephony.sti.device;

/**
 * An instance of this class identifies a single Communications Device.
 */

public interface Device {
	
	/**
	 * Type values are compared with equals, so case and spelling must match the stored type
	 * exactly.
	 */
	public static final String TYPE_QUEUE = "QUEUE";
	public static final String TYPE_VOICEMAIL = "VOICEMAIL";
	public static final String TYPE_VIRTUAL = "VIRTUAL";   // on-the-spot devices are of type=VIRTUAL
	public static final String TYPE_PHONE = "PHONE";   // standard devices are of type=PHONE
	
	//Label definitions
	public static final String LABEL_COMPUTER = "Computer";
	public static final String LABEL_QUEUE = "Queue";
	public static final String LABEL_DESKPHONE = "***SUTDESKPHONE***";
	
	/**
	 * These are the values CallTarget documents for its type.
	 */
	public static final String TARGET_SINGLE = "SINGLE_DEVICE";
	public static final String TARGET_LIST = "NAMED_DEVICE_LIST";
	
	/**
	 * Zero is the timeout a device gets when none is set or the stream carries none.
	 */
	public static final int DEFAULT_RNA_TIMEOUT = 0;
	
	/*
	 * Returns the name of the device
	 * 
	 * @return Returns the name of the device
	 */
	String getName();
	/*
	 * Returns the number of the device
	 * 
	 * @return Returns the number of the device
	 */
	String getNumber();
	
	/*
	 * Returns the ringNoAnswerTimeout of the device
	 * 
	 * @return Returns the ringNoAnswerTimeout of the device
	 */
	int getRingNoAnswerTimeout();
	/*
	 * Returns whether or not the device is on the deviceList that is assigned to the user right now.
	 * 
	 * @return Returns whether or not the device is on the deviceList that is assigned to the user right now.

	 */
	boolean isAssigned();
	
	/*
	 * Returns whether a device is a voicemail device the user can call
	 * 
	 * @return Returns whether a device is a voicemail device the user can call
	 */
	boolean isVoicemail();
	/**
	 *  Returns whether a device is a ACD extension the user can pass as the destination for a telecom.dial request
	 * @return Returns whether a device is a ACD extension the user can pass as the destination for a telecom.dial request
	 */
	boolean isQueue();
	/**
	 * Returns whether a device is a preferred device the user can call
	 * @return Returns whether a device is a preferred device the user can call
	 */
	boolean isPreferred();
	/**
	 * Returns whether a device is a ONS device.
	 * @return Returns whether a device is a ONS device.
	 */
	boolean isONS();
	
	/**
	 * Returns a true if the device is a CSS.
	 * @return Returns a true if the device is a CSS.
	 */
	boolean isSoftphone();
	
	/*
	 * Returns the id of the device.
	 * 
	 * @return Returns the id of the device
	 */
	String getId();		
	
	/***
	 * Returns the number to display for the device.
	 * @return the number to display for the device.
	 */
	String getDisplayNumber();
	
	
}
