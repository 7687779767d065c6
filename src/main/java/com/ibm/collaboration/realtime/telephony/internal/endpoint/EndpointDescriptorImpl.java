package com.ibm.collaboration.realtime.telephony.internal.endpoint;

/**
 * A device a call can be placed from or routed to (telephone, computer, voicemail, video
 * device), named by a key that stays the same across sessions.
 */
public class EndpointDescriptorImpl implements EndpointDescriptorInternal {
	/** Key of the one computer endpoint that stands for the local soft phone or A/V client. */
	public static final String PROXY_COMPUTER_KEY = "ProxyComputer"; //$NON-NLS-1$

	private final String _key;
	private String _addressUri;
	private String _sutAddressUri;
	private String _label;
	private String _description;
	private String _displayValue;
	private int _noAnswerSeconds;
	/**
	 * New endpoints count as available until set otherwise.
	 */
	private boolean _available = true;
	private boolean _computer;
	private boolean _telephone;
	/** A number is the user's own unless the server assigned it (the device manager marks those) or it is a computer. */
	private boolean _userDefined = true;
	private boolean _videoDevice;
	private boolean _voicemail;
	/**
	 * Neither written by toXml nor read by updateFromXml, so it is not persisted.
	 */
	private boolean _nonSut;

	/**
	 * The key is final and never read from XML, so an endpoint keeps its key for life.
	 */
	public EndpointDescriptorImpl(String key) {
		_key = key;
	}

	public String getKey() { return _key; }
	public String getAddressUri() { return _addressUri; }
	public void setAddressUri(String addressUri) { _addressUri = addressUri; }
	public String getSutAddressUri() { return _sutAddressUri; }
	public void setSutAddressUri(String sutAddressUri) { _sutAddressUri = sutAddressUri; }
	public String getLabel() { return _label; }
	public void setLabel(String label) { _label = label; }
	public String getDescription() { return _description; }
	public void setDescription(String description) { _description = description; }
	public String getDisplayValue() { return _displayValue; }
	public void setDisplayValue(String displayValue) { _displayValue = displayValue; }
	public int getNoAnswerSeconds() { return _noAnswerSeconds; }
	public void setNoAnswerSeconds(int seconds) { _noAnswerSeconds = seconds; }
	public boolean isAvailable() { return _available; }
	public void setIsAvailable(boolean available) { _available = available; }
	public boolean isComputer() { return _computer; }
	public void setIsComputer(boolean computer) { _computer = computer; }
	public boolean isTelephone() { return _telephone; }
	public void setIsTelephone(boolean telephone) { _telephone = telephone; }
	public boolean isUserDefined() { return _userDefined; }
	public void setIsUserDefined(boolean userDefined) { _userDefined = userDefined; }
	public boolean isVideoDevice() { return _videoDevice; }
	public void setIsVideoDevice(boolean videoDevice) { _videoDevice = videoDevice; }
	public boolean isVoicemailDevice() { return _voicemail; }
	public void setIsVoicemailDevice(boolean voicemail) { _voicemail = voicemail; }
	public boolean isNonSutEndpoint() { return _nonSut; }
	public void setIsNonSutEndpoint(boolean nonSut) { _nonSut = nonSut; }

	public boolean isProxyComputer() {
		// Decided by the key alone, not by the computer flag.
		return PROXY_COMPUTER_KEY.equals(_key);
	}

	/** No endpoint is hidden: the proxy computer is the one computer the endpoint lists show and the user prefers. */
	public boolean isHidden() {
		return false;
	}

	/** A computer endpoint of the community's audio/video service (a "sip:" address). */
	public boolean isSametimeAvComputer() {
		return _computer && _addressUri != null && _addressUri.startsWith("sip:"); //$NON-NLS-1$
	}

	/** The soft phone of the unified-telephony server: a computer endpoint that server knows. */
	public boolean isSutSoftphone() {
		// True only while the address the unified-telephony server gave is non-null.
		return _computer && _sutAddressUri != null;
	}

	/**
	 * Reads the endpoint's fields from the attributes of its XML element; the attribute names
	 * are the field names (addressUri, label, telephone ...).
	 */
	public void updateFromXml(org.w3c.dom.Node node) {
		org.w3c.dom.NamedNodeMap attrs = node.getAttributes();
		// Nodes without attributes (getAttributes returns null) change nothing.
		for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
			String name = attrs.item(i).getNodeName();
			String value = attrs.item(i).getNodeValue();
			// Anything but "true" (any case) reads as false; it is computed for every attribute,
			// but only the flag fields use it.
			boolean flag = Boolean.valueOf(value).booleanValue();
			// Attributes absent from the node leave their fields unchanged, and unknown names such
			// as "key" are skipped. A non-integer noAnswerSeconds throws NumberFormatException,
			// with the attributes read before it already applied.
			if ("addressUri".equals(name)) _addressUri = value; //$NON-NLS-1$
			else if ("sutAddressUri".equals(name)) _sutAddressUri = value; //$NON-NLS-1$
			else if ("label".equals(name)) _label = value; //$NON-NLS-1$
			else if ("description".equals(name)) _description = value; //$NON-NLS-1$
			else if ("displayValue".equals(name)) _displayValue = value; //$NON-NLS-1$
			else if ("noAnswerSeconds".equals(name)) _noAnswerSeconds = Integer.parseInt(value); //$NON-NLS-1$
			else if ("computer".equals(name)) _computer = flag; //$NON-NLS-1$
			else if ("telephone".equals(name)) _telephone = flag; //$NON-NLS-1$
			else if ("userDefined".equals(name)) _userDefined = flag; //$NON-NLS-1$
			else if ("videoDevice".equals(name)) _videoDevice = flag; //$NON-NLS-1$
			else if ("voicemail".equals(name)) _voicemail = flag; //$NON-NLS-1$
		}
	}

	/** Writes the endpoint as an "endpoint" element whose attributes {@link #updateFromXml} reads back. */
	public void toXml(com.ibm.collaboration.realtime.util.XmlGenerator xml) {
		com.ibm.collaboration.realtime.util.XmlAttribs attribs = new com.ibm.collaboration.realtime.util.XmlAttribs();
		attribs.put("key", _key); //$NON-NLS-1$
		// Null strings are left out, so reading the element back keeps whatever those fields held.
		String[][] values = { { "addressUri", _addressUri }, { "sutAddressUri", _sutAddressUri }, { "label", _label }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				{ "description", _description }, { "displayValue", _displayValue } }; //$NON-NLS-1$ //$NON-NLS-2$
		for (String[] v : values)
			if (v[1] != null)
				attribs.put(v[0], v[1]);
		// The number and the flags are always written, so reading back always resets them.
		attribs.put("noAnswerSeconds", String.valueOf(_noAnswerSeconds)); //$NON-NLS-1$
		attribs.put("computer", String.valueOf(_computer)); //$NON-NLS-1$
		attribs.put("telephone", String.valueOf(_telephone)); //$NON-NLS-1$
		attribs.put("userDefined", String.valueOf(_userDefined)); //$NON-NLS-1$
		attribs.put("videoDevice", String.valueOf(_videoDevice)); //$NON-NLS-1$
		attribs.put("voicemail", String.valueOf(_voicemail)); //$NON-NLS-1$
		xml.addElement("endpoint", attribs, true); //$NON-NLS-1$
	}

	public String toString() {
		return "Endpoint[" + _key + "," + _label + "," + _addressUri + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
