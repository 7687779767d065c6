package com.ibm.xsp.registry;

/**
 * Represents a faces-config complex definition such as a validator or a converter
 */
public interface FacesComplexDefinition extends FacesDefinition {

    /**
     * The value is taken as given. It may be null when it was never set.
     */
    public String getAllowBindingSince();
    
    public String getComplexId();

}
