/*
 * Describes a container property whose Java type must be an array. The constructor rejects a null
 * or non-array class. It also rejects an array whose element type cannot hold the item property's
 * class. The kind flags fix it as an array, never a map or collection, and there is no add method.
 */
package com.ibm.xsp.registry;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;

/**
 * Implementation of FacesArrayProperty
 */
public class ArrayPropertyImpl extends AbstractContainerProperty {

    public ArrayPropertyImpl(String name, Class javaClass, FacesProperty itemProperty){
        super(name,javaClass,itemProperty);
        if(javaClass==null || !javaClass.isArray()){
            throw new IllegalArgumentException(StringUtil.format(ResourceHandler.getString("ArrayPropertyImpl.Theclass0isnotanarrayclass"),new Object[]{javaClass})); //$NLX-ArrayPropertyImpl.Theclass0isnotanarrayclass-1$
        }
        // The element type must accept the item class: String[] with a String item passes, but
        // String[] with an Object item is rejected because String is not assignable from Object.
        if(!javaClass.getComponentType().isAssignableFrom(itemProperty.getJavaClass())) {
            throw new IllegalArgumentException(StringUtil.format(ResourceHandler.getString("ArrayPropertyImpl.Thearrayclass0cannotcontainitemst"),new Object[]{javaClass.getComponentType().getName(),itemProperty.getJavaClass().getName()})); //$NLX-ArrayPropertyImpl.Thearrayclass0cannotcontainitemst-1$
        }
    }
    
    public boolean isArray(){
        return true;
    }
    
    public boolean isMap(){
        return false;
    }
    
    public boolean isCollection(){
        return false;
    }

    /**
     * Always null here, unlike the collection variant, which stores a name set after construction.
     */
    public String getCollectionAddMethod() {
        return null;
    }

}
