package com.ibm.xsp.registry;

/**
 * Represents a container property
 */
public interface FacesContainerProperty extends FacesProperty {
    
    /**
     * Returns if the property is an array
     */
    public boolean isArray();

    /**
     * Returns if the property is a map
     */
    public boolean isMap();
    
    /**
     * Return if the property is a collection 
     */
    public boolean isCollection();
    
    /**
     * Return the property describing the item.
     */
    public FacesProperty getItemProperty();

    /**
     * For a collection, return the method to use for add
     */
    public String getCollectionAddMethod();

}
