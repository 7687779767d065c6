package com.ibm.collaboration.realtime.appshare.util;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A TypedProperties extends the normal properties and the methods here provide primitives, such
 * as int, long and boolean in addition to the String type.
 * Plus instantiation of Class instances can be done from the properties too.
 * Knowing the type allows for more elegant serialization of the values so that a Properties instance
 * could be created from a persisted string instead of a read streams of bytes.
 */
@SuppressWarnings("unchecked")
public class TypedProperties extends Properties {

	private static final long serialVersionUID = 7848380712729635512L;

	/**
	 * This field is static and not final, so changing it changes the separator for every instance,
	 * including lists that were already stored.
	 */
	protected  static String LIST_DELIMETER = ":";

	public TypedProperties() {
		super();
	}

	public TypedProperties(Properties properties) {
		super(properties);
	}

	/***
	 * A convenience method to convert a string array into a Properties instance
	 */
	public TypedProperties(String[][] properties) {
		super();
		for (int i = 0; i < properties.length; i++) {
			// Each row needs at least two entries; any entries after the first two are ignored.
			put(properties[i][0], properties[i][1]);
		}
	}

	/***
	 * Create an instance of a key-value pair form an []{key=value, key2=value2}
	 * string list
	 * 
	 * @param properties
	 */
	public TypedProperties(String[] properties) { // Make a Properties from an array of strings
		super();

		StringTokenizer key_token = null;
		String key = null;

		String value = null;

		for (int i = 0; i < properties.length; i++) {
			// Only the first two tokens are used. An entry with no '=' or with an empty value
			// throws NoSuchElementException, and "a=b=c" is stored as a=b.
			key_token = new StringTokenizer(properties[i], "=", false);
			key = key_token.nextToken();
			value = key_token.nextToken();
			put(key, value);
		}
	}

	/***
	 * Set a property value using a string value,
	 * 
	 * @param property
	 *            key
	 * @param property
	 *            value
	 * @return the previous value of the key, as returned by put()
	 */
	@Override
	public Object setProperty(String key, String value) {
		return put(key, value);
	}

	/***
	 * Set a property using an int value,
	 * 
	 * @param property
	 *            key
	 * @int integer value to be assigned to the key
	 */
	public void setIntProperty(String key, int value) {
		// Values are stored as strings, so getProperty and the typed getters can read them back.
		put(key, "" + value);
	}

	/***
	 * Set a property using an float value,
	 * 
	 * @param property
	 *            key
	 * @float float value to be assigned to the key
	 */
	public void setFloatProperty(String key, float value) {
		put(key, "" + value);
	}

	/***
	 * Set a property using a long value,
	 * 
	 * @param property
	 *            key
	 * @long long value to be assigned to the key
	 */
	public void setLongProperty(String key, long value) {
		put(key, "" + value);
	}

	/***
	 * Set a property value using a boolean value,
	 * 
	 * @param property
	 *            key
	 * @param boolean
	 *            value
	 */
	public void setBooleanProperty(String key, boolean value) {
		put(key, "" + value);
	}

	/***
	 * Fetch the value for a boolean key.
	 * 
	 * @param property
	 *            key
	 * @boolean fallback value to return of this is no such value, the value
	 *          attached to the key is not boolean compatible or is null
	 * @return the actual key value a primitive boolean or boolean default
	 *         argument
	 */
	public boolean getBooleanProperty(String key, boolean default_boolean) {
		// A missing key falls back to the string form of the default. Any text other than "true"
		// (any case) reads as false, not as the default.
		String value = getProperty(key, String.valueOf(default_boolean));
		boolean return_value = default_boolean;
		try {
			return_value = Boolean.valueOf(value);
		} catch (Exception noSuchValueException) {
			return_value = default_boolean;
		}
		return return_value;
	}

	/***
	 * Fetch the value for an int key.
	 * 
	 * @param property
	 *            key
	 * @param int
	 *            fallback value to return if there is no such value, the value
	 *            attached to the key is not int compatible or is null
	 * 
	 * @return the required int value
	 */
	public int getIntProperty(String key, int default_int) {
		int return_value = default_int;
		try {
			// A missing key passes null to parseInt, which throws, so the default is returned. The
			// same happens for text that is not an int or that overflows.
			return_value = Integer.parseInt(getProperty(key));
		} catch (Exception noSuchValueException) {
			return_value = default_int;
		}

		return return_value;
	}

	/***
	 * Fetch the value for an float key.
	 * 
	 * @param property
	 *            key
	 * @param float
	 *            fallback value to return if there is no such value, the value
	 *            attached to the key is not float compatible or is null
	 * 
	 * @return the required float value
	 */
	public float getFloatProperty(String key, float default_float) {
		float return_value = default_float;
		try {
			return_value = Float.parseFloat(getProperty(key));
		} catch (Exception noSuchValueException) {
			return_value = default_float;
		}

		return return_value;
	}

