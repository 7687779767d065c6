package com.ibm.xsp.page.parse.types;

import java.util.Iterator;

/**
 * This interface represents a collection of objects that represent 
 * the intermediary forms of values that occur in the parsing process.
 * 
 */
public interface FacesValueCollection extends PersistenceTreeContent, Iterable<FacesItemInstance>{
    
    /**
     * This offers position-based versions of the FacesInstance accessors. The getters cast, so a
     * value of another kind fails.
     */
    public int size();

    Iterator<FacesItemInstance> iterator();

    FacesItemInstance get(int index);

    boolean add(FacesItemInstance value);
    
    boolean isBinding(int iIndex);
    boolean isFacesInstance(int iIndex);
    boolean isPrimitive(int iIndex);
    boolean isSet(int i);

    FacesPrimitiveInstance getPrimitive(int iIndex);
    FacesInstance getInstance(int iIndex);
    FacesBindingInstance getBinding(int iIndex);

}
