package com.ibm.collaboration.realtime.contacts.search;

import java.util.Map;

/**
 * This object represents an individual directory record.
 */
public interface DirectoryInfo {

	/**
	 * The telephone number(s) associated with the contact represented by this node.
	 */
	@SuppressWarnings("nls")
	public static final String TELEPHONE = "Telephone"; //$NON-NLS-1$
	/**
	 * The mail address associated with the contact represented by this node.
	 */
	@SuppressWarnings("nls")
	public static final String MAIL_ADDRESS = "MailAddress"; //$NON-NLS-1$
	/**
	 * The physical address(es) associated with the contact represented by this node.
	 */
	@SuppressWarnings("nls")
	public static final String ADDRESS = "Address"; //$NON-NLS-1$
	/**
	 * The company of the contact represented by this node.
	 */
	@SuppressWarnings("nls")
	public static final String COMPANY = "Company"; //$NON-NLS-1$
	/**
	 * The name of the contact represented by this node. 
	 */
	@SuppressWarnings("nls")
	public static final String NAME = "Name"; //$NON-NLS-1$
	/**
	 * The title/role of the contact represented by this node.
	 */
	@SuppressWarnings("nls")
	public static final String TITLE = "Title"; //$NON-NLS-1$
	/**
	 * The image path of the contact represented by this node.
	 */
	@SuppressWarnings("nls")
	public static final String IMAGE_PATH = "ImagePath"; //$NON-NLS-1$
	/**
	 * The path to the image associated with the contact represented by this node.
	 * Note this has an older/database name.
	 */
	@SuppressWarnings("nls")
	public static final String IMG_PATH = "ImagePath"; //$NON-NLS-1$	
	/**
	 * The location of the contact represented by this node. 
	 */
	@SuppressWarnings("nls")
	public static final String LOCATION = "Location"; //$NON-NLS-1$
	/**
	 * The e-mail address of the contact represented by this node.
	 */
	@SuppressWarnings("nls")
	public static final String MAIL = "mail";//$NON-NLS-1$
	
	/**
	 * Id field name - used to look up contact info based on server ID (fully qualified user name).
	 */
	@SuppressWarnings("nls")
	public static final String ID = "id"; //$NON-NLS-1$
	/**
	 * Last name 
	 */
	@SuppressWarnings("nls")
	public static final String LAST_NAME = "LastName"; //$NON-NLS-1$
	
	/**
	 * Method to add map item.
	 * @param key The key to the map
	 * @param value The value of the new map item.
	 */
	void put(String key, Object value);
	
	/**
	 * Returns an object based on a specified key.
	 * @param key The key to the object 
	 * @return An object corresponding to the specified key.
	 */
	Object get(String key);
	
	/**
	 * Method to verify map contains the specified key.
	 * @param key to the map.
	 * @return true if key is found in the map.
	 */
	boolean hasKey(Object key);
	
	/**
	 * Removes key and object from the map. 
	 * @param key The key to the map item that will be removed.
	 */
	void remove(String key);
	
	/**
	 * @return the number of model objects in this contact
	 */
	int getSize();
	
	/**
	 * @return true if there are model objects in this contact
	 */
	boolean hasAttributes();

	/**
	 * Attributes are keyed by the constants declared above. IMAGE_PATH and IMG_PATH are the same
	 * string, so both names reach the same entry.
	 */
	Map<String, Object> getAttributes();
	
}