	/**
	 * Fetch the value for a key as an Integer.
	 * 
	 * @param property
	 *            key
	 * @param int default value to be returned if this key is not present or not
	 *        an int
	 * @return the Integer corresponding to the key or an Integer of the
	 *         default_int value
	 */
	public Integer getIntegerProperty(String key, int default_int) {
		Integer return_value = null;
		try {
			// Same fallback as getIntProperty; the default is boxed when it is used.
			return_value = Integer.valueOf(getProperty(key));
		} catch (Exception noSuchValueException) {
			return_value = default_int;
		}
		return return_value;
	}

	/***
	 * Another method to support the Integer object so that narrowing type
	 * conversion is avoided
	 */
	public Integer getIntegerProperty(String key) {
		// No default is given here: a missing or non-numeric value throws NumberFormatException to
		// the caller.
		return new Integer(getProperty(key));
	}

	/***
	 * Fetch the value for a long key.
	 * 
	 * @param property
	 *            key
	 * @param long
	 *            fallback value to return if there is no such value, the value
	 *            attached to the key is not long compatible or is null
	 * 
	 * @return the required long value
	 */
	public long getLongProperty(String key, long default_long) {
		long return_value = default_long;
		try {
			return_value = Long.parseLong(getProperty(key));
		} catch (Exception noSuchValueException) {
			return_value = default_long;
		}

		return return_value;
	}

	/***
	 * Create an instance of the class named by the value of the key.
	 * 
	 * @param key
	 * @return the new instance, or null if it could not be created
	 */
	public Object getClassInstance(String key) { // Assume don't look for the
													// default_string class
		Object return_object = null;
		try {
			// Any failure, including a missing key, a missing class or one without a usable no-arg
			// constructor, gives null rather than an exception.
			return_object = Class.forName(getProperty(key)).newInstance();
		} catch (Exception noSuchValueException) {
			return_object = null;
		}

		return return_object;
	}

	public Object getClassInstance(String key, String default_string)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		Object return_object = null;
		try {
			return_object = Class.forName(getProperty(key)).newInstance();
		} catch (Exception noSuchValueException) {
			return_object = null;
		}

		// Only the default class can throw from this method; a failure on the named class is
		// silently replaced by it.
		if (null == return_object) { // Could not find this class so now try
										// looking for the default_string
			return_object = Class.forName(default_string).newInstance();
		}

		return return_object;
	}

	/***
	 * Set a property for a list of values.
	 * 
	 * @param key
	 * @param list_values
	 */
	public void setListProperty(String key, Vector<String> list_values) {
		// Values are not escaped. A value that contains the delimiter splits into several entries
		// when read back by getListProperty.
		StringBuffer list_as_string_buffer = new StringBuffer("");

		if (!list_values.isEmpty()) { // List is not empty so lets build up the
										// string first adding the first element
										// without the delimters
			list_as_string_buffer.append(list_values.elementAt(0));

			for (int i = 1; i < list_values.size(); i++) {
				list_as_string_buffer.append(LIST_DELIMETER
						+ list_values.elementAt(i));
			}
		}

		// An empty vector is stored as "". getListProperty returns null for that, not an empty
		// list.
		put(key, list_as_string_buffer.toString());
	}

	/***
	 * Retrieve the list of values for the given key.
	 * 
	 * @param key
	 * @return the vector or null if non are found
	 */
	public Vector<String> getListProperty(String key) {
		Vector<String> return_vector = null;
	

		// Delimiters are returned as tokens, so empty entries can be rebuilt. For example, "a::b"
		// reads back as [a, "", b], and ":" reads back as ["", ""].
		StringTokenizer list_tokenizer = new StringTokenizer(getProperty(key, ""), TypedProperties.LIST_DELIMETER, true);

		if (list_tokenizer.hasMoreElements()) { // First is more than zero elements to process for sure so instantiate
											// the return value
			
			return_vector = new Vector<String>(10); // Default vector size of 10
			
			boolean addEmptyString = true;
			try {
				while(list_tokenizer.hasMoreElements()){
					String token = list_tokenizer.nextToken();
					if(!token.equals(LIST_DELIMETER)){
						addEmptyString = false;
						return_vector.addElement(token);
					}
					else {
						if (addEmptyString) {
							return_vector.addElement("");
						}
						addEmptyString = true;
					}
				}
				
				// A trailing delimiter means one last empty entry. Setting the flag true at the
				// start also gives a leading empty entry.
				if (addEmptyString) {
					return_vector.addElement("");
				}	
			} catch (Exception runtimeException) {
				return_vector = null;
			}
		}

		return return_vector;
	}

	/***
	 * Get the list stored agains the key passed it. Return the default_list if
	 * there is no such key or its not a list property
	 * 
	 * @param key
	 *            for the list
	 * @param vector
	 *            of string objects to be returned if no such list exists for
	 *            the key
	 * @return The list attached to the key or the default_list if none exists
	 */
	public Vector<String> getListProperty(String key, Vector<String> default_list) {
		Vector<String> return_list = getListProperty(key);
		if (return_list == null) {
			// The default is returned only when the key is missing or its value is empty.
			return_list = default_list;
		}

		return return_list;
	}

}
