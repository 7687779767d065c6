package com.ibm.xsp.registry;

/**
 * Represents a faces-config converter
 */
public interface FacesConverterDefinition extends FacesComplexDefinition {
    
    /**
     * This is the same value as getComplexId.
     */
    public String getConverterId();

}
