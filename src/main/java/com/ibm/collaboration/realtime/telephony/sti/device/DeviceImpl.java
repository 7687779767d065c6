package com.ibm.collaboration.realtime.telephony.sti.device;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An instance of this class identifies a single Communications Device.
 */

public class DeviceImpl  implements DeviceInternal{	
	
	/**
	 * Written before the optional trailing fields so a reader can tell whether they are present.
	 */
	private static final int MAGIC_NUMBER = -1114111;
	/**
	 * Marks a field after the first ';' of the serialized number; "555;displayNumber=5550" gives
	 * number "555" and display number "5550".
	 */
	private static final String DISPLAY_NUMBER_FIELD_SPECIFIER = "displayNumber=";
	
	/**
	 * Shared by all instances and incremented without locking, so ids from concurrent calls can
	 * repeat.
	 */
	private static int _nextDeviceId = 0;
	private String _id;
	private String _name;
	private String _number;
	private String _type;
	private boolean _isPreferred = false;
	private boolean _isONS = false;
	private boolean _isSoftphone = false;
	private boolean _isAssigned = false;
	private int _ringNoAnswerTimeout = DEFAULT_RNA_TIMEOUT;
	private String _displayNumber;
	
		
	/**
	 * Creates a new Device.
	 */	
	public DeviceImpl() {
	}
	
	/**
	 * Creates a new Device
	 * 
	 * @param name Device name
	 * @param number number or softphone address of device
	 */
	public DeviceImpl(String name, String number) {
		// An empty id means every device made this way is equal to the others under equals.
		this("",name, number);		
	}
	
	/**
	 * Creates a new Device
	 * 
	 * @param id device id
	 * @param name Device name
	 * @param number number or softphone address of device
	 * 
	 */
	public DeviceImpl(String id, String name, String number) {
		this(id, name, number,TYPE_PHONE, false);
	}
	
	/**
	 * Creates a new Device
	 * 
	 * @param id device id
	 * @param name Device name
	 * @param number number or softphone address of device
	 * @param type Type of device TYPE_PHONE is a standard device
	 * 	TYPE_VIRTUAL is a on-the-spot-device
	 * @param isSoftphone true if the device is a softphone.
	 */
	public DeviceImpl(String id, String name, String number, String type, boolean isSoftphone) {
		this(id, name, number, type,isSoftphone,null);
	}
	
	/**
	 * Creates a new Device
	 * 
	 * @param id device id
	 * @param name Device name
	 * @param number number or softphone address of device
	 * @param type Type of device TYPE_PHONE is a standard device
	 * 	TYPE_VIRTUAL is a on-the-spot-device
	 * @param isSoftphone true if the device is a softphone.
	 * @param displayNumber number to display, or null to use the number
	 */
	public DeviceImpl(String id, String name, String number, String type, boolean isSoftphone,String displayNumber) {
		// setNumber ignores its argument once a number is set on an assigned device, so set the
		// number before marking a device assigned.
		setId(id);
		setName(name);
		setNumber(number);
		setType(type);
		setIsSoftphone(isSoftphone);
		setDisplayNumber(displayNumber);
	}
	
	/**
	 * Populate this object using data from a stream.
	 * 
	 * @param dataStream stream object to read data
	 * 
	 * @throws IOException a problem occurred while reading data from the stream
	 */
	public void readFrom(InputStream dataStream) throws IOException {
		DataInputStream ds = new DataInputStream(dataStream);
		setName(ds.readUTF());
		
		String numberData = ds.readUTF();
		// Only the first field is the number; later fields are scanned for the display number and
		// the first match wins.
		String[] numberFields = numberData.split(";");
		setNumber(numberFields[0]);
		for(int i=1;i<numberFields.length;i++){
			if (numberFields[i].startsWith(DISPLAY_NUMBER_FIELD_SPECIFIER)) {
				setDisplayNumber(numberFields[i].substring(DISPLAY_NUMBER_FIELD_SPECIFIER.length()));
				break;
			}
		}
		
		setIsPreferred(ds.readBoolean());
		setIsONS(ds.readBoolean());
		setIsSoftphone(ds.readBoolean());

		// The following data is optional; the serialized stream only
		// includes it when preceded by the magic number

		ds.mark(4);
		try {
			int signature = ds.readInt();
			if (signature != MAGIC_NUMBER) {
				throw new IOException("Old Protocol");
			}
			
			// Same order as writeTo: id, type, timeout, assigned.
			setId(ds.readUTF());
			setType(ds.readUTF());
			setRingNoAnswerTimeout(ds.readInt());
			setIsAssigned(ds.readBoolean());
		}
		catch (IOException failed) {
			// Reset and just  stuff some generic info in place
			ds.reset();
			// Without the optional block each device gets a fresh counter id so devices stay
			// distinct under equals.
			setId(getUniqueId());
			setType(Device.TYPE_PHONE);
			setRingNoAnswerTimeout(Device.DEFAULT_RNA_TIMEOUT);
			setIsAssigned(false);
		}
		
	}
	
	/**
	 * Send this object to a stream.
	 * 
	 * @param dataStream stream object to receive the data
	 * 
	 * @throws IOException a problem occurred while writing data to the stream
	 */
	public void writeTo(OutputStream dataStream) throws IOException {
		DataOutputStream ds = new DataOutputStream(dataStream);

		ds.writeUTF(getName());
		String number = getNumber();
		String displayNumber = getDisplayNumber();
		// The display number is appended only when it differs, so the reader gets it back; a
		// number already holding the field is left as is.
		if (!number.equals(displayNumber) && !number.contains(DISPLAY_NUMBER_FIELD_SPECIFIER)) {
			number += ";" + DISPLAY_NUMBER_FIELD_SPECIFIER + displayNumber;
		}
		ds.writeUTF(number);
		ds.writeBoolean(isPreferred());
		ds.writeBoolean(isONS());
		ds.writeBoolean(isSoftphone());

		// Optional data, identified by the magic number

		ds.writeInt(MAGIC_NUMBER);
		ds.writeUTF(getId());
		// A null type fails here, as writeUTF needs a non-null string.
		ds.writeUTF(getType());
		ds.writeInt(getRingNoAnswerTimeout());
		ds.writeBoolean(isAssigned());
	}
	
