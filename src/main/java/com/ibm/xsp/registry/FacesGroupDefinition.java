package com.ibm.xsp.registry;

/**
 * Represents a component-group definition
 */
public interface FacesGroupDefinition extends FacesDefinition {
    
    /**
     * Returns the group type for this group definition
     *  
     * @return the group type
     */
	public String getGroupType();

}
