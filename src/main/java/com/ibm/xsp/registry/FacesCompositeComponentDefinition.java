package com.ibm.xsp.registry;

/**
 * Represents a composite component definition.
 */
public interface FacesCompositeComponentDefinition extends FacesComponentDefinition {
    
    // The definition of the composite component itself.
    public String getCompositeFile();
}