	public void setType(String type) {
		this._type = type;
	}
	
	public void setId(String id) {
		this._id = id;
	}
	
	public void setIsONS(boolean isONS) {
		this._isONS = isONS;
	}
	
	public void setIsPreferred(boolean isPreferred) {
		this._isPreferred = isPreferred;
	}
	
	public void setName(String name) {
		this._name = name;
	}
	
	public void setNumber(String number) {
		// Once a number exists and the device counts as assigned, including queue, voicemail and
		// ONS devices, the number cannot be changed.
		if ((_number == null) || !isAssigned()) {
			this._number = number;
		}
	}
	
	public void setIsSoftphone(boolean isSoftphone) {
		this._isSoftphone = isSoftphone;
		
	}
	
	public void setRingNoAnswerTimeout(int ringNoAnswerTimeout) {
		this._ringNoAnswerTimeout = ringNoAnswerTimeout;
		
	}
	
	public void setIsAssigned(boolean isAssigned) {
		this._isAssigned = isAssigned;
	}
	
	/*
	 * Returns the name of the device
	 * 
	 * @return Returns the name of the device
	 */
	public String getName()
	{
		// Null becomes "" lazily so serialization and comparison never see null.
		if (this._name == null )
			this._name ="";
		return _name;
	}
	/*
	 * Returns the number of the device
	 * 
	 * @return Returns the number of the device
	 */
	public String getNumber()
	{
		if (this._number == null )
			this._number ="";
		return this._number;
	}
	
	/***
	 * Returns the type of the device
	 * @return Returns the type of the device
	 */
	public String getType()
	{
		return this._type;
	}

	/**
	 * Returns a true if the device is  preferred device of the user.
	 * @return true if the device is  preferred device of the user.
	 */
	public boolean isPreferred() {
		return this._isPreferred;
	}
	
	/**
	 * Returns a true if the device is ONS.
	 * @return true if the device is ONS.
	 */
	public boolean isONS() {
		return this._isONS;
	}
	
	/**
	 * Returns a true if the device is a CSS.
	 * @return Returns a true if the device is a CSS.
	 */
	public boolean isSoftphone() {
		return this._isSoftphone;
	}	
	
	/*
	 * Returns the id of the device.
	 * 
	 * @return Returns the id of the device
	 */
	public String getId() {
		if (this._id == null)
			this._id ="";
		return this._id;		
	}
	
	/**
	 * Returns ringNoAnswerTimeout of the device.
	 * @return Returns ringNoAnswerTimeout of the device
	 */
	
	public int getRingNoAnswerTimeout()
	{
		return this._ringNoAnswerTimeout;
	}
	
	/**
	 * Returns a true if the device is  one of the user's assigned device.
	 * Queue, voicemail and ONS devices always count as assigned.
	 * @return true if the device is  one of the user's assigned devices.
	 */
	public boolean isAssigned()
	{
		// A null type makes isQueue throw when _isAssigned is false.
		return (_isAssigned||isQueue() || isVoicemail() || isONS());
	}


	/**
	 * Returns true if the device is a ACD extension the user can 
	 * pass as the destination for a telecom.dial request.  
	 * @return true if the device is of type queue
	 */
	public boolean isQueue() {
		return getType().equals(TYPE_QUEUE);
	}

	/**
	 * Returns true if the device is a voicemail device 
	 * that the user can call.
	 * @return true if the device is a voicemail device
	 */
	public boolean isVoicemail() { 
		return getType().equals(TYPE_VOICEMAIL);
	}
	
	
	/**
	 * Returns true if this device is of type VIRTUAL.
	 * The device argument is not used.
	 *
	 * @return true if this device is of type VIRTUAL
	 */	
	public boolean isONS(Device device) {
		return getType().equals(TYPE_VIRTUAL);
	}
	


	public int hashCode() {
		// getId never returns null, so the fallback is not reached.
		if (getId() != null)
			return getId().hashCode();
		
		return MAGIC_NUMBER;
	}
	
	public boolean equals(Object other) {
		if (other instanceof Device) {
			Device otherDevice = (Device)other;
			// Equality is by id alone, matching hashCode.
			return otherDevice.getId().equals(getId());
		}
		else { 
			return false;
		}
	}
	
	public static String getUniqueId() {
		// Pre-increment makes the first id "1".
		return String.valueOf(++_nextDeviceId);
	}
	
	

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Device: ");		
		sb.append(getId());
		sb.append(",");
		sb.append(getName());
		sb.append(",");
		sb.append(getNumber());
		sb.append(",");
		sb.append(getType());
		sb.append(", isSoftphone:" + (isSoftphone()?"true":"false"));
		sb.append(",");
		sb.append(getRingNoAnswerTimeout());
		sb.append(", isAssigned:" + (isAssigned()?"true":"false"));
		return sb.toString();
	}

	/**
	 * Returns the number to display, falling back to the number.
	 * @return the number to display.
	 */
	public String getDisplayNumber() {
		if (_displayNumber == null){
			// Caches the number at first call; a later setNumber does not change the display
			// number.
			_displayNumber = getNumber();
		}
		return _displayNumber;
	}
	
	public void setDisplayNumber(String displayNumber) {
		_displayNumber = displayNumber;
	}
}
