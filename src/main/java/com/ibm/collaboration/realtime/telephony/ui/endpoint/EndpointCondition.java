package com.ibm.collaboration.realtime.telephony.ui.endpoint;

import com.ibm.collaboration.realtime.locationawareness.LocationPlugin;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Describes a call routing condition. If the location of the user matches the location name in
 * _locationName, the condition applies and names a preferred endpoint and an optional
 * alternate endpoint.
 * 
 * @see EndpointManager
 */

public class EndpointCondition implements Cloneable{
	public static final int VALIDATE_RESULT_UNCHANGED = 0;
	public static final int VALIDATE_RESULT_MODIFIED = 1;
	public static final int VALIDATE_RESULT_INVALID = 2;

	public static final String LOCATION_ANY = "$*$";

	private static final String LOCATION_ANY_TEXT = "any";

	private String _alternateEndpointKey = null;
	private String _preferredEndpointKey = null;
	
	/**
	 * The value returned from LocationPlugin.getCurrentLocationDisplayName() at runtime must match
	 * this value in order for the condition to apply. 
	 */
	private String _locationName = null;

	private static final String XML_VERSION_NUMBER = "1.0";


    // XML constants

	private static final String ATTRIB_KEY = "key";

	private static final String ELEMENT_ALTERNATE_ENDPOINT = "alternateEndpoint";

	private static final String ELEMENT_PREFERRED_ENDPOINT = "preferredEndpoint";

	private static final String ELEMENT_LOCATION = "location";

	// constructors
	
	/**
	 * Constructor.
	 */
	public EndpointCondition(String locationName, String preferredEndpointKey, String alternateEndpointKey) {
		_locationName = locationName;
		_preferredEndpointKey = preferredEndpointKey;
		_alternateEndpointKey = alternateEndpointKey;
		
		validateValues();
	}

	/**
	 * Create endpoint condition with values from string tokens.
	 * 
	 * @param st
	 *            string tokenizer to initialize from
	 */
	public EndpointCondition(StringTokenizer st) {
		// Tokens are read in the order location, preferred, alternate. With fewer than three
		// tokens none are consumed, the fields stay null, and validateValues() reports
		// invalid_parameter. A literal "null" token becomes null, which passes validation only for
		// the alternate.
		if (st.countTokens() >= 3) {
			_locationName = convertNull(st.nextToken());
			_preferredEndpointKey = convertNull(st.nextToken());
			_alternateEndpointKey = convertNull(st.nextToken());
		}
		
		validateValues();
	}

	/**
	 * Create endpoint condition with values from XML.
	 * 
	 * @param parent
	 *            node whose child elements hold the condition's values
	 */
	public EndpointCondition(Node parent)
	{
		// parse the elements
		NodeList nl = parent.getChildNodes();
		// Only element children count. A repeated element overwrites the earlier value, and a
		// missing location or preferred endpoint fails validation below.
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node node = nl.item(i);
			if (Node.ELEMENT_NODE == node.getNodeType())
			{				
				String name = node.getNodeName();
				String value = getElementValue(node);
				if (ELEMENT_LOCATION.equals(name)) {
					// "any" is the written form of LOCATION_ANY (see writeXmlValues), so a
					// location really named "any" reads back as the wildcard.
					if (LOCATION_ANY_TEXT.equals(value)) {
						_locationName = LOCATION_ANY;
					}
					else {
						_locationName = value;
					}
				}
				else if (ELEMENT_PREFERRED_ENDPOINT.equals(name)) 	{
					_preferredEndpointKey = value;
				}
				else if (ELEMENT_ALTERNATE_ENDPOINT.equals(name)) {
					_alternateEndpointKey = value;
				}
			}
		}
		
