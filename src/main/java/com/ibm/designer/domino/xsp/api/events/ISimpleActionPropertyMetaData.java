package com.ibm.designer.domino.xsp.api.events;

/**
 * Metadata for one property of a simple action; display name and description may be null, which
 * means the default applies.
 */
public interface ISimpleActionPropertyMetaData {
	
	/**
	 * 
	 * @return the custom Display name for the Action Property or null if the default one must be used
	 */
	public String getDisplayName();
	
	/**
	 * 
	 * @return the custom description for the Action Property or null if the default one must be used
	 */
	public String getDescription();
	
	/**
	 * 
	 * @return the internal Name of the Action Property
	 */
	public String getAttrName();
	
	/**
	 * 
	 * @return the type of the Action Property
	 */
	public String getType(); 
}
