package com.ibm.rcp.ca.utils.internal.caapi.util;

import java.util.logging.Logger;

/**
 * This object is simply a name/value pair used for various purposes
 * 
 */
public class NVPair {

	/**
     * this is the static default Logger for this class
     */
    private static Logger logger = Logger.getLogger(NVPair.class.getPackage().getName());
    
    /**
     * This is the classname of this class
     */
    private static final String CLAZZ = NVPair.class.getName();

	/**
	 * The name
	 */
	private String name;
	
	
	/**
	 * The value
	 */
	private String value;	
	
	/**
	 * construct this object with a name and value
	 * @param n 	The name of the pair
	 * @param v		The value of the pair 
	 */
	public NVPair(String n, String v) {
		// The pair keeps whatever it is given, null included.
		logger.entering(CLAZZ, "NVPair",new Object[]{n, v});
		this.name = n;
		this.value = v;
		logger.exiting(CLAZZ, "NVPair");
	}
	
	
	/**
	 * Return the name for this NVPair
	 * @return The name
	 */
	
	public String getName() {
		logger.exiting(CLAZZ, "getName",name);
		return name;
	}
	
	/**
	 * Sets the name for this NVPair
	 * @param s The name
	 */
	
	public void setName(String s) {
		logger.entering(CLAZZ, "setName", new Object[]{s});
		this.name = s;
		logger.exiting(CLAZZ, "setName");		
	}
	
	
	/**
	 * Returns the value for this NVPair
	 * @return The value
	 */
	public String getValue() {
		logger.exiting(CLAZZ, "getValue", value);
		return value;
	}
	
	/**
	 * Set the value for this NVPair
	 * @param s	The value to set the property to
	 */
	public void setValue(String s) {
		logger.entering(CLAZZ, "setValue", new Object[]{s});
		this.value = s;
		logger.exiting(CLAZZ, "setValue");
	}
	
			
	/**
	 * Prints this NVPair as a string
	 * @return The NVPair with [name,value]
	 */
	@Override
	public String toString() {
		// Null parts print as "null". For example, a name of "x" with a null value gives
		// "[x,null]".
		String rVal = "[" + name + "," + value + "]";
		logger.exiting(CLAZZ, "toString", rVal);
		return rVal;		
	}

}