		validateValues();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// This is a shallow copy. All fields are immutable Strings, so copies share no mutable
		// state.
		return super.clone();
	}

	// private constructor

	private EndpointCondition() {}

	// methods
	
	// access methods
	
	/**
	 * Returns alternate endpoint key.
	 * 
	 * @return alternate endpoint key; may be <code>null</code>.
	 */
	public String getAlternateEndpointKey()
	{
		return _alternateEndpointKey;
	}
	
	/**
	 * Returns condition key used as map key for a collection of endpoints.
	 * 
	 * @return the conditional key
	 */
	public String getKey()
	{
		// The key depends only on the location: "Office" gives "Office_99" and LOCATION_ANY gives
		// "$*$_99". Two conditions for the same location therefore share one key.
		return _locationName + "_99" ;
	}

	/**
	 * Returns preferred endpoint key.
	 * 
	 * @return preferred endpoint key
	 */
	public String getPreferredEndpointKey()
	{
		return _preferredEndpointKey;
	}

	/**
	 * Returns location name; may be "any" (#LOCATION_ANY)
	 * 
	 * @return location name
	 */
	public String getLocationName() {
		return _locationName;
	}

	/**
	 * Returns the XML version number for this object.
	 * 
	 * @return  the XML version number; never <code>null</code>.
	 */
	public static String getXmlVersionNumber() {
		return (XML_VERSION_NUMBER);
	}
	
	/**
	 * Returns whether the condition applies to the current location.
	 * 
	 * @return whether the condition is applicable
	 */
	public boolean isApplicable() {
		return isLocationEqual();
	}

	public boolean isEndpointUsed(String endpointKey) {
		// endpointKey must not be null; the fields may be.
		if (endpointKey.equals(_preferredEndpointKey)
				|| endpointKey.equals(_alternateEndpointKey)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Both slots are replaced when both hold oldKey, and the result is true if either changed.
	 * newKey is stored as given without validation. oldKey must not be null.
	 */
	public boolean replaceEndpointKey(String oldKey, String newKey) {
		boolean result = false;
		if (oldKey.equals(_preferredEndpointKey)) {
			_preferredEndpointKey = newKey;
			result = true;
		}
		if (oldKey.equals(_alternateEndpointKey)) {
			_alternateEndpointKey = newKey;
			result = true;
		}
		
		return result;
	}

	/**
	 * Sets the alternate endpoint key; may be <code>null</code>.
	 * 
	 * @param endpointKey
	 *          alternate endpoint key
	 */
	public void setAlternateEndpoint(String endpointKey) {
		_alternateEndpointKey = endpointKey;
	}

	/**
	 * Sets preferred endpoint key; may not be <code>null</code>.
	 * 
	 * @param endpointKey
	 *          preferred endpoint key
	 */
	public void setPreferredEndpoint(String endpointKey) {
		if (endpointKey == null || endpointKey.trim().length() == 0) {
			// Null or blank keys are passed to ExceptionThrower as invalid_parameter.
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_parameter));
		}
		_preferredEndpointKey = endpointKey;
	}

	/**
	 * Sets location name; may not be <code>null</code>. May be "any" (#LOCATION_ANY)
	 * 
	 * @param name
	 *          condition's location name
	 */
	public void setLocationName(String name) {
		if (name == null || name.trim().length() == 0) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_parameter));
		}
		_locationName = name;
	}

	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("\n\tCondition key: ");
		buffer.append(getKey());
		buffer.append("\n\tEndpoint key: ");
		buffer.append(formatEndpointKeyForDisplay(getPreferredEndpointKey()));
		buffer.append("\n\tAlternate endpoint key: ");
		buffer.append(formatEndpointKeyForDisplay(getAlternateEndpointKey()));
		buffer.append("\n\tLocation: ");
       
        buffer.append((LOCATION_ANY.equals(getLocationName()) ? LOCATION_ANY_TEXT : getLocationName()));
        buffer.append("\n\t");
		
		return buffer.toString();
	}

	/**
	 * Fills XmlGenerator with the values of this object.
	 * 
	 * @param xml
	 *          pre-initialized XML generator to fill with this object's data
	 */
	public void toXml(XmlGenerator xml) {
		toXml (xml, false);
	}

	/**
	 * Fills XmlGenerator with the values of this object.
	 * 
	 * @param xml
	 *          pre-initialized XML generator to fill with this object's data
	 * @param mapDeviceIds
	 *          whether endpoint keys should be mapped into device IDs
	 */
	public void toXml(XmlGenerator xml, boolean mapDeviceIds) {
		// write condition key as attribute
		XmlAttribs xa = new XmlAttribs();
		xa.put(ATTRIB_KEY, getKey());
		xml.addElement("callRoutingCondition", xa, false);

		writeXmlValues(xml, mapDeviceIds);

		xml.endElement("callRoutingCondition");

	}

	
	/**
	 * Drops keys no longer defined in EndpointManager, then promotes the alternate if the
	 * preferred key was dropped. For example, preferred "A" undefined and alternate "B" defined
	 * gives preferred "B", alternate null, VALIDATE_RESULT_MODIFIED. If both are gone, both fields
	 * stay null and VALIDATE_RESULT_INVALID is returned.
	 */
	public int validateEndpoints() {
		String oldPreferredEndpointKey = _preferredEndpointKey;
		String oldAlternateEndpointKey = _alternateEndpointKey;
		
		// verify preferred endpoint is valid
		if (! EndpointManager.isEndpointDefined(_preferredEndpointKey)) {
			_preferredEndpointKey = null;
		}
	
		// verify alternate endpoint is valid
		if (! EndpointManager.isEndpointDefined(_alternateEndpointKey)) {
			_alternateEndpointKey = null;
		}

		// make sure logical requirements occur

		if (_preferredEndpointKey == null) {
			if (_alternateEndpointKey == null) {
				// we had problems, treat this as invalid
				return (VALIDATE_RESULT_INVALID);
			}
			
			// look! promotion! we need a preferred endpoint key
			_preferredEndpointKey = _alternateEndpointKey;
			_alternateEndpointKey = null;
		}
		// The comparison is against the values saved on entry, so a promotion counts as a
		// modification.
		if (isEqual(oldPreferredEndpointKey, _preferredEndpointKey) &&
			isEqual(oldAlternateEndpointKey, _alternateEndpointKey)) {
			return (VALIDATE_RESULT_UNCHANGED);
		}
		return (VALIDATE_RESULT_MODIFIED);
	}

	// protected methods

	/**
	 * Adds text string as XML element to generator only if text string is
	 * non-<code>null</code> and non-empty.
	 * 
	 * @param generator
	 *            pre-initialized generator to add element's child <code>value</code>
	 *            to
	 * @param name
	 *            element node's name
	 * @param value
	 *            element node's text child node
	 */
	protected static void addElement(XmlGenerator generator, String name, String value)
	{
		// Null and empty values write no element, so a null alternate is omitted and reads back as
		// null. Whitespace-only values are still written.
		if (value != null && value.length() > 0)
		{
			generator.addElement(name, value);
		}
	}

	/**
	 * Converts string "null" to <code>null</code>.
	 * 
	 * @param value
	 *            the raw input string
	 * @return <code>value == null || ! value.equals("null") ? value : null</code>
	 */
	protected String convertNull(String value)
	{
		// A literal "null" token stands for a missing value. Any other string, and null itself,
		// passes through unchanged.
		return (value == null || ! value.equals("null") ? value : null);
	}
	
	/**
	 * Outputs expanded endpoint string for external display.
	 * 
	 * @param key
	 *          canonical endpoint identifier
	 * @return expanded endpoint identifier; format is "<key> (value)" where "value"
	 *         is value associated with <code>key</code>
	 */
	protected String formatEndpointKeyForDisplay(String key)
	{
	    // A null key returns null, which toString() appends as "null". The label is the endpoint
	    // label, then its display value, then "undefined" for an unknown key, giving e.g. "k1
	    // (Desk phone)".
	    String result = null;
		if (key != null) {
			EndpointDescriptor endpoint = null;
			String label = null;

			endpoint = EndpointManager.getEndpoint(key);
			if (endpoint == null) {
				label = "undefined";
			}
			else if (endpoint.getLabel() != null) {
				label = endpoint.getLabel();
			}
			else {
				label = endpoint.getDisplayValue();
			}
			result = key + " (" + label + ")";
		}
		
		return (result);
	}

	/**
	 * Returns node's text value.
	 * 
	 * @param root
	 *            root node
	 * @return root node's first text child value; <code>null</code> if there is none
	 */
	protected String getElementValue(Node root)
	{
		String result = null;
		
		NodeList nl = root.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node node = nl.item(i);
			int nodeType = node.getNodeType();
			
			// Only the first TEXT_NODE child is returned, untrimmed. Content held only in CDATA or
			// other node types yields null.
			if (Node.TEXT_NODE == nodeType)
			{
				result = node.getNodeValue();
				break;
			}
		}
		
		return (result);
	}

	/**
	 * Returns whether the given strings are equal.
	 * 
	 * @param value1 - first string
	 * @param value2 - second string
	 * 
	 * @return <code>true</code> if the two strings are equal.
	 */
	protected boolean isEqual(String value1, String value2)
	{
		return ((value1 == null && value2 == null) ||
			(value1 != null && value1.equals(value2)));
	}

	/**
	 * Returns true if the endpoint condition location equals the current location name
	 * as returned from the LocationPlugin.
	 * 
	 * @return <code>true</code> if the current location matches the condition location name 
	 */
	protected boolean isLocationEqual() {
		// A null or wildcard location matches everywhere. Otherwise the current display name must
		// match exactly, case included, and a null current name never matches.
		if (_locationName == null || LOCATION_ANY.equals(_locationName)) {
			return (true);
		}
		String current_location_name = LocationPlugin.getDefault().getCurrentLocationDisplayName();
		if (current_location_name != null && current_location_name.equals(_locationName)) {
			return (true);
		}
		
		return (false);
	}

	/**
	 * Maps endpoint key to device identifier.
	 * 
	 * @param key
	 *          endpoint key
	 * @return device id
	 */
	protected String mapEndpointKeyToDeviceId(String key)
	{
		// This is an identity mapping, so mapDeviceIds has no effect unless a subclass overrides
		// it.
		return key;
	}

	/*
	 * Validates instance variable values. Throws exception if any issues are found.
	 */
	protected void validateValues() {
		// Only the location and preferred key are required, and blank counts as missing. The
		// alternate is not checked.
		if (_locationName == null ||
			_locationName.trim().length() == 0 ||
			_preferredEndpointKey == null ||
			_preferredEndpointKey.trim().length() == 0) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_parameter));
		}
	}

	/**
	 * Fills pre-initialized XML generator with endpoint's values.  Does not
	 * generate outermost enclosing tags.
	 * 
	 * @param xml
	 *          pre-initialized XML generator to fill with this object's data
	 * @param mapDeviceIds
	 *          whether endpoint keys should be mapped into device IDs
	 */
	protected void writeXmlValues(XmlGenerator xml, boolean mapDeviceIds) {
		// The wildcard is written as "any" so the XML constructor maps it back to LOCATION_ANY.
		if (LOCATION_ANY.equals(_locationName)) {
			addElement(xml, ELEMENT_LOCATION, LOCATION_ANY_TEXT);
		}
		else {
			addElement(xml, ELEMENT_LOCATION, _locationName);
		}
		if (mapDeviceIds) {
			addElement(xml, ELEMENT_PREFERRED_ENDPOINT, mapEndpointKeyToDeviceId(_preferredEndpointKey));
			addElement(xml, ELEMENT_ALTERNATE_ENDPOINT, mapEndpointKeyToDeviceId(_alternateEndpointKey));
		}
		else {
			addElement(xml, ELEMENT_PREFERRED_ENDPOINT, _preferredEndpointKey);
			addElement(xml, ELEMENT_ALTERNATE_ENDPOINT, _alternateEndpointKey);
		}
	}


}
