/*
 * Describes a container property backed by a collection class, flagged as a collection and never
 * an array or map. It checks only that the class is non-null, not its shape, and it carries an
 * optional add-method name supplied later.
 */
package com.ibm.xsp.registry;

import com.ibm.xsp.core.ResourceHandler;

/**
 * Implementation of a collection container property
 */
public class CollectionPropertyImpl extends AbstractContainerProperty {

    /**
     * Name of the method used to add items; null until setCollectionAddMethod is called.
     */
    private String _collectionAddMethod;
    
    public CollectionPropertyImpl(String name, Class javaClass, FacesProperty itemProperty){
        super(name,javaClass,itemProperty);
        if(javaClass==null){
            throw new IllegalArgumentException(ResourceHandler.getString("CollectionPropertyImpl.Thecontainerclasscannotbenull")); //$NLX-CollectionPropertyImpl.Thecontainerclasscannotbenull-1$
        }
    }
    
    public boolean isArray(){
        return false;
    }
    
    public boolean isMap(){
        return false;
    }
    
    public boolean isCollection(){
        return true;
    }

    public String getCollectionAddMethod() {
        return _collectionAddMethod;
    }

    public void setCollectionAddMethod(String collectionAddMethod) {
        this._collectionAddMethod = collectionAddMethod;
    }
    
}
